/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Call the player on the thread that created it; listeners are called there too. prepare opens
 * each renderer's sample source once on a loading thread, then the player goes BUFFERING and
 * READY. A load overtaken by a later prepare, stop or release reports nothing.
 */
public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    /**
     * This stub never enters STATE_ENDED, whereas the real player reaches it when finite media
     * ends.
     */
    public static final int STATE_ENDED = 5;

    public static final class Factory {

        private Factory() {
        }

        /** Events go to the calling thread's looper, or to the main looper if it has none. */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer(rendererCount);
        }
    }

    public interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** The player is back in STATE_IDLE when this is called. */
        void onPlayerError(ExoPlaybackException error);
    }

    private final int rendererCount;
    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int generation;
    private boolean released;

    private ExoPlayer(int rendererCount) {
        this.rendererCount = rendererCount;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Null renderers are skipped. Ignored after release. */
    public void prepare(TrackRenderer... renderers) {
        if (released) {
            return;
        }
        final int gen = ++generation;
        List<TrackRenderer> used = new ArrayList<>();
        final List<SampleSource> sources = new ArrayList<>();
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                used.add(renderer);
                if (renderer.source != null && !sources.contains(renderer.source)) {
                    sources.add(renderer.source);
                }
            }
        }
        if (used.size() > rendererCount) {
            throw new IllegalArgumentException("Too many renderers: " + used.size());
        }
        this.renderers = used.toArray(new TrackRenderer[used.size()]);
        setState(STATE_PREPARING);
        for (int i = 0; i < sources.size() && gen == generation; i++) {
            sources.get(i).loadStarting();
        }
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                int loaded = 0;
                IOException error = null;
                try {
                    for (; loaded < sources.size(); loaded++) {
                        sources.get(loaded).load();
                    }
                } catch (IOException | RuntimeException e) {
                    error = e instanceof IOException ? (IOException) e : new IOException(e);
                }
                final int loadedCount = loaded;
                final IOException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(gen, sources, loadedCount, failure);
                    }
                });
            }
        }, "ExoPlayerStub:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    /** Sources before loadedCount loaded; the one at loadedCount failed if failure is set. */
    private void onLoaded(int gen, List<SampleSource> sources, int loadedCount, IOException failure) {
        for (int i = 0; i < sources.size() && i <= loadedCount && gen == generation; i++) {
            sources.get(i).loadFinished(i < loadedCount ? null : failure);
        }
        if (gen != generation) {
            return;
        }
        if (failure == null) {
            setState(STATE_BUFFERING);
            scheduleReady();
            return;
        }
        state = STATE_IDLE;
        ExoPlaybackException error = new ExoPlaybackException(failure);
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        if (gen == generation) {
            notifyState();
        }
    }

    private void scheduleReady() {
        final int gen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || state != STATE_BUFFERING) {
                    return;
                }
                for (TrackRenderer renderer : renderers) {
                    renderer.onReady();
                }
                if (gen == generation) {
                    setState(STATE_READY);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (!released && this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Streams are live, so a ready player just buffers again. */
    public void seekTo(long positionMs) {
        // positionMs is ignored here: a ready player only goes back to buffering and then ready,
        // whereas the real ExoPlayer moves playback to that position.
        if (!released && state == STATE_READY) {
            setState(STATE_BUFFERING);
            scheduleReady();
        }
    }

    public void stop() {
        if (!released) {
            generation++;
            setState(STATE_IDLE);
        }
    }

    /** No event is reported after this. */
    public void release() {
        released = true;
        generation++;
        listeners.clear();
        renderers = new TrackRenderer[0];
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        boolean currentPlayWhenReady = playWhenReady;
        int currentState = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(currentPlayWhenReady, currentState);
        }
    }
}
