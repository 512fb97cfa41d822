package com.telnera.ntm;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm.OnConsentFormDismissedListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers ad consent and shows the privacy options through the User Messaging Platform SDK.
 * One instance serves the whole app.
 */
public class GoogleMobileAdsConsentManager {
	
	private static GoogleMobileAdsConsentManager instance;
	private final ConsentInformation consentInformation;
	
	public interface OnConsentGatheringCompleteListener {
		void consentGatheringComplete(FormError error);
	}
	
	private GoogleMobileAdsConsentManager(Context context) {
		consentInformation = UserMessagingPlatform.getConsentInformation(context);
	}
	
	public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleMobileAdsConsentManager(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Updates the consent information; with "show_form" it then loads and shows the consent form
	 * where one is required. The listener gets the error, or null once gathering has ended.
	 */
	public void gatherConsent(Context context, Activity activity, String mode, OnConsentGatheringCompleteListener listener) {
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
		consentInformation.requestConsentInfoUpdate(activity, params, () -> {
			if (mode.equals("show_form")) {
				UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::consentGatheringComplete);
			}
			else {
				listener.consentGatheringComplete(null);
			}
		}, listener::consentGatheringComplete);
	}
	
	public boolean canRequestAds() {
		return consentInformation.canRequestAds();
	}
	
	public boolean isPrivacyOptionsRequired() {
		return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}
	
	public void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
		UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
	}
	
	public void resetConsentInfo() {
		consentInformation.reset();
	}
}
