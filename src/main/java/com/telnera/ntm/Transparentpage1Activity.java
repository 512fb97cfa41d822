/*
 * Translucent, dimmed overlay that highlights textview1 with a tap-target prompt, whose text comes
 * from the "primary_text" extra or a fixed fallback. SettingsActivity starts it over the folder
 * picker. It finishes when the prompt is dismissed or when linear1 is tapped.
 */
package com.telnera.ntm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

import java.util.Objects;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class Transparentpage1Activity extends Activity {
	
	private String primaryText = "";
	private LinearLayout linear1;
	private TextView textview1;
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.transparentpage1);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		MobileAds.initialize(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		// dimAmount ranges from 0 to 1, so 0.25 lightly darkens what is behind. FLAG_DIM_BEHIND
		// enables the dim, and setAttributes applies the changed values.
		final WindowManager.LayoutParams lpWindow = getWindow().getAttributes(); 
		lpWindow.dimAmount = 0.25f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		getWindow().setAttributes(lpWindow);
		linear1 = findViewById(R.id.linear1);
		textview1 = findViewById(R.id.textview1);
		
		// Tapping the layout closes the overlay at once, even while the prompt is showing.
		linear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
	}
	
	private void initializeLogic() {
		try{
			try{
				// Callers pass the prompt text under "primary_text"; without it the fallback applies.
				// The fallback text matches what SettingsActivity sends.
				primaryText = Objects.requireNonNull(getIntent().getStringExtra("primary_text"));
			}catch(NullPointerException onNull){onNull.printStackTrace();
				// requireNonNull turns a missing extra into this NullPointerException, which
				// selects the fallback text.
				primaryText = "Select folder where files will be exported & saved into.";
			}
		}catch(Exception dontCrash){
			// Any other failure while reading the intent also falls back to the same text.
			primaryText = "Select folder where files will be exported & saved into.";
		}
		// The target must be a view inside this layout. Colours are ARGB ints with full alpha, and
		// the focal radius is 150.
		new MaterialTapTargetPrompt.Builder(this)
			.setTarget(R.id.textview1)
			.setPrimaryText(primaryText)
			.setSecondaryText("")
			.setFocalColour(0xFF1A237E)
			.setFocalRadius(150f)
			.setBackgroundColour(0xFFF44336)
			.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
			@Override
			public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
					// Finishing on dismissal keeps the transparent window from staying on top once
					// the prompt is gone.
					if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
						finish();
					}
				}
			})
			.show();
	}
}
