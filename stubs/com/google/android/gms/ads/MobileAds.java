package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves and whose ad service
 * isn't rebuilt: initialising it does nothing.
 */
public class MobileAds {
	
	public static void initialize(Context context) {
	}
}
