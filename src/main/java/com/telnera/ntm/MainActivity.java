/*
 * Shows a splash screen for three seconds, then opens ConvertActivity and closes itself. A Timer
 * thread runs exitTask, which posts the switch back to the UI thread. The onCreate order matters:
 * initialize builds exitTask before initializeLogic schedules it. Pressing Back during the wait
 * asks for confirmation, and onDestroy cancels the timer so a finished splash never moves on.
 */
package com.telnera.ntm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Owns one background thread that runs exitTask. It is cancelled in onDestroy.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear1;
	private TextView textview2;
	private TextView textview3;
	
	private AlertDialog.Builder dialogBuilder;
	private TimerTask exitTask;
	
	private String path = "";
	
	/**
	 * This single Intent is reused by exitTask. Its class is set just before it is launched.
	 */
	private Intent launchIntent = new Intent();
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		// This must run before initializeLogic. Otherwise exitTask is still null when scheduled
		// and Timer.schedule throws a NullPointerException.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		MobileAds.initialize(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		
		linear1 = findViewById(R.id.linear1);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		dialogBuilder = new AlertDialog.Builder(this);
		
		
		exitTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's thread, so starting the activity and
				// finishing are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						launchIntent.setClass(getApplicationContext(), ConvertActivity.class);
						startActivity(launchIntent);
						// Finishing removes the splash from the back stack, so Back in
						// ConvertActivity does not return to it.
						finish();
					}
				});
			}
		};
	}
	
	private void initializeLogic() {
		// ORing in the flag keeps the paint flags the TextView already has and adds only the
		// underline.
		textview3.setPaintFlags(textview3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// Fires once, 3000 ms after setup. A TimerTask can be scheduled only once, so exitTask
		// cannot be scheduled again. onDestroy cancels the timer, so a splash that has quit or was
		// recreated does not move on.
		_timer.schedule(exitTask, 3000);
	}
	
	
	@Override
	public void onBackPressed() {
		// The shared builder is reconfigured on each Back press, and a new dialog is created each
		// time. "No" does nothing beyond dismissing. "Yes" finishes, which triggers onDestroy and
		// cancels the pending switch.
		dialogBuilder.setTitle("Quit"); dialogBuilder.setMessage("Are You Sure You Want To Exit The Application?"); dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() { public void onClick(DialogInterface _dialog, int _which) { finish(); } }); dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() { public void onClick(DialogInterface _dialog, int _which) { } }); dialogBuilder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops exitTask if it has not fired, so no new activity is started after this
		// one is gone.
		_timer.cancel();
	}
}
