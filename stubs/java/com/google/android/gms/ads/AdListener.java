// Plain stand-in for the Google Mobile Ads SDK: no network, no ads. It exists only so the app's
// code compiles and runs here.
package com.google.android.gms.ads;

/**
 * Stand-in banner callbacks. Every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
