package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the User Messaging Platform SDK (ad consent), which no registry here serves: no
 * server and no form UI. The consent state lives in the app's SharedPreferences "ump": "gathered"
 * once the consent information was updated, "consent" once consent was given. Every callback is
 * posted to the main thread, never run inside the call.
 */
public class ConsentInformation {
	
	public enum PrivacyOptionsRequirementStatus { REQUIRED }
	
	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}
	
	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}
	
	final SharedPreferences prefs;
	
	ConsentInformation(Context context) {
		prefs = context.getSharedPreferences("ump", Context.MODE_PRIVATE);
	}
	
	/** With no server to ask, the update succeeds whenever a network is connected, and fails without one. */
	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			UserMessagingPlatform.post(() -> onFailure.onConsentInfoUpdateFailure(new FormError("No network connection")));
			return;
		}
		prefs.edit().putBoolean("gathered", true).commit();
		UserMessagingPlatform.post(onSuccess::onConsentInfoUpdateSuccess);
	}
	
	public boolean canRequestAds() {
		return prefs.getBoolean("consent", false);
	}
	
	public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
		return PrivacyOptionsRequirementStatus.REQUIRED;
	}
	
	public void reset() {
		prefs.edit().clear().commit();
	}
}
