/*
 * Drives the alarm screen through its four picker dialogs under Robolectric. It then checks what
 * Save and Cancel leave in the preferences and in the shadowed AlarmManager, and what the alarm
 * receiver starts when it fires. Each screen is opened after the stub server is up and the
 * application's radio list has been loaded from it, so the radio picker has entries. A dialog is
 * reached by clicking its selector, idling the main looper so the fragment shows, and then finding
 * the fragment by tag.
 */
package sd.radio.pro.sd.android.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import sd.radio.pro.sd.android.MainApplication;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.StubServer;
import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.receiver.AlarmReceiver;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static sd.radio.pro.sd.android.helper.PreferenceHelper.*;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * Captured when the test instance is created. edit sets the alarm to this hour and minute, and
     * the trigger check derives the next day from it.
     */
    private final Calendar now = Calendar.getInstance();
    /**
     * Kept so a test can recreate the screen and then reach the current instance and its fragments
     * through the controller.
     */
    private ActivityController<AlarmActivity> controller;

    private AlarmActivity open() throws Exception {
        StubServer.start();
        // Loads the list from the stub server synchronously, before the screen is built, so the
        // radio picker is filled from the start.
        app.setAllRadios(RadioHelper.instance.loadRadiosFromUrl(app.getString(R.string.app_radios_url)));
        return (controller = Robolectric.buildActivity(AlarmActivity.class).setup()).get();
    }

    private AlertDialog shown(String tag) {
        // The dialog is taken from the fragment registered under the tag, so it is the live one
        // even after a recreate.
        return (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private AlertDialog dialog(AlarmActivity a, int selector, String tag) {
        a.findViewById(selector).performClick();
        // Idling lets the pending fragment transaction run, so the dialog exists before it is
        // looked up.
        idleMainLooper();
        return shown(tag);
    }

    private void ok(AlertDialog d) {
        d.getButton(BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    /** Picks radio 4 (second listed), the current minute, these days and volume 60. */
    private void edit(AlarmActivity a, boolean... days) {
        dialog(a, R.id.radioSelector, "radioPicker").getListView().performItemClick(null, 1, 0);
        TimePickerDialog time = (TimePickerDialog) dialog(a, R.id.timeSelector, "timePicker");
        time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        ok(time);
        AlertDialog repeat = dialog(a, R.id.repeatSelector, "repeatPicker");
        ListView list = repeat.getListView();
        // Only days whose checked state differs from the wanted one are clicked, since a click
        // toggles. The index runs Monday 0 .. Sunday 6, so index 2 is Wednesday.
        for (int i = 0; i < 7; i++)
            if (list.isItemChecked(i) != days[i])
                list.performItemClick(null, i, i);
        ok(repeat);
        AlertDialog volume = dialog(a, R.id.volumeSelector, "volumePicker");
        ((SeekBar) volume.findViewById(R.id.volumeSeekBar)).setProgress(60);
        ok(volume);
    }

    @Test
    public void saveStoresTheSettingsAndSchedulesADailyAlarm() throws Exception {
        AlarmActivity a = open();
        // The screen turns while the repeat and then the volume dialog is open: each comes back
        // with its values and answers the new screen.
        dialog(a, R.id.repeatSelector, "repeatPicker").getListView().performItemClick(null, 2, 2);
        // The recreate happens while the Wednesday tick is still unconfirmed. The restored dialog
        // reads it as unchecked, and confirming leaves Wednesday out of the summary.
        controller.recreate();
        assertFalse(shown("repeatPicker").getListView().isItemChecked(2));
        ok(shown("repeatPicker"));
        // The old reference points at the destroyed instance, so views are read from the
        // controller's new one.
        a = controller.get();
        assertFalse(((TextView) a.findViewById(R.id.repeat)).getText().toString().contains(a.getString(R.string.day_wednesday_short_label)));
        dialog(a, R.id.volumeSelector, "volumePicker");
        controller.recreate();
        ((SeekBar) shown("volumePicker").findViewById(R.id.volumeSeekBar)).setProgress(40);
        ok(shown("volumePicker"));
        a = controller.get();
        assertEquals("40 %", ((TextView) a.findViewById(R.id.volume)).getText().toString());

        // Monday and Friday only.
        edit(a, true, false, false, false, true, false, false);
        a.findViewById(R.id.save).performClick();

        assertEquals(4, getAlarmRadioNumber(app));
        assertEquals(now.get(Calendar.HOUR_OF_DAY), getAlarmHour(app));
        assertEquals(now.get(Calendar.MINUTE), getAlarmMinute(app));
        assertEquals(60, getAlarmVolume(app));
        assertTrue(isAlarmEnabled(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The interval is a day, not a week: the alarm fires daily, and the receiver decides by
        // the day extras whether to act.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The chosen minute has begun, so the alarm is first due at it tomorrow.
        now.add(Calendar.DAY_OF_MONTH, 1);
        // Seconds are expected as 00, so the trigger sits at the start of the chosen minute; a now
        // of 14:05:37 gives 14:05:00 on the next day of the month.
        assertEquals(new SimpleDateFormat("d HH:mm:00").format(now.getTime()), new SimpleDateFormat("d HH:mm:ss").format(alarm.getTriggerAtMs()));
        // The pending intent's saved intent carries one boolean extra per weekday, named
        // alarm_day_ plus the index.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        for (int i = 0; i < 7; i++) {
            assertEquals(i == 0 || i == 4, isAlarmEnabledForDay(app, i));
            // The default passed is the opposite of the expected value, so each extra must really
            // be present for the check to pass.
            assertEquals(i == 0 || i == 4, fired.getBooleanExtra("alarm_day_" + i, i != 0 && i != 4));
        }
    }

    /** No radio: nothing saved. No day: a one-off. Disabled: cancelled. Cancel: edits dropped. */
    @Test
    public void saveWithoutRadioOrDayOrEnabledAndCancel() throws Exception {
        AlarmActivity a = open();
        a.findViewById(R.id.alarmEnabled).performClick();
        a.findViewById(R.id.save).performClick();
        assertTrue(isAlarmEnabled(app));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // new boolean[7] is all false, so there is no repeat day: the alarm is set once, with
        // interval 0, and flagged no_repeat.
        edit(a = open(), new boolean[7]);
        a.findViewById(R.id.save).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(0, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("no_repeat", false));

        (a = open()).findViewById(R.id.alarmEnabled).performClick();
        // A radio is now stored from the step before, so this toggle turns the alarm off, and save
        // leaves nothing scheduled.
        a.findViewById(R.id.save).performClick();
        assertFalse(isAlarmEnabled(app));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Every day is ticked and enabled is toggled, but Cancel keeps them out of the
        // preferences, so the alarm stays disabled and Monday stays off.
        edit(a = open(), true, true, true, true, true, true, true);
        a.findViewById(R.id.alarmEnabled).performClick();
        a.findViewById(R.id.cancel).performClick();
        assertFalse(isAlarmEnabled(app) || isAlarmEnabledForDay(app, 0));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firingOpensTheRadioScreenForAOneOffAndOnlyOnTheChosenWeekday() {
        setAlarmRadioNumber(app, 4);
        setAlarmVolume(app, 60);
        // A broadcast flagged no_repeat starts the radio screen whatever the day, with the stored
        // radio number and volume as extras.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("no_repeat", true));
        idleMainLooper();
        Intent radio = shadowOf(app).getNextStartedActivity();
        assertEquals(RadioActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals(4, radio.getIntExtra("radioNumber", 0));
        assertEquals(60, radio.getIntExtra("volume", 0));

        // DAY_OF_WEEK runs Sunday 1 .. Saturday 7, so adding 5 mod 7 maps Monday 2 to 0 and Sunday
        // 1 to 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 .. Sunday 6
        for (int i = 0; i < 7; i++) {
            // Each direct call enables only day i, so only today's call should start a screen.
            // getNextStartedActivity removes what it returns, so each pass sees only its own
            // start.
            new AlarmReceiver().onReceive(app, new Intent().putExtra("alarm_day_" + i, true));
            assertEquals("day " + i, i == today, shadowOf(app).getNextStartedActivity() != null);
        }
    }
}
