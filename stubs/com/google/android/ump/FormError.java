package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform SDK (ad consent), which no registry here serves: no
 * server and no form UI; see ConsentInformation.
 */
public class FormError {
	
	private final String message;
	
	FormError(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
}
