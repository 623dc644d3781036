/*
 * Lists saved recordings and plays them with one MediaPlayer owned by the activity. A tap on a
 * row, or the Play action in the long-press action mode, sets currentRecord, resets the player
 * onto its file and prepares it. The prepared listener then starts playback, stops the radio
 * through the bound RadioService and starts a 500 ms handler task that refreshes the time labels
 * and the seek bar. mRecordPlaying, currentRecord and the seek bar's progress together decide what
 * the play button does. The Delete action asks for confirmation, deletes through RecordHelper and
 * refills the shared records list in place so the adapter sees the change.
 */
package sd.radio.pro.sd.android.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.adapter.RecordArrayAdapter;
import sd.radio.pro.sd.android.helper.RecordHelper;
import sd.radio.pro.sd.android.model.Record;
import sd.radio.pro.sd.android.service.RadioService;
import sd.radio.pro.sd.android.utils.BitmapsCache;
import sd.radio.pro.sd.android.utils.IConstants;
import sd.radio.pro.sd.android.utils.Utils;

public class RecordsActivity extends AbstractActivity {

    private final static String TAG = "== RecordsActivity - ";

    private Handler handler = new Handler();
    /**
     * True from the moment prepare is requested until a pause, reset, completion, error or failed
     * prepare. It chooses between pause and resume on the play button, and decides whether the
     * timer restarts after a seek.
     */
    private boolean mRecordPlaying;

    private ImageButton playButton;
    private ImageButton stopButton;
    private SeekBar progressBar;
    private ActionMode mActionMode;
    private TextView recordName;
    private TextView recordStartTime;
    private ImageView recordLogo;
    private TextView currentDurationLabel;
    private TextView totalDurationLabel;

    // Media Player
    private MediaPlayer mediaPlayer;
    /**
     * Loaded in onCreate and handed to the adapter. Deletions clear and refill this same list
     * rather than replacing it, so the adapter keeps showing it.
     */
    private List<Record> records;
    private ListView mRecordsListView;

    private RecordArrayAdapter mRecordsAdapter;
    private TextView mMessageTextView;
    /**
     * Record whose file is the player's data source. It is null until a row is first chosen, and
     * the play and stop buttons do nothing while it is null.
     */
    private Record currentRecord;

    private RadioService mRadioService;
    private ServiceConnection mRadioServiceConnection;
    /**
     * Set from the result of bindService and again on connection; onDestroy unbinds only while it
     * is true.
     */
    private boolean mRadioServiceBound;
    /**
     * Row index captured by the long-press listener for the action mode; it is -1 whenever no
     * action mode is open.
     */
    public int selectedItem = -1;

