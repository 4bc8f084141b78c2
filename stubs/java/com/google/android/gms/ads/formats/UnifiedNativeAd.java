// Stand-in for the Google Mobile Ads SDK: ads are not rebuilt. No native ad is ever made.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
	}
}
