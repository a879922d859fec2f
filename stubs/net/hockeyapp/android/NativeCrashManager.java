/*
 * Stand-in for HockeyApp's NativeCrashManager (a sample class of its NDK guide, in no package). It
 * looks for the native crash dumps (.dmp) that breakpad wrote under Constants.FILES_PATH and logs
 * each one; it uploads nothing.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

import java.io.File;

public class NativeCrashManager
{
	private static final String TAG = "NativeCrashManager";

	public static void handleDumpFiles(Activity activity, String identifier)
	{
		File[] dumps = new File(Constants.FILES_PATH).listFiles((dir, name) -> name.endsWith(".dmp"));
		int count = dumps == null ? 0 : dumps.length;
		Log.d(TAG, "App " + identifier + ": " + count + " native crash dump(s) in " + Constants.FILES_PATH);
		// Dumps stay on disk, while the guide's sample uploads each one and then deletes it.
		for (int i = 0; i < count; i++)
		{
			Log.d(TAG, "Native crash dump: " + dumps[i].getName());
		}
	}
}
