/*
 * Base AppCompat activity that sets up banner and interstitial ads, fetches the shared app list
 * once per process after a delay, and downloads one file in the background. getAppList fills
 * DefJalnotiaApp.appList. getAppEntryAdmod then reads that list to pick a listed app that is not
 * installed and whose stored count is below 2. initAds looks up R.id.lnAdmob, so it belongs after
 * setContentView when a banner is wanted. DownloadFile writes the activity fields fileLength and
 * total, so downloads running at the same time share those counters.
 */
package mivavo.lib.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.jalnotia.library.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppController;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("unused")
public class BaseActionBarActivity extends AppCompatActivity {
    /**
     * Content length of the current download as reported by the server. DownloadFile divides by it
     * to turn bytes read into a percentage.
     */
    int fileLength;
    private InterstitialAd interstitial;
    private boolean isShowFullAds = false;
    private boolean isAnimitionBackAndAdsApp = false;
    /**
     * This is a long so that total * 100 cannot overflow. An int would overflow once about
     * 21,474,837 bytes had been read.
     */
    long total = 0;

    @Override
    public void onBackPressed() {
        // Goes straight to finish() instead of the default back handling. A subclass that
        // overrides finish() therefore also decides what happens on back presses.
        finish();
    }

    /**
     * Fills the shared DefJalnotiaApp.appList once per process; a non-empty list skips the fetch. The
     * request is posted 5000 ms later on the calling thread's looper, so this must run on a thread
     * with a Looper.
     */
    protected void getAppList() {
        if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0)
            return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WebserviceMess wm = new WebserviceMess();
                wm.setMessId(JalnotiaAppController.MESS_ID_GET_LIST_APP);
                // The callback Handler is built inside the delayed Runnable, so it binds to the
                // same looper that ran the delay and stores the list there.
                JalnotiaAppController controller = new JalnotiaAppController(BaseActionBarActivity.this, new Handler(new Handler.Callback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The cast expects msg.obj to be a WebserviceMess whose data is an
                        // ArrayList of AppEntry. A null or empty payload leaves the list looking
                        // unloaded, so the next call fetches again.
                        WebserviceMess mess = (WebserviceMess) msg.obj;
                        ArrayList<AppEntry> lstApps = (ArrayList<AppEntry>) mess.getData();
                        DefJalnotiaApp.appList = lstApps;
                        return false;
                    }
                }), wm);
                // Runs on the thread pool executor rather than the default serial one, so other
                // AsyncTasks cannot hold this request up.
                controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 5000L);
    }


    /**
     * isAdmod adds a banner to R.id.lnAdmob. isFullAds creates an interstitial with the
     * admod_id_full unit and starts loading it without blocking. isAnimationAutoNext is only
     * stored.
     */
    protected void initAds(boolean isAdmod, boolean isFullAds, boolean isAnimationAutoNext) {
        this.isShowFullAds = isFullAds;
        this.isAnimitionBackAndAdsApp = isAnimationAutoNext;
        if (isAdmod) {
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.lnAdmob);
            AdsUtil.addAdMod(this, adContainer);
        }

        // Without full ads, interstitial stays null.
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
     * Returns the first entry, in list order, whose package is not installed and whose stored
     * integer under its package name is 0 or 1. A value of 2 or more skips the entry. Returns null
     * when the list is missing or empty, or when no entry qualifies.
     */
    protected AppEntry getAppEntryAdmod() {
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0)
            return null;
        for (AppEntry appEntry : DefJalnotiaApp.appList) {
            if (!UtilFunction.isAppInstall(BaseActionBarActivity.this, appEntry.getStrpackage()) && ReferenceControl.getIntValue(this, appEntry.getStrpackage()) < 2)
                return appEntry;
        }
        return null;
    }

    /**
     * Called on the UI thread when a DownloadFile finishes, fails or is cancelled.
     */
    public interface OnDownload {
        public void onDone();
    }

    /**
     * Inner, non-static task, so it can reach the activity's getString and its counter fields. It
     * always fetches the address in R.string.url_database_jalnotia_app and writes it to
     * absolutePath. The result is null on success or the error text on failure.
     */
    public class DownloadFile extends AsyncTask<String, Integer, String> {
        OnDownload onDownload;
        String absolutePath;

        public DownloadFile(String absolutePath, OnDownload onDownload) {
            this.absolutePath = absolutePath;
            this.onDownload = onDownload;
        }

        @Override
        protected String doInBackground(String... aurl) {
            File fileDest = new File(absolutePath);
            total = 0;

            // Creates missing parent directories so that FileOutputStream can create the file.
            if (!fileDest.getParentFile().exists()) {
                fileDest.getParentFile().mkdirs();
            }
            int count;
            InputStream input = null;
            try {
                java.net.URL url = new java.net.URL(getString(R.string.url_database_jalnotia_app));
                // This connection is used only to read the length. url.openStream() below opens a
                // second connection for the bytes themselves.
                URLConnection conection = url.openConnection();
                conection.connect();
                // The length can be -1 when the server sends none; no percentage is published
                // then.
                fileLength = conection.getContentLength();

                // down this file
                input = new BufferedInputStream(url.openStream());
            } catch (Exception e) {
                // A failure while connecting returns its description, as a failed copy does.
                return e.toString();
            }

            if (input == null)
                return null;
            OutputStream output = null;
            try {
                output = new FileOutputStream(absolutePath);
                // The file is copied in 8 KB chunks.
                byte data[] = new byte[8192];

                // Example: with fileLength 2,000,000 and total 500,000 after some reads, the
                // published progress is 500,000 * 100 / 2,000,000 = 25.
                while ((count = input.read(data)) != -1) {
                    // total is a field of the outer activity, reset when each download starts.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                // On success the streams are flushed and closed here. The catch block below closes
                // them quietly when a read or write throws.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(input);
                // The returned text reaches onPostExecute, which passes nothing on to onDone.
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("NewApi")
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            onDownload.onDone();
        }

        /**
         * Cancellation is reported through the same onDone callback as completion.
         */
        protected void onCancelled(String unused) {
            super.onCancelled(unused);
            onDownload.onDone();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            onDownload.onDone();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }


    }
}
