package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform SDK (ad consent), which no registry here serves: no
 * server and no form UI; see ConsentInformation.
 */
public interface ConsentForm {
	
	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
