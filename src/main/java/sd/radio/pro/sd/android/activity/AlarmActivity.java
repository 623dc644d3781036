/*
 * Edits and schedules one radio alarm. onCreate loads the stored settings into working fields: the
 * enabled flag, radio number, hour, minute, volume and seven day flags. It shows them and builds
 * four dialog fragments whose confirm callbacks write the user's picks back into those fields and
 * their labels. Nothing is stored until Save, which writes every field through PreferenceHelper
 * and then calls updateAlarmManager to schedule or cancel the broadcast to AlarmReceiver. Cancel
 * and Save both leave through onBackPressed, and onPause reports, through alarmSet, whether an
 * alarm is scheduled. Day index 0 is Monday and 6 is Sunday throughout: in the label arrays, the
 * preferences and the intent extras.
 */
package sd.radio.pro.sd.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import sd.radio.pro.sd.android.MainApplication;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.fragment.RadiosDialogFragment;
import sd.radio.pro.sd.android.fragment.RepeatDialogFragment;
import sd.radio.pro.sd.android.fragment.TimeDialogFragment;
import sd.radio.pro.sd.android.fragment.VolumeDialogFragment;
import sd.radio.pro.sd.android.helper.PreferenceHelper;
import sd.radio.pro.sd.android.model.Radio;
import sd.radio.pro.sd.android.receiver.AlarmReceiver;
import sd.radio.pro.sd.android.utils.BitmapsCache;

/**
 * Registered in onCreate as the listener of each of the four dialogs, so their confirm callbacks
 * land in the methods below.
 */
