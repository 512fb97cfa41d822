/*
 * Settings screen with several jobs: choosing an export folder through the Storage Access
 * Framework, opening the system text-to-speech settings, showing ad-consent privacy options and
 * opening the privacy policy. The chosen tree URI and a readable path are stored in the private
 * "file" preferences under "dir_uri" and "dir_uri_path". savedDirUriStr mirrors "dir_uri" and is
 * shared by _onCreate_, onActivityResult and the access check in onResume. Consent gathering
 * starts in initialize, and broadcasts "com.telnera.ntm.canRequestAds" once ads are allowed. A
 * newly picked folder broadcasts "com.telnera.ntm.refreshAppSetting".
 */
package com.telnera.ntm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.FirebaseApp;

public class SettingsActivity extends AppCompatActivity {
	/**
	 * Assigned in _initializeUmpSdk, which runs first in initialize. Later used for the privacy
	 * form and the consent reset.
	 */
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
	
	/**
	 * Empty means no folder is chosen. _safPermissionGranted returns false at once for the empty
	 * string.
	 */
	private String savedDirUriStr = "";
	private Uri datauri = null;
	private String pickDirectory = "";
	private String crashMessage = "";
	/**
	 * Stays false in this class, so the privacy row's visibility always follows the consent
	 * manager.
	 */
	private boolean appIsPro = false;
	/**
	 * Limits the retry after a consent error to a single extra attempt.
	 */
	private boolean umpRetried = false;
	
	private Intent defaultIntent = new Intent();
	private Intent intent = new Intent();
	
