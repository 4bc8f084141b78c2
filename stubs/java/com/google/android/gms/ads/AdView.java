// Stand-in for the Google Mobile Ads SDK: ads are not rebuilt. A banner is an empty view that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignored; the SDK's loadAd throws when size or unit id were never set.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Loads nothing: the banner stays empty. */
	public void loadAd(AdRequest request) {
	}
}
