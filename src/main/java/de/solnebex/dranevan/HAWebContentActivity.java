package de.solnebex.dranevan;

/**
 * The web screen for contents that need hardware acceleration (WebContentWrapper
 * isEnableHardwareAcceleration, the default). The manifest turns it on for this activity and off
 * for WebContentActivity; WebStandardContentProcessing loads a link in place only in the screen
 * that matches the link's flag.
 */
public class HAWebContentActivity extends WebContentActivity {
}
