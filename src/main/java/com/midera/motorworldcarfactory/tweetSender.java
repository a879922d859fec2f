/*
 * Builds a Twitter web intent URL from the text and image path that setText and setImage keep in
 * static fields, then opens it through the current CarFabricBox2D activity. Values not set before
 * show are sent as empty strings.
 */
package com.midera.motorworldcarfactory;

import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class tweetSender {

	private static String m_message = "";
	private static String m_image_path = "";

	/**
	 * Set text
	 */
	public static void setText(String message) {
		m_message = message;
	}

	/**
	 * Set image path
	 */
	public static boolean setImage(String imageTmp) {
		// Only stores the path; it always returns true without checking the file.
		m_image_path = imageTmp;
		return true;
	}

	public static boolean canSendTweet() {
		return InternetConnection.isInternetConnection();
	}

	public static void show() {

		try {
			// Both values are URL-encoded as UTF-8 so spaces or "&" can't break the query; "a b&c"
			// becomes "a+b%26c".
			Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(m_message, "UTF-8") + "&img=" + URLEncoder.encode(m_image_path, "UTF-8"));

			CarFabricBox2D.sCurrentActivity.startActivity(new Intent(Intent.ACTION_VIEW,uri));

		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}

	}

}
