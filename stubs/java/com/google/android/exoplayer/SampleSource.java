/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * What renderers read from. The player calls load on a loading thread, the others on its own.
 */
public interface SampleSource {

    void loadStarting();

    /** Opens the media, reads a first chunk and closes it again. */
    void load() throws IOException;

    /** error is null when load succeeded. */
    void loadFinished(IOException error);
}
