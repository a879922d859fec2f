/*
 * Hosts the Cocos2d-x game in an Android activity whose native methods come from the "game"
 * library, and passes Android events and results to that native code. onCreate starts in-app
 * billing setup and registers time and connectivity receivers, crash reporting and several jni*
 * helpers. It also stores the instance in sCurrentActivity so static helpers such as EmailSender
 * and InternetConnection can reach it. On its first call, setContentView stacks the game view
 * under a loading view and a splash image, and hideSplash later hides both. onActivityResult sends
 * each result to one place, chosen by its request code.
 */
package com.midera.motorworldcarfactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.PublicKeyObfuscator;
import com.savegame.SavesRestoringPortable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.NativeCrashManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class CarFabricBox2D extends Cocos2dxActivity
{
	private native void nativeCrash();

	private static final String TAG = CarFabricBox2D.class.getSimpleName();

	// Used to load the 'game' library on application startup.
	static
	{
		// Runs when the class is first loaded, before any native method below can be called; if
		// the library cannot be found, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("game");
	}

	/**
	 * Set in onCreate and not cleared in onDestroy; static helpers read it, so they need onCreate
	 * to have run first.
	 */
	public static CarFabricBox2D sCurrentActivity = null;
	public static CarFabricBox2D getInstance()
	{
		return sCurrentActivity;
	}

	/**
	 * Static, so each onCreate replaces it; onDestroy unregisters whichever receiver is current.
	 */
	private static BroadcastReceiver mTimeChangedReceiver;
	private InternetConnection mInternetConnection;

	public IabHelper mHelper;

	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		return super.onCreateView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate, so it runs ahead of the Cocos2d-x setup in the base class.
		SavesRestoringPortable.DoSmth(this);
		super.onCreate(savedInstanceState);

		// Start time for the setup duration logged at the end of onCreate.
		long nowTime = Calendar.getInstance().getTimeInMillis();

		// decode the billing public key from resources
		String base64EncodedPublicKey = PublicKeyObfuscator.deObfuscate(getString((R.string.base64key)));

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			// Runs later on billing setup completion; it only logs, and a failure leaves mHelper
			// in place.
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
			}
		});
		
		jniFacebook.init(getApplicationContext());
		Log.i(TAG, "Helpshift services started");

		// Any code reached earlier in this method that reads getInstance() still sees the previous
		// value, which is null on first launch.
		sCurrentActivity = this;

		Log.v(TAG, "Event: onCreate");

		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists only from API 9, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		PlatformInterface.init(sCurrentActivity);

		// Keeps the display awake and hides the status bar for the whole activity.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Hardware volume keys then change the music stream while the game is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// onCreate already runs on the UI thread, so runOnUiThread executes startSession at once
		// instead of queuing it.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				startSession();
			}
		});

		// A failure here is only logged, and onCreate goes on.
		try
		{
			CookieSyncManager.createInstance(this);
		}
		catch (Exception e)
		{
			Log.e(TAG, "CookieSyncManager.createInstance error: " + e.toString());
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);

		mTimeChangedReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mTimeChangedReceiver, filter);
		// The constructor registers its own connectivity receiver on this activity; onDestroy
		// calls unregister on it.
		mInternetConnection = new InternetConnection(this);

		// Fills the HockeyApp Constants, so it must come before FILES_PATH is read on the next
		// line.
		Constants.loadFromContext(this);

		// Native crash dumps go under FILES_PATH; handleDumpFiles then handles dump files left
		// from earlier runs.
		setUpBreakpad(Constants.FILES_PATH);
	    NativeCrashManager.handleDumpFiles(this, getString(R.string.hockey_app_id));

		jniAdjust.onCreate();

		jniEveryplay.init();

		jniOneSignal.init(getApplicationContext());

		// Elapsed milliseconds; for example a start of 1000 and an end of 1350 logs 350.
		nowTime = Calendar.getInstance().getTimeInMillis() - nowTime;

		Log.d(TAG, "Android platform initialized in " + nowTime);
	}

	/**
	 * These three views are set only by the splash branch of setContentView.
	 */
	private ImageView splash;
	private View loadingLayout = null;
	private RelativeLayout gameViewLayer = null;

	@Override
	public void setContentView(View view)
	{
		PlatformInterface.init(this);

		// showSplash is static and starts true, so only the first call in a process builds the
		// splash stack; a recreated activity takes the plain branch.
		if (showSplash)
		{
			showSplash = false; // reset the flag that splash should be shown

      // Stored for getShowSplashTime.
      showSplashTime = PlatformInterface.getCurrentTime();

			view.setKeepScreenOn(true);

			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewGroup frameLayout = (ViewGroup) inflater.inflate(R.layout.splash, null);

			splash = frameLayout.findViewById(R.id.splash);
			// Taken out of its inflated parent so it can be added again last and drawn on top.
			frameLayout.removeViewInLayout(splash);

			// Inflated without attaching, then added below; it starts hidden.
			loadingLayout = inflater.inflate(R.layout.loading, frameLayout, false).findViewById(R.id.loading_layout);
			loadingLayout.setVisibility(View.GONE);

			gameViewLayer = new RelativeLayout(this);
			gameViewLayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			// Child order sets drawing order: game view at the bottom, then the extra layer, the
			// loading view and the splash on top.
			frameLayout.addView(view);
			frameLayout.addView(gameViewLayer);
			frameLayout.addView(loadingLayout);
			frameLayout.addView(splash);

			// Stretches the splash over the whole screen on a white background.
			ViewGroup.LayoutParams params = splash.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			splash.setLayoutParams(params);
			splash.setBackgroundColor(Color.WHITE);

			super.setContentView(frameLayout);
		}
		else
		{
			// No extra layer exists in the plain branch.
			gameViewLayer = null;
			super.setContentView(view);
		}
	}

	/**
	 * Can be called from any thread, since the work is posted to the UI thread; the null checks
	 * cover the plain branch, where no splash was built.
	 */
	public void hideSplash()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (splash != null) splash.setVisibility(View.GONE);
				if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	public FragmentManager getSupportFragmentManager()
	{
		// Not supported; always returns null
		return null;
	}

	protected void startSession()
	{
	}

	protected void stopSession()
	{
	}

	/**
	 * Maps request codes made by startIntentWithCppCallBack to the native callback handle for
	 * each.
	 */
	private Map<Integer, Long> activitiesCallback = new HashMap<Integer, Long>();
	/**
	 * Next request code to hand out; the first call gets 2048, the next 2049.
	 */
	private int lastRequestCode = 2048;

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		MWGameCenterManager.onActivityResult(requestCode, resultCode, data);

		Log.v(TAG, "Event: onActivityResult "+requestCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Only codes made by startIntentWithCppCallBack are found here; e.g. code 2048 sends its
		// extras as JSON to the callback saved for 2048.
		if (activitiesCallback.containsKey(requestCode))
		{
			Log.v(TAG, "Event: onActivityResult activitiesCallback contains "+requestCode);
			// it means we send intent from activity that require callback (like file choose)
			long callback = activitiesCallback.get(requestCode);
			Log.v(TAG, "Event: onActivityResult callback ="+callback);
			try
			{
				// A cancelled screen gives no data, and a result may have no URI: the game then gets
				// the extras that there are and an empty "uri".
				Bundle bundle = data != null ? data.getExtras() : null;
				JSONObject bundleJson = PlatformInterface.BundleToJSONObject(bundle);

				Uri uri = data != null ? data.getData() : null;
				bundleJson.put("uri", uri != null ? uri.getEncodedPath() : "");

				if (bundleJson != null)
				{
					onCompletedActivityJNI(callback, bundleJson.toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (requestCode == 1001)
		{
			// A missing data Intent or missing extra counts as response code 0.
			int responseCode = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 0;

			if (responseCode == 0)
			{
				String purchaseData = (data != null) ? data.getStringExtra("INAPP_PURCHASE_DATA") : "";
				String dataSignature = (data != null) ? data.getStringExtra("INAPP_DATA_SIGNATURE") : "";
				long callback = (data != null) ? data.getLongExtra("callback", 0) : 0;

				Log.v(TAG, "resultCode = " + resultCode + ", callback = " + callback);

				// Success needs both response code 0 and RESULT_OK; for example, code 0 with
				// RESULT_CANCELED reports failure with no purchase data.
				if (resultCode == Activity.RESULT_OK)
				{
					jniOB.onTransactionFinished(true, purchaseData, dataSignature);
				}
				else
				{
					jniOB.onTransactionFinished(false, null, null);
				}
			}
			else
			{
				jniOB.onTransactionFinished(false, null, null);
			}
		}
		else
		{
			// Every other request code goes to the Facebook helper.
			jniFacebook.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Cleared when the accounts permission result arrives.
	 */
	boolean isRequestAccountDisplayed = false;

	/**
	 * Must equal the request code used when asking for the accounts permission, or the result
	 * below is ignored.
	 */
	private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 10000;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS: {
				isRequestAccountDisplayed = false;

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, notify the native side
					onRequestAccountsPermissionJNI();

				}
				return;
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		Log.v(TAG, "Event: onPause");

		jniIronSource.onPause(this);

		Adjust.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Log.v(TAG, "Event: onResume");

		// Registers again on each resume; the listener makes stored crash reports upload without
		// asking the user.
		CrashManager.register(this, getString(R.string.hockey_app_id),

		new CrashManagerListener()
		{
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});

		jniIronSource.onResume(this);

		Adjust.onResume();

		// Gives focus back to the GL view so key input reaches the game.
		if(getCurrentFocus()!= Cocos2dxGLSurfaceView.getInstance())
		{
			Cocos2dxGLSurfaceView.getInstance().requestFocus();
		}
	}

	@Override
	public void onStart()
	{
		Log.v(TAG, "Event: onStart");

		super.onStart();

		MWGameCenterManager.autoConnect(0);
	}

	@Override
	public void onStop()
	{
		Log.v(TAG, "Event: onStop");

		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		Log.v(TAG, "Event: onRestart");

		super.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		Log.v(TAG, "Event: onDestroy");

		try
		{

			// Unbinds only if jniOB holds a bound service; any exception is printed so teardown
			// continues.
			if (jniOB.mService != null)
			{
				unbindService(jniOB.mServiceConn);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		stopSession();

		try
		{
			if (mTimeChangedReceiver != null) unregisterReceiver(mTimeChangedReceiver);
			if (mInternetConnection != null) mInternetConnection.unregister(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.v(TAG, "Event: onNewIntent");

		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this Intent; a "deeplink" extra goes to
		// native code.
		setIntent(intent);
		if (intent.hasExtra("deeplink"))
		{
			onLocalNotifReceived(intent.getStringExtra("deeplink"));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "Event: onPostCreate");

		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume()
	{
		Log.v(TAG, "Event: onPostResume");

		super.onPostResume();
	}

	@Override
	protected void onUserLeaveHint()
	{
		Log.v(TAG, "Event: onUserLeaveHint");

		super.onUserLeaveHint();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.v(TAG, "Event: onSaveInstanceState");

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.v(TAG, "Event: onRestoreInstanceState");

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Static, so it stays false for every later activity instance in the same process.
	 */
	private static boolean showSplash = true; // flag that splash screen should be shown
	/**
	 * Stays 0 until the splash branch of setContentView runs.
	 */
	private static double showSplashTime = 0;
	/**
	 * These native methods are implemented in the "game" library loaded above.
	 */
	public native static void onCompletedActivityJNI(long callback, String result);
	public native static void onLocalNotifReceived(String deeplink);
	public native static void onRequestAccountsPermissionJNI();
	private native void setUpBreakpad(String crashDumpPath);

	/**
	 * Android calls this only for changes the manifest lists in configChanges; other changes
	 * recreate the activity instead. Here the change is only logged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.v(TAG, "Event: onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		//check orientation
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Log.v(TAG, "Changed the orientation to LANDSCAPE");
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			Log.v(TAG, "Changed the orientation to PORTRAIT");
		}
		//check keyboard sliding state
		if (newConfig.hardKeyboardHidden ==
			Configuration.HARDKEYBOARDHIDDEN_YES)
		{
			Log.v(TAG, "Keyboard slide out event ");
		}
		else if (newConfig.hardKeyboardHidden ==
			Configuration.HARDKEYBOARDHIDDEN_NO)
		{
			Log.v(TAG, "Keyboard slide in event");
		}
	}

	/**
	 * Saves the callback under a fresh request code; onActivityResult then finds it by that code
	 * and sends the result to native code.
	 */
	public void startIntentWithCppCallBack(Intent intent, long callback)
	{
		int currentRequestCode = lastRequestCode++;
		activitiesCallback.put(currentRequestCode, callback);

		startActivityForResult(intent, currentRequestCode);
	}

	/**
	 * Turns a null Play id into "" so callers never get null.
	 */
	public static String getUserId_2()
	{
		String res = MWGameCenterManager.getGooglePlayId();

		Log.d(TAG, "getUserId = " + res);

		if(res == null)
			res = "";

		return res;
	}

	public static String getDeviceId_2()
	{
		// ANDROID_ID from the Cocos2d-x context; a null value becomes "".
		String res = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		Log.d(TAG, "getDeviceId = " + res);

		if(res == null)
			res = "";

		return res;
	}

	/**
	 * Time recorded when the splash was built, or 0 if none has been shown in this process.
	 */
	public static double getShowSplashTime()
	{
		return showSplashTime;
	}
}
