/*
 * Stand-in for com.savegame.SavesRestoringPortable, which no package serves. Nothing is known of
 * its work; the stand-in logs the call and does nothing else.
 */
package com.savegame;

import android.content.Context;
import android.util.Log;

public class SavesRestoringPortable
{
	public static void DoSmth(Context context)
	{
		Log.d("SavesRestoringPortable", "DoSmth " + context.getPackageName());
	}
}
