/*
 * Base Activity that fetches the shared app list on every start until it is filled. On finish it
 * chooses between a rating screen, an app-promotion screen and an interstitial ad before closing.
 * initAds sets the flags that finish and displayInterstitial read, and it looks up R.id.lnAdmob,
 * so it belongs after setContentView. When the device is offline, finish closes without opening
 * anything. displayInterstitial() sets isCallOnAdsShowed so that closing its ad calls the
 * onAdShowed hook, while displayInterstitial(int) clears that flag.
 */
package mivavo.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnotia.library.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppController;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class BaseActivity extends Activity {

    protected InterstitialAd interstitial;
    protected boolean isShowFullAds = false;
    /**
     * This flag gates both the rating and the promotion screens in finish. When it is false, only
     * the interstitial path remains.
     */
    protected boolean isShowAdsAppOrMainAc = false;
    protected boolean isAnimationBack = false;

    @Override
    protected void onStart() {
        // Runs at each start, but getAppList returns at once when the shared list is already
        // non-empty.
        getAppList();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            if (isAnimationBack)
                overridePendingTransition(R.animator.open_main, R.animator.close_next);
            return;
        }

        // Picks the promotion candidate before branching. The lookup only finds an entry once the
        // fetched list has arrived.
        AppEntry appEntry = getAppEntryAdmod(BaseActivity.this);

        // The rating screen comes first once more than 2 promoted apps have been counted. Example:
        // getNumAdsApp 3, not yet rated, flag on → RatingJalnotiaAppActivity opens.
        if (ReferenceControl.getNumAdsApp(this) > 2 && !ReferenceControl.isRatedApp(this) && isShowAdsAppOrMainAc) {
            startActivity(new Intent(BaseActivity.this, RatingJalnotiaAppActivity.class));
        } else {
            // With no candidate or the flag off, an unrated app still gets the rating screen when
            // the flag is on. Otherwise an interstitial is tried. The no-argument form is used
            // only when the flag is on and UtilLanguage.isVietnamese is true. Every other case
            // uses the random form, which shows an ad only for a value of 3 or more.
            if (appEntry == null || !isShowAdsAppOrMainAc) {
                if (!ReferenceControl.isRatedApp(this) && isShowAdsAppOrMainAc) {
                    startActivity(new Intent(BaseActivity.this, RatingJalnotiaAppActivity.class));
                } else {
                    if (isShowAdsAppOrMainAc && UtilLanguage.isVietnamese(this))
                        displayInterstitial();
                    else
                        displayInterstitial(UtilRandom.random(0, 9));
                }
            } else {
                // Opens the promotion screen, passing the chosen AppEntry as an extra.
                Intent intentContent = new Intent(BaseActivity.this, AdmodJalnotiaAppActivity.class);
                intentContent.putExtra(AdmodJalnotiaAppActivity.EXTRA_APP_ENTRY, appEntry);
                startActivity(intentContent);
            }
        }
        // super.finish follows startActivity so the new screen opens as this one closes.
        // overridePendingTransition must come right after finish to apply to this transition.
        super.finish();
        if (isAnimationBack)
            overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    /**
     * Built when the activity is constructed, so it handles messages on that thread's looper. It
     * stores the fetched list for all activities.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess mess = (WebserviceMess) msg.obj;
            ArrayList<AppEntry> lstApps = (ArrayList<AppEntry>) mess.getData();
            DefJalnotiaApp.appList = lstApps;
            return false;
        }
    });

    /**
     * Unlike BaseActionBarActivity, the request starts immediately with no delay.
     */
    private void getAppList() {
        if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0)
            return;
        WebserviceMess wm = new WebserviceMess();
        wm.setMessId(JalnotiaAppController.MESS_ID_GET_LIST_APP);
        JalnotiaAppController controller = new JalnotiaAppController(BaseActivity.this, handler, wm);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the three flags read by finish and the interstitial methods. When isFullAds is false,
     * interstitial stays null and neither display method shows anything.
     */
    protected void initAds(boolean isAdmod, boolean isFullAds, boolean isShowAppOrMainAc, boolean isAnimationAutoNext) {
        this.isShowFullAds = isFullAds;
        this.isShowAdsAppOrMainAc = isShowAppOrMainAc;
        this.isAnimationBack = isAnimationAutoNext;
        if (isAdmod) {
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.lnAdmob);
            AdsUtil.addAdMod(this, adContainer);
        }

        if (!isFullAds)
            return;
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admod_id_full));

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        });
        interstitial.loadAd(adRequest);

    }

    /**
     * Shows only when full ads are enabled, an ad is already loaded and random is at least 3.
     * Example: random 2 shows nothing. This method never starts a new load, and any exception is
     * swallowed.
     */
    public void displayInterstitial(int random) {
        isCallOnAdsShowed = false;
        try {
            if (isShowFullAds && interstitial != null && interstitial.isLoaded() && random >= 3) {
                interstitial.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shared by both display methods and read by the close listener set in displayInterstitial().
     * That listener stays attached, so an ad later shown through displayInterstitial(int) closes
     * without calling onAdShowed.
     */
    boolean isCallOnAdsShowed = false;

    public void displayInterstitial() {
        isCallOnAdsShowed = true;
        // Loading runs in the background, so right after this call isLoaded below is still false
        // and the toast appears instead.
        if (interstitial != null && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
        try {
            if (interstitial != null && interstitial.isLoaded()) {
                // Replaces the listener set in initAds. Closing the ad starts loading the next
                // one, so a later call finds an ad ready.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {

                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdRequest adRequest = new AdRequest.Builder().build();
                        if (interstitial != null)
                            interstitial.loadAd(adRequest);
                        if (isCallOnAdsShowed)
                            onAdShowed();
                    }
                });
                interstitial.show();
            } else {
                Toast.makeText(BaseActivity.this, "TRY AGAIN", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same selection rule as in BaseActionBarActivity: the first entry whose package is not
     * installed and whose stored count is below 2.
     */
    private AppEntry getAppEntryAdmod(Context context) {
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0)
            return null;
        for (AppEntry appEntry : DefJalnotiaApp.appList) {
            if (!UtilFunction.isAppInstall(context, appEntry.getStrpackage()) && ReferenceControl.getIntValue(context, appEntry.getStrpackage()) < 2)
                return appEntry;
        }
        return null;
    }

    /**
     * Empty hook for subclasses. It is called after an ad shown through displayInterstitial() is
     * closed.
     */
    protected void onAdShowed() {

    }

}