    @Override
    protected int getContentView() {
        return R.layout.activity_records;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_menu_my_records_title;
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        /**
         * Called when the action mode is created; startActionMode() was called.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.records, menu);
            return true;
        }

        /**
         * Called each time the action mode is shown; nothing to update here.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            boolean handled = false;

            // Both actions read selectedItem, which the long-press listener set before starting
            // this mode. For example, a long press on row 3 sets selectedItem to 3, and Play then
            // plays records.get(3).
            if (item.getItemId() == R.id.action_record_play) {
                currentRecord = records.get(selectedItem);
                resetPlayingRecord();
                startPlayingRecord();
                // finish() leads to onDestroyActionMode, which sets selectedItem back to -1, so
                // the index must be read before this call.
                mode.finish();
                handled = true;
            } else if (item.getItemId() == R.id.action_record_delete) {
                // The Record itself is passed to the dialog, not the index, because finish()
                // resets selectedItem to -1 before the user can confirm.
                Record recordToDelete = records.get(selectedItem);
                prepareForDelete(recordToDelete);
                mode.finish();
                handled = true;
            }

            return handled;
        }

        /**
         * Called when the user exits the action mode; either finish() was called
         * on it) or the user has selected the Done/Finish menu item.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            selectedItem = -1;
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "=== onCreate() => " + this.toString());

        super.onCreate(savedInstanceState);

        // Remove dead and unwanted objects
        RecordHelper.instance.purgeFiles(this);
        records = RecordHelper.instance.loadAllRecords(this);

        mMessageTextView = (TextView) findViewById(R.id.message);
        recordName = (TextView) findViewById(R.id.recordName);
        recordStartTime = (TextView) findViewById(R.id.recordStartTime);
        recordLogo = (ImageView) findViewById(R.id.recordLogo);
        currentDurationLabel = (TextView) findViewById(R.id.currentDuration);
        totalDurationLabel = (TextView) findViewById(R.id.totalDuration);

        mRecordsListView = (ListView) findViewById(R.id.listView);

        mRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // Every tap starts the chosen record from the beginning: reset points the player
                // at the new file, and start prepares it; playback itself begins in the prepared
                // listener.
                currentRecord = records.get(position);
                resetPlayingRecord();
                startPlayingRecord();
            }
        });

        mRecordsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                boolean result = true;

                // While a mode is already open, returning false leaves the long press unconsumed,
                // and the selected row is not replaced.
                if (mActionMode != null) {
                    result = false;
                } else {
                    selectedItem = position;
                    mActionMode = startSupportActionMode(mActionModeCallback);
                    view.setSelected(true);
                }

                return result;
            }
        });

        mRecordsAdapter = new RecordArrayAdapter(this, R.id.listView, R.layout.a_record_list_item, records);
        mRecordsListView.setAdapter(mRecordsAdapter);
        // The message view is shown in place of the list whenever the adapter has no rows.
        mRecordsListView.setEmptyView(mMessageTextView);

        // File control buttons
        playButton = (ImageButton) findViewById(R.id.recordPlay);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                if (currentRecord != null) {
                    // There are three cases: while playing, the button pauses; with progress above
                    // 0, it resumes from the paused position; at progress 0, it starts over. After
                    // a completion, the reset has put progress at 0, so the next press prepares
                    // the file again.
                    if (mRecordPlaying) {
                        pausePlayingRecord();
                    } else if (progressBar.getProgress() != 0) {
                        resumePlayingRecord();
                    } else {
                        // A player paused before the first tick or sought back to the start is
                        // still prepared, so it is reset before it is prepared again.
                        resetPlayingRecord();
                        startPlayingRecord();
                    }
                }
            }
        });

        stopButton = (ImageButton) findViewById(R.id.recordStop);
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // Stop rewinds by resetting the player onto the same file. The next play press
                // sees progress 0 and prepares it again.
                if (currentRecord != null) {
                    resetPlayingRecord();
                }
            }
        });

        // Progress bar
        progressBar = (SeekBar) findViewById(R.id.progressSeekBar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /**
             * When user starts moving the progress handler
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                stopDisplayPlayingRecordingTimer();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Do nothing
            }

            /**
             * When user stops moving the progress handler
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar position is turned into milliseconds by Utils.progressToTimer,
                // using the player's total duration.
                int totalDuration = mediaPlayer.getDuration();
                int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mediaPlayer.seekTo(currentPosition);

                // update timer progress again
                if (mRecordPlaying) {
                    // onStartTrackingTouch stopped the timer, and it is restarted only while
                    // playing. When paused, the labels stay as they are until playback resumes.
                    startDisplayPlayingRecordingTimer();
                }
            }
        });

        initializeMediaPlayer();
        initializeRadioService();
    }

    public void onDestroy() {
        Log.i(TAG, "=== onDestroy() => " + this.toString());

        // The update task is removed before release because each run reads the player's position
        // and duration.
        stopDisplayPlayingRecordingTimer();
        mediaPlayer.release();
        mediaPlayer = null;

        // Unbind whenever bindService succeeded, whether or not the service has connected.
        if (mRadioServiceBound) {
            unbindService(mRadioServiceConnection);
            mRadioServiceBound = false;
        }

        super.onDestroy();
    }

    private void initializeMediaPlayer() {

        try {
            // The listeners tie player events back to the screen: prepared starts playback and
            // shows the controls, while error and completion both put the controls back to the
            // start.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // Listen for if the media player is prepared
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    // Display media controls
                    onStartPlayingRecord();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("ERROR", "What: " + what + " Extra: " + extra);
                    // Reset media controls
                    resetPlayingRecord();
                    // Returning true marks the error as handled, so the player does not also call
                    // the completion listener.
                    return true;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Reset media controls
                    resetPlayingRecord();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeRadioService() {
        // Defines callbacks for service binding, passed to bindService()
        mRadioServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Bound to RadioService, cast the IBinder and get the RadioService instance
                RadioService.RadioServiceBinder binder = (RadioService.RadioServiceBinder) service;
                // mRadioService stays null until this runs. The start and resume paths check it,
                // so playback begun before the connection leaves the radio running.
                mRadioService = binder.getService();
                mRadioServiceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Still bound: the system reconnects it, and onDestroy unbinds.
                mRadioService = null;
            }
        };

        Intent intent = new Intent(this, RadioService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The returned flag is what
        // onDestroy later tests.
        mRadioServiceBound = bindService(intent, mRadioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Leaves the player holding currentRecord's file as its data source, ready for prepare.
     * reset() comes first because setDataSource is only accepted from the idle state. The flag is
     * cleared before the player calls so the UI reset below always follows.
     */
    private void resetPlayingRecord() {
        mRecordPlaying = false;

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentRecord.getFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        onResetPlayingRecord();
    }

    private void onResetPlayingRecord() {
        stopDisplayPlayingRecordingTimer();
        playButton.setImageResource(R.drawable.btn_play);
        progressBar.setProgress(0);

        // The labels return to placeholder strings until the timer next writes real values.
        currentDurationLabel.setText(getString(R.string.media_player_start_time));
        totalDurationLabel.setText(getString(R.string.media_player_infinite_time));
    }

    private void startPlayingRecord() {
        // The flag is set before prepare, which triggers onStartPlayingRecord through the prepared
        // listener, and cleared again when prepare fails.
        mRecordPlaying = true;

        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mRecordPlaying = false;
        }
    }

