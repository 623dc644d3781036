package sd.radio.pro.sd.android.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Shows a time picker seeded with the given hour and minute and reports the chosen time through
 * the listener.
 */
public class TimeDialogFragment extends DialogFragment {

    private int hour;
    private int minute;
    private TimeDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog the system recreates, e.g. on rotation, answers its new screen.
        if (listener == null) {
            listener = (TimeDialogFragmentListener) getActivity();
        }

        // The 24-hour display follows the device setting. setHour and setMinute must be called
        // before the dialog is shown.
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // setListener must have been called by then.
                listener.onTimeSet(view, hourOfDay, minute);
            }
        }, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setListener(TimeDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface TimeDialogFragmentListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

}
