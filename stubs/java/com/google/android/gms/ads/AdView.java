// Plain stand-in for the Google Mobile Ads SDK: no network, no ads. It exists only so the app's
// code compiles and runs here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in banner: an empty FrameLayout, inflatable from XML, that "loads" at once. loadAd posts
 * onAdLoaded to the listener through the view's queue, so it runs on the UI thread once the view is
 * attached. Nothing is reported after destroy.
 */
public class AdView extends FrameLayout {

    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so the one set last is told.
                AdListener listener = mAdListener;
                if (!mDestroyed && listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
    }
}
