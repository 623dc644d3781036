/*
 * Exercises the radio list screen under Robolectric against the local stub server. Each test
 * starts the server, binds the radio service, and runs MainActivity until it finishes itself. Only
 * then does it build RadioActivity through open, which waits until list rows exist. The tests
 * drive the screen with row and button clicks, menu items and private fields read by reflection.
 * They check results on the shared service handle and in the list rows, the player bar,
 * notifications, analytics log lines and the stored radios.
 */
package sd.radio.pro.sd.android.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sd.radio.pro.sd.android.MainApplication;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.Screens;
import sd.radio.pro.sd.android.StubServer;
import sd.radio.pro.sd.android.adapter.RadioRecylerAdapter;
import sd.radio.pro.sd.android.helper.PreferenceHelper;
import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.receiver.AlarmReceiver;
import sd.radio.pro.sd.android.service.RadioService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    /**
     * Cast to MainApplication so a test can replace the app's radio list through setAllRadios.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Service handle bound in setUp; tests poll its isPlaying after UI actions instead of reading
     * the screen.
     */
    private RadioService service;
    /**
     * Kept from the latest open call so a test can drive that screen's lifecycle (pause, stop,
     * destroy) step by step.
     */
    private ActivityController<RadioActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Started before anything is bound or built, so every request the service and the screens
        // make can reach the stub server.
        StubServer.start();
        service = Screens.bindRadioService();
        // setup runs create, start and resume; waiting until the activity finishes itself means
        // RadioActivity is only built after MainActivity's work is done.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Screens.waitFor(main::isFinishing));
    }

    /**
     * A null intent launches the screen with no extras. Waiting for at least one attached row
     * means callers can read or click rows at once, though more rows may still be on their way.
     */
    private RadioActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(RadioActivity.class, intent);
        RadioActivity radio = controller.setup().get();
        RecyclerView list = radio.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> list.getChildCount() > 0));
        return radio;
    }

    /**
     * Reads the name label of each attached child in layout order, so it reports only rows laid
     * out on screen, not every adapter item.
     */
    private static List<String> shown(RadioActivity radio) {
        RecyclerView list = radio.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    /**
     * An id of 0 taps the whole row; any other id taps that view inside the row, such as the
     * favourite star. The row index counts attached children only.
     */
    private static void click(RadioActivity radio, int row, int id) {
        RecyclerView list = radio.findViewById(R.id.recyclerView);
        View view = list.getChildAt(row);
        (id == 0 ? view : view.findViewById(id)).performClick();
    }

    /**
     * The name in the player bar, which follows the playing or selected radio rather than the
     * list.
     */
    private static String current(RadioActivity radio) {
        return ((TextView) radio.findViewById(R.id.radioName)).getText().toString();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, and throws
     * NoSuchFieldException if the field is renamed. The cast to T is unchecked, so a wrong type
     * fails where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Test
    public void listsInPositionOrderTapPlaysAndNextPreviousWrapAndPlaysOnWhileStopped() throws Exception {
        RadioActivity radio = open(null);
        assertEquals(Arrays.asList("Desert Talk", "Medina News", "Atlas FM", "Casa Jazz"), shown(radio));

        // Row 3 is the fourth row, Casa Jazz; tapping the whole row starts playing it.
        click(radio, 3, 0);
        assertTrue(Screens.waitFor(service::isPlaying));
        assertEquals("Casa Jazz", current(radio));
        RecyclerView list = radio.findViewById(R.id.recyclerView);
        // Only the tapped row is marked as current.
        assertTrue(Screens.marked(list.getChildAt(3)));
        assertFalse(Screens.marked(list.getChildAt(0)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Casa Jazz", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Playback also logs an analytics event whose text carries the radio name as item_id.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("item_id=Casa Jazz")));

        // Next from the last radio wraps to the first (Casa Jazz to Desert Talk), and Previous
        // from the first wraps back to the last.
        radio.findViewById(R.id.radioNext).performClick();
        assertEquals("Desert Talk", current(radio));
        radio.findViewById(R.id.radioPrevious).performClick();
        assertEquals("Casa Jazz", current(radio));

        // Screen off: the screen stays bound and the radio plays on, until the screen is destroyed.
        ServiceConnection connection = field(radio, "mServiceConnection");
        controller.pause().stop();
        // Robolectric tracks bound and unbound connections in separate lists, so both are checked
        // to prove stop left the binding in place.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
        assertFalse(shadowOf(app).getUnboundServiceConnections().contains(connection));
        assertTrue(Screens.waitFor(service::isPlaying));
        controller.destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void starredRadioIsTheOnlyFavoriteShownAfterARestart() throws Exception {
        RadioActivity radio = open(null);
        // Stars row 2, Atlas FM.
        click(radio, 2, R.id.favorite);
        shadowOf(radio).clickMenuItem(R.id.action_favorites);
        // The wait's result is not asserted; the assertion below reports any mismatch.
        Screens.waitFor(() -> shown(radio).size() == 1);
        assertEquals(Arrays.asList("Atlas FM"), shown(radio));
        // With one favourite shown, Next stays on it.
        radio.findViewById(R.id.radioNext).performClick();
        assertEquals("Atlas FM", current(radio));

        // Reloading the app's radios from the database stands in for a restart, so the new screen
        // sees only what was saved.
        app.setAllRadios(RadioHelper.instance.loadAllRadiosFromDb(app));
        RadioActivity again = open(null);
        assertEquals(Arrays.asList("Atlas FM"), shown(again));
        Toolbar toolbar = again.findViewById(R.id.toolbar);
        // The favourites filter is restored along with the starred radio.
        assertTrue(toolbar.getMenu().findItem(R.id.action_favorites).isChecked());
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        RadioActivity radio = open(null);
        Toolbar toolbar = radio.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Upper-case "DINA NEWS" still finds "Medina News", so the filter matches part of a name
        // and ignores case. false sets the text without submitting it.
        search.setQuery("DINA NEWS", false);
        assertTrue(Screens.waitFor(() -> shown(radio).size() == 1));
        assertEquals(Arrays.asList("Medina News"), shown(radio));
    }

    @Test
    public void draggedOrderIsKeptAfterARefresh() throws Exception {
        RadioActivity radio = open(null);
        // Two hours earlier is 7,200,000 ms before now. The test relies on ending a drag with a
        // last update this old to trigger a refresh.
        long old = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        PreferenceHelper.setLastRadiosUpdateTime(app, old);
        RadioRecylerAdapter adapter = field(radio, "mAdapter");
        RecyclerViewDragDropManager manager = field(radio, "mRecyclerViewDragDropManager");
        // Moves Atlas FM from index 2 to 0 and then reports the drag as finished, as the drag
        // manager would. Desert, Medina, Atlas, Casa becomes Atlas, Desert, Medina, Casa.
        adapter.onMoveItem(2, 0);
        manager.getOnItemDragEventListener().onItemDragFinished(2, 0, true);

        // The saved and downloaded list comes back and the screen is rebuilt from it.
        assertTrue(Screens.waitFor(() -> field(radio, "mAdapter") != adapter));
        // A later update time proves a refresh ran rather than the old adapter being reused.
        assertTrue(PreferenceHelper.getLastRadiosUpdateTime(app) > old);
        List<String> order = Arrays.asList("Atlas FM", "Desert Talk", "Medina News", "Casa Jazz");
        assertEquals(order, shown(radio));
        List<String> stored = new ArrayList<>();
        for (Radio r : RadioHelper.instance.loadAllRadiosFromDb(app))
            stored.add(r.getName());
        // The database keeps the dragged order too, not just the screen.
        assertEquals(order, stored);
    }

    @Test
    public void alarmPlaysItsRadioAtItsVolume() throws Exception {
        // The alarm radio is picked by radio number, not list position: number 2 is Casa Jazz, the
        // fourth row.
        PreferenceHelper.setAlarmRadioNumber(app, 2);
        PreferenceHelper.setAlarmVolume(app, 60);
        new AlarmReceiver().onReceive(app, new Intent().putExtra("no_repeat", true));
        // AlarmReceiver only records an activity start; the test builds that activity itself from
        // the recorded intent.
        RadioActivity radio = open(shadowOf(app).getNextStartedActivity());

        assertTrue(Screens.waitFor(service::isPlaying));
        assertEquals("Casa Jazz", current(radio));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Integer percentage of the stream maximum: with a maximum of 15, 60 * 15 / 100 = 9.
        assertEquals(60 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void menuOpensAbout() throws Exception {
        RadioActivity radio = open(null);
        shadowOf(radio).clickMenuItem(R.id.action_about);
        // Only the start request is checked; AboutActivity itself is not built.
        assertEquals(AboutActivity.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
    }
}
