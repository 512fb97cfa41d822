/*
 * Walks the app's start-up path with Robolectric: each activity is built and set up, and its next
 * started intent is inspected rather than launched, then used to build the next activity. Timed
 * steps use real sleeps followed by idling the main looper to run what was posted meanwhile.
 */
package com.telnera.ntm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-4: the launcher, the splash with its quit dialog, and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	
	/** Starts the manifest's launcher activity and follows it to the main screen; the README's start command. */
	@Test
	public void launcherReachesMainScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telnera.ntm");
		Activity launcher = Robolectric.buildActivity(SplashlauncherActivity.class, launch).setup().get();
		// The launcher must forward to MainActivity and finish itself, leaving no way back to it.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		
		MainActivity splash = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView textview3 = splash.findViewById(R.id.textview3);
		assertTrue((textview3.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		assertFalse(FirebaseApp.getApps(splash).isEmpty());
		// Right after setup nothing has been started yet, so the move to the main screen must
		// wait.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Sleeps in real time rather than advancing the looper's clock; idle then runs what the
		// splash posted meanwhile, which must start ConvertActivity and finish the splash.
		Thread.sleep(3200);
		shadowOf(Looper.getMainLooper()).idle();
		next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ConvertActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		System.out.println("Main screen reached: " + Robolectric.buildActivity(ConvertActivity.class, next).setup().get());
	}
	
	@Test
	public void backAsksBeforeQuitting() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity splash = controller.get();
		splash.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		// The negative button keeps the splash open; the positive one, pressed next, finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(splash.isFinishing());
		splash.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// Once it has quit, the splash no longer moves on to the main screen.
		controller.pause().stop().destroy();
		// Same wait as above after destroying the activity; no intent may appear, so quitting must
		// stop the delayed move.
		Thread.sleep(3200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
	
	@Test
	public void mainScreenOpensSettings() {
		ConvertActivity main = Robolectric.buildActivity(ConvertActivity.class).setup().get();
		// A tap on button1 is expected to start SettingsActivity.
		main.findViewById(R.id.button1).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
