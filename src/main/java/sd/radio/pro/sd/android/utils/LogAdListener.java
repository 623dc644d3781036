/*
 * Receives the ad SDK's banner callbacks and writes one info line per event under a fixed tag,
 * adding the error code on a failed load. It keeps no state and changes nothing in the app.
 */
package sd.radio.pro.sd.android.utils;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener that only logs each banner event.
 */
public class LogAdListener extends AdListener {

    /**
     * MenuScreensTest counts the onAdLoaded lines by this exact tag string, so changing it, or the
     * message text, breaks that test.
     */
    private static final String TAG = "== LogAdListener ->";

    @Override
    public void onAdLoaded() {
        Log.i(TAG, "=== onAdLoaded()");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i(TAG, "=== onAdFailedToLoad() => error code " + errorCode);
    }

    @Override
    public void onAdOpened() {
        Log.i(TAG, "=== onAdOpened()");
    }

    @Override
    public void onAdClosed() {
        Log.i(TAG, "=== onAdClosed()");
    }

    @Override
    public void onAdLeftApplication() {
        Log.i(TAG, "=== onAdLeftApplication()");
    }
}
