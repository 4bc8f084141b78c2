/*
 * Keeps the library's settings in one private SharedPreferences file, reached through getPrefs by
 * every accessor. The int and boolean helpers read 0 and false for keys never written, so the
 * rated, skip-rating and speaker-error flags all start off. Writes use apply(), which updates the
 * in-memory values at once and saves to disk in the background, so a read straight after a set
 * already sees the new value.
 */
package mivavo.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored settings, kept in one SharedPreferences file.
 */
public class ReferenceControl {

    /**
     * These strings are the stored identity: changing the file name or a key leaves values saved
     * under the old one unread, and they read back as their defaults.
     */
    private static final String PREF_NAME = "mivavo.lib.reference";
    private static final String KEY_NUM_ADS_APP = "num_ads_app";
    private static final String KEY_RATED_APP = "rated_app";
    private static final String KEY_SKIP_RATING_APP = "skip_rating_app";
    private static final String KEY_INTERVAL_HAFT_HOUR_REMINDER = "interval_haft_hour_reminder";
    private static final String KEY_SPEAKER_ERROR = "speaker_error";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Public, so a caller can keep any int under any key in this same file; a key never written
     * reads 0.
     */
    public static int getIntValue(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * How many times a promoted app screen has been shown.
     */
    public static int getNumAdsApp(Context context) {
        return getIntValue(context, KEY_NUM_ADS_APP);
    }

    /**
     * Stores the count as passed; nothing here increments it, so callers read it, add to it and
     * set it back.
     */
    public static void setNumAdsApp(Context context, int num) {
        setIntValue(context, KEY_NUM_ADS_APP, num);
    }

    public static boolean isRatedApp(Context context) {
        return getBoolean(context, KEY_RATED_APP);
    }

    public static void setRatedApp(Context context, boolean rated) {
        setBoolean(context, KEY_RATED_APP, rated);
    }

    public static boolean isSkipRatingApp(Context context) {
        return getBoolean(context, KEY_SKIP_RATING_APP);
    }

    public static void setSkipRatingApp(Context context, boolean skip) {
        setBoolean(context, KEY_SKIP_RATING_APP, skip);
    }

    /**
     * The favourite reminder interval in half-hours; 4 (two hours) until the user picks one.
     */
    public static int getIntervalHaftHourReminder(Context context) {
        // Read directly rather than through getIntValue, whose default of 0 would replace the 4.
        return getPrefs(context).getInt(KEY_INTERVAL_HAFT_HOUR_REMINDER, 4);
    }

    public static void setIntervalHaftHourReminder(Context context, int num) {
        setIntValue(context, KEY_INTERVAL_HAFT_HOUR_REMINDER, num);
    }

    /**
     * True once the in-app speech recognizer has failed, so the system speech screen is used.
     */
    public static boolean isSpeakerError(Context context) {
        return getBoolean(context, KEY_SPEAKER_ERROR);
    }

    public static void setSpeakerError(Context context, boolean error) {
        setBoolean(context, KEY_SPEAKER_ERROR, error);
    }
}
