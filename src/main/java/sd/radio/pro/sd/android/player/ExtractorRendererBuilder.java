/*
 * Builds the ExoPlayer renderers for one non-HLS stream URI and hands them to DemoPlayer.
 * buildRenderers makes a single DefaultUriDataSource and ExtractorSampleSource and shares that
 * source between whichever renderers are enabled. As constructed only audio is enabled, so the
 * video and text slots are passed as null. The audio renderer records the audio session id it is
 * given, and getCurrentAudioSessionId returns it afterwards, or 0 until then.
 */
package sd.radio.pro.sd.android.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorRendererBuilder  implements DemoPlayer.RendererBuilder {

    private static final int BUFFER_SEGMENT_COUNT = 256;
    /**
     * Together with the count above this gives the requested buffer size used below: 256 × 64 KiB
     * = 16 MiB.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private boolean hasVideo;
    private boolean hasAudio;
    private boolean hasText;

    /**
     * Written from the audio renderer's callback; stays 0 until a session id has been assigned.
     */
    private int currentAudioSessionId = 0;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        // The flags are fixed here and have no setters, so every build is audio-only.
        hasVideo = false;
        hasAudio = true;
        hasText = false;
    }

    @Override
    public void cancel() {
        // ignore
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        Handler mainHandler = player.getMainHandler();

        // Build the video and audio renderers.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter,
                userAgent);
        // The same sample source feeds every enabled renderer, and the player receives its events
        // on the main handler.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, player, 0);

        MediaCodecVideoTrackRenderer videoRenderer = null;
        if (hasVideo) {
            videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                    MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
                    mainHandler, player, 50);
        }

        MediaCodecAudioTrackRenderer audioRenderer = null;
        if(hasAudio) {
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true,
                    mainHandler, player, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC) {
                // Keeps the session id so the service can read it back through
                // getCurrentAudioSessionId.
                @Override
                protected void onAudioSessionId(int audioSessionId) {
                    currentAudioSessionId = audioSessionId;
                }
            };
        }

        TrackRenderer textRenderer = null;
        if (hasText) {
            textRenderer = new TextTrackRenderer(sampleSource, player, mainHandler.getLooper());
        }

        // Invoke the callback with slots for video, audio and text renderers.
        TrackRenderer[] renderers = new TrackRenderer[DemoPlayer.RENDERER_COUNT];
        // Slots are positional (0 video, 1 audio, 2 text), so DemoPlayer.RENDERER_COUNT must be at
        // least 3, and disabled renderers stay null.
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;

        // The bandwidth meter goes with the renderers because it was built on the same main
        // handler and feeds the data source.
        player.onRenderers(renderers, bandwidthMeter);

    }

    /**
     * Returns 0 before buildRenderers has run or before the audio renderer has reported a session.
     */
    @Override
    public int getCurrentAudioSessionId() {
        return currentAudioSessionId;
    }
}
