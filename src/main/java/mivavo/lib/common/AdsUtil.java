/*
 * Inserts a banner ad view into a container and starts loading an ad, returning the view, or null
 * when nothing is shown.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.jalnotia.library.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsUtil {
	
	public static AdView addAdMod(Activity act, ViewGroup container) {

		if (container == null)
			return null;

		// When offline, the container's parent is hidden so the empty ad space takes no room; this
		// requires the container to have a ViewGroup parent.
		if (!UtilFunction.isOnline(act)) {

			((ViewGroup) container.getParent()).setVisibility(View.GONE);

			return null;
		}

		// Clears any earlier ad so repeated calls leave a single banner.
		container.removeAllViews();

		AdView mAdView = new AdView(act);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(act.getString(R.string.admod_id_banner));
		mAdView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		container.addView(mAdView);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		return mAdView;
	}
}
