/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer;

/** Renders one track of a sample source; the stand-in renders nothing. */
public abstract class TrackRenderer {

    final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }

    /** Called on the player's thread each time the player becomes ready. */
    void onReady() {
    }
}
