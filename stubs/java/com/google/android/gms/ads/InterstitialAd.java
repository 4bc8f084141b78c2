// Stand-in for the Google Mobile Ads SDK: ads are not rebuilt. An interstitial is loaded once loadAd
// is called; show() opens and at once closes it through its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** Marks the ad loaded at once; onAdLoaded follows on the main thread. */
	public void loadAd(AdRequest request) {
		// Loaded at once, before onAdLoaded; the SDK sets this only when an ad arrives.
		loaded = true;
		final AdListener listener = adListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Opens and closes a loaded ad straight away; afterwards it is no longer loaded. */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		adListener.onAdOpened();
		adListener.onAdClosed();
	}
}
