/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.upstream;

/** Estimates the bitrate from the transfers it is told about. */
public interface BandwidthMeter extends TransferListener {

    long NO_ESTIMATE = -1;

    interface EventListener {

        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    /** Bits per second over the last transfer, or NO_ESTIMATE. */
    long getBitrateEstimate();
}
