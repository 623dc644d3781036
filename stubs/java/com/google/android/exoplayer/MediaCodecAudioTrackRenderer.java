/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.audio.AudioCapabilities;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Audio renderer. The first time the player is ready it takes an audio session id (1, 2, ...) and
 * passes it to onAudioSessionId and to its event listener.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    public interface EventListener {

        void onAudioTrackInitialized(int audioSessionId);
    }

    private static final AtomicInteger NEXT_AUDIO_SESSION_ID = new AtomicInteger(1);

    private final Handler eventHandler;
    private final EventListener eventListener;
    private int audioSessionId;

    /** drmSessionManager, playClearSamplesWithoutKeys, audioCapabilities and streamType are unused. */
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Called once, on the player's thread. */
    protected void onAudioSessionId(int audioSessionId) {
    }

    @Override
    void onReady() {
        if (audioSessionId != 0) {
            return;
        }
        audioSessionId = NEXT_AUDIO_SESSION_ID.getAndIncrement();
        onAudioSessionId(audioSessionId);
        if (eventListener == null) {
            return;
        }
        final int sessionId = audioSessionId;
        Runnable event = new Runnable() {
            @Override
            public void run() {
                eventListener.onAudioTrackInitialized(sessionId);
            }
        };
        if (eventHandler == null || eventHandler.getLooper() == Looper.myLooper()) {
            event.run();
        } else {
            eventHandler.post(event);
        }
    }
}
