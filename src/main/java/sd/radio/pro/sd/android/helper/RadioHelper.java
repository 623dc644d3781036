package sd.radio.pro.sd.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sd.radio.pro.sd.android.dao.AppDbHelper;
import sd.radio.pro.sd.android.dao.RadioContract.RadioEntry;
import sd.radio.pro.sd.android.model.Radio;

/**
 * Downloads the radio list and keeps radios in AppDbHelper's database. Radios are matched by
 * number everywhere, and lists come back in position order.
 */
public class RadioHelper implements IRadioHelper {

    private static final String TAG = "== RadioHelper ->";

    public static final RadioHelper instance = new RadioHelper();

    private static final String ORDER_BY_POSITION = RadioEntry.COLUMN_POSITION + " ASC, " + RadioEntry.COLUMN_NUMBER + " ASC";
    private static final String WHERE_NUMBER = RadioEntry.COLUMN_NUMBER + " = ?";

    /**
     * One open helper per application, shared with RecordHelper, so the UI thread and the
     * background task use the same connection instead of locking each other out. A new
     * application context (as in each Robolectric test) gets a new helper.
     */
    private static Context sDbContext;
    private static AppDbHelper sDbHelper;

    private RadioHelper() {
    }

    static synchronized SQLiteDatabase getDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        if (sDbHelper == null || sDbContext != appContext) {
            sDbHelper = new AppDbHelper(appContext);
            sDbContext = appContext;
        }
        return sDbHelper.getWritableDatabase();
    }

    /**
     * Never returns null: a network error, a non-200 answer or a malformed document all give an
     * empty list.
     */
    @Override
    public List<Radio> loadRadiosFromUrl(String url) {
        List<Radio> radios = new ArrayList<>();

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String body = readFully(connection.getInputStream());
                // The list is only handed back once every entry has parsed, so a broken entry
                // gives an empty list rather than a partial one.
                radios = parseRadios(body);
            } else {
                Log.w(TAG, "=== loadRadiosFromUrl() => HTTP " + responseCode + " for " + url);
            }
        } catch (Exception e) {
            Log.e(TAG, "=== loadRadiosFromUrl() => failed for " + url, e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        Log.i(TAG, "=== loadRadiosFromUrl() => " + radios.size() + " radios");
        return radios;
    }

    /**
     * Radios already stored (same number) are updated, except their favorite flag, which is the
     * user's and is copied back onto the given radio instead. New numbers are inserted.
     */
    @Override
    public void addOrUpdateRadiosToDb(Context context, List<Radio> radios) {
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            for (Radio radio : radios) {
                String[] args = new String[]{String.valueOf(radio.getNumber())};

                Cursor cursor = db.query(RadioEntry.TABLE_NAME, new String[]{RadioEntry.COLUMN_FAVORITE},
                        WHERE_NUMBER, args, null, null, null, "1");
                try {
                    if (cursor.moveToFirst()) {
                        radio.setFavorite(cursor.getInt(0) != 0);
                        db.update(RadioEntry.TABLE_NAME, toContentValues(radio, false), WHERE_NUMBER, args);
                    } else {
                        db.insert(RadioEntry.TABLE_NAME, null, toContentValues(radio, true));
                    }
                } finally {
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void addRadiosToDb(Context context, List<Radio> radios) {
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            for (Radio radio : radios) {
                db.insert(RadioEntry.TABLE_NAME, null, toContentValues(radio, true));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void removeRadiosFromDb(Context context) {
        int count = getDatabase(context).delete(RadioEntry.TABLE_NAME, null, null);
        Log.i(TAG, "=== removeRadiosFromDb() => " + count + " radios removed");
    }

    /**
     * radioIds are radio numbers.
     */
    @Override
    public void removeRadiosFromDb(Context context, List<Integer> radioIds) {
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            for (Integer number : radioIds) {
                db.delete(RadioEntry.TABLE_NAME, WHERE_NUMBER, new String[]{String.valueOf(number)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves each radio's position, favorite flag and state; the other columns are left alone.
     * Returns the number of rows changed.
     */
    @Override
    public int updateRadiosInDb(Context context, List<Radio> radios) {
        int count = 0;
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            for (Radio radio : radios) {
                ContentValues values = new ContentValues();
                values.put(RadioEntry.COLUMN_POSITION, radio.getPosition());
                values.put(RadioEntry.COLUMN_FAVORITE, radio.isFavorite() ? 1 : 0);
                values.put(RadioEntry.COLUMN_STATE, radio.getState());
                count += db.update(RadioEntry.TABLE_NAME, values, WHERE_NUMBER,
                        new String[]{String.valueOf(radio.getNumber())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * The flag is set on the given radio before it is stored, so callers can read it straight
     * after.
     */
    @Override
    public void addToFavorite(Context context, Radio radio) {
        storeFavorite(context, radio, true);
    }

    @Override
    public void removeFromFavorite(Context context, Radio radio) {
        storeFavorite(context, radio, false);
    }

    @Override
    public List<Radio> loadAllFavorites(Context context) {
        return loadRadios(context, RadioEntry.COLUMN_FAVORITE + " = ?", new String[]{"1"});
    }

    @Override
    public List<Radio> loadAllRadiosFromDb(Context context) {
        return loadRadios(context, null, null);
    }

    private void storeFavorite(Context context, Radio radio, boolean favorite) {
        radio.setFavorite(favorite);

        ContentValues values = new ContentValues();
        values.put(RadioEntry.COLUMN_FAVORITE, favorite ? 1 : 0);
        getDatabase(context).update(RadioEntry.TABLE_NAME, values, WHERE_NUMBER,
                new String[]{String.valueOf(radio.getNumber())});
    }

    /**
     * Returns a new mutable list, which callers may sort in place.
     */
    private List<Radio> loadRadios(Context context, String selection, String[] selectionArgs) {
        List<Radio> radios = new ArrayList<>();

        Cursor cursor = getDatabase(context).query(RadioEntry.TABLE_NAME, null, selection, selectionArgs,
                null, null, ORDER_BY_POSITION);
        try {
            while (cursor.moveToNext()) {
                radios.add(readRadio(cursor));
            }
        } finally {
            cursor.close();
        }
        return radios;
    }

    private static Radio readRadio(Cursor cursor) {
        Radio radio = new Radio();
        radio.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow(RadioEntry.COLUMN_NUMBER)));
        radio.setName(cursor.getString(cursor.getColumnIndexOrThrow(RadioEntry.COLUMN_NAME)));
        radio.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(RadioEntry.COLUMN_LOGO)));
        radio.setStreamUrl(cursor.getString(cursor.getColumnIndexOrThrow(RadioEntry.COLUMN_STREAM_URL)));
        radio.setState(cursor.getInt(cursor.getColumnIndexOrThrow(RadioEntry.COLUMN_STATE)));
        radio.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow(RadioEntry.COLUMN_FAVORITE)) != 0);
        radio.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(RadioEntry.COLUMN_POSITION)));
        return radio;
    }

    /**
     * The favorite column is written only when withFavorite is true, so an update keeps the
     * stored flag.
     */
    private static ContentValues toContentValues(Radio radio, boolean withFavorite) {
        ContentValues values = new ContentValues();
        values.put(RadioEntry.COLUMN_NUMBER, radio.getNumber());
        values.put(RadioEntry.COLUMN_NAME, radio.getName());
        values.put(RadioEntry.COLUMN_LOGO, radio.getLogo());
        values.put(RadioEntry.COLUMN_STREAM_URL, radio.getStreamUrl());
        values.put(RadioEntry.COLUMN_STATE, radio.getState());
        values.put(RadioEntry.COLUMN_POSITION, radio.getPosition());
        if (withFavorite)
            values.put(RadioEntry.COLUMN_FAVORITE, radio.isFavorite() ? 1 : 0);
        return values;
    }

    private static String readFully(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }

    /**
     * Each object is keyed by the radio table's column names. A missing logo becomes "", since the
     * column is NOT NULL and the image loader then shows its placeholder.
     */
    private static List<Radio> parseRadios(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Radio> radios = new ArrayList<>(array.length());

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            Radio radio = new Radio();
            radio.setNumber(object.getInt(RadioEntry.COLUMN_NUMBER));
            radio.setName(object.getString(RadioEntry.COLUMN_NAME));
            radio.setLogo(object.optString(RadioEntry.COLUMN_LOGO, ""));
            radio.setStreamUrl(object.optString(RadioEntry.COLUMN_STREAM_URL, null));
            radio.setState(object.optInt(RadioEntry.COLUMN_STATE));
            radio.setFavorite(object.optInt(RadioEntry.COLUMN_FAVORITE) != 0);
            radio.setPosition(object.optInt(RadioEntry.COLUMN_POSITION, i));
            radios.add(radio);
        }
        return radios;
    }
}
