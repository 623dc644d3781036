/*
 * Produces the radio list for a listener. It optionally saves a given list, reads the database,
 * and refreshes from the remote URL when the data is missing or older than an hour. The listener's
 * onPreExecute fires first, and its onPostExecute receives the result, or null when the device is
 * offline.
 */
package sd.radio.pro.sd.android.async;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.helper.PreferenceHelper;
import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.model.Radio;

public class GetRadioListAsync extends AbstractAsyncTask<List<Radio>, Integer, List<Radio>> {

    private final AsyncListener<List<Radio>> mListener;
    private final Context mContext;

    public GetRadioListAsync(Context context, AsyncListener<List<Radio>> listener) {
        super(context, "", "");

        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Called before super so the listener sees the start even when the offline check ends the
        // task at once.
        mListener.onPreExecute();

        super.onPreExecute();
    }

    @Override
    protected List<Radio> processDoInBackground(List<Radio>... params) {
        List<Radio> radios;

        // Maps radio number to the radio saved from the caller, so stored positions can be carried
        // onto freshly downloaded radios.
        Map<Integer, Radio> existingRadios = null;

        if (params != null && params.length == 1) {
            List<Radio> radiosToSave = params[0];
            RadioHelper.instance.updateRadiosInDb(context, radiosToSave);
            existingRadios = new HashMap<>(radiosToSave.size());
            for (Radio radio : radiosToSave) {
                existingRadios.put(radio.getNumber(), radio);
            }
        }

        radios = RadioHelper.instance.loadAllRadiosFromDb(mContext);
        long previousRadiosUpdateTime = PreferenceHelper.getLastRadiosUpdateTime(mContext);
        long currentTime = System.currentTimeMillis();
        // 60*60*1000 is one hour in milliseconds. With the last update at 0 and now at 3,700,000,
        // the difference exceeds 3,600,000, so the data is outdated.
        boolean radiosOutDated = currentTime - previousRadiosUpdateTime > 60 * 60 * 1000;

        if (radios == null || radios.isEmpty() || radiosOutDated) {
            String url = mContext.getResources().getString(R.string.app_radios_url);

            radios = RadioHelper.instance.loadRadiosFromUrl(url);

            // An empty download returns that empty list instead of the database list and leaves
            // the stored update time unchanged.
            if (!radios.isEmpty()) {
                if (existingRadios != null) {
                    for (Radio radio : radios) {
                        Radio existingRadio = existingRadios.get(radio.getNumber());

                        if (existingRadio != null) {
                            radio.setPosition(existingRadio.getPosition());
                        }
                    }
                }
                RadioHelper.instance.addOrUpdateRadiosToDb(mContext, radios);
                PreferenceHelper.setLastRadiosUpdateTime(mContext, currentTime);
                // Reloaded from the database so the returned list is the stored one, not the
                // downloaded objects.
                radios = RadioHelper.instance.loadAllRadiosFromDb(mContext);
            }
        }

        return radios;
    }

    @Override
    protected void onPostExecute(List<Radio> radios) {
        super.onPostExecute(radios);

        mListener.onPostExecute(radios);
    }

    public interface AsyncListener<Result> {
        void onPreExecute();

        void onPostExecute(Result result);

    }
}
