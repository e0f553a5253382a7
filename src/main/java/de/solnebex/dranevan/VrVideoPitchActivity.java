package de.solnebex.dranevan;

import android.os.Bundle;

import de.dranevan.content.handler.VrVideoPitchContentWrapper;

/**
 * The video screen for "vr.video.pitch" content: a VR video with pitch breaks, the playback
 * positions (ms) at which a 360° view is re-aligned. The flat video has no view direction, so it
 * plays as it is.
 */
public class VrVideoPitchActivity extends VrVideoActivity {

    protected long[] pitchBreaks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pitchBreaks = ((VrVideoPitchContentWrapper) contentWrapper).getPitchBreaks();
    }
}
