package sd.radio.pro.sd.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import java.util.Locale;

import sd.radio.pro.sd.android.BuildConfig;
import sd.radio.pro.sd.android.R;

/**
 * Static helpers for connectivity, ads, time labels and the about screen's intents.
 */
public class Utils {

    private static final String TAG = "== Utils ->";

    private static final String STORE_APP_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * True only when there is an active network and it is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showConnectionErrorToast(Context context) {
        Toast.makeText(context, R.string.app_connection_error_message, Toast.LENGTH_LONG).show();
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * "m:ss", or "h:mm:ss" once there are hours, e.g. 65000 gives "1:05" and 3725000 gives
     * "1:02:05". Negative values (a stream's unknown duration) show as "0:00".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = Math.max(0L, milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Percent of total played, kept within 0..100. 0 when total is not positive.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0)
            return 0;

        long percentage = (currentDuration * 100) / totalDuration;
        return (int) Math.max(0L, Math.min(100L, percentage));
    }

    /**
     * Turns a progress in percent (0..100) into a time in ms within totalDuration.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        if (totalDuration <= 0)
            return 0;

        return (int) (((long) progress * totalDuration) / 100);
    }

    public static void openSendMailtoDeveloper(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", activity.getString(R.string.app_developer_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "=== openSendMailtoDeveloper() => no mail app", e);
        }
    }

    /**
     * Opens the store app on this application's page. Without a store app, the same page opens
     * on the web.
     */
    public static void openAppInStore(Activity activity) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URI + BuildConfig.APPLICATION_ID));
        try {
            activity.startActivity(storeIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + BuildConfig.APPLICATION_ID));
            try {
                activity.startActivity(webIntent);
            } catch (ActivityNotFoundException e2) {
                Log.w(TAG, "=== openAppInStore() => no store app nor browser", e2);
            }
        }
    }

    /**
     * Plain text share of the store web page, with the app name as subject.
     */
    public static Intent getShareApplicationIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_URL + BuildConfig.APPLICATION_ID);
        return intent;
    }
}
