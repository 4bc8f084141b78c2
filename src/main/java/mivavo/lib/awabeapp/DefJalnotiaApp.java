package mivavo.lib.awabeapp;

import android.content.Context;

import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

/**
 * The maker's app list shared by all screens, and the stored rating choice.
 */
public class DefJalnotiaApp {
    /**
     * Filled once per process by JalnotiaAppController message 0; null until then.
     */
    public static ArrayList<AppEntry> appList;

    /**
     * True once the rating screen has been answered, either way.
     */
    public static boolean isSkipRatingApp(Context context) {
        // Read from stored preferences on every call; nothing is cached in this class.
        return ReferenceControl.isSkipRatingApp(context);
    }
}
