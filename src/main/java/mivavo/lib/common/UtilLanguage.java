package mivavo.lib.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The user's language, stored when the app starts, and what follows from it.
 */
public class UtilLanguage {

    /**
     * Every key lives in this one preferences file. Renaming the file or a key loses values
     * already stored.
     */
    private static final String PREF_NAME = "mivavo.lib.language";
    private static final String KEY_LANGUAGE_CODE = "language_code";

    /**
     * Stores the device's language code, for example "vi" or "en".
     */
    public static void setLanguageCode(Context context) {
        // Keeps the device language as it is at this call; later device changes show only after
        // the next call. apply() writes in the background.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE_CODE, Locale.getDefault().getLanguage()).apply();
    }

    /**
     * The stored language code, or the device's one when none is stored yet.
     */
    public static String getLanguageCode(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE_CODE, Locale.getDefault().getLanguage());
    }

    /**
     * The content database column for the user's language: the language code itself ("vi", "en",
     * ...). ReadDB reads "en" when the database has no such column.
     */
    public static String getLangCodeForDb(Context context) {
        return getLanguageCode(context);
    }

    public static boolean isVietnamese(Context context) {
        // The literal goes first, so a null stored code gives false.
        return "vi".equals(getLanguageCode(context));
    }

    public static boolean isEnglish(Context context) {
        return "en".equals(getLanguageCode(context));
    }

    /**
     * Applies the stored language to the context's resources.
     */
    @SuppressWarnings("deprecation")
    public static void updateLanguage(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // The Locale carries the language only, with no country, so resources resolve by language
        // alone.
        config.locale = new Locale(getLanguageCode(context));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
