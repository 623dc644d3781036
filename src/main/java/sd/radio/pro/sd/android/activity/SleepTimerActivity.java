/*
 * Lets the user pick a sleep duration from a radio group. On Save, it stores the choice in
 * preferences and starts a countdown; when the countdown ends, it sets the choice back to off and
 * stops the radio through a fresh binding to RadioService. The duration, the two views and the
 * countdown are static, so a running countdown outlives the screen and writes into the views of
 * the most recently created instance. Cancel restores the stored duration, and onPause shows a
 * toast with the current state. The activity also binds RadioService between onStart and onStop.
 */
package sd.radio.pro.sd.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.helper.PreferenceHelper;
import sd.radio.pro.sd.android.service.RadioService;
import sd.radio.pro.sd.android.utils.Utils;

/**
 * Lets the user pick a sleep duration. A countdown then stops the radio through RadioService.
 */
public class SleepTimerActivity extends AbstractActivity {

    /**
     * Milliseconds for each radio button, in child order; index 0 holds -1, which means off. For
     * example, the third button, at index 2, gives 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final int[] sDurations = { -1,
          15 * 60 * 1000,
          30 * 60 * 1000,
          60 * 60 * 1000,
          90 * 60 * 1000};

    private static TextView mTimerRemainingTextView;
    private static RadioGroup mTimerDurationsRadioGroup;
    /**
     * Compared with sDurations[0] to tell whether the timer is off; because it is static, its
     * value carries across instances.
     */
    private static int mDuration;
    /**
     * At most one countdown is kept, because Save cancels the previous one before starting
     * another.
     */
    private static CountDownTimer mCountDownTimer;

    private Button mCancelButton;
    private Button mSaveButton;
    private boolean mBound;
    private ServiceConnection mServiceConnection;
    private RadioService mRadioService;


    @Override
    protected int getContentView() {
        return R.layout.activity_sleep_timer;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_menu_sleep_timer_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Log.e("--- SleepTimerActivity", this.toString());

        super.onCreate(savedInstanceState);

        // The stored duration chooses the button checked at start, through getDurationIndex.
        mDuration = PreferenceHelper.getSleepTimerDuration(this);
        mTimerRemainingTextView = (TextView) findViewById(R.id.timerRemaining);
        mTimerDurationsRadioGroup = (RadioGroup) findViewById(R.id.timerDurations);
        mTimerDurationsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) mTimerDurationsRadioGroup.findViewById(checkedId);
                int checkedRadioIndex = mTimerDurationsRadioGroup.indexOfChild(checkedRadioButton);
                // The checked button's position in the group indexes sDurations, so the i-th child
                // maps to sDurations[i].
                mDuration = sDurations[checkedRadioIndex];
            }
        });
        int checkedRadioIndex = getDurationIndex(mDuration);
        RadioButton checkedRadioButton = (RadioButton) mTimerDurationsRadioGroup.getChildAt(checkedRadioIndex);
        // Checking a new button fires the listener above, which sets mDuration again to the same
        // value.
        mTimerDurationsRadioGroup.check(checkedRadioButton.getId());

        mCancelButton = (Button)findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Reloading the stored duration throws away an unsaved choice, so onPause reports
                // what is actually saved.
                mDuration = PreferenceHelper.getSleepTimerDuration(SleepTimerActivity.this);
                onBackPressed();
            }
        });

        mSaveButton = (Button)findViewById(R.id.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // Choosing off only cancels any running countdown. Any other value starts a new
                // one that ticks every 1000 ms, and each tick writes the remaining time as a timer
                // string.
                if (mDuration != sDurations[0]) {
                    mCountDownTimer = new CountDownTimer(mDuration, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTimerRemainingTextView.setText(Utils.milliSecondsToTimer(millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            // When it ends, the duration goes back to off, is saved, and the first
                            // (off) button is checked again.
                            mDuration = sDurations[0];
                            PreferenceHelper.setSleepTimerDuration(SleepTimerActivity.this, mDuration);
                            mTimerRemainingTextView.setText("");
                            int checkedRadioIndex = getDurationIndex(mDuration);
                            RadioButton checkedRadioButton = (RadioButton) mTimerDurationsRadioGroup.getChildAt(checkedRadioIndex);
                            mTimerDurationsRadioGroup.check(checkedRadioButton.getId());
                            Toast.makeText(SleepTimerActivity.this, getString(R.string.sleep_timer_stop_message), Toast.LENGTH_SHORT).show();
                            // The screen that started the countdown may be gone and unbound, so
                            // the running service is reached through a binding of its own.
                            final Context context = getApplicationContext();
                            context.bindService(new Intent(context, RadioService.class), new ServiceConnection() {

                                @Override
                                public void onServiceConnected(ComponentName className, IBinder service) {
                                    ((RadioService.RadioServiceBinder) service).getService().stopRadio();
                                    context.unbindService(this);
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName name) {
                                }
                            }, Context.BIND_AUTO_CREATE);
                        }
                    }.start();
                }

                // Saved for both off and timed choices before leaving the screen.
                PreferenceHelper.setSleepTimerDuration(SleepTimerActivity.this, mDuration);
                onBackPressed();
            }
        });

        // Defines callbacks for service binding, passed to bindService()
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Bound to RadioService, cast the IBinder and get the RadioService instance
                RadioService.RadioServiceBinder binder = (RadioService.RadioServiceBinder) service;
                mRadioService = binder.getService();
                mBound  =true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Still bound: the system reconnects it, and onStop unbinds.
                mRadioService = null;
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, RadioService.class);
        // Bound in onStart and unbound in onStop, connected or not; mRadioService is only usable
        // while connected.
        mBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    @Override
    protected void onPause() {
        // For example, 1,800,000 / (1000 * 60) = 30 is put into the enabled message; the off value
        // shows the disabled message instead.
        if (mDuration == sDurations[0]) {
            Toast.makeText(this, getString(R.string.sleep_timer_disabled_message), Toast.LENGTH_SHORT).show();
        } else {
            String message = MessageFormat.format(getString(R.string.sleep_timer_enabled_message), mDuration/(1000*60));
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

        super.onPause();
    }

    /**
     * Linear search that returns the first index whose value equals duration, or -1 when no entry
     * matches.
     */
    private int getDurationIndex(int duration) {

        int index = -1;
        for (int i=0; i<sDurations.length&&index == -1; i++) {
            if (sDurations[i] == duration) {
                index = i;
            }
        }

        return index;
    }
}
