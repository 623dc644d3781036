/*
 * Exercises the recordings screen and how a played record shares audio with the live radio. The
 * save helper stores a Record row and can also write a one-byte file that ShadowMediaPlayer treats
 * as 10 seconds of media. Record playback is timed by advancing the main looper's virtual clock,
 * and times reads position, length and bar progress as one string. A second test checks the timer
 * and percentage helpers and deleting a record whose file is absent.
 */
package sd.radio.pro.sd.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.Screens;
import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.helper.RecordHelper;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.model.Record;
import sd.radio.pro.sd.android.service.RadioService;
import sd.radio.pro.sd.android.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sd.radio.pro.sd.android.utils.IConstants.DISPLAY_DATE_FORMATTER;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {

    /**
     * Fixed times keep the order and date labels stable: OLDER is exactly one day (86,400,000 ms)
     * before NEWEST.
     */
    private static final long NEWEST = 1466690700000L, OLDER = NEWEST - 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One radio shared by every saved record; the test fills it in and stores it before any record
     * is saved.
     */
    private final Radio radio = new Radio();
    /**
     * Reassigned each time the screen is rebuilt; the helpers below read from the latest one.
     */
    private RecordsActivity screen;
    /**
     * Set only once a record has played, so times must not be called before that.
     */
    private SeekBar bar;

    /**
     * Each record spans 10,000 ms, the same length registered with the media shadow (with no
     * prepare delay). With exists false only the row is saved, pointing at a path with no file.
     */
    private File save(String name, long start, boolean exists) throws Exception {
        File file = new File(context.getFilesDir(), name);
        if (exists) {
            // The byte only makes the file exist; the player shadow answers from the info
            // registered for this path, not from the file's content.
            Files.write(file.toPath(), new byte[]{1});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        Record record = new Record();
        record.setName(name);
        record.setStartTime(new Date(start));
        record.setEndTime(new Date(start + 10000));
        record.setFilePath(file.getPath());
        record.setRadio(radio);
        RecordHelper.instance.saveRecord(context, record);
        return file;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Gives strings like "0:02 0:10 20": position, length, then bar progress out of 100.
     */
    private String times() {
        return shown(R.id.currentDuration) + " " + shown(R.id.totalDuration) + " " + bar.getProgress();
    }

    private void advance(long ms) {
        // Runs main-thread tasks due within ms of virtual time, such as progress updates; 0 runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Lets work posted by the click run before the caller checks the result.
        advance(0);
    }

    private void play(RadioService service) throws Exception {
        service.playRadio();
        assertTrue(Screens.waitFor(service::isPlaying));
    }

    @Test
    public void recordsAreListedPlayedSoughtAndDeleted() throws Exception {
        // The player throws on a call its state does not allow, as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        RadioService service = Screens.bindRadioService();
        radio.setNumber(1);
        radio.setName("Atlas FM");
        // Logo and stream point at local files, so this test needs no server.
        radio.setLogo("file://" + new File("stubs/server/logos/1.png").getAbsolutePath());
        radio.setStreamUrl(new File("stubs/server/streams/1.mp3").getAbsolutePath());
        // The radio is stored so records that refer to it can be saved and shown.
        RadioHelper.instance.addRadiosToDb(context, Collections.singletonList(radio));
        // A no-op listener; this test checks the service only through isPlaying.
        service.setServiceListener(new RadioService.RadioServiceListener() {
            public void onError(Exception e) {}
            public void onUpdateCurrentRadio(Radio radio) {}
            public void onUpdateRadioState(Radio radio, boolean playWhenReady, int playbackState) {}
        });
        service.setRadio(radio);
        // The live radio is already playing before the records screen opens, so the test can see a
        // record take over the sound.
        play(service);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ((NavigationView) about.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawerRecords, 0);
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(RecordsActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(RecordsActivity.class, intent).setup().get();
        // With no records saved yet, the empty message shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message).getVisibility());

        // The user taps, so the list is in touch mode and shows no keyboard selection.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        File newest = save("Newest", NEWEST, true);
        save("Older", OLDER, true);
        // Gone starts 1 ms after Newest, so it would be first if it were listed; it has no file.
        save("Gone", NEWEST + 1, false);
        // Rebuilt so the screen reads the records just saved.
        screen = Robolectric.buildActivity(RecordsActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Only the two records whose files exist are listed, newest first.
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Newest " + DISPLAY_DATE_FORMATTER.format(new Date(NEWEST)) + " Older", text(list.getChildAt(0), R.id.name)
                + " " + text(list.getChildAt(0), R.id.startTime) + " " + text(list.getChildAt(1), R.id.name));
        assertEquals(View.GONE, screen.findViewById(R.id.message).getVisibility());
        // The helper also returns only two, so Gone is dropped from what it loads, not just hidden
        // on screen.
        assertEquals(2, RecordHelper.instance.loadAllRecords(context).size());

        // Tapping Older starts it, and the live radio stops.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        advance(0);
        assertFalse(service.isPlaying());
        assertEquals("Older", shown(R.id.recordName));
        assertTrue(Screens.marked(list.getChildAt(1)));
        assertFalse(Screens.marked(list.getChildAt(0)));
        assertEquals(DISPLAY_DATE_FORMATTER.format(new Date(OLDER)), shown(R.id.recordStartTime));
        ImageView logo = (ImageView) screen.findViewById(R.id.recordLogo);
        // The radio's logo replaces the headphone placeholder once loaded.
        assertTrue(Screens.waitFor(() -> logo.getDrawable() != null
                && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.img_headphone_w));
        advance(2300);
        bar = (SeekBar) screen.findViewById(R.id.progressSeekBar);
        // 2,300 ms into the 10,000 ms record the labels read 0:02 of 0:10 and the bar reads 20.
        assertEquals("0:02 0:10 20", times());

        // Pauses the record; the 3 s that follow do not move it on.
        click(R.id.recordPlay);
        advance(3000);
        play(service);
        // Starting the live radio and then the record again hands the sound back to the record.
        click(R.id.recordPlay);
        assertFalse(service.isPlaying());
        advance(1200);
        assertEquals("0:03 0:10 33", times());

        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop of a touch surround setProgress as a real drag would. 70% of 10,000 ms
        // seeks to 7,000 ms, and 600 ms later the labels read 0:07 and 75.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(70);
        seek.onStopTrackingTouch(bar);
        advance(600);
        assertEquals("0:07 0:10 75", times());

        click(R.id.recordStop);
        advance(1000);
        // Stop resets the position and bar to zero and shows no length until playback begins
        // again.
        assertEquals("0:00 --:-- 0", times());
        // Paused before the first tick, play starts the record again.
        click(R.id.recordPlay);
        click(R.id.recordPlay);
        click(R.id.recordPlay);
        advance(1200);
        // Restarted from zero, 1.2 s in reads 0:01 and 10.
        assertEquals("0:01 0:10 10", times());

        // A long press on Newest starts the selection action mode and marks that row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        advance(100);
        assertTrue(Screens.marked(list.getChildAt(0)));
        // The action mode is private, so reflection is used to reach its delete item.
        Field mode = RecordsActivity.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(screen)).getMenu().performIdentifierAction(R.id.action_record_delete, 0);
        // Confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 1));
        assertEquals("Older", text(list.getChildAt(0), R.id.name));
        assertEquals(context.getString(R.string.record_delete_done_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, RecordHelper.instance.loadAllRecords(context).size());
        // Deleting removes the row from the list, the stored records and the file on disk.
        assertFalse(newest.exists());
    }

    @Test
    public void timerLabelsProgressAndDeletingNothing() {
        // 65,000 ms is 1 min 5 s, giving "1:05"; 3,725,000 ms is 1 h 2 min 5 s, and hours add a
        // third field.
        assertEquals("1:05", Utils.milliSecondsToTimer(65000));
        assertEquals("1:02:05", Utils.milliSecondsToTimer(3725000));
        // A total of 0 gives 0 rather than failing on a division by zero.
        assertEquals(0, Utils.getProgressPercentage(5000, 0));
        // 99% of 36,000,000 ms is 35,640,000 ms.
        assertEquals(35640000, Utils.progressToTimer(99, 36000000));
        Record record = new Record();
        record.setFilePath(new File(context.getFilesDir(), "none.mp3").getPath());
        // Deleting a record whose file does not exist reports false.
        assertFalse(RecordHelper.instance.deleteRecord(context, record));
    }
}
