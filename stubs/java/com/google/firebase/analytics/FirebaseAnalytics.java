// Plain stand-in for the Firebase Analytics SDK: no network, nothing is sent. It exists only so
// the app's code compiles and runs here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in analytics. logEvent writes the event with android.util.Log.i under the tag
 * "FirebaseAnalytics", e.g. "select_content {content_type=radio, item_id=Atlas FM, ...}" with the
 * params sorted by key, so tests can read it back from Robolectric's ShadowLog.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder message = new StringBuilder(String.valueOf(name)).append(" {");
        if (params != null) {
            Set<String> keys = new TreeSet<>(params.keySet());
            boolean first = true;
            for (String key : keys) {
                if (!first)
                    message.append(", ");
                message.append(key).append('=').append(params.get(key));
                first = false;
            }
        }
        message.append('}');
        Log.i(TAG, message.toString());
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
