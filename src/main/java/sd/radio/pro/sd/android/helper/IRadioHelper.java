/*
 * Declares radio-list work: fetching radios from a URL, adding, updating and removing them in the
 * local database, and marking and listing favourites. Every database call takes a Context.
 */
package sd.radio.pro.sd.android.helper;

import android.content.Context;

import java.util.List;

import sd.radio.pro.sd.android.model.Radio;

public interface IRadioHelper {
    List<Radio>loadRadiosFromUrl(String url);

    void addOrUpdateRadiosToDb(Context context, List<Radio> radios);

    void addRadiosToDb(Context context, List<Radio> radios);

    void removeRadiosFromDb(Context context);

    void removeRadiosFromDb(Context context, List<Integer> radioIds);

    /**
     * Returns an int, unlike the other writes.
     */
    int updateRadiosInDb(Context context, List<Radio> radios);

    void addToFavorite(Context context, Radio radio);

    void removeFromFavorite(Context context, Radio radio);

    List<Radio> loadAllFavorites(Context context);

    List<Radio> loadAllRadiosFromDb(Context context);
}
