/*
 * Keeps one email in static fields, set through setSubject, setMessageBody and addRecipient, then
 * show() puts them in an ACTION_SEND intent and opens a chooser from
 * CarFabricBox2D.sCurrentActivity. No method resets the fields, so recipients build up across
 * emails, and subject and body last until set again.
 */
package com.midera.motorworldcarfactory;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

public class EmailSender
{
	// state of the email to compose

	private static String sSubject = "";
	private static String sMessage = "";
	private static boolean bIsHtml = false;
	private static String[] recipients = new String[0];

	public static void setSubject( String subject )
	{
		sSubject = subject;
	}
	
	public static void setMessageBody( String body, boolean isHTML )
	{
		sMessage = body;
		bIsHtml = isHTML;
	}

	public static void addRecipient(String s)
	{
		// Each call copies into an array one longer; two recipients become a three-element array.
		String[] newList = new String[recipients.length+1];
		System.arraycopy(recipients, 0, newList, 0, recipients.length);
		newList[newList.length-1] = s;
		recipients = newList;
	}

	/**
	 * True when any network is connected; it does not check for an email app.
	 */
	public static boolean canSendMail(){
		return InternetConnection.isInternetConnection();
	}
	
	public static void show(){
		Intent intent = new Intent(Intent.ACTION_SEND);	
		// for plain text use "text/plain"
		// e-mail options
		if(bIsHtml)
		{		
			// Html.fromHtml turns the HTML body into styled text for the extra.
			intent.setType("text/html");	
			intent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(sMessage));
		}
		else
		{
			intent.setType("text/plain");			
			intent.putExtra(android.content.Intent.EXTRA_TEXT, sMessage);
		}
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);		
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,sSubject);

		try
		{
			// Needs sCurrentActivity to be set.
			CarFabricBox2D.sCurrentActivity.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
		}
		catch(ActivityNotFoundException ex)
		{
			// The toast is posted to the UI thread so show can be called from another thread.
			CarFabricBox2D.sCurrentActivity.runOnUiThread
			(
				new Runnable()
				{
					public void run()
					{
						Toast.makeText(CarFabricBox2D.sCurrentActivity, "There are no email apps installed.", Toast.LENGTH_LONG).show();
					}
				}
			);
		}
	}
}
