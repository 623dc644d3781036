/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer;

/** Chooses decoders; the stand-in decodes nothing, so only DEFAULT exists. */
public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