public class AlarmActivity extends AbstractActivity
        implements RadiosDialogFragment.RadiosDialogFragmentListener,
        RepeatDialogFragment.RepeatDialogFragmentListener,
        TimeDialogFragment.TimeDialogFragmentListener,
        VolumeDialogFragment.VolumeDialogFragmentListener {

    @Override
    protected int getContentView() {
        return R.layout.activity_alarm;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_menu_alarm_title;
    }

    /**
     * Seven flags, Monday at 0 through Sunday at 6; the repeat dialog callback replaces the whole
     * array rather than editing it here.
     */
    private boolean[] mAlarmRepeatDays;
    private Radio mAlarmRadio;
    /**
     * Hour of day in the 0 to 23 range that the time dialog's hourOfDay gives, used with
     * HOUR_OF_DAY when scheduling.
     */
    private int mAlarmTimeHour;
    private int mAlarmTimeMinute;
    /**
     * Shown as e.g. "80 %" and stored on Save; the scheduling in this class does not read it.
     */
    private int mAlarmVolumePercent;
    /**
     * Working copy of the checkbox; it takes effect only when Save stores it and schedules from
     * it.
     */
    private boolean mAlarmEnabled;

    private CheckBox mAlarmEnabledCheckBox;

    private LinearLayout mAlarmRadioLayout;
    private LinearLayout mAlarmTimeLayout;
    private LinearLayout mAlarmRepeatLayout;
    private LinearLayout mAlarmVolumeLayout;

    private TextView mTimeTextView;
    private TextView mRepeatTextView;
    private TextView mRadioNameTextView;
    private TextView mVolumeTextView;
    private ImageView mRadioLogoImageView;

    private Button mCancelButton;
    private Button mSaveButton;

    private RadiosDialogFragment mRadiosDialogFragment;
    private RepeatDialogFragment mRepeatDialogFragment;
    private TimeDialogFragment mTimeDialogFragment;
    private VolumeDialogFragment mVolumeDialogFragment;
    /**
     * Filled once per process from string resources the first time onCreate runs, so later
     * instances reuse the labels loaded then; getSelectedDaysSummary depends on the short array
     * being set first.
     */
    public static CharSequence[] sAlarmDaysFullDisplayValues;
    public static CharSequence[] sAlarmDaysShortDisplayValues;
    private AlarmManager alarmManager;
    /**
     * True after updateAlarmManager schedules and false after it cancels; read only by onPause.
     */
    private boolean alarmSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (sAlarmDaysFullDisplayValues == null) {
            sAlarmDaysFullDisplayValues = new String[]{getString(R.string.day_monday_full_label),
                    getString(R.string.day_tuesday_full_label),
                    getString(R.string.day_wednesday_full_label),
                    getString(R.string.day_thursday_full_label),
                    getString(R.string.day_friday_full_label),
                    getString(R.string.day_saturday_full_label),
                    getString(R.string.day_sunday_full_label)
            };
        }
        if (sAlarmDaysShortDisplayValues == null) {
            sAlarmDaysShortDisplayValues = new String[]{getString(R.string.day_monday_short_label),
                    getString(R.string.day_tuesday_short_label),
                    getString(R.string.day_wednesday_short_label),
                    getString(R.string.day_thursday_short_label),
                    getString(R.string.day_friday_short_label),
                    getString(R.string.day_saturday_short_label),
                    getString(R.string.day_sunday_short_label)
            };
        }

        mAlarmEnabledCheckBox = (CheckBox) findViewById(R.id.alarmEnabled);
        // Attached before the stored flag is applied further down, so a stored true also runs this
        // listener once through setChecked.
        mAlarmEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                buttonView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                mAlarmEnabled = checked;
            }
        });
        mRadioNameTextView = (TextView) findViewById(R.id.radioName);
        mRadioLogoImageView = (ImageView) findViewById(R.id.radioLogo);
        mTimeTextView = (TextView) findViewById(R.id.time);
        mRepeatTextView = (TextView) findViewById(R.id.repeat);
        mVolumeTextView = (TextView) findViewById(R.id.volume);

        mAlarmRadioLayout = (LinearLayout) findViewById(R.id.radioSelector);
        mAlarmRadioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                mRadiosDialogFragment.show(getSupportFragmentManager(), "radioPicker");
            }
        });

        mAlarmTimeLayout = (LinearLayout) findViewById(R.id.timeSelector);
        mAlarmTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The time dialog is primed with the working time on every open, so it starts from
                // the last pick rather than the loaded value.
                mTimeDialogFragment.setHour(mAlarmTimeHour);
                mTimeDialogFragment.setMinute(mAlarmTimeMinute);
                mTimeDialogFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        mAlarmRepeatLayout = (LinearLayout) findViewById(R.id.repeatSelector);
        mAlarmRepeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                mRepeatDialogFragment.show(getSupportFragmentManager(), "repeatPicker");
            }
        });

        mAlarmVolumeLayout = (LinearLayout) findViewById(R.id.volumeSelector);
        mAlarmVolumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                mVolumeDialogFragment.show(getSupportFragmentManager(), "volumePicker");
            }
        });

        mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Drops an unsaved checkbox change by reloading the stored flag; the other working
                // fields are left unsaved.
                mAlarmEnabled = PreferenceHelper.isAlarmEnabled(AlarmActivity.this);
                onBackPressed();
            }
        });

        mSaveButton = (Button) findViewById(R.id.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Without a chosen radio nothing is stored or scheduled and the screen just
                // closes. With one, every field is saved before updateAlarmManager reads those
                // same fields.
                if (mAlarmRadio != null) {
                    PreferenceHelper.setAlarmEnabled(AlarmActivity.this, mAlarmEnabled);
                    PreferenceHelper.setAlarmRadioNumber(AlarmActivity.this, mAlarmRadio.getNumber());
                    PreferenceHelper.setAlarmHour(AlarmActivity.this, mAlarmTimeHour);
                    PreferenceHelper.setAlarmMinute(AlarmActivity.this, mAlarmTimeMinute);
                    PreferenceHelper.setAlarmVolume(AlarmActivity.this, mAlarmVolumePercent);
                    // Day flags are stored under their indices, 0 for Monday through 6 for Sunday.
                    for (int i = 0; i < mAlarmRepeatDays.length; i++) {
                        PreferenceHelper.setAlarmEnabledForDay(AlarmActivity.this, mAlarmRepeatDays[i], i);
                    }
                    updateAlarmManager();
                }
                onBackPressed();
            }
        });

        mAlarmEnabled = PreferenceHelper.isAlarmEnabled(this);
        // A stored enabled alarm was scheduled by the Save that stored it.
        alarmSet = mAlarmEnabled;
        // This can be null; the code below then leaves the radio row unfilled, and Save stores
        // nothing until a radio is picked.
        mAlarmRadio = ((MainApplication) getApplication()).getRadioByNumber(PreferenceHelper.getAlarmRadioNumber(this));
        mAlarmTimeHour = PreferenceHelper.getAlarmHour(this);
        mAlarmTimeMinute = PreferenceHelper.getAlarmMinute(this);
        mAlarmVolumePercent = PreferenceHelper.getAlarmVolume(this);
        mAlarmRepeatDays = new boolean[]{PreferenceHelper.isAlarmEnabledForDay(this, 0),
                PreferenceHelper.isAlarmEnabledForDay(this, 1),
                PreferenceHelper.isAlarmEnabledForDay(this, 2),
                PreferenceHelper.isAlarmEnabledForDay(this, 3),
                PreferenceHelper.isAlarmEnabledForDay(this, 4),
                PreferenceHelper.isAlarmEnabledForDay(this, 5),
                PreferenceHelper.isAlarmEnabledForDay(this, 6)};

        mAlarmEnabledCheckBox.setChecked(mAlarmEnabled);
        if (mAlarmRadio != null) {
            mRadioNameTextView.setText(mAlarmRadio.getName());
            BitmapsCache.displayImageInView(mAlarmRadio.getLogo(), mRadioLogoImageView);
        }
        // %02d pads both parts, so hour 7 and minute 5 show as "07 : 05".
        mTimeTextView.setText(String.format("%02d : %02d", mAlarmTimeHour, mAlarmTimeMinute));
        mVolumeTextView.setText(mAlarmVolumePercent + " %");
        mRepeatTextView.setText(getSelectedDaysSummary(mAlarmRepeatDays, getString(R.string.alarm_repeat_none_label)));

        // radios dialog
        mRadiosDialogFragment = new RadiosDialogFragment();
        mRadiosDialogFragment.setListener(this);

        // repeat dialog
        mRepeatDialogFragment = new RepeatDialogFragment();
        // The dialog receives the same array object that Save and scheduling read.
        mRepeatDialogFragment.setRepeatDays(mAlarmRepeatDays);
        mRepeatDialogFragment.setListener(this);

        // time dialog
        mTimeDialogFragment = new TimeDialogFragment();
        mTimeDialogFragment.setHour(mAlarmTimeHour);
        mTimeDialogFragment.setMinute(mAlarmTimeMinute);
        mTimeDialogFragment.setListener(this);

        // volume dialog
        mVolumeDialogFragment = new VolumeDialogFragment();
        mVolumeDialogFragment.setVolume(mAlarmVolumePercent);
        mVolumeDialogFragment.setListener(this);
    }

    /**
     * alarmSet starts from the stored flag and changes only in updateAlarmManager, so the message
     * tells whether an alarm is scheduled.
     */
    @Override
    protected void onPause() {
        if (alarmSet) {
            Toast.makeText(this, getString(R.string.alarm_enabled_message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.alarm_disabled_message), Toast.LENGTH_SHORT).show();
        }
        super.onPause();
    }

    /**
     * The radio is dereferenced at once for its name and logo, so this expects a non-null pick.
     */
    @Override
    public void onRadioDialodPositiveButtonClick(Radio radio) {
        this.mAlarmRadio = radio;
        mRadioNameTextView.setText(radio.getName());
        BitmapsCache.displayImageInView(radio.getLogo(), mRadioLogoImageView);
    }

    @Override
    public void onRepeatDialodPositiveButtonClick(boolean[] repeatDays) {
        this.mAlarmRepeatDays = repeatDays;
        mRepeatTextView.setText(getSelectedDaysSummary(mAlarmRepeatDays, getString(R.string.alarm_repeat_none_label)));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mAlarmTimeHour = hourOfDay;
        mAlarmTimeMinute = minute;
        mTimeTextView.setText(String.format("%02d : %02d", hourOfDay, minute));
    }

    @Override
    public void onVolumeDialodPositiveButtonClick(int volume) {
        this.mAlarmVolumePercent = volume;
        mVolumeTextView.setText(volume + " %");
    }

    /**
     * Appends the short label of each selected day followed by ". ", in Monday-to-Sunday order,
     * and keeps the trailing separator. For example, flags true only at 0 and 2 give the Monday
     * label, ". ", the Wednesday label, ". ". With no day selected it returns emptyMessage
     * instead.
     */
    private static String getSelectedDaysSummary(boolean[] selectedDays, String emptyMessage) {

        final StringBuilder repeat = new StringBuilder();
        for (int i = 0; i < selectedDays.length; i++) {
            if (selectedDays[i]) {
                repeat.append(sAlarmDaysShortDisplayValues[i]).append(". ");
            }
        }
        if (repeat.length() == 0) {
            return emptyMessage;
        }
        return repeat.toString();
    }

    /**
     * Builds one broadcast intent to AlarmReceiver carrying alarm_day_0 to alarm_day_6, then
     * schedules it at the next occurrence of the working time or cancels it. Request code 0 and
     * the same target make every PendingIntent here match the earlier one, because extras do not
     * count toward matching. FLAG_UPDATE_CURRENT swaps in the new extras, and cancel removes
     * whatever was scheduled before.
     */
    private void updateAlarmManager() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        boolean daySelected = false;
        for (int i = 0; i < mAlarmRepeatDays.length; i++) {
            intent.putExtra("alarm_day_" + i, mAlarmRepeatDays[i]);
            daySelected = daySelected || mAlarmRepeatDays[i];
        }
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (mAlarmEnabled) {
            // Trigger is the next chosen hour and minute with seconds zeroed, in the device's time
            // zone: today, or tomorrow when that time has already come today.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, mAlarmTimeMinute);
            calendar.set(Calendar.HOUR_OF_DAY, mAlarmTimeHour);
            // For example, at 07:30 with 07:00 chosen, today's 07:00 has passed, so the trigger
            // becomes 07:00 tomorrow; with 08:00 chosen it stays today.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Any selected day gives a daily repeat from the first trigger, with the per-day flags
            // sent in the extras to AlarmReceiver.
            if (daySelected) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                // With no day selected the alarm fires once and carries the no_repeat extra.
                // getBroadcast returns the same matching PendingIntent with this extra added, and
                // set replaces any earlier alarm on it, including a repeating one.
                intent.putExtra("no_repeat", true);
                final PendingIntent pendingIntentNoRepeat = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentNoRepeat);
            }
            alarmSet = true;
        } else {
            alarmManager.cancel(pendingIntent);
            alarmSet = false;
        }
    }

}
