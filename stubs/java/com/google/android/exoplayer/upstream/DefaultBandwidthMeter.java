/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

/** Measures each transfer from start to end. eventListener may be null. */
public final class DefaultBandwidthMeter implements BandwidthMeter {

    private final Handler eventHandler;
    private final EventListener eventListener;
    private long startMs;
    private long bytes;
    private volatile long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart() {
        startMs = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd() {
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - startMs);
        final long sampleBytes = bytes;
        // ExoPlayer's meter feeds each sample into a sliding percentile. This stub keeps only the
        // latest transfer's rate, and a transfer timed at zero milliseconds keeps the previous
        // estimate.
        final long bitrate = elapsedMs > 0 ? sampleBytes * 8000 / elapsedMs : bitrateEstimate;
        bitrateEstimate = bitrate;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, sampleBytes, bitrate);
                }
            });
        }
    }
}
