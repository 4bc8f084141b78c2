/*
 * Shows the splash screen, sets the language and starts Mobile Ads, then after one second posts to
 * handlerStartUp so that startup runs on the main thread. startup needs write-external-storage
 * permission: if it is missing, it asks, and the result callback runs startup again only on a
 * grant. With the permission, it sends a start-up database check through ServerDataController and
 * opens HomeActivity when the controller reports back, whatever the reply holds. A denial leaves
 * the splash on screen.
 */
package com.jalnotia.korean2000vocabulary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.common.Util;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.google.android.gms.ads.MobileAds;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	/**
	 * Request code matched in onRequestPermissionsResult to recognise this activity's storage
	 * request.
	 */
	private static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Util.changeSystemStatusBar(R.color.main_jalnotia, this);
		UtilFunction.fadein(this, R.id.lnSplash, 200);
		UtilLanguage.setLanguageCode(this);
		MobileAds.initialize(this, getString(R.string.admob_app_id));
		// The Timer thread must not touch the UI, so it only sends a message; the handler, created
		// with the activity on the main thread, runs startup.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				handlerStartUp.sendEmptyMessage(0);
			}
		}, 1000);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only a grant continues; a denial or a cancelled request returns and leaves the splash
		// showing.
		if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startup();
			}
			return;
		}
	}

	Handler handlerStartUp = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			startup();
			return false;
		}
	});

	private void startup() {
		if (ContextCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(SplashActivity.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		} else {
			WebserviceMess mess = new WebserviceMess();
			mess.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
			// The reply's content is ignored; any message from the controller moves on to the home
			// screen.
			ServerDataController controller = new ServerDataController(this, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					startMainActivity();
					return false;
				}
			}), mess);
			controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Called right after startActivity so the zoom animations apply to this switch; finish()
		// then removes the splash from the back stack.
		overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
		finish();
	}
}
