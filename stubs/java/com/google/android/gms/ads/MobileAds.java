// Stand-in for the Google Mobile Ads SDK: ads are not rebuilt. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/** Does nothing: there is no ad service to start. */
	public static void initialize(Context context, String applicationCode) {
	}
}
