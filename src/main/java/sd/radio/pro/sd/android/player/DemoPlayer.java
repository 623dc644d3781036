package sd.radio.pro.sd.android.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer whose renderers come from a {@link RendererBuilder}. Call it on the thread
 * that created it (the main thread); every listener is called there too. While the builder is
 * working, the reported state is {@link ExoPlayer#STATE_PREPARING}.
 */
public class DemoPlayer implements ExoPlayer.Listener, ExtractorSampleSource.EventListener,
        MediaCodecAudioTrackRenderer.EventListener, MediaCodecVideoTrackRenderer.EventListener,
        TextRenderer {

    /**
     * Builds the renderers for one stream and hands them to {@link #onRenderers}, or reports a
     * failure to {@link #onRenderersError}. It may do so later, from the main handler.
     */
    public interface RendererBuilder {

        void buildRenderers(DemoPlayer player);

        /** A build in progress must not reach the player any more. */
        void cancel();

        /** 0 until the audio renderer has an audio session. */
        int getCurrentAudioSessionId();
    }

    public interface Listener {

        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthAspectRatio);
    }

    /** Errors the player recovers from or reports through {@link Listener#onError} as well. */
    public interface InternalErrorListener {

        void onRendererInitializationError(Exception e);

        void onLoadError(int sourceId, IOException e);
    }

    public interface InfoListener {

        void onLoadStarted(int sourceId);

        /** bitrateEstimate is in bits per second, or BandwidthMeter.NO_ESTIMATE. */
        void onLoadCompleted(int sourceId, long bytesLoaded, long elapsedMs, long bitrateEstimate);

        void onAudioTrackInitialized(int audioSessionId);
    }

    public interface CaptionListener {

        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {

        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    /** Video, audio, text and one spare slot. */
    public static final int RENDERER_COUNT = 4;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final Handler mainHandler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private boolean building;
    private boolean backgrounded;
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private BandwidthMeter bandwidthMeter;

    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        Looper looper = Looper.myLooper();
        mainHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    /** The stand-in ExoPlayer reads no ID3 tags, so this listener is only kept. */
    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /** A backgrounded player has no surface, so video size changes are not passed on. */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    /** Builds new renderers, cancelling a build still in progress, and prepares the player with them. */
    public void prepare() {
        if (building) {
            rendererBuilder.cancel();
        }
        building = true;
        player.stop();
        reportState();
        rendererBuilder.buildRenderers(this);
    }

    /** Called by the builder with its renderers; null slots are left out. */
    public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        if (!building) {
            return;
        }
        building = false;
        this.bandwidthMeter = bandwidthMeter;
        List<TrackRenderer> used = new ArrayList<>();
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                used.add(renderer);
            }
        }
        player.prepare(used.toArray(new TrackRenderer[used.size()]));
        reportState();
    }

    /** Called by the builder when it cannot build renderers; the player stays idle. */
    public void onRenderersError(Exception e) {
        if (!building) {
            return;
        }
        building = false;
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        reportState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public int getPlaybackState() {
        return building ? ExoPlayer.STATE_PREPARING : player.getPlaybackState();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void stop() {
        if (building) {
            rendererBuilder.cancel();
            building = false;
        }
        player.stop();
        reportState();
    }

    /** No listener is called after this. */
    public void release() {
        rendererBuilder.cancel();
        building = false;
        listeners.clear();
        player.release();
    }

    private void reportState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (playWhenReady != lastReportedPlayWhenReady || playbackState != lastReportedPlaybackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }

    // ExoPlayer.Listener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        reportState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    // ExtractorSampleSource.EventListener

    @Override
    public void onLoadStarted(int sourceId) {
        if (infoListener != null) {
            infoListener.onLoadStarted(sourceId);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, long elapsedMs) {
        if (infoListener != null) {
            long bitrateEstimate = bandwidthMeter == null
                    ? BandwidthMeter.NO_ESTIMATE : bandwidthMeter.getBitrateEstimate();
            infoListener.onLoadCompleted(sourceId, bytesLoaded, elapsedMs, bitrateEstimate);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(sourceId, e);
        }
    }

    // MediaCodecAudioTrackRenderer.EventListener

    @Override
    public void onAudioTrackInitialized(int audioSessionId) {
        if (infoListener != null) {
            infoListener.onAudioTrackInitialized(audioSessionId);
        }
    }

    // MediaCodecVideoTrackRenderer.EventListener

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
        if (backgrounded) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    // TextRenderer

    @Override
    public void onCues(List<Cue> cues) {
        if (captionListener != null) {
            captionListener.onCues(cues);
        }
    }
}
