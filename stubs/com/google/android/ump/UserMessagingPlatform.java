package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the User Messaging Platform SDK (ad consent), which no registry here serves: no
 * server and no form UI; see ConsentInformation.
 */
public class UserMessagingPlatform {
	
	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context.getApplicationContext());
	}
	
	/** The consent form stays required until consent is given; "showing" it records consent as given. */
	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		getConsentInformation(activity).prefs.edit().putBoolean("consent", true).commit();
		post(() -> listener.onConsentFormDismissed(null));
	}
	
	/** Answers with a form error while no consent information has been gathered. */
	public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		final FormError error = getConsentInformation(activity).prefs.getBoolean("gathered", false) ? null : new FormError("No available privacy options form");
		post(() -> listener.onConsentFormDismissed(error));
	}
	
	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
