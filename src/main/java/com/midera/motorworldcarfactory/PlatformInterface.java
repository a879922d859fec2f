/*
 * Static helpers that expose Android platform services: app version figures, URL opening, file
 * listing, copying, reading and moving, date and time conversion, plist conversion to XML,
 * dialogs, Bundle and JSON conversion, locale country, advertising ID and HTTP downloads. init
 * must run first with a Context, because it fills the version fields that the version getters
 * return; until then those getters give zero or empty values. Methods that touch the UI or app
 * resources go through the static CarFabricBox2D.sCurrentActivity, so it must be set before they
 * are called. Most failures are caught and logged, and the method then returns an empty, zero,
 * false or null result instead of throwing.
 */
package com.midera.motorworldcarfactory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PlatformInterface 
{
	private static final String TAG = "PlatformInterface";

    /**
     * Cache for getAdvertisingID; it stays empty until a lookup succeeds.
     */
    private static String advertisingID = "";
    /**
     * Numeric form of the version name, built by init; 1.0 if the name cannot be parsed.
     */
    private static float appVersion = 0.0f;
    private static int appVersionCode = 0;
    /**
     * Start-up flag, written by setIsStartUpComplete and read by isStartUpComplete; nothing else
     * in this class changes it.
     */
    private static boolean mStartUpComplete = false;
    private static String appVersionString = "";
    private static String appVersionShortString = "";
    private static String appVersionCodeString = "";

    /**
     * Reads the version name and version code from the package info. Each is read inside its own
     * try block, so a failure in one still lets the other be set.
     */
    public static void init(Context pContext)
    {
        try
        {
            // The version name is kept as is; the numeric form is derived in the steps that
            // follow.
            appVersionString = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName;

            // Replace first '.' by ',' for standard c++ float
            appVersionShortString = appVersionString.replaceFirst("[.]", ",");

            // Remove all remaining dots
            appVersionShortString = appVersionShortString.replaceAll("[.]", "");

            // Replace back first ',' by '.'
            appVersionShortString = appVersionShortString.replaceFirst(",", ".");

            // Worked example: "1.2.3" becomes "1,2.3", then "1,23", then "1.23", which parses to
            // 1.23. A name with no dots, such as "2", parses to 2.0.
            appVersion = Float.parseFloat(appVersionShortString);
        }
        catch (Exception e)
        {
            // Any failure, such as a null or non-numeric version name, falls back to 1.0.
            // appVersionShortString keeps whatever it held when the failure happened.
            appVersion = 1.0f;
            e.printStackTrace();
        }

        try
        {
            // If this lookup fails, the code stays 0 and its string form stays empty.
            appVersionCode = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
            appVersionCodeString = appVersionCode + "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.d(TAG, String.format(Locale.getDefault(), "Version = %s (%s), code = %d (%s)", appVersionString, appVersionShortString, appVersionCode, appVersionCodeString));
    }

    public static void setIsStartUpComplete(boolean pIsStartUpComplete)
    {
        Log.v(TAG, "isStartUpComplete = " + pIsStartUpComplete);
        mStartUpComplete = pIsStartUpComplete;
    }

    public static boolean isStartUpComplete()
    {
        return mStartUpComplete;
    }

    public static boolean isSandbox()
    {
        return false;
    }

	public static float appVersion()
	{
		return appVersion;
	}

    public static String appVersionString()
    {
        return appVersionString;
    }

    public static float appVersionCode()
    {
        return appVersionCode;
    }

    public static String appVersionCodeString()
    {
        return appVersionCodeString;
    }

	/**
	 * Returns the Android release string, or an empty string when the platform reports null.
	 */
	public static String systemVersion()
	{
		String systemVersion = android.os.Build.VERSION.RELEASE;
		Log.d(TAG, "systemVersion = " + systemVersion);
		if (systemVersion == null)
			systemVersion = "";
		return systemVersion;
	}

	public static void openUrl(String pUrl)
	{
		String newUrl = pUrl;
        if (!newUrl.contains("://"))
            newUrl = "http://" + newUrl;
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
            CarFabricBox2D.sCurrentActivity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike openUrl, this adds no scheme. It first asks the package manager whether any activity
     * can handle the VIEW intent, and starts one only if so. It returns true only after
     * startActivity was called; it returns false when no handler exists or an exception is thrown.
     */
    public static boolean tryOpenUrl(String pUrl)
    {
        boolean ok = false;
        try
        {
            PackageManager packageManager = CarFabricBox2D.sCurrentActivity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
            Boolean isIntentSafe = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            if (isIntentSafe)
            {
                CarFabricBox2D.sCurrentActivity.startActivity(intent);
                ok = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ok;
    }

    public static boolean isConnectedToNet()
    {
        return InternetConnection.isInternetConnection();
    }

    /**
     * Returns the names of matching entries, or an empty array when the directory is missing or
     * listing throws. Matching is a plain suffix test on the name, so an extension of "txt" also
     * matches "mytxt".
     */
    public static String[] getDirectoryContent(String pDirectoryPath, final String pFileExtension)
    {
        try
        {
            File directory = new File(pDirectoryPath);
            if (directory.exists())
            {
                File[] files = directory.listFiles(
                        new FilenameFilter()
                        {
                            @Override
                            public boolean accept(File dir, String name)
                            {
                                return name.endsWith(pFileExtension);
                            }
                        }
                );

                // The array is sized to all filter matches, but only plain files are written, so
                // matches that are directories leave null entries at the end.
                String[] result = new String[files.length];
                int idx = 0;
                for (File f : files)
                {
                    if (f.isFile())
                    {
                        result[idx++] = f.getName();
                    }
                }

                return result;
            }
            else
            {
                Log.e(TAG, "Directory doesn't exist: " + pDirectoryPath);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return new String[0];
    }

    /**
     * Joins the entry names of the path with the separator between them, for example "a", "b" with
     * ";" gives "a;b". When the path is not a readable directory, list() yields null and the
     * resulting exception is logged, so the result is an empty string.
     */
    public static String getDirectoryFilesString(String pPath, String pSeparator)
    {
        String result = "";
        try
        {
            File file = new File(pPath);
            String fileList[] = file.list();
            for (int i = 0; i < fileList.length; i++)
            {
                result += (i == 0 ? fileList[i] : pSeparator + fileList[i]);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "PlatformInterface.getDirectoryFilesString. "
                    + "Error: " + e.toString());
        }

        return result;
    }

    // Replace destination with source.
    public static void moveFile(String pSourcePath, String pDestinationPath)
    {
        try
        {
            File fileSource = new File(pSourcePath);
            if (!fileSource.exists())
            {
                // If source doesn't exist, do nothing.
                return;
            }

            // The boolean that renameTo returns is not checked, so the caller gets no sign of
            // whether the move worked.
            fileSource.renameTo(new File(pDestinationPath));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the current activity.
     */
    public static void hideSplash()
    {
        CarFabricBox2D.sCurrentActivity.hideSplash();
    }

    /**
     * A missing source returns with no copy. If the copy fails midway, the catch closes the
     * streams.
     */
    public static void copyFile(String pSourcePath, String pDestinationPath)
    {
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            // Open actual file
            File actualFile = new File(pSourcePath);

            // If no source file, just return
            if (!actualFile.exists())
            {
                return;
            }

            in = new FileInputStream(pSourcePath);
            out = new FileOutputStream(pDestinationPath);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes actually read.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            in.close();
            FileChannel outChannel = out.getChannel();

            // Sync
            outChannel.force(true);
            out.getFD().sync();

            // Close stream
            outChannel.close();
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                if (in != null) in.close();
                if (out != null) out.close();
            }
            catch (Exception closeError)
            {
                closeError.printStackTrace();
            }
        }
    }

    /**
     * Reads the file line by line and appends "\n" after each line, so "\r\n" endings become "\n"
     * and a last line without a newline gains one. On any error it returns an empty string, which
     * cannot be told apart from an empty file.
     */
    public static String getFileContent(String pFullPath)
    {
        String res = "";
        try
        {
            File file = new File(pFullPath);
            FileInputStream fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine())!= null)
            {
                sb.append(line).append("\n");
            }
            res = sb.toString();
            fis.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, "PlatformInterface.getFileContent. "
                    + "Error: " + e.toString());
        }
        return res;
    }

    // Return a timestamp in seconds. Returns 0 in case of errors.
    public static double dateFromString(String pString, String pFormat)
    {
        // Parses with the given pattern in the default locale. The parsed milliseconds have the
        // default zone's raw offset taken off and the formatter's raw offset added, then the
        // result is divided by 1000. Example: a parse result of 3,600,000 ms with equal offsets
        // gives 3600.0 seconds. Raw offsets leave out daylight saving time.
        double res = 0.0;
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat(pFormat, Locale.getDefault());
            res = formatter.parse(pString).getTime();
            // We need to remove the default timezone.
            int defaultOffset = TimeZone.getDefault().getRawOffset();
            res -= defaultOffset;
            int configOffset = formatter.getTimeZone().getRawOffset();
            res += configOffset;
            res /= 1000.0;
        }
        catch (Exception e)
        {
            Log.e(TAG, "PlatformInterface.dateFromString. "
                    + "Error: " + e.toString());
            res = 0.0;
        }
        return res;
    }

    // Returns a formatted string of timestamp in seconds.
    public static String formatTime(String pFormat, double pTimestamp)
    {
        String formattedTime = "";
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat(pFormat, Locale.getDefault());
            // Seconds become milliseconds and the fraction below one millisecond is cut off, so
            // 1.5 gives 1500 ms. The date is formatted in the default time zone and locale; on
            // error the result is an empty string.
            formattedTime = formatter.format(new Date((long) (pTimestamp * 1000.0)));
        }
        catch (Exception e)
        {
            Log.e(TAG, "PlatformInterface.formatTime. "
                    + "Error: " + e.toString());
        }
        return formattedTime;
    }

	public static double getCurrentTime()
	{
		// In seconds.
		double timestamp = 0.0;
		try
		{
			Calendar cal = Calendar.getInstance();
			long ms = cal.getTime().getTime();
			// Milliseconds since the epoch become seconds with a fraction, so 1500 ms gives 1.5.
			timestamp = ms / 1000.0;
		}
		catch (Exception e)
		{
            Log.e(TAG, "PlatformInterface.getCurrentTime. "
                    + "Error: " + e.toString());
		}
		return timestamp;
	}

    public static double getSystemUptime()
	{
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so 90500 ms
        // returns 90.5 seconds.
        double ms = SystemClock.elapsedRealtime();
        return 0.001 * ms;
	}

	// The range of values is 1.0-7.0.
	public static double weekday()
	{
		int weekday = 1;
		try
		{
			Calendar calendar = Calendar.getInstance();
			// Calendar numbers the days from 1 (Sunday) to 7 (Saturday); 1 is also the fallback
			// when an error is caught.
			weekday = calendar.get(Calendar.DAY_OF_WEEK);
		}
		catch (Exception e)
		{
            Log.e(TAG, "PlatformInterface.weekday. "
                    + "Error: " + e.toString());
        }
		return weekday;
	}

	// The range of values is 1.0-31.0.
	public static double monthday()
	{
		int monthday = 1;
		try
		{
			Calendar calendar = Calendar.getInstance();
			// Day of month in the default time zone; the fallback is 1.
			monthday = calendar.get(Calendar.DAY_OF_MONTH);
		}
		catch (Exception e)
		{
            Log.e(TAG, "PlatformInterface.monthday. "
                    + "Error: " + e.toString());
        }
		return monthday;
	}

    /**
     * Rewrites a property list file in place as XML. It first parses the root as a dictionary; a
     * root that is an array makes the cast throw, and the catch then parses the file again as an
     * array. Either path deletes the original and writes the XML to the same path, returning true.
     * It returns false when both attempts fail before writing.
     */
    public static boolean binToXmlFile(String pPath)
    {
        try
        {
            File binaryFile = new File(pPath);
            NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryFile);

            // Parsing finished before this delete, so a file that fails to parse is left
            // untouched.
            if (binaryFile.exists())
            {
                binaryFile.delete();
            }

            PropertyListParser.saveAsXML(rootDict,new File(pPath));
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "PlatformInterface.binToXmlFile. "
                    + "Error for " + pPath + ". " + e.getMessage());

            try
            {
                File binaryFile = new File(pPath);
                NSArray rootDict = (NSArray)PropertyListParser.parse(binaryFile);

                if (binaryFile.exists())
                {
                    binaryFile.delete();
                }

                PropertyListParser.saveAsXML(rootDict,new File(pPath));
                return true;
            }
            catch (Exception e2)
            {
                Log.e(TAG, "PlatformInterface.binToXmlFile. "
                        + "Error for " + pPath + ". " + e2.getMessage());
            }
        }

        return false;
    }

    /**
     * Delegates to the current activity.
     */
    public static boolean hasWindowFocus()
    {
        return CarFabricBox2D.sCurrentActivity.hasWindowFocus();
    }

    /**
     * Shows a dialog with a single confirm button; a null listener means the button just dismisses
     * it. The method returns true once show() is called, without waiting for the user.
     */
    public static boolean showAlert(String pTitle, String pContent, String pConfirm)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CarFabricBox2D.sCurrentActivity);
        builder.setMessage(pContent)
                .setTitle(pTitle)
                .setPositiveButton(pConfirm, null);

        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }

    /**
     * Copies every top-level key into the Bundle as a string, so the number 3 becomes "3" and a
     * nested object becomes its JSON text. A null input gives an empty Bundle; an exception stops
     * the loop and returns the keys copied so far.
     */
    public static Bundle JSONObjectToBundle(JSONObject pJson)
    {
        Bundle bundle = new Bundle();
        try
        {
            if (pJson != null)
            {
                Iterator<String> keys = pJson.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    String value = pJson.get(key).toString();
                    bundle.putString(key, value);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error. PlatformInterface.JSONObjectToBundle. " + e.toString());
        }
        return bundle;
    }

    public static JSONObject BundleToJSONObject(Bundle pBundle)
    {
        JSONObject json = new JSONObject();
        if (pBundle != null)
        {
            Set<String> keys = pBundle.keySet();

            for (String key : keys)
            {
                try
                {
                    // quote() wraps the text in double quotes and escapes it, so the stored value
                    // for abc is the string "\"abc\"". A null value makes toString throw, and only
                    // that key is skipped.
                    json.put(key, JSONObject.quote(pBundle.get(key).toString()));
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error. PlatformInterface.BundleToJSONObject. " + e.toString());
                }
            }
        }
        return json;
    }

    /**
     * Asks for any image content; the activity starts the intent and holds callbackID so the
     * result can be routed back to that callback.
     */
    public static void pickImageFromLocalStorage(long callbackID)
    {
        Log.v(TAG, "java method pickImageFromLocalStorage start with callback " + callbackID);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        CarFabricBox2D.sCurrentActivity.startIntentWithCppCallBack(intent, callbackID);
    }

    // Get the current advertising id, fetching it on first call (blocking).
    public static String getAdvertisingID()
    {
        if (advertisingID == "")
        {
            AdvertisingIdClient.Info adInfo = null;
            try
            {
                // The lookup blocks; any exception is printed and handled like a missing result.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CarFabricBox2D.sCurrentActivity.getApplicationContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (adInfo == null)
            {
                return null;
            }

            advertisingID = adInfo.getId();
        }

        return advertisingID;
    }

    // get float from string, return 0 if error
    public static float toFloat(String pValue)
    {
        try
        {
            return Float.parseFloat(pValue);
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    /**
     * Uses the first configured locale on Android N and later, and the single configuration locale
     * before that. It returns the country name in English, or an empty string on error.
     */
    public static String getUserCountry()
    {
        try
        {
            Locale current;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                current = CarFabricBox2D.sCurrentActivity.getResources().getConfiguration().getLocales().get(0);
            }
            else
            {
                current = CarFabricBox2D.sCurrentActivity.getResources().getConfiguration().locale;
            }
            return current.getDisplayCountry(Locale.ENGLISH);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same locale choice as getUserCountry, but returns the country code, which may be empty.
     */
    public static String getUserCountryCode()
    {
        try
        {
            Locale current;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                current = CarFabricBox2D.sCurrentActivity.getResources().getConfiguration().getLocales().get(0);
            }
            else
            {
                current = CarFabricBox2D.sCurrentActivity.getResources().getConfiguration().locale;
            }
            return current.getCountry();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static double getUserCountryCodeHash()
    {
        // String.hashCode of the code, returned as a double: "US" gives 85*31+83 = 2718, and an
        // empty code gives 0.
        return getUserCountryCode().hashCode();
    }

    /**
     * Random (version 4) UUID in its 36-character text form.
     */
    public static String generateUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * If the download fails, fileBytes is null and the file at the path is left as it was.
     */
    public static void loadFile(String pUrl, String pNativeSavePath)
    {
        byte[] fileBytes = getData(pUrl);
        if (fileBytes == null) return;

        try
        {
            // Creates the file or replaces its contents with the downloaded bytes; a write error
            // is only printed.
            FileOutputStream fs = new FileOutputStream(pNativeSavePath);
            fs.write(fileBytes);
            fs.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs a synchronous GET with a new client that follows redirects, including redirects between
     * http and https. It returns the body bytes, or null when the request or the body read throws.
     */
    public static byte[] getData(String pUrl)
    {
        byte data[] = null;
        try
        {
            OkHttpClient client = new OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build();
            Request request = new Request.Builder().url(pUrl).build();
            Response r = client.newCall(request).execute();
            data = r.body().bytes();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }
}
