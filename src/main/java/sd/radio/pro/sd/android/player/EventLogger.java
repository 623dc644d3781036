/*
 * Logs the player's state changes, loads, audio setup and errors to logcat, each line stamped with
 * the seconds since startSession(). It implements three of DemoPlayer's listener interfaces, so
 * one instance can be registered as the main, info and internal error listener. Call
 * startSession() before any events arrive: sessionStartTimeMs starts at 0, so earlier lines would
 * count from device boot.
 */
package sd.radio.pro.sd.android.player;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.Locale;

/**
 * Logs the player's events. Each line starts with the seconds since {@link #startSession()}.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener,
        DemoPlayer.InternalErrorListener {

    private static final String TAG = "== EventLogger ->";

    /**
     * Taken from elapsedRealtime(), a monotonic clock, so changes to the wall clock do not skew
     * session times.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        // The time is written as a literal 0 because the session has just begun.
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    // DemoPlayer.Listener

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(playbackState) + "]");
    }

    @Override
    public void onError(Exception e) {
        // Passing the exception makes logcat print its stack trace as well.
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthAspectRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthAspectRatio + "]");
    }

    // DemoPlayer.InfoListener

    @Override
    public void onLoadStarted(int sourceId) {
        Log.d(TAG, "loadStart [" + getSessionTimeString() + ", " + sourceId + "]");
    }

    /**
     * bitrateEstimate can be BandwidthMeter.NO_ESTIMATE, which is printed as its raw number
     * followed by "bps".
     */
    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, long elapsedMs, long bitrateEstimate) {
        Log.d(TAG, "loadEnd [" + getSessionTimeString() + ", " + sourceId + ", " + bytesLoaded
                + " bytes, " + elapsedMs + " ms, " + bitrateEstimate + " bps]");
    }

    @Override
    public void onAudioTrackInitialized(int audioSessionId) {
        Log.d(TAG, "audioTrackInitialized [" + getSessionTimeString() + ", session "
                + audioSessionId + "]");
    }

    // DemoPlayer.InternalErrorListener

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", rendererInitError]", e);
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", loadError " + sourceId + "]", e);
    }

    /**
     * Locale.US keeps a dot as the decimal separator on every device. For example, a start at
     * 10000 ms and a current time of 12500 ms give "2.50".
     */
    private String getSessionTimeString() {
        return String.format(Locale.US, "%.2f",
                (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }

    /**
     * Any state that is not one of ExoPlayer's five known states is shown as "?".
     */
    private static String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "IDLE";
            case ExoPlayer.STATE_PREPARING:
                return "PREPARING";
            case ExoPlayer.STATE_BUFFERING:
                return "BUFFERING";
            case ExoPlayer.STATE_READY:
                return "READY";
            case ExoPlayer.STATE_ENDED:
                return "ENDED";
            default:
                return "?";
        }
    }
}
