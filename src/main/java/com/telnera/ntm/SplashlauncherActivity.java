/*
 * Launcher entry point that shows nothing itself: it forwards straight to MainActivity and
 * finishes.
 */
package com.telnera.ntm;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashlauncherActivity extends AppCompatActivity {
	
	private Intent launchIntent = new Intent();
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.splashlauncher);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		
	}
	
	private void initializeLogic() {
		launchIntent.setClass(getApplicationContext(), MainActivity.class);
		startActivity(launchIntent);
		// Finishing keeps this activity out of the back stack, so Back from MainActivity never
		// lands here.
		finish();
	}
}
