// Plain stand-in for the Google Mobile Ads SDK: no network, no ads. It exists only so the app's
// code compiles and runs here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in entry point of the ads SDK. initialize only logs.
 */
public final class MobileAds {

    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "initialize " + applicationCode);
    }
}
