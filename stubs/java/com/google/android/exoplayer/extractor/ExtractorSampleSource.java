/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.EOFException;
import java.io.IOException;

/**
 * Sample source for one URI. A load opens it, reads one chunk of at most one allocation and closes
 * it; nothing is extracted. Events go to eventListener on eventHandler's thread.
 */
public final class ExtractorSampleSource implements SampleSource {

    public interface EventListener {

        void onLoadStarted(int sourceId);

        void onLoadCompleted(int sourceId, long bytesLoaded, long elapsedMs);

        void onLoadError(int sourceId, IOException e);
    }

    private final Uri uri;
    private final DataSource dataSource;
    private final int chunkSize;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;
    private volatile long bytesLoaded;
    private volatile long loadDurationMs;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
            int requestedBufferSize, Handler eventHandler, EventListener eventListener,
            int eventSourceId) {
        this.uri = uri;
        this.dataSource = dataSource;
        // ExoPlayer treats requestedBufferSize as the whole buffer to fill. This stub uses the
        // smaller of it and the allocation length, at least 1, as the size of its single read.
        this.chunkSize = Math.max(1, Math.min(allocator.getIndividualAllocationLength(), requestedBufferSize));
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    @Override
    public void loadStarting() {
        report(true, null);
    }

    @Override
    public void load() throws IOException {
        long startMs = SystemClock.elapsedRealtime();
        byte[] chunk = new byte[chunkSize];
        int read;
        try {
            dataSource.open(new DataSpec(uri));
            do {
                read = dataSource.read(chunk, 0, chunk.length);
            } while (read == 0);
        } finally {
            dataSource.close();
        }
        if (read == DataSource.RESULT_END_OF_INPUT) {
            throw new EOFException("No data at " + uri);
        }
        bytesLoaded = read;
        loadDurationMs = SystemClock.elapsedRealtime() - startMs;
    }

    @Override
    public void loadFinished(IOException error) {
        report(false, error);
    }

    private void report(final boolean started, final IOException error) {
        if (eventListener == null) {
            return;
        }
        final long bytes = bytesLoaded;
        final long durationMs = loadDurationMs;
        Runnable event = new Runnable() {
            @Override
            public void run() {
                if (started) {
                    eventListener.onLoadStarted(eventSourceId);
                } else if (error == null) {
                    eventListener.onLoadCompleted(eventSourceId, bytes, durationMs);
                } else {
                    eventListener.onLoadError(eventSourceId, error);
                }
            }
        };
        // ExoPlayer posts load errors only when both handler and listener are set. This stub also
        // runs the event inline when the handler is null or already on this looper.
        if (eventHandler == null || eventHandler.getLooper() == Looper.myLooper()) {
            event.run();
        } else {
            eventHandler.post(event);
        }
    }
}
