/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/** Reads one media at a time: open, read until RESULT_END_OF_INPUT, close. */
public interface DataSource {

    long LENGTH_UNBOUNDED = -1;
    int RESULT_END_OF_INPUT = -1;

    /** Returns the length in bytes, or LENGTH_UNBOUNDED when it is not known. */
    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** Safe to call after a failed open. */
    void close() throws IOException;
}
