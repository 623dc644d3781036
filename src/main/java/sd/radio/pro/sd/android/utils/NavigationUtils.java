package sd.radio.pro.sd.android.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves between the drawer's screens.
 */
public class NavigationUtils {

    /**
     * REORDER_TO_FRONT brings back a screen that is already open instead of stacking a second
     * copy of it; a screen not yet open is started as usual.
     */
    public static void openActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
