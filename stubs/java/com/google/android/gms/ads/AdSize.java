// Stand-in for the Google Mobile Ads SDK: ads are not rebuilt. Only the members the app calls.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
