/*
 * Base FragmentActivity that fetches the shared app list on each start until it is filled. On
 * finish it either shows an interstitial or opens the promotion screen for an app that is not
 * installed, then closes. initAds always creates and loads an interstitial, but
 * displayInterstitial shows it only when full ads were enabled. isAnimitionBackAndAdsApp chooses
 * the ad over the promotion and also turns on the closing transition.
 */
package mivavo.lib.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jalnotia.library.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppController;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class BaseFragmentActivity extends FragmentActivity {
    private InterstitialAd interstitial;
    private boolean isShowFullAds = false;
    private boolean isAnimitionBackAndAdsApp = false;

    @Override
    protected void onStart() {
        getAppList();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        AppEntry appEntry = getAppEntryAdmod(this);

        // With the flag set, the promotion screen is never opened, even when a candidate exists.
        if (appEntry == null || isAnimitionBackAndAdsApp) {
            displayInterstitial();
        } else {
            Intent intentContent = new Intent(BaseFragmentActivity.this, AdmodJalnotiaAppActivity.class);
            intentContent.putExtra(AdmodJalnotiaAppActivity.EXTRA_APP_ENTRY, appEntry);
            startActivity(intentContent);
        }
        // overridePendingTransition must follow finish directly to apply to this close.
        super.finish();
        if (isAnimitionBackAndAdsApp)
            overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    /**
     * Stores the fetched app list in DefJalnotiaApp.appList for all activities. The cast assumes the
     * payload is an ArrayList of AppEntry.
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
     * Fetches only while the shared list is null or empty, so the first activity to start usually
     * fills it for the rest.
     */
    private void getAppList() {
        if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0)
            return;
        WebserviceMess wm = new WebserviceMess();
        wm.setMessId(JalnotiaAppController.MESS_ID_GET_LIST_APP);
        JalnotiaAppController controller = new JalnotiaAppController(BaseFragmentActivity.this, handler, wm);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Unlike the other base classes, the interstitial is created and loaded even when isFullAds is
     * false.
     */
    protected void initAds(boolean isAdmod, boolean isFullAds, boolean isAnimationAutoNext) {

        this.isShowFullAds = isFullAds;
        this.isAnimitionBackAndAdsApp = isAnimationAutoNext;

        if (isAdmod) {
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.lnAdmob);
            AdsUtil.addAdMod(this, adContainer);
        }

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
     * Shows only an already loaded ad and never starts a reload. Any exception is swallowed.
     */
    public void displayInterstitial() {
        try {
            if (isShowFullAds && interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        } catch (Exception e) {
        }
    }


    /**
     * The first entry whose package is not installed and whose stored count is below 2, or null.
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
}
