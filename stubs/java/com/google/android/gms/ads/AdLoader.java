// Stand-in for the Google Mobile Ads SDK: ads are not rebuilt. Native ads always answer "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

	private final AdListener adListener;

	private AdLoader(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Never loading: every request fails at once. */
	public boolean isLoading() {
		return false;
	}

	/** Answers error 3 (no fill) once, on the main thread. */
	public void loadAds(AdRequest request, int maxNumberOfAds) {
		// Request and ad count are ignored, unlike the SDK, which fetches real ads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adListener.onAdFailedToLoad(3);
			}
		});
	}

	public static class Builder {
		private AdListener adListener;

		public Builder(Context context, String adUnitId) {
		}

		/**
		 * The listener is dropped, so onUnifiedNativeAdLoaded never fires.
		 */
		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			adListener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(adListener);
		}
	}
}
