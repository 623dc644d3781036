package sd.radio.pro.sd.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import sd.radio.pro.sd.android.service.RadioService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the screens here: binds RadioService when a screen asks for it, and
 * lets the main looper run, as the device would, until a condition holds or ten seconds pass.
 */
public final class Screens {

    /**
     * Robolectric hands a bound screen only the binder it was given, so the service is created
     * and bound first, as the system would on the first bindService.
     */
    public static RadioService bindRadioService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RadioService.class);
        RadioService service = Robolectric.buildService(RadioService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(intent));
        return service;
    }

    /**
     * Whether a list row shows the mark of a selected or activated row.
     */
    public static boolean marked(View row) {
        Drawable current = row.getBackground().getCurrent();
        return current instanceof ColorDrawable && ((ColorDrawable) current).getColor() == row.getContext().getColor(R.color.listItemMarked);
    }

    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(20);
        }
        return false;
    }
}