	private SharedPreferences prefs;
	private CoordinatorLayout _coordinator;
	private AppBarLayout _app_bar;
	private Toolbar _toolbar;
	private LinearLayout linear10_main;
	private LinearLayout linear5_more;
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private TextView more_option;
	private LinearLayout linear1_in_vscrol;
	private LinearLayout linear15_dir_uri;
	private LinearLayout linear18_pitch;
	private LinearLayout linear21_pri;
	private LinearLayout linear_pri_policy;
	private LinearLayout linear16;
	private LinearLayout linear17;
	private TextView textview17;
	private TextView textview19;
	private TextView textview18_dir;
	private ImageView imageview1;
	private LinearLayout linear19;
	private LinearLayout linear20;
	private TextView textview20;
	private TextView textview21;
	private ImageView imageview2;
	private LinearLayout linear22;
	private LinearLayout linear23;
	private TextView textview22;
	private TextView textview23;
	private ImageView imageview3;
	private LinearLayout linear25;
	private LinearLayout linear26;
	private TextView textview24;
	private ImageView imageview4;
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.settings);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		MobileAds.initialize(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_initializeUmpSdk("");
		
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() { public void onClick(View v) { onBackPressed(); } });
		
		linear10_main = findViewById(R.id.linear10_main);
		linear5_more = findViewById(R.id.linear5_more);
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		more_option = findViewById(R.id.more_option);
		linear1_in_vscrol = findViewById(R.id.linear1_in_vscrol);
		linear15_dir_uri = findViewById(R.id.linear15_dir_uri);
		linear18_pitch = findViewById(R.id.linear18_pitch);
		linear21_pri = findViewById(R.id.linear21_pri);
		linear_pri_policy = findViewById(R.id.linear_pri_policy);
		linear16 = findViewById(R.id.linear16);
		linear17 = findViewById(R.id.linear17);
		textview17 = findViewById(R.id.textview17);
		textview19 = findViewById(R.id.textview19);
		textview18_dir = findViewById(R.id.textview18_dir);
		imageview1 = findViewById(R.id.imageview1);
		linear19 = findViewById(R.id.linear19);
		linear20 = findViewById(R.id.linear20);
		textview20 = findViewById(R.id.textview20);
		textview21 = findViewById(R.id.textview21);
		imageview2 = findViewById(R.id.imageview2);
		linear22 = findViewById(R.id.linear22);
		linear23 = findViewById(R.id.linear23);
		textview22 = findViewById(R.id.textview22);
		textview23 = findViewById(R.id.textview23);
		imageview3 = findViewById(R.id.imageview3);
		linear25 = findViewById(R.id.linear25);
		linear26 = findViewById(R.id.linear26);
		textview24 = findViewById(R.id.textview24);
		imageview4 = findViewById(R.id.imageview4);
		// Private preferences named "file" hold the folder keys and are read again in _onCreate_
		// and onResume.
		prefs = getSharedPreferences("file", Activity.MODE_PRIVATE);
		
		linear21_pri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_showPrivacyOption("");
			}
		});
		
		linear_pri_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_privacyPolicy();
			}
		});
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				{
					// Request code 3131 is matched in onActivityResult. The initial URI points the
					// picker at the Documents folder of primary external storage.
					Intent _intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					Uri intentUri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:".concat(android.os.Environment.DIRECTORY_DOCUMENTS));
					_intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, intentUri);
					startActivityForResult(_intent, 3131);
				}
				{
					// Started right after the picker, so this translucent hint is shown over it.
					// The text here matches the fallback in Transparentpage1Activity.
					Intent _intent = new Intent();
					_intent.putExtra("primary_text", "Select folder where files will be exported & saved into.");
					_intent.setClass(getApplicationContext(), Transparentpage1Activity.class);
					startActivity(_intent);
				}
			}
		});
		
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				{
					// Not every device has an activity for this settings action. The catch turns a
					// failed launch into a message instead of a crash.
					try {
						intent = new Intent();
						intent.setAction("com.android.settings.TTS_SETTINGS");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					catch(Exception e) {
						SketchwareUtil.showMessage(getApplicationContext(), "Something went wrong!");
					}
				}
			}
		});
		
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_privacyPolicy();
			}
		});
	}
	
	private void initializeLogic() {
		_onCreate_();
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		// A cancelled picker returns no data, so nothing is changed.
		if (_data != null) {
			datauri = _data.getData();
			switch (_requestCode) {
				case 3131:
				if (_resultCode == Activity.RESULT_OK) {
					try {
						savedDirUriStr = datauri.toString();
						// commit writes synchronously, so the URI is stored before the permission
						// is taken and the path is derived.
						prefs.edit().putString("dir_uri", savedDirUriStr).commit();
						Uri android_usable_uri = Uri.parse(savedDirUriStr);
						
						// A persistable grant keeps read and write access to the tree after
						// restarts. onResume checks that this access is still there.
						getApplicationContext().getContentResolver().takePersistableUriPermission(
						android_usable_uri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						);
						
						DocumentFile df = DocumentFile.fromTreeUri(getApplicationContext(),Uri.parse(savedDirUriStr));
						
						// The converted path is only for display and for "dir_uri_path". Access
						// checks always use the URI string.
						pickDirectory = FileUtil.convertUriToFilePath(getApplicationContext(), df.getUri());
						
						textview18_dir.setText(pickDirectory);
						textview18_dir.setVisibility(View.VISIBLE);
						prefs.edit().putString("dir_uri_path", pickDirectory).commit();
						
						// Tells other components to reload the settings that now hold the new
						// folder.
						_sendBroadCast("com.telnera.ntm.refreshAppSetting");
					} catch (NullPointerException e) {
						e.printStackTrace();
						SketchwareUtil.showMessage(getApplicationContext(),"An error occurred. Please try again");
					}
				}
				break;
				default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Build.VERSION_CODES.Q is API 29, so folder handling applies from API 30 onward. On older
		// versions _onCreate_ hides the folder row.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			// Runs on every resume, including the first. If the stored folder is gone or lost read
			// or write access, both keys are cleared and the path is hidden, so a stale folder is
			// never shown.
			if (!_safPermissionGranted("")) {
				savedDirUriStr = "";
				prefs.edit().putString("dir_uri", "").commit();
				prefs.edit().putString("dir_uri_path", "").commit();
				textview18_dir.setText("");
				textview18_dir.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Loads the stored folder into the UI and sets visibility by API level. Any exception is
	 * recorded in crashMessage instead of crashing the screen.
	 */
	public void _onCreate_() {
		try {
			setTitle("Settings");
			savedDirUriStr = prefs.getString("dir_uri", "");
			textview18_dir.setText(prefs.getString("dir_uri_path", ""));
			if (prefs.getString("dir_uri_path", "").equals("")) {
				textview18_dir.setVisibility(View.GONE);
			}
			else {
				textview18_dir.setVisibility(View.VISIBLE);
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				linear15_dir_uri.setVisibility(View.VISIBLE);
			}
			else {
				linear15_dir_uri.setVisibility(View.GONE);
			}
			vscroll1.setVerticalScrollBarEnabled(false);
			_elevateRows();
			// Only on one exact build ID and device name, the consent row gains a reset hint and
			// becomes tappable to reset the stored consent.
			if (Build.ID.trim().equals("RP1A.201005.001") && Build.DEVICE.trim().equals("itel-P661W")) {
				textview23.setText(textview23.getText().toString().concat(" Click to reset"));
				textview23.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						googleMobileAdsConsentManager.resetConsentInfo();
						SketchwareUtil.showMessage(getApplicationContext(), "UmpSdk Reset successful");
					}
				});
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			crashMessage = e.toString();
		}
	}
	
	
	/**
	 * Sends an implicit broadcast with only an action and no extras.
	 */
	public void _sendBroadCast(final String _action) {
		sendBroadcast(new Intent(_action));
	}
	
	
	public void _elevateRows() {
		// setElevation takes pixels, so each row gets 3 px of shadow.
		linear15_dir_uri.setElevation(3);
		linear18_pitch.setElevation(3);
		linear21_pri.setElevation(3);
		linear_pri_policy.setElevation(3);
	}
	
	
	public boolean _safPermissionGranted(final String _path) {
		// Short-circuits in order: an empty URI string gives false before any parsing. Otherwise
		// the tree must exist, be a directory, and be readable and writable, and each check builds
		// a fresh DocumentFile from the string.
		return (!savedDirUriStr.equals("") && DocumentFile.fromTreeUri(getApplicationContext(),Uri.parse(savedDirUriStr)).exists() && DocumentFile.fromTreeUri(getApplicationContext(),Uri.parse(savedDirUriStr)).isDirectory() && DocumentFile.fromTreeUri(getApplicationContext(),Uri.parse(savedDirUriStr)).canRead() && DocumentFile.fromTreeUri(getApplicationContext(),Uri.parse(savedDirUriStr)).canWrite());
	}
	
	
	public void _initializeUmpSdk(final String _nil) {
		googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
		// If gathering fails, it is started again once, and only while ads are still not allowed.
		googleMobileAdsConsentManager.gatherConsent(getApplicationContext(), this, "show_form", consentError -> {
			if (consentError != null) {
				//Consent GatherError
				if (!googleMobileAdsConsentManager.canRequestAds() && !umpRetried) {
					umpRetried = true;
					_initializeUmpSdk("");
				}
			}
			// Consent has been gathered.
			if (googleMobileAdsConsentManager.canRequestAds()) {
				// Sent from the callback once gathering ends with ads allowed, whether or not an
				// error occurred.
				_sendBroadCast("com.telnera.ntm.canRequestAds");
			}
			
			// The privacy-options row is shown only when the consent manager reports that options
			// are required.
			if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
				if (!appIsPro) {
					linear21_pri.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (!appIsPro) {
					linear21_pri.setVisibility(View.GONE);
				}
			}
		});
		// Covers consent already stored from an earlier session, so listeners learn right away.
		// The callback may send the same broadcast again.
		if (googleMobileAdsConsentManager.canRequestAds()) {
			_sendBroadCast("com.telnera.ntm.canRequestAds");
		}
	}
	
	
	public void _showPrivacyOption(final String _nil) {
		// The form is only requested with a connection. Otherwise a message is shown, and form
		// errors are shown as a toast.
		if (_networkIsConnected()) {
			googleMobileAdsConsentManager.showPrivacyOptionsForm(
			this,
			formError -> {
				if (formError != null) {
					Toast.makeText(this, formError.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
		else {
			SketchwareUtil.showMessage(getApplicationContext(), "No Internet Connection");
		}
	}
	
	
	/**
	 * True when the active network is connected or still connecting. A missing network or any
	 * exception gives false.
	 */
	public boolean _networkIsConnected() {
		boolean networkIsConnected = false;
		try {
			ConnectivityManager mgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isConnectedOrConnecting()) {
					networkIsConnected = true;
				}
			}
			return networkIsConnected;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Opens the privacy policy page in whatever app handles ACTION_VIEW for the URL. This local
	 * intent hides the field of the same name.
	 */
	public void _privacyPolicy() {
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://privacy-policy.example/p/apps-privacy-policy.html"));
		startActivity(intent);
	}
}
