/*
 * Holds the app-wide radio list and sets up shared services when the process starts: ads,
 * analytics and the image loader are initialised, then the radios are loaded from the database and
 * stored keyed by number. Callers get copies of this store as lists sorted by position, either all
 * radios or only favourites. Next and previous lookups walk those lists and wrap at the ends.
 * Selections can be reported to analytics as content-selection events.
 */
package sd.radio.pro.sd.android;

import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sd.radio.pro.sd.android.helper.RadioHelper;
import sd.radio.pro.sd.android.model.Radio;

public class MainApplication extends Application {

    /**
     * Radios keyed by their number; iteration order follows the keys, not the position, so the
     * list getters re-sort.
     */
    private SparseArray<Radio> mAllRadios;
    private FirebaseAnalytics mFireBaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialising ads here, before any activity exists, readies the SDK for the banners every
        // screen loads.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));

        // Obtain the FirebaseAnalytics instance.
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Create global configuration and initialize ImageLoader with this configuration.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
        // ImageLoader must be initialised once before any code asks it to display an image.
        ImageLoader.getInstance().init(configuration);

        // Load all radios from DB and set them into Application.
        List<Radio> radios = RadioHelper.instance.loadAllRadiosFromDb(this);
        // Every later lookup reads the store filled here.
        setAllRadios(radios);
    }

    /**
     * Sorts the caller's list in place, then rebuilds the store; radios sharing a number keep only
     * the last one put.
     */
    public void setAllRadios(List<Radio> radios) {
        // Sort radios by position.
        Collections.sort(radios, new Comparator<Radio>() {
            @Override
            public int compare(Radio lhs, Radio rhs) {
                return Integer.valueOf(lhs.getPosition()).compareTo(rhs.getPosition());
            }
        });

        // Get key-value radios.
        mAllRadios = new SparseArray<>(radios.size());
        for (Radio radio : radios)
            mAllRadios.put(radio.getNumber(), radio);
    }

    public Radio getRadioByNumber(int number) {
        // Returns null when no radio has that number.
        return mAllRadios.get(number, null);
    }

    public Radio getNextRadio(Radio radio, boolean onlyInFavorites) {
        Radio nextRadio = null;

        // A fresh sorted list on each call, so the order matches what the user sees.
        List<Radio> radios = onlyInFavorites ? getFavorites() : getAllRadios();
        // Only an empty list yields null.
        if (!radios.isEmpty()) {
            int currentPosition = radios.indexOf(radio);
            // Wraps to the first radio after the last; with three radios, index 2 gives index 0,
            // and a radio missing from the list (index -1) also gives the first.
            nextRadio = (currentPosition < radios.size() - 1) ? (radios.get(++currentPosition)) : (radios.get(0));
        }

        return nextRadio;
    }

    public Radio getPreviousRadio(Radio radio, boolean onlyInFavorites) {
        Radio prevRadio = null;

        List<Radio> radios = onlyInFavorites ? getFavorites() : getAllRadios();
        if (!radios.isEmpty()) {
            int currentPosition = radios.indexOf(radio);
            // Wraps to the last radio before the first; a missing radio (index -1) also gives the
            // last.
            prevRadio = (currentPosition > 0) ? (radios.get(--currentPosition)) : (radios.get(radios.size() - 1));
        }

        return prevRadio;
    }

    /**
     * Copies every radio out of the store and orders them by ascending position; the stable sort
     * keeps equal positions in key order.
     */
    public List<Radio> getAllRadios() {
        List<Radio> radios = new ArrayList<>();

        Radio radio;
        int SIZE = mAllRadios.size();
        for (int i = 0; i < SIZE; i++) {
            radio = mAllRadios.valueAt(i);
            radios.add(radio);
        }

        Collections.sort(radios, new Comparator<Radio>() {
            @Override
            public int compare(Radio lhs, Radio rhs) {
                return Integer.valueOf(lhs.getPosition()).compareTo(rhs.getPosition());
            }
        });

        return radios;
    }

    /**
     * Same as getAllRadios but keeps only radios marked favourite, so it may be empty.
     */
    public List<Radio> getFavorites() {
        List<Radio> radios = new ArrayList<>();

        Radio radio;
        int SIZE = mAllRadios.size();
        for (int i = 0; i < SIZE; i++) {
            radio = mAllRadios.valueAt(i);
            if (radio.isFavorite())
                radios.add(radio);
        }

        Collections.sort(radios, new Comparator<Radio>() {
            @Override
            public int compare(Radio lhs, Radio rhs) {
                return Integer.valueOf(lhs.getPosition()).compareTo(rhs.getPosition());
            }
        });

        return radios;
    }

    public void trackSelectedRadio(Radio radio) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, radio.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, radio.getStreamUrl());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "radio");
        // Logs a select-content event carrying the radio's name, stream URL and the type "radio".
        mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
