package sd.radio.pro.sd.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

import sd.radio.pro.sd.android.MainApplication;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.adapter.RadioArrayAdapter;
import sd.radio.pro.sd.android.model.Radio;

/**
 * Lists all radios, without their favorite buttons, and hands the chosen one back through the
 * listener.
 */
public class RadiosDialogFragment extends DialogFragment {

    private RadiosDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog the system recreates, e.g. on rotation, answers its new screen.
        if (listener == null) {
            listener = (RadiosDialogFragmentListener) getActivity();
        }

        final List<Radio> radios = ((MainApplication) getActivity().getApplication()).getAllRadios();
        // RadioArrayAdapter inflates its rows from the third argument; true hides the favorite
        // button.
        RadioArrayAdapter adapter = new RadioArrayAdapter(getActivity(), R.layout.a_radio_list_item,
                R.layout.a_radio_list_item, radios, true);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_radio_label));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index, the same as in radios. setListener must have been
                // called by then.
                listener.onRadioDialodPositiveButtonClick(radios.get(which));
                dialog.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setListener(RadiosDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface RadiosDialogFragmentListener {
        void onRadioDialodPositiveButtonClick(Radio radio);
    }

}
