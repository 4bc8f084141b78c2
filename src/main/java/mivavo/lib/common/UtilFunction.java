/*
 * Collects stateless static helpers. It covers connectivity and install checks, screen-size reads,
 * and alpha fade-ins. It also builds intents that hand off to other apps: translator, share sheet,
 * mail and the app market. gotoAppMarket tries the market scheme and falls back to the web store
 * page. startKoreanWriting and startComboTranslate are built on gotoAppMarket and translate.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Device checks, fade-ins, and the hand-offs to other apps (market, mail, share, translator).
 */
public class UtilFunction {

    private static final String KOREAN_WRITING_PACKAGE = "com.jalnotia.koreanwriting";

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no network at all, which reads as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            // Throws NameNotFoundException when the package is not installed, which the catch
            // turns into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The screen width in pixels times ratio, for example 0.9 of 1080 gives 972.
     */
    public static int getSreenWidth(Context context, double ratio) {
        // The cast truncates; 0.9 of 1081 is 972.9, which gives 972.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True for large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        // The mask isolates the size bits; an undefined size of 0 falls below LARGE, so it counts
        // as not a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void fadein(Activity activity, int viewId, int duration) {
        // The view must be in the activity's current layout, since the result is used directly.
        fadeInView(activity.findViewById(viewId), duration);
    }

    public static void fadeInView(View view, int duration) {
        // The animation changes only how the view is drawn, from transparent to opaque; the view's
        // own alpha is left as it was.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    /**
     * Opens the translator page for text, from fromLang into the user's language.
     */
    public static void translate(Activity activity, String text, String fromLang) {
        // Only text is encoded, e.g. "hi there" becomes "hi%20there"; the language codes are
        // inserted as given.
        String url = "https://translate.google.com/?sl=" + fromLang + "&tl="
                + UtilLanguage.getLanguageCode(activity) + "&text=" + Uri.encode(text) + "&op=translate";
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void share(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // With a null title, the chooser uses the system's default heading and is shown on every
        // call.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void sendFeedback(Activity activity, String subject, String email) {
        // ACTION_SENDTO with a mailto address offers only mail apps, with email as the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The app's market page, or its web page when no market app is there.
     */
    public static void gotoAppMarket(Activity activity, String packageName) {
        try {
            // The market scheme is handled only by a store app; with none installed,
            // ActivityNotFoundException leads to the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the maker's Korean writing app, or its market page when it is not installed.
     */
    public static void startKoreanWriting(Activity activity) {
        // null when the package is missing or has no launcher entry.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(KOREAN_WRITING_PACKAGE);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            gotoAppMarket(activity, KOREAN_WRITING_PACKAGE);
        }
    }

    /**
     * Opens the translator from Korean with no text yet.
     */
    public static void startComboTranslate(Activity activity) {
        // The empty text leaves the text parameter blank, so the page opens with no text to
        // translate.
        translate(activity, "", "ko");
    }
}
