/*
 * Covers the drawer's other screens under Robolectric. The sleep timer must stop a playing radio
 * after its countdown, the about screen must give its mail, store and share intents, and every
 * screen must carry the drawer links and load its banner. Playback uses the stub server's stream
 * and a service bound through Screens, with a listener that ignores its callbacks.
 */
package sd.radio.pro.sd.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import sd.radio.pro.sd.android.BuildConfig;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.Screens;
import sd.radio.pro.sd.android.StubServer;
import sd.radio.pro.sd.android.helper.PreferenceHelper;
import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.service.RadioService;

import static org.junit.Assert.*;
import static java.util.concurrent.TimeUnit.MINUTES;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Each call creates and binds a new service instance, points it at the first stub radio and
     * waits up to ten seconds for it to play.
     */
    private static RadioService playing() throws Exception {
        RadioService service = Screens.bindRadioService();
        service.setServiceListener(new RadioService.RadioServiceListener() {
            public void onError(Exception e) {}
            public void onUpdateCurrentRadio(Radio r) {}
            public void onUpdateRadioState(Radio r, boolean p, int s) {}
        });
        service.setRadio(RadioHelper.instance.loadRadiosFromUrl("http://localhost:8642/radios.json").get(0));
        service.playRadio();
        assertTrue(Screens.waitFor(service::isPlaying));
        return service;
    }

    @Test
    public void sleepTimerCountsDownThenStopsTheRadioAndTurnsOff() throws Exception {
        StubServer.start();
        RadioService service = playing();

        SleepTimerActivity s = start(SleepTimerActivity.class);
        RadioGroup durations = (RadioGroup) s.findViewById(R.id.timerDurations);
        TextView remaining = (TextView) s.findViewById(R.id.timerRemaining);
        // Child 1 of the duration group is a 15 minute choice, since one minute later the
        // remaining label reads 14:00.
        durations.getChildAt(1).performClick();
        s.findViewById(R.id.save).performClick();
        // Idling the looper for a minute advances Robolectric's clock, so the countdown ticks
        // without real waiting.
        idleMainLooper(1, MINUTES);
        assertEquals("14:00", "" + remaining.getText());

        // A new service instance now plays and answers binds: the countdown stops that one.
        service = playing();
        // The remaining 14 minutes run out. The screen must then have stopped the service, emptied
        // the label, stored -1 and checked the first choice again.
        idleMainLooper(14, MINUTES);
        assertFalse(service.isPlaying());
        assertEquals(0, remaining.length());
        assertEquals(-1, PreferenceHelper.getSleepTimerDuration(s));
        assertEquals(durations.getChildAt(0).getId(), durations.getCheckedRadioButtonId());

        // On a fresh screen, choosing 30 minutes and then Cancel must store no duration, so -1
        // remains.
        s = start(SleepTimerActivity.class);
        s.findViewById(R.id.timer30).performClick();
        s.findViewById(R.id.cancel).performClick();
        assertEquals(-1, PreferenceHelper.getSleepTimerDuration(s));
    }

    @Test
    public void aboutGivesTheMailStoreAndShareIntents() throws Exception {
        AboutActivity a = start(AboutActivity.class);
        a.findViewById(R.id.appContact).performClick();
        Intent mail = next(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Uri.decode is needed because fromParts percent-encodes the address, so an @ is stored as
        // %40.
        assertEquals("mailto:" + a.getString(R.string.app_developer_email), Uri.decode(mail.getDataString()));
        a.findViewById(R.id.appRating).performClick();
        // The market intent is the one recorded, so the web fallback in openAppInStore is not
        // taken here.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, next(a).getDataString());

        // The menu's ShareActionProvider keeps its intent in appcompat's package-private model:
        idleMainLooper();
        // Reflection reaches the model's static get and its getIntent, keyed by the default share
        // history file that the provider uses.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class), intent = model.getMethod("getIntent");
        get.setAccessible(true);
        intent.setAccessible(true);
        // get takes the screen as the Context plus the history file name, and the model it returns
        // holds the intent the screen gave the provider.
        Intent share = (Intent) intent.invoke(get.invoke(null, a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + BuildConfig.APPLICATION_ID));
    }

    @Test
    public void everyScreenHasTheDrawerToEachScreenAndLoadsItsBanner() {
        // The service is bound first, because RadioActivity is among the screens and binds it on
        // setup.
        Screens.bindRadioService();
        // The first four screens line up by index with the four drawer items; AboutActivity is
        // only opened, never navigated to.
        Class<?>[] screens = {RadioActivity.class, RecordsActivity.class, AlarmActivity.class, SleepTimerActivity.class, AboutActivity.class};
        int[] items = {R.id.drawerRadio, R.id.drawerRecords, R.id.drawerAlarm, R.id.drawerTimer};
        for (Class<?> screen : screens) {
            Activity a = start(screen.asSubclass(Activity.class));
            Menu drawer = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < items.length; i++) {
                // Each item must start the screen at the same index, from every screen, including
                // the one already shown.
                drawer.performIdentifierAction(items[i], 0);
                assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
            }
        }
        idleMainLooper();
        // One onAdLoaded line per screen built means each of the five screens loaded its banner.
        // The tag and message must match LogAdListener exactly.
        assertEquals(screens.length, ShadowLog.getLogsForTag("== LogAdListener ->").stream()
                .filter(log -> log.msg.equals("=== onAdLoaded()")).count());
    }
}
