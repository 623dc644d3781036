/*
 * Loading screen that fetches the radio list in the background and shows progress while it runs.
 * On a non-empty result it stores the list in MainApplication, opens RadioActivity and finishes
 * itself. On a null or empty result it shows the failure message and stays open.
 */
package sd.radio.pro.sd.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import sd.radio.pro.sd.android.MainApplication;
import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.async.GetRadioListAsync;
import sd.radio.pro.sd.android.model.Radio;

public class MainActivity extends Activity implements GetRadioListAsync.AsyncListener<List<Radio>>{

    private static final String TAG = "== MainActivity - ";

    private ProgressBar progressBar;
    private TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "=== onCreate() => " + this.toString());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        message = (TextView) findViewById(R.id.message);
        // The activity is passed both as the context and as the listener that receives
        // onPreExecute and onPostExecute.
        new GetRadioListAsync(this,this).execute();
    }

    @Override
    public void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
        message.setText(getString(R.string.app_radios_update_title));
    }

    @Override
    public void onPostExecute(List<Radio> result) {
        // A null or empty list keeps this screen open with the failure message and the progress
        // bar hidden.
        if (result == null || result.isEmpty()) {
            message.setText(getString(R.string.app_radios_update_done_ko));
        } else {
            message.setText(getString(R.string.app_radios_update_done_ok, result.size()));
            ((MainApplication) getApplication()).setAllRadios(result);
            launchRadio();
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void launchRadio() {
        Intent intent = new Intent(this, RadioActivity.class);
        startActivity(intent);
        // finish removes this loading screen, so Back from RadioActivity does not return to it.
        this.finish();
    }
}
