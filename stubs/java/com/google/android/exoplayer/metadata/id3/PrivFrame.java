/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.metadata.id3;

/** Private frame; only its owner is kept. */
public final class PrivFrame extends Id3Frame {

    public final String owner;

    public PrivFrame(String owner) {
        super("PRIV");
        this.owner = owner;
    }
}
