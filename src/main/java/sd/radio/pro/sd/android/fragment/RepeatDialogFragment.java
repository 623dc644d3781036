package sd.radio.pro.sd.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.activity.AlarmActivity;

/**
 * Lets the user tick which weekdays an alarm repeats on and hands the result back through the
 * listener.
 */
public class RepeatDialogFragment extends DialogFragment {

    private boolean[] repeatDaysTmp;
    private boolean[] repeatDays;
    private RepeatDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog the system recreates, e.g. on rotation, answers its new screen.
        if (listener == null) {
            listener = (RepeatDialogFragmentListener) getActivity();
        }

        if (savedInstanceState != null) {
            repeatDays = savedInstanceState.getBooleanArray("repeatDays");
        }
        // Use the Builder class for convenient dialog construction
        repeatDaysTmp = new boolean[repeatDays.length];
        // Works on a copy so Cancel or dismissal leaves the caller's array untouched.
        // setRepeatDays must be called before the dialog is shown; a recreated dialog gets the
        // ticks saved below.
        System.arraycopy( repeatDays, 0, repeatDaysTmp, 0, repeatDays.length );
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_repeat_label));
        // Each checkbox position matches an index into sAlarmDaysFullDisplayValues and
        // repeatDaysTmp, so both must have the same length.
        builder.setMultiChoiceItems(AlarmActivity.sAlarmDaysFullDisplayValues, repeatDaysTmp, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                repeatDaysTmp[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.action_ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // On OK the edited copy becomes the stored array and is passed out as-is.
                // setListener must have been called by then.
                repeatDays = repeatDaysTmp;
                listener.onRepeatDialodPositiveButtonClick(repeatDays);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.action_cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("repeatDays", repeatDaysTmp);
    }

    public void setRepeatDays(boolean repeatDays[]){
        this.repeatDays = repeatDays;
    }

    public void setListener(RepeatDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface RepeatDialogFragmentListener {
        void  onRepeatDialodPositiveButtonClick(boolean repeatDays[]);
    }

}
