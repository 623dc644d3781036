// Plain stand-in for the Google Mobile Ads SDK: no network, no ads. It exists only so the app's
// code compiles and runs here.
package com.google.android.gms.ads;

/**
 * Stand-in ad request. It carries nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
