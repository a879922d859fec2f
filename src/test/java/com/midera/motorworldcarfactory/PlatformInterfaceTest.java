/*
 * Exercises the static PlatformInterface helpers for version, URL, file, time, plist, dialog,
 * JSON, locale, UUID and download work. Most tests run against a launched activity; the UUID and
 * download tests skip launch(). Files go into a TemporaryFolder that JUnit creates before each
 * test and deletes after it. Downloads come from a local HttpServer built by serve and addressed
 * by url. The date test swaps the default time zone and restores it in finally, so later tests see
 * the original zone.
 */
package com.midera.motorworldcarfactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlatformInterfaceTest extends GameTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void versionInfoComesFromTheManifest()
    {
        launch();
        // The float form keeps the first dot and joins the later digits, so 1.4.1 becomes 1.41.
        // The version code 302 comes back both as a float and as a string.
        assertEquals("1.4.1", PlatformInterface.appVersionString());
        assertEquals(1.41f, PlatformInterface.appVersion(), 0f);
        assertEquals(302f, PlatformInterface.appVersionCode(), 0f);
        assertEquals("302", PlatformInterface.appVersionCodeString());
        assertEquals(Build.VERSION.RELEASE, PlatformInterface.systemVersion());
    }

    @Test
    public void openUrlAddsAMissingSchemeAndTryOpenUrlNeedsAHandler()
    {
        launch();
        PlatformInterface.openUrl("example.com/cars");
        assertEquals("http://example.com/cars", shadowOf(activity).getNextStartedActivity().getDataString());
        PlatformInterface.openUrl("market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());

        // tryOpenUrl asks first: with no activity resolving the VIEW intent it returns false and
        // starts nothing.
        assertFalse(PlatformInterface.tryOpenUrl("fb://profile"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering a resolver for exactly this VIEW intent is enough for the package manager
        // query to find a handler.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("fb://profile"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.example.viewer";
        handler.activityInfo.name = "Viewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, handler);
        assertTrue(PlatformInterface.tryOpenUrl("fb://profile"));
        assertEquals("fb://profile", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void filesAreListedCopiedMovedAndRead() throws Exception
    {
        launch();
        File dir = folder.newFolder("saves");
        // a.sav has CRLF line endings and no final newline, which getFileContent returns as LF
        // endings plus a trailing newline.
        Files.write(new File(dir, "a.sav").toPath(), "line 1\r\nline 2".getBytes(StandardCharsets.UTF_8));
        new File(dir, "b.txt").createNewFile();
        // old.sav is a directory, so its name matches the suffix but it is not a file.
        new File(dir, "old.sav").mkdir();

        String[] saves = PlatformInterface.getDirectoryContent(dir.getPath(), ".sav");
        // The array has two slots, as many as there are entries ending in .sav. Only the file
        // a.sav fills one, and the slot for the directory old.sav stays null.
        assertArrayEquals(new String[] { "a.sav", null }, saves);
        // A missing directory gives an empty array, not null.
        assertEquals(0, PlatformInterface.getDirectoryContent(new File(dir, "none").getPath(), ".sav").length);
        // The plain listing includes files and directories alike. It is sorted here because
        // directory order is not fixed.
        String listed = PlatformInterface.getDirectoryFilesString(dir.getPath(), ";");
        assertEquals(Arrays.asList("a.sav", "b.txt", "old.sav"), Arrays.asList(sorted(listed.split(";"))));
        // Both a missing directory and the empty old.sav directory give an empty string.
        assertEquals("", PlatformInterface.getDirectoryFilesString(new File(dir, "none").getPath(), ";"));
        assertEquals("", PlatformInterface.getDirectoryFilesString(new File(dir, "old.sav").getPath(), ";"));

        String copy = new File(dir, "copy.sav").getPath();
        PlatformInterface.copyFile(new File(dir, "a.sav").getPath(), copy);
        assertEquals("line 1\nline 2\n", PlatformInterface.getFileContent(copy));
        // Copying from a missing source throws nothing and creates no target file.
        PlatformInterface.copyFile(new File(dir, "none").getPath(), new File(dir, "none.copy").getPath());
        assertFalse(new File(dir, "none.copy").exists());

        String moved = new File(dir, "moved.sav").getPath();
        // moveFile leaves no source behind, and reading the removed path gives an empty string
        // rather than an error.
        PlatformInterface.moveFile(copy, moved);
        assertFalse(new File(copy).exists());
        assertEquals("line 1\nline 2\n", PlatformInterface.getFileContent(moved));
        assertEquals("", PlatformInterface.getFileContent(copy));
    }

    /**
     * Sorts in place and returns the same array, so the call can sit inside an assertion.
     */
    private static String[] sorted(String[] names)
    {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void datesAndTimesAreInSeconds()
    {
        launch();
        TimeZone zone = TimeZone.getDefault();
        try
        {
            // Fixing the zone makes the epoch value independent of the machine's zone. Paris is
            // one hour ahead of UTC in winter.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            // 03:04:05 in Paris is 02:04:05 UTC, which is 7445 seconds after that day's UTC
            // midnight. That gives 1577930645.
            assertEquals(1577930645.0, PlatformInterface.dateFromString("2020-01-02 03:04:05", "yyyy-MM-dd HH:mm:ss"), 0.0);
            // Text that does not match the pattern gives 0.0 instead of throwing.
            assertEquals(0.0, PlatformInterface.dateFromString("soon", "yyyy-MM-dd"), 0.0);
            // formatTime takes seconds, and the .75 is dropped because the pattern shows no
            // fraction.
            assertEquals("2020-01-02 03:04:05", PlatformInterface.formatTime("yyyy-MM-dd HH:mm:ss", 1577930645.75));
        }
        finally
        {
            TimeZone.setDefault(zone);
        }

        // Two clock readings around the call bound it, which checks it is in epoch seconds without
        // needing an exact value.
        double before = System.currentTimeMillis() / 1000.0;
        double now = PlatformInterface.getCurrentTime();
        assertTrue(now >= before && now <= System.currentTimeMillis() / 1000.0);
        // Uptime is elapsedRealtime in seconds, within 0.001 s.
        assertEquals(SystemClock.elapsedRealtime() / 1000.0, PlatformInterface.getSystemUptime(), 0.001);
        Calendar calendar = Calendar.getInstance();
        // Both use Calendar's own numbering, so for weekday Sunday is 1.
        assertEquals(calendar.get(Calendar.DAY_OF_WEEK), PlatformInterface.weekday(), 0.0);
        assertEquals(calendar.get(Calendar.DAY_OF_MONTH), PlatformInterface.monthday(), 0.0);
    }

    @Test
    public void binaryPlistsBecomeXmlInPlace() throws Exception
    {
        launch();
        NSDictionary dictionary = new NSDictionary();
        dictionary.put("cars", 12);
        File dictionaryFile = folder.newFile("save.plist");
        // The file starts in binary form, written with dd-plist.
        BinaryPropertyListWriter.write(dictionaryFile, dictionary);
        // binToXmlFile rewrites the same path as XML and returns true. The second case shows an
        // array root works as well as a dictionary.
        assertTrue(PlatformInterface.binToXmlFile(dictionaryFile.getPath()));
        String xml = new String(Files.readAllBytes(dictionaryFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<key>cars</key>") && xml.contains("<integer>12</integer>"));

        File arrayFile = folder.newFile("list.plist");
        BinaryPropertyListWriter.write(arrayFile, new NSArray(new com.dd.plist.NSString("red")));
        assertTrue(PlatformInterface.binToXmlFile(arrayFile.getPath()));
        assertTrue(new String(Files.readAllBytes(arrayFile.toPath()), StandardCharsets.UTF_8).contains("<string>red</string>"));

        File broken = folder.newFile("broken.plist");
        Files.write(broken.toPath(), "not a plist".getBytes(StandardCharsets.UTF_8));
        // Content that is not a plist gives false and leaves the file byte for byte as it was.
        assertFalse(PlatformInterface.binToXmlFile(broken.getPath()));
        assertEquals("not a plist", new String(Files.readAllBytes(broken.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void showAlertShowsTitleTextAndButton()
    {
        launch();
        // showAlert returns true once the dialog shows, and its single button is the positive one.
        assertTrue(PlatformInterface.showAlert("Garage", "Full", "OK"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Garage", shadowOf(dialog).getTitle().toString());
        assertEquals("Full", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void jsonAndBundleConvertToStrings() throws Exception
    {
        launch();
        // Every value becomes a string in the bundle: the number 3 as "3" and the nested object as
        // its JSON text.
        Bundle bundle = PlatformInterface.JSONObjectToBundle(new JSONObject("{\"name\":\"car\",\"count\":3,\"parts\":{\"wheels\":4}}"));
        assertEquals("car", bundle.getString("name"));
        assertEquals("3", bundle.getString("count"));
        assertEquals("{\"wheels\":4}", bundle.getString("parts"));
        // null input gives an empty Bundle rather than null.
        assertTrue(PlatformInterface.JSONObjectToBundle(null).isEmpty());

        Bundle values = new Bundle();
        values.putString("name", "car");
        values.putInt("count", 3);
        values.putString("missing", null);
        // The reverse quotes every value, strings and the int 3 alike, and leaves out keys whose
        // value is null.
        JSONObject json = PlatformInterface.BundleToJSONObject(values);
        assertEquals("\"car\"", json.getString("name"));
        assertEquals("\"3\"", json.getString("count"));
        assertFalse(json.has("missing"));
        assertEquals(0, PlatformInterface.BundleToJSONObject(null).length());
    }

    @Test
    public void theAdvertisingIdIsNullWithoutGooglePlayServices() throws Exception
    {
        launch();
        // The call runs on its own executor thread, and get() waits for its result.
        Future<String> id = Executors.newSingleThreadExecutor().submit(PlatformInterface::getAdvertisingID);
        assertNull(id.get());
    }

    @Test
    public void theCountryComesFromTheLocale()
    {
        // The qualifiers are set before launch so the activity starts with the French locale.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        launch();
        assertEquals("France", PlatformInterface.getUserCountry());
        assertEquals("FR", PlatformInterface.getUserCountryCode());
        // The hash is String.hashCode of the code: 'F' is 70 and 'R' is 82, so 70*31+82 gives
        // 2252.
        assertEquals("FR".hashCode(), PlatformInterface.getUserCountryCodeHash(), 0.0);
    }

    @Test
    public void uuidsAreNewAndNumbersParseOrGiveZero()
    {
        // No launch is needed because these helpers use no activity. The value must survive a
        // parse-and-print round trip, so it is the canonical lowercase form, and a second call
        // gives a different one.
        String uuid = PlatformInterface.generateUUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, PlatformInterface.generateUUID());

        assertEquals(2.5f, PlatformInterface.toFloat("2.5"), 0f);
        // Text that is not a number gives 0 rather than an exception.
        assertEquals(0f, PlatformInterface.toFloat("fast"), 0f);
    }

    @Test
    public void downloadsComeFromTheServerAndAFailureGivesNull() throws Exception
    {
        // The local server answers this path with fixed bytes.
        HttpServer server = serve("/icon.png", "PNGDATA".getBytes(StandardCharsets.UTF_8));
        try
        {
            String url = url(server, "/icon.png");
            assertEquals("PNGDATA", new String(PlatformInterface.getData(url), StandardCharsets.UTF_8));

            File saved = new File(folder.getRoot(), "icon.png");
            // loadFile writes the response body to the given path.
            PlatformInterface.loadFile(url, saved.getPath());
            assertEquals("PNGDATA", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        }
        finally
        {
            // stop(0) closes the server without waiting, so the requests after it fail.
            server.stop(0);
        }
        // When the request fails, getData gives null, and loadFile below creates no file.
        assertNull(PlatformInterface.getData(url(server, "/icon.png")));
        File none = new File(folder.getRoot(), "none.png");
        PlatformInterface.loadFile(url(server, "/icon.png"), none.getPath());
        assertFalse(none.exists());
    }
}
