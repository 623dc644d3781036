/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.metadata.id3;

/** Attached picture frame; the picture data is not kept. */
public final class ApicFrame extends Id3Frame {

    public final String mimeType;
    public final String description;

    public ApicFrame(String mimeType, String description) {
        super("APIC");
        this.mimeType = mimeType;
        this.description = description;
    }
}
