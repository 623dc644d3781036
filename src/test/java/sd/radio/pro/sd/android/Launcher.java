/*
 * A manual run rather than an assertion test. It binds the radio service, builds the start screen
 * and lets the main looper run until that screen finishes or shows the failure message. It then
 * follows the started intent, if there is one, to the radio screen and prints its title and the
 * names of its rows.
 */
package sd.radio.pro.sd.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sd.radio.pro.sd.android.activity.MainActivity;
import sd.radio.pro.sd.android.activity.RadioActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device would, with the stub server already up (see the README), and
 * prints what the start screen and then the radio screen show.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // The service is bound before any screen is built, since the radio screen binds on setup
        // and would otherwise get no binder.
        Screens.bindRadioService();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView message = (TextView) main.findViewById(R.id.message);
        // Either outcome ends the wait. waitFor returns false after ten seconds without failing,
        // so a timeout just prints whatever text is shown.
        Screens.waitFor(() -> main.isFinishing()
                || message.getText().toString().equals(main.getString(R.string.app_radios_update_done_ko)));
        System.out.println("Start screen: " + message.getText());

        Intent next = shadowOf(main).getNextStartedActivity();
        // No started intent means there is no radio screen to show, as when the start screen stays
        // on its failure message.
        if (next == null)
            return;
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) radio.findViewById(R.id.recyclerView);
        // Rows are read only once at least one child is attached; the children are the rows laid
        // out, not necessarily every radio.
        Screens.waitFor(() -> list.getChildCount() > 0);
        System.out.println("Radio screen: " + radio.getTitle());
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
    }
}
