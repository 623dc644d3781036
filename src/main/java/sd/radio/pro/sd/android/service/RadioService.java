/*
 * A bound foreground service that owns one DemoPlayer for the current Radio. It exposes play,
 * pause and stop to its client through RadioServiceBinder and reports player state and errors to a
 * RadioServiceListener. Binding takes a Wi-Fi lock and starts the foreground notification,
 * unbinding releases the lock, and destroy releases the player, abandons audio focus and cancels
 * the notification. setRadio swaps in a paused player for the new stream, and audio focus changes
 * pause, stop, duck or resume playback through the static wasPlaying and resumePlaying flags.
 * setServiceListener must be called before setRadio or any player callback, because the listener
 * is used without null checks.
 */
package sd.radio.pro.sd.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.metadata.id3.ApicFrame;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.Util;

import java.util.List;

import sd.radio.pro.sd.android.MainApplication;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.activity.RadioActivity;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.player.DemoPlayer;
import sd.radio.pro.sd.android.player.EventLogger;
import sd.radio.pro.sd.android.player.ExtractorRendererBuilder;
import sd.radio.pro.sd.android.player.HlsRendererBuilder;
import sd.radio.pro.sd.android.utils.BitmapsCache;

public class RadioService extends Service implements AudioManager.OnAudioFocusChangeListener,
        DemoPlayer.Listener, DemoPlayer.CaptionListener, DemoPlayer.Id3MetadataListener  {

    private static final String TAG = "== RadioService ->";

    /**
     * The same id is used by startForeground, notify and cancel, so they all refer to the one
     * ongoing notification.
     */
    private int NOTIFICATION_ID = 23061983;

    private final IBinder mBinder = new RadioServiceBinder();

    private RadioServiceListener serviceListener;

    private MainApplication mMainApplication;

    private WifiManager mWifiManager;
    private WifiManager.WifiLock mWifiLock;
    private AudioManager mAudioManager;
    private NotificationManager mNotificationManager;

    private DemoPlayer mMediaPlayer;
    /**
     * True when the player exists but must be prepared again before playing: after creation, after
     * stopRadio, or after an error.
     */
    private boolean mMediaPlayerNeedsPrepare;

    private Radio mRadio;

    /**
     * Music stream volume saved at a focus loss and written back on the next gain.
     */
    private int mVolume = 0;
    /**
     * Set while the volume is ducked, so a later loss keeps the volume saved before the duck.
     */
    private boolean mDucked;
    /**
     * Static, so the flag is shared by every instance. It is set by playRadio and cleared by
     * pause, stop and release; resumePlaying copies it at a focus loss and is consumed on gain.
     */
    private static boolean wasPlaying;
    private static boolean resumePlaying;

    private EventLogger eventLogger;

    @Override
    public void onCreate()
    {
        Log.i(TAG, "=== onCreate() => " + this.toString());
        super.onCreate();

        mMainApplication = (MainApplication) getApplication();

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // A full Wi-Fi lock keeps the radio streaming over Wi-Fi while a client is bound.
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadioServicelock");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(TAG, "=== onBind() => " + this.toString());
        if(!mWifiLock.isHeld())
            mWifiLock.acquire();

        Notification notification = buildNotification();
        // The notification built here has no station name until setRadio updates it.
        startForeground(NOTIFICATION_ID, notification);

        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "=== onStartCommand() => " + this.toString());

        if(intent != null)
        {

            // action_stop only halts playback and keeps the service, while action_close stops the
            // service itself.
            if("action_stop".equals(intent.getAction()))
                stopRadio();
            else if("action_close".equals(intent.getAction()))
                stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.i(TAG, "=== onUnbind() => " + this.toString());
        if(mWifiLock.isHeld())
            mWifiLock.release();

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "=== onDestroy() => " + this.toString());
        // The player is released before focus is abandoned and the notification removed, so no
        // callback refreshes the notification after it is cancelled.
        releasePlayer();
        abandonAudioFocus();
        mNotificationManager.cancel(NOTIFICATION_ID);

        super.onDestroy();
    }

    public final void setServiceListener(final RadioServiceListener serviceListener)
    {
        this.serviceListener = serviceListener;
    }

    public void setRadio(final Radio radio)
    {
        // On the first call mRadio is null and equals returns false, so the first radio is always
        // applied. Reselecting the current radio leaves playback untouched, and a null argument
        // would throw here.
        if(!radio.equals(mRadio))
        {
            mRadio = radio;
            // Releasing first forces preparePlayer to build a new player and renderer builder for
            // the new stream URL. It also clears wasPlaying, and preparing with false leaves the
            // new station loaded but paused.
            releasePlayer();
            preparePlayer(false);
            mMainApplication.trackSelectedRadio(radio);
            serviceListener.onUpdateCurrentRadio(mRadio);
            updateRadioNotification();
        }
    }

    public void playRadio()
    {
        // The focus result is ignored, so playback starts even if the request is refused.
        requestAudioFocus();
        preparePlayer(true);
        wasPlaying = true;
    }

    public void pauseRadio()
    {
        // Keeps the player and its buffers and only clears play-when-ready; if no player exists
        // yet, one is created and prepared.
        preparePlayer(false);
        wasPlaying = false;
    }

    public void stopRadio()
    {
        abandonAudioFocus();
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
            // Stopping discards the prepared stream, so it is rewound and flagged, and the next
            // preparePlayer prepares it again from the start.
            mMediaPlayer.stop();
            mMediaPlayer.seekTo(0);
            mMediaPlayerNeedsPrepare = true;
        }
        wasPlaying = false;
    }



    public boolean isPlaying()
    {
        // True only while ready with play-when-ready set, so buffering reports false. It needs a
        // player to exist.
        return (mMediaPlayer.getPlaybackState() == ExoPlayer.STATE_READY && mMediaPlayer.getPlayWhenReady());
    }

    public int getAudioSessionId() {
        int currentAudioSessionId = 0;
        // currentRendererBuilder survives releasePlayer, so this reports the last builder's
        // session until a new one is made.
        if(currentRendererBuilder != null) {
            currentAudioSessionId = currentRendererBuilder.getCurrentAudioSessionId();
        }
        return currentAudioSessionId;
    }
    
    // notifications
    private void updateRadioNotification()
    {
        Notification notification = buildNotification();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Notification buildNotification()
    {
        Intent notifyIntent = new Intent(this, RadioActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing RadioActivity forward rather than
        // stacking another copy.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setSmallIcon(R.drawable.img_radio_w);
        if(mRadio != null && mRadio.getLogo() != null)
        {

            notificationBuilder.setLargeIcon(BitmapsCache.getBitmap(mRadio.getLogo()));
        }
        else
        {
            // Without a station logo, the launcher icon is scaled to the system's notification
            // large-icon size.
            Bitmap largeIconTemp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            Bitmap largeIcon = Bitmap.createScaledBitmap(
                    largeIconTemp,
                    getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
                    false);
            largeIconTemp.recycle();
            notificationBuilder.setLargeIcon(largeIcon);
        }
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        if(mRadio != null)
            notificationBuilder.setContentText(mRadio.getName());
        notificationBuilder.setTicker(getString(R.string.app_name));
        // An ongoing notification cannot be swiped away while the service runs.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        return notificationBuilder.build();

    }

    // audio focus

    public boolean requestAudioFocus()
    {
        // Requests lasting focus on the music stream and registers this service for later focus
        // changes.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
    }

    public boolean abandonAudioFocus()
    {
        int result = mAudioManager.abandonAudioFocus(this);
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus changes are ignored until a radio has been set.
        if(mRadio != null)
        {
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "=== onAudioFocusChange() => AUDIOFOCUS_GAIN");
                    // Restores the volume saved at the last loss, taken before any duck. Before any
                    // loss has been seen, mVolume is still 0.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
                    mDucked = false;

                    // Playback resumes only if it was playing when focus was lost; the flag is
                    // cleared so a later gain does not restart it.
                    if(resumePlaying)
                    {
                        resumePlaying = false;
                        playRadio();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.i(TAG, "=== onAudioFocusChange() => AUDIOFOCUS_LOSS");
                    if (!mDucked) {
                        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    resumePlaying = wasPlaying;
                    // A lasting loss stops playback, which also abandons focus and marks the
                    // player for a new prepare.
                    stopRadio();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.i(TAG, "=== onAudioFocusChange() => AUDIOFOCUS_LOSS_TRANSIENT");
                    if (!mDucked) {
                        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    resumePlaying = wasPlaying;
                    // A transient loss only pauses, so the prepared stream can resume quickly on
                    // gain.
                    pauseRadio();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i(TAG, "=== onAudioFocusChange() => AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    // Saving only when not already ducked keeps the ducked level out of mVolume.
                    // Example: at volume 10 a duck saves 10 and sets 1; a later transient loss
                    // skips the save, and the gain restores 10.
                    if (!mDucked) {
                        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    // Ducking lowers the whole music stream to 1 rather than the player's own
                    // gain.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                    mDucked = true;
                    break;
            }
        }
    }

    /**
     * Last builder created, kept so getAudioSessionId can query it.
     */
    DemoPlayer.RendererBuilder currentRendererBuilder;

    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        // A URL ending in m3u or m3u8 (case-sensitive) goes to the HLS builder as a string;
        // anything else, such as a URL ending in .mp3, is parsed to a Uri for the extractor
        // builder. mRadio must be set.
        if (mRadio.getStreamUrl().endsWith("m3u") || mRadio.getStreamUrl().endsWith("m3u8")) {
            currentRendererBuilder = new HlsRendererBuilder(this, userAgent, mRadio.getStreamUrl());
            return currentRendererBuilder;
        }

        Uri uri = Uri.parse(mRadio.getStreamUrl());
        currentRendererBuilder = new ExtractorRendererBuilder(this, userAgent, uri);
        return currentRendererBuilder;
    }

    /**
     * Creates the player lazily, prepares it only when flagged, and then applies the requested
     * play-when-ready.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new DemoPlayer(getRendererBuilder());
            mMediaPlayer.addListener(this);
            mMediaPlayer.setCaptionListener(this);
            mMediaPlayer.setMetadataListener(this);

            // A new player always needs one prepare before it can play.
            mMediaPlayerNeedsPrepare = true;

            // The event logger is created together with the player, so it is non-null whenever the
            // player is.
            eventLogger = new EventLogger();
            eventLogger.startSession();
            mMediaPlayer.addListener(eventLogger);
            mMediaPlayer.setInfoListener(eventLogger);
            mMediaPlayer.setInternalErrorListener(eventLogger);

            mMediaPlayer.setBackgrounded(true);
        }
        if (mMediaPlayerNeedsPrepare) {
            mMediaPlayer.prepare();
            mMediaPlayerNeedsPrepare = false;
        }
        mMediaPlayer.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;

            eventLogger.endSession();
            eventLogger = null;
        }
        // Cleared even when there was no player, so a later focus gain will not resume playback.
        wasPlaying = false;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Every player state change refreshes the notification as well as the listener.
        serviceListener.onUpdateRadioState(mRadio, playWhenReady, playbackState);
        updateRadioNotification();
    }

    @Override
    public void onError(Exception e) {
        // Flags a re-prepare so that the next play or pause call rebuilds the stream state.
        mMediaPlayerNeedsPrepare = true;
        serviceListener.onError(e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Joins the cue texts with " - " into one log line.
        StringBuilder cuesText = new StringBuilder();
        for (Cue cue : cues) {
            cuesText.append(cue.text).append(" - ");
        }
        Log.i(TAG, "=== onCues() => " + cuesText.toString());
    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
        // Each frame is logged with the fields of its known subtype, checked in this order; other
        // frame types log only their id.
        for (Id3Frame id3Frame : id3Frames) {
            if (id3Frame instanceof TxxxFrame) {
                TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s", txxxFrame.id,
                        txxxFrame.description, txxxFrame.value));
            } else if (id3Frame instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s", privFrame.id, privFrame.owner));
            } else if (id3Frame instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else if (id3Frame instanceof ApicFrame) {
                ApicFrame apicFrame = (ApicFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, description=%s",
                        apicFrame.id, apicFrame.mimeType, apicFrame.description));
            } else if (id3Frame instanceof TextInformationFrame) {
                TextInformationFrame textInformationFrame = (TextInformationFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s",
                        textInformationFrame.id, textInformationFrame.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", id3Frame.id));
            }
        }
    }

    /**
     * Implemented by the bound client to receive station changes, player state changes and errors.
     */
    public interface RadioServiceListener
    {
        void onError(Exception e);
        void onUpdateCurrentRadio(Radio radio);
        void onUpdateRadioState(Radio radio, boolean playWhenReady, int playbackState);
    }

    public class RadioServiceBinder extends Binder
    {
        /**
         * Hands out the service instance itself, so an in-process client calls its methods
         * directly.
         */
        public RadioService getService()
        {
            return RadioService.this;
        }
    }
}
