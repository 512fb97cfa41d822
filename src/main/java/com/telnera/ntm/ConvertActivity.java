/*
 * Inflates the convert layout, then binds its button so each tap starts SettingsActivity; onCreate
 * must set the content view before initialize looks the button up, and initializeLogic runs last
 * with no work.
 */
package com.telnera.ntm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen that MainActivity opens after the splash. Its one control opens SettingsActivity.
 */
public class ConvertActivity extends AppCompatActivity {
	
	private Button button1;
	
	/**
	 * A single Intent reused by every tap; setClass retargets it before each start.
	 */
	private Intent intent = new Intent();
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.convert);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		button1 = findViewById(R.id.button1);
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), SettingsActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initializeLogic() {
	}
}
