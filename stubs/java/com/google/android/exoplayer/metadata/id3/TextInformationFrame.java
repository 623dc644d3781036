/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.metadata.id3;

/** Text information frame (an id starting with T). */
public final class TextInformationFrame extends Id3Frame {

    public final String description;

    public TextInformationFrame(String id, String description) {
        super(id);
        this.description = description;
    }
}
