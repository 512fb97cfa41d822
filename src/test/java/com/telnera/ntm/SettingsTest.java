/*
 * Drives SettingsActivity and Transparentpage1Activity under Robolectric, checking the preferences
 * they write, the intents and broadcasts they send, their toasts and view visibility. Consent runs
 * through GoogleMobileAdsConsentManager, whose callbacks are queued on the main looper, so tests
 * idle or step that looper before asserting. The manager singleton is cleared before each test,
 * and a provider class lets folder checks find a writable directory.
 */
package com.telnera.ntm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/** Jobs 5-13: the settings screen, its consent rows and the hint overlay. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	
	/**
	 * Tree URI whose encoded document id is primary:Documents; FileUtil.convertUriToFilePath
	 * splits it at the colon into volume primary and relative Documents, giving the external
	 * storage directory plus /Documents.
	 */
	static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3ADocuments";
	static final String HINT = "Select folder where files will be exported & saved into.";
	
	/** Stands in for Android's external storage documents provider: every document is a writable folder. */
	public static class ExternalStorageProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers any query with one row sized to the projection, so projection must not be null;
		 * the row gives a directory MIME type, a create-capable flags value, and the URI's
		 * document id for every other column.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = projection[i].equals(Document.COLUMN_MIME_TYPE) ? Document.MIME_TYPE_DIR
					: projection[i].equals(Document.COLUMN_FLAGS) ? (Object) Document.FLAG_DIR_SUPPORTS_CREATE
					: DocumentsContract.getDocumentId(uri);
			}
			cursor.addRow(row);
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
	
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The private preferences file where the activity is expected to keep dir_uri and
	 * dir_uri_path; tests seed and read it directly.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("file", Activity.MODE_PRIVATE);
	/**
	 * Main-looper shadow used to run tasks posted by UserMessagingPlatform.post and other
	 * main-thread callbacks.
	 */
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	
	/** The consent manager is one instance for the app; each test has a new app. */
	@Before
	public void newConsentManager() throws Exception {
		// Nulls the private static field by reflection so the next getInstance builds a manager on
		// this test's application context instead of reusing an earlier one.
		Field instance = GoogleMobileAdsConsentManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
	
	private SettingsActivity open() {
		// setup takes the activity through create, start and resume; the idle that follows lets
		// the consent callbacks it queued finish.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		looper.idle();
		return settings;
	}
	
	@Test
	public void screenShowsStoredFolderAndFinishesOnUpAndBack() {
		prefs.edit().putString("dir_uri", TREE).putString("dir_uri_path", "/sdcard/Documents").commit();
		// Only create is run, so the stored folder can be checked before onResume has a chance to
		// clear it.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).create();
		SettingsActivity settings = controller.get();
		TextView dir = settings.findViewById(R.id.textview18_dir);
		assertEquals("Settings", settings.getTitle().toString());
		assertEquals("/sdcard/Documents", dir.getText().toString());
		assertEquals(View.VISIBLE, dir.getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.linear15_dir_uri).getVisibility());
		// Job 7: with no documents provider the folder is gone, so onResume forgets it.
		controller.start().resume();
		// The default x would survive the concatenation if either key were removed, so this passes
		// only when both keys are stored as empty strings.
		assertEquals("", prefs.getString("dir_uri", "x") + prefs.getString("dir_uri_path", "x"));
		assertEquals(View.GONE, dir.getVisibility());
		
		ViewGroup toolbar = settings.findViewById(R.id._toolbar);
		// The toolbar's navigation button is found by type, so every ImageButton child is clicked.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		}
		assertTrue(settings.isFinishing());
		settings = open();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}
	
	@Test
	public void choosesExportFolder() {
		// Registers the provider class under the external storage authority, so the folder check
		// on resume finds the chosen folder.
		Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		TextView dir = settings.findViewById(R.id.textview18_dir);
		assertEquals(View.GONE, dir.getVisibility());
		settings.findViewById(R.id.imageview1).performClick();
		ShadowActivity shadow = shadowOf(settings);
		// The overlay is started last, above the picker.
		Intent hint = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Transparentpage1Activity.class.getName(), hint.getComponent().getClassName());
		assertEquals(HINT, hint.getStringExtra("primary_text"));
		// The folder picker follows the overlay, requested for a result with an initial location
		// at primary:Documents.
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		assertEquals(3131, picker.requestCode);
		assertEquals(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Documents"),
			picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
		
		shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", prefs.getString("dir_uri", ""));
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE)));
		String path = Environment.getExternalStorageDirectory() + "/Documents";
		assertEquals(TREE, prefs.getString("dir_uri", ""));
		assertEquals(path, prefs.getString("dir_uri_path", ""));
		assertEquals(path, dir.getText().toString());
		assertEquals(View.VISIBLE, dir.getVisibility());
		// The activity must have taken a persistable permission on the tree; it is the first entry
		// in the persisted list.
		assertEquals(Uri.parse(TREE), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.telnera.ntm.refreshAppSetting".equals(i.getAction())));
		// Job 7: the folder is there, so onResume keeps it.
		controller.pause().resume();
		// The resume just run found the folder through the registered provider, so path and view
		// are left unchanged.
		assertEquals(path, prefs.getString("dir_uri_path", ""));
		assertEquals(View.VISIBLE, dir.getVisibility());
	}
	
	@Test
	public void opensTextToSpeechSettingsAndPrivacyPolicy() {
		SettingsActivity settings = open();
		settings.findViewById(R.id.imageview2).performClick();
		Intent tts = shadowOf(settings).getNextStartedActivity();
		assertEquals("com.android.settings.TTS_SETTINGS", tts.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, tts.getFlags());
		// With activity checking on, Robolectric throws when no activity resolves an intent; the
		// second click must catch that and toast instead.
		shadowOf(app).checkActivities(true);
		settings.findViewById(R.id.imageview2).performClick();
		assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);
		
		for (int id : new int[] {R.id.linear_pri_policy, R.id.imageview4}) {
			settings.findViewById(id).performClick();
			Intent policy = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, policy.getAction());
			assertEquals("https://privacy-policy.example/p/apps-privacy-policy.html", policy.getDataString());
		}
	}
	
	@Test
	public void gathersConsentAndShowsPrivacyOptions() {
		SettingsActivity settings = open();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.telnera.ntm.canRequestAds".equals(i.getAction())));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.linear21_pri).getVisibility());
		
		// Online, the form comes from the consent SDK; a form error (none gathered after a reset) is toasted.
		GoogleMobileAdsConsentManager.getInstance(settings).resetConsentInfo();
		settings.findViewById(R.id.linear21_pri).performClick();
		looper.idle();
		assertEquals("No available privacy options form", ShadowToast.getTextOfLatestToast());
		// No active network means offline; the toast is asserted without idling, so the check
		// happens inside the click itself.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		settings.findViewById(R.id.linear21_pri).performClick();
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		// Offline, gathering fails; it is started once more, not over and over.
		settings._initializeUmpSdk("");
		for (int i = 0; i < 9; i++) looper.runOneTask();
		assertTrue(looper.isIdle());
	}
	
	@Test
	public void resetsConsentOnlyOnTheNamedDevice() {
		TextView line = open().findViewById(R.id.textview23);
		assertFalse(line.getText().toString().endsWith(" Click to reset") || line.hasOnClickListeners());
		// Sets the build id and device name the activity compares against; they apply to the
		// activity opened next.
		ShadowBuild.setId("RP1A.201005.001");
		ShadowBuild.setDevice("itel-P661W");
		SettingsActivity settings = open();
		line = settings.findViewById(R.id.textview23);
		assertTrue(line.getText().toString().endsWith(" Click to reset"));
		// Only loadAndShowConsentFormIfRequired sets consent, so true shows the screen gathered
		// consent with the form while opening.
		assertTrue(GoogleMobileAdsConsentManager.getInstance(settings).canRequestAds());
		line.performClick();
		// The click resets consent, clearing every key in ump, so canRequestAds falls back to
		// false.
		assertFalse(GoogleMobileAdsConsentManager.getInstance(settings).canRequestAds());
		assertEquals("UmpSdk Reset successful", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void hintOverlayDimsPromptsAndCloses() {
		Intent intent = new Intent(app, Transparentpage1Activity.class).putExtra("primary_text", HINT);
		Activity hint = Robolectric.buildActivity(Transparentpage1Activity.class, intent).setup().get();
		WindowManager.LayoutParams window = hint.getWindow().getAttributes();
		// Dim level must be exactly 0.25, and the dim-behind flag must be set for it to take
		// effect.
		assertEquals(0.25f, window.dimAmount, 0f);
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
		ViewGroup decor = (ViewGroup) hint.getWindow().getDecorView();
		MaterialTapTargetPrompt.PromptView prompt = (MaterialTapTargetPrompt.PromptView) decor.getChildAt(decor.getChildCount() - 1);
		assertEquals(HINT, prompt.getPromptOptions().getPrimaryText().toString());
		assertEquals(hint.findViewById(R.id.textview1), prompt.getPromptOptions().getTargetView());
		// A tap outside the prompt dismisses it; once dismissed, the overlay finishes.
		long now = SystemClock.uptimeMillis();
		// A down event at (1, 1), near the top-left corner and away from the prompt; the
		// two-second idle lets dismissal run through to finishing the overlay.
		prompt.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		looper.idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(hint.isFinishing());
		
		hint = Robolectric.buildActivity(Transparentpage1Activity.class, intent).setup().get();
		hint.findViewById(R.id.linear1).performClick();
		assertTrue(hint.isFinishing());
	}
}
