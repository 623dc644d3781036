/*
 * Stores app, alarm and sleep-timer settings in three private SharedPreferences files through
 * static getter and setter pairs. Each getter reopens its file and returns a fixed default when
 * the key is missing. Each setter writes through an editor with apply(), which updates the
 * in-memory values at once and saves to disk in the background. A read straight after a write
 * therefore sees the new value. No state is kept in this class apart from the key constants.
 */
package sd.radio.pro.sd.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper implements IPreferenceHelper{
    /**
     * App-wide settings file. Alarm and sleep-timer settings live in the two other files named
     * below.
     */
    private static final String APP_PREFERENCES = "app_prefs";
    private static final String APP_LAST_UPDATE_DATE = "app_last_update_date";
    private static final String APP_DISPLAY_ONLY_FAVORITE = "app_display_only_favorite";
    private static final String ALARM_PREFERENCES = "alarm_prefs";
    private static final String ALARM_ENABLED = "alarm_enabled";
    private static final String ALARM_HOUR = "alarm_hour";
    private static final String ALARM_MINUTE = "alarm_minute";
    private static final String ALARM_VOLUME = "alarm_volume";
    private static final String ALARM_RADIO_NUMBER = "alarm_radio_number";
    private static final String SLEEP_TIME_PREFERENCES = "sleep_alarm_prefs";
    private static final String SLEEP_TIME_DURATION = "sleep_alarm_duration";
    /**
     * Per-day alarm keys. A day index is the position in this list, 0 to 6. Index 0 reads
     * "alarm_mon_enabled" and index 6 "alarm_sun_enabled".
     */
    private static final List<String> ALARM_DAYS_ENABLED = new ArrayList<String>(7);
    static {
        // The add order fixes which key each index gets. Reordering these lines makes saved
        // per-day flags appear under other indexes.
        ALARM_DAYS_ENABLED.add("alarm_mon_enabled");
        ALARM_DAYS_ENABLED.add("alarm_tue_enabled");
        ALARM_DAYS_ENABLED.add("alarm_thu_enabled");
        ALARM_DAYS_ENABLED.add("alarm_wen_enabled");
        ALARM_DAYS_ENABLED.add("alarm_fri_enabled");
        ALARM_DAYS_ENABLED.add("alarm_sat_enabled");
        ALARM_DAYS_ENABLED.add("alarm_sun_enabled");
    }

    ////////////////////////////////////////////////////////////////////
    //                      STATIC METHODS                            //
    ////////////////////////////////////////////////////////////////////

    public static long getLastRadiosUpdateTime(Context context) {
        // A result of 0 means no update time has ever been stored.
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getLong(APP_LAST_UPDATE_DATE, 0L);
    }
    /**
     * apply() does not report failure. The stored value can be read back right away even before it
     * reaches disk.
     */
    public static void setLastRadiosUpdateTime(Context context, long lastUpdateTime) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(APP_LAST_UPDATE_DATE, lastUpdateTime);
        editor.apply();
    }

    /**
     * Returns false until a value has been stored.
     */
    public static Boolean getDisplayOnlyFavorites(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getBoolean(APP_DISPLAY_ONLY_FAVORITE, false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setDisplayOnlyFavorites(Context context, Boolean displayOnlyFavorites) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(APP_DISPLAY_ONLY_FAVORITE, displayOnlyFavorites);
        editor.apply();
    }

    /**
     * The alarm counts as enabled until it has been switched off and saved.
     */
    public static boolean isAlarmEnabled(Context context){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getBoolean(ALARM_ENABLED, true);
    }

    public static void setAlarmEnabled(Context context, boolean alarmEnabled){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ALARM_ENABLED, alarmEnabled);
        editor.apply();
    }

    public static int getAlarmHour(Context context){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        // With nothing stored, the alarm time reads as 8:00, from this default and the minute
        // default of 0 below.
        return settings.getInt(ALARM_HOUR, 8);
    }

    public static void setAlarmHour(Context context, int hour){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ALARM_HOUR, hour);
        editor.apply();
    }

    public static int getAlarmMinute(Context context){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(ALARM_MINUTE, 0);
    }

    public static void setAlarmMinute(Context context, int minute){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ALARM_MINUTE, minute);
        editor.apply();
    }

    public static int getAlarmVolume(Context context){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        // The default volume is 10 when none has been saved.
        return settings.getInt(ALARM_VOLUME, 10);
    }

    public static void setAlarmVolume(Context context, int volume){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ALARM_VOLUME, volume);
        editor.apply();
    }

    /**
     * Returns 0 until a radio number has been stored.
     */
    public static int getAlarmRadioNumber(Context context){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(ALARM_RADIO_NUMBER, 0);
    }

    public static void setAlarmRadioNumber(Context context, int radioNumber){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ALARM_RADIO_NUMBER, radioNumber);
        editor.apply();
    }

    /**
     * Looks up the key at dayIndex. An index below 0 or above 6 throws IndexOutOfBoundsException.
     * A day with no stored flag counts as enabled.
     */
    public static boolean isAlarmEnabledForDay(Context context, int dayIndex){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getBoolean(ALARM_DAYS_ENABLED.get(dayIndex), true);
    }

    /**
     * Uses the same index-to-key lookup as the getter, so the same 0 to 6 range applies.
     */
    public static void setAlarmEnabledForDay(Context context, boolean alarmEnabled, int dayIndex){
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ALARM_DAYS_ENABLED.get(dayIndex), alarmEnabled);
        editor.apply();
    }

    /**
     * Returns -1 while no duration has been stored, which tells that case apart from any stored
     * value of 0 or more.
     */
    public static int getSleepTimerDuration(Context context){
        SharedPreferences settings = context.getSharedPreferences(SLEEP_TIME_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(SLEEP_TIME_DURATION, -1);
    }

    public static void setSleepTimerDuration(Context context, int duration){
        SharedPreferences settings = context.getSharedPreferences(SLEEP_TIME_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SLEEP_TIME_DURATION, duration);
        editor.apply();
    }

}