    /**
     * Runs from onPrepared once playback has begun. It fills in the record's name, its start time
     * in the display format, and its station logo.
     */
    private void onStartPlayingRecord() {
        // Stop current radio, once the service has connected
        if (mRadioService != null) {
            mRadioService.stopRadio();
        }
        // Start timer
        startDisplayPlayingRecordingTimer();

        // And update display
        playButton.setImageResource(R.drawable.btn_pause);
        recordName.setText(currentRecord.getName());
        recordStartTime.setText(IConstants.DISPLAY_DATE_FORMATTER.format(currentRecord.getStartTime()));
        BitmapsCache.displayImageInView(currentRecord.getRadio().getLogo(), recordLogo);
    }

    private void pausePlayingRecord() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is cleared even if pause throws, so the button and timer always move to the
        // paused state.
        mRecordPlaying = false;

        onPausePlayingRecord();
    }

    private void onPausePlayingRecord() {
        stopDisplayPlayingRecordingTimer();
        playButton.setImageResource(R.drawable.btn_play);
    }

    private void resumePlayingRecord() {
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is set even if start throws, keeping the button state in step with what the
        // user pressed.
        mRecordPlaying = true;

        onResumePlayingRecord();
    }

    /**
     * Same as onStartPlayingRecord, except that the record's details are already on screen.
     */
    private void onResumePlayingRecord() {
        // Stop current radio, once the service has connected
        if (mRadioService != null) {
            mRadioService.stopRadio();
        }
        // Start timer
        startDisplayPlayingRecordingTimer();
        // And update display
        playButton.setImageResource(R.drawable.btn_pause);
    }

    /**
     * On success, the list is cleared and reloaded in place from RecordHelper, and the adapter is
     * notified. A failed delete leaves the list untouched and shows an error toast.
     */
    private void deleteRecord(Record record) {

        boolean deleted = RecordHelper.instance.deleteRecord(this, record);
        if (deleted) {
            Toast.makeText(getApplicationContext(), getString(R.string.record_delete_done_message), Toast.LENGTH_LONG).show();

            records.clear();
            records.addAll(RecordHelper.instance.loadAllRecords(this));
            mRecordsAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.record_delete_error_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletion happens only from the positive button; the negative button just closes the dialog.
     */
    private void prepareForDelete(final Record record) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(RecordsActivity.this);

        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.record_delete_confirmation_message));
        builder.setPositiveButton(getString(R.string.action_delete_label), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Run delete action
                deleteRecord(record);
            }
        });

        builder.setNegativeButton(getString(R.string.action_cancel_label), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Just close the dialog
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Updates the playing time labels and the progress bar
     */
    private Runnable mUpdatePlayingRecordTimeTask = new Runnable() {
        public void run() {
            // Each run reads position and duration from the player and formats both with
            // Utils.milliSecondsToTimer. It sets the bar from Utils.getProgressPercentage and then
            // schedules itself again, so it keeps running until stopDisplayPlayingRecordingTimer
            // removes it.
            long currentDuration = mediaPlayer.getCurrentPosition();
            String playTime = Utils.milliSecondsToTimer(currentDuration);
            currentDurationLabel.setText(playTime);
            long totalDuration = mediaPlayer.getDuration();
            playTime = Utils.milliSecondsToTimer(totalDuration);
            totalDurationLabel.setText(playTime);

            // Updating progress bar
            int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
            progressBar.setProgress(progress);

            // Running this task again after 500 milliseconds
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Function to start the progress timer
     */
    public void startDisplayPlayingRecordingTimer() {
        // The first update comes 500 ms later. Callers stop the timer first, through reset, pause
        // or the seek-start handler, so repeated starts do not stack a second chain of updates.
        handler.postDelayed(mUpdatePlayingRecordTimeTask, 500);
    }

    /**
     * Function to stop the progress timer
     */
    public void stopDisplayPlayingRecordingTimer() {
        // Removes any pending run, which ends the chain even when the task has already rescheduled
        // itself.
        handler.removeCallbacks(mUpdatePlayingRecordTimeTask);
    }

}
