/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.upstream;

/** Hands out buffers of a fixed size. */
public interface Allocator {

    int getIndividualAllocationLength();
}
