/*
 * Checks how the start screen updates the radio list against the stub server. It covers the first
 * download, reuse within the hour, a new download when the list is stale, and the failure message
 * when offline or when the list is empty. setUp starts the server, which also clears the overrides
 * of earlier tests. start then waits until the progress view is no longer visible before any
 * assert runs.
 */
package sd.radio.pro.sd.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sd.radio.pro.sd.android.MainApplication;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.Screens;
import sd.radio.pro.sd.android.StubServer;
import sd.radio.pro.sd.android.helper.PreferenceHelper;
import sd.radio.pro.sd.android.helper.RadioHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private MainActivity start() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View progress = main.findViewById(R.id.progress);
        // assertTrue fails the test if the progress view is still visible after waitFor's ten
        // seconds.
        assertTrue(Screens.waitFor(() -> progress.getVisibility() != View.VISIBLE));
        return main;
    }

    private String message(MainActivity main) {
        return ((TextView) main.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void firstStartDownloadsStoresAndOpensTheRadioScreen() throws Exception {
        MainActivity main = start();

        // The stub list holds four radios, and the message reports that count.
        assertEquals("4 radios", message(main));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RadioActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(4, RadioHelper.instance.loadAllRadiosFromDb(context).size());
        // The application's in-memory list is filled as well, not only the database.
        assertEquals("Desert Talk", ((MainApplication) context).getAllRadios().get(0).getName());
        assertTrue(PreferenceHelper.getLastRadiosUpdateTime(context) > 0);
    }

    @Test
    public void startWithinTheHourUsesTheStoredList() throws Exception {
        start();
        // Any download would now get a 404. The second start still succeeds only because the
        // stored list's update time is less than an hour old.
        StubServer.override("/radios.json", null);

        MainActivity again = start();

        assertEquals("4 radios", message(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void outdatedListIsDownloadedAgain() throws Exception {
        start();
        // Setting the last update two hours back makes the stored list outdated.
        PreferenceHelper.setLastRadiosUpdateTime(context, System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        // The new list has one radio, number 9, which is added to the four already stored, so the
        // count becomes 5.
        StubServer.override("/radios.json", "[{\"number\":9,\"name\":\"New FM\",\"logo\":\"\",\"streamUrl\":\"http://localhost:8642/streams/1.mp3\",\"state\":1,\"favorite\":0,\"position\":0}]");

        assertEquals("5 radios", message(start()));
    }

    @Test
    public void offlineStartStaysOnTheFailureMessage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.isOnline returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity main = start();

        assertEquals(context.getString(R.string.app_radios_update_done_ko), message(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progress).getVisibility());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyListStaysOnTheFailureMessage() throws Exception {
        // An empty array counts as a failed update: the screen stays put, and no update time is
        // written.
        StubServer.override("/radios.json", "[]");

        MainActivity main = start();

        assertEquals(context.getString(R.string.app_radios_update_done_ko), message(main));
        assertFalse(main.isFinishing());
        assertEquals(0, PreferenceHelper.getLastRadiosUpdateTime(context));
    }
}
