package sd.radio.pro.sd.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import sd.radio.pro.sd.android.R;

/**
 * Shows a seek bar for the alarm volume and reports the chosen value through the listener.
 */
public class VolumeDialogFragment extends DialogFragment {

    private SeekBar volumeSeekBar;
    private int volume;
    private VolumeDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog the system recreates, e.g. on rotation, answers its new screen.
        if (listener == null) {
            listener = (VolumeDialogFragmentListener) getActivity();
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_volume_label));
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.a_volume_layout, null);
        // Padding is in pixels, not dp, so its visible size varies with screen density.
        view.setPadding(30, 50, 30, 50);
        builder.setView(view);
        volumeSeekBar = (SeekBar)view.findViewById(R.id.volumeSeekBar);
        // The starting position comes from setVolume, which must be called before the dialog is
        // shown.
        volumeSeekBar.setProgress(volume);

        builder.setPositiveButton(R.string.action_ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The value is only read and kept on OK. Cancel leaves the previous volume in
                // place. setListener must be set before OK is pressed.
                volume = volumeSeekBar.getProgress();
                listener.onVolumeDialodPositiveButtonClick(volumeSeekBar.getProgress());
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

    public void setVolume(int volume){
        this.volume = volume;
    }

    public void setListener(VolumeDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface VolumeDialogFragmentListener {
        void  onVolumeDialodPositiveButtonClick(int volume);
    }

}
