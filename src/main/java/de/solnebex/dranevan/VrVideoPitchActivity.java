package de.solnebex.dranevan;

/**
 * The video screen for "vr.video.pitch" content: a VR video with pitch breaks, the playback
 * positions (ms) at which a 360° view is re-aligned. The flat video has no view direction, so it
 * plays as it is and its breaks are not used.
 */
public class VrVideoPitchActivity extends VrVideoActivity {
}
