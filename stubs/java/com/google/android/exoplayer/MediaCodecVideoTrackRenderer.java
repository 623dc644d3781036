/* Small stand-in for the old ExoPlayer API for this project: no decoding and no sound. */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

/** Video renderer; the stand-in decodes no video, so it never reports a size. */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public interface EventListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);
    }

    /** Only source is used. */
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
            MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source);
    }
}
