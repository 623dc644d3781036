/*
 * Exercises RadioService directly, without any screen, against the stub server. Each test starts
 * the server, binds the service and installs a listener that appends every callback to calls as a
 * string. Tests then set a radio, play it and compare the latest string or search the history.
 * States are ExoPlayer's numbers: 1 idle and 4 ready.
 */
package sd.radio.pro.sd.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import sd.radio.pro.sd.android.Screens;
import sd.radio.pro.sd.android.StubServer;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.player.HlsRendererBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback log in arrival order: "radio NAME" for a new current radio, "NAME playWhenReady
     * state" for state changes, "error" for failures.
     */
    private final List<String> calls = new ArrayList<>();
    private RadioService service;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        service = Screens.bindRadioService();
        service.setServiceListener(new RadioService.RadioServiceListener() {
            public void onError(Exception e) { calls.add("error"); }
            public void onUpdateCurrentRadio(Radio radio) { calls.add("radio " + radio.getName()); }
            public void onUpdateRadioState(Radio radio, boolean play, int state) { calls.add(radio.getName() + " " + play + " " + state); }
        });
    }

    /**
     * The number picks the logo file; path is relative to the stub server on port 8642.
     */
    private void set(int number, String name, String path) {
        Radio radio = new Radio();
        radio.setNumber(number);
        radio.setName(name);
        radio.setLogo("http://localhost:8642/logos/" + number + ".png");
        radio.setStreamUrl("http://localhost:8642/" + path);
        service.setRadio(radio);
    }

    /**
     * Throws on an empty log, so it is used only after a play.
     */
    private String last() {
        return calls.get(calls.size() - 1);
    }

    private void play() throws Exception {
        service.playRadio();
        assertTrue(Screens.waitFor(service::isPlaying));
    }

    @Test
    public void playsARadioShowsItsNotificationAndPlaysHlsToo() throws Exception {
        set(1, "Atlas FM", "streams/1.mp3");
        play();
        assertTrue(calls.contains("radio Atlas FM"));
        // playWhenReady true with state 4 (ready) is the last report once playing.
        assertEquals("Atlas FM true 4", last());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The newest notification carries the playing radio's name.
        assertEquals("Atlas FM", shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("item_id=Atlas FM")));

        set(4, "Medina News", "hls/live.m3u8");
        play();
        // A .m3u8 stream is played through the HLS renderer builder; the field is reachable
        // because the test shares the service's package.
        assertTrue(service.currentRendererBuilder instanceof HlsRendererBuilder);
        // A positive session id shows the audio renderer reached the ready state.
        assertTrue(service.getAudioSessionId() > 0);
    }

    @Test
    public void pauseStopAndTheCommandsStopPlayback() throws Exception {
        set(2, "Casa Jazz", "streams/2.mp3");
        play();
        service.pauseRadio();
        // Pause keeps the player ready (4) with playWhenReady false; stop drops it to idle (1).
        assertEquals("Casa Jazz false 4", last());
        play();
        service.stopRadio();
        assertEquals("Casa Jazz false 1", last());
        play();
        // The "action_stop" command gives the same result as stopRadio.
        service.onStartCommand(new Intent("action_stop"), 0, 1);
        assertEquals("Casa Jazz false 1", last());
        play();
        service.onStartCommand(new Intent("action_close"), 0, 2);
        // The "action_close" command stops the service itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anUnreachableStreamOrPlaylistReportsAnErrorAndPlaysOnceServed() throws Exception {
        // A null body makes this path unreachable, so the first play reports an error.
        StubServer.override("/streams/gone.mp3", null);
        set(5, "Gone FM", "streams/gone.mp3");
        service.playRadio();
        assertTrue(Screens.waitFor(() -> calls.contains("error")));
        // Once the path is served, a new play succeeds after the earlier error.
        StubServer.override("/streams/gone.mp3", "ID3 stream bytes");
        play();

        // Cleared so the first half's error cannot satisfy the wait below.
        calls.clear();
        StubServer.override("/hls/gone.m3u8", null);
        set(6, "Gone HLS", "hls/gone.m3u8");
        service.playRadio();
        assertTrue(Screens.waitFor(() -> calls.contains("error")));
        // The playlist's relative entry resolves against /hls/ to /streams/1.mp3, which the server
        // already serves.
        StubServer.override("/hls/gone.m3u8", "#EXTM3U\n../streams/1.mp3\n");
        play();
    }

    @Test
    public void audioFocusChangesStopPauseDuckAndResume() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        set(3, "Desert Talk", "streams/3.mp3");
        play();

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking drops the music volume from 7 to 1, and a focus gain restores 7 while playback
        // carries on.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(service.isPlaying());

        // A transient loss while ducked: the gain restores the volume from before the duck.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss pauses: playWhenReady false, state still ready (4).
        assertEquals("Desert Talk false 4", last());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(Screens.waitFor(service::isPlaying));

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A full loss stops: state idle (1), yet a later gain starts playback again.
        assertEquals("Desert Talk false 1", last());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Screens.waitFor(service::isPlaying));
    }
}
