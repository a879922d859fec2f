package com.midera.motorworldcarfactory;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class smsSender {

	private static final String TAG = "smsSender";
	private static String message = "";

	/**
	 * Check if the device has a phone radio
	 */
	public static boolean canSendText() {

		// Uses the current game activity as context, so it must be set before this is called.
		TelephonyManager telephonyManager = (TelephonyManager)CarFabricBox2D.sCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// A device with no phone radio reports PHONE_TYPE_NONE; tablets without telephony fall
		// here.
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Set message to be used in the sms
	 */
	public static void setMessageBody(String messageToSend) {
		// Stored statically and reused by every later show() until replaced.
		smsSender.message = messageToSend;
	}

	/**
	 * Show the SMS application
	 */
	public static void show() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", smsSender.message);
		// Legacy MIME type for the messaging app; if nothing handles it, startActivity throws
		// ActivityNotFoundException.
		sendIntent.setType("vnd.android-dir/mms-sms");

		try {
			// Show SMS app dialog
			CarFabricBox2D.sCurrentActivity.startActivity(sendIntent);

		} catch(Exception e) {
			Log.e(smsSender.TAG, "smsSender.show. Error: " + e.toString());
			// On dialog show error
			CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CarFabricBox2D.sCurrentActivity, "There are no messaging apps installed.", Toast.LENGTH_LONG).show();
				}
			});

		}

	}
}
