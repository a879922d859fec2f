/*
 * Base for the game's Robolectric tests. Before each test it resets static state to a fresh start,
 * and after each test it destroys an activity that is still alive. launch() builds the activity
 * from its launcher intent through resume and drains the main looper. Tests then read what reached
 * the game with gameCalls() or logged(), and wait for work on other threads with waitUntil() or
 * awaitGameCall(). serve() and url() give tests a local HTTP endpoint to download from.
 */
package com.midera.motorworldcarfactory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the game as Android runs it: each test is a new process in which the host first grants the
 * normal permissions and creates the content providers that the manifest declares (Facebook's init
 * provider), then launches CarFabricBox2D from its launcher intent. What the native game is told shows in the log under the
 * tag "game", where the native stand-in writes it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    static final String PACKAGE = "com.midera.motorworldcarfactory";

    protected ActivityController<CarFabricBox2D> controller;
    protected CarFabricBox2D activity;

    @Before
    public void startProcess() throws Exception
    {
        // A new process starts with the splash still to show and no billing service or purchase.
        setStatic(CarFabricBox2D.class, "showSplash", true);
        jniOB.mService = null;
        jniOB.transactionCallback = 0;
        // Android grants the normal permissions that the manifest asks for at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        // Creates the provider under the authority the manifest gives it, so the Facebook SDK is
        // initialised before launch, as it would be on a device.
        Robolectric.setupContentProvider(FacebookInitProvider.class, PACKAGE + ".FacebookInitProvider");
    }

    /** Sets a private static field, as a new process would start with it. */
    protected static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver makes this a static field write, and setAccessible lets a private field
        // be written.
        field.set(null, value);
    }

    @After
    public void endProcess()
    {
        // controller is null when the test never launched; an activity the test already destroyed
        // is not destroyed again. Only the latest launched activity is covered.
        if (controller != null && !activity.isDestroyed())
        {
            controller.pause().stop().destroy();
        }
    }

    protected CarFabricBox2D launch()
    {
        // The intent comes from the manifest's launcher declaration, so this is the activity
        // Android itself would start.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(CarFabricBox2D.class, launcher).setup();
        activity = controller.get();
        // Runs the work the activity posted to the main looper while starting.
        idle();
        return activity;
    }

    protected static void idle()
    {
        // Runs the tasks due on the main looper, which is where the activity's posted work and the
        // answers from other threads land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls that reached the native game, in order. */
    protected static List<String> gameCalls()
    {
        // A fresh list on every call, so a caller's copy does not change as more calls are logged.
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game"))
        {
            // Each message is one call written as text, such as onSignInJNI(5); a call on an
            // instance starts with that instance's toString and a dot.
            calls.add(item.msg);
        }
        return calls;
    }

    /** A server on 127.0.0.1 that answers body at path; the caller stops it. */
    protected static HttpServer serve(String path, final byte[] body) throws IOException
    {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // Sends a fixed-length response; a zero-length body would be sent chunked instead.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        // With no executor set, requests are handled on the server's own dispatcher thread, so
        // downloads are answered while the test waits.
        server.start();
        return server;
    }

    protected static String url(HttpServer server, String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Whether a line under tag holds text. */
    protected static boolean logged(String tag, String text)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            // Substring match, so text can be any part of a logged message.
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Runs the main thread, for up to millis, until condition holds (work on other threads); whether it does. */
    protected static boolean waitUntil(long millis, BooleanSupplier condition) throws InterruptedException
    {
        // Worked example: 5000 ms gives up to 500 rounds of idle followed by a 10 ms sleep,
        // stopping early once the condition holds. Anything under 10 ms gives no round, only the
        // final check.
        for (long i = 0; i < millis / 10 && !condition.getAsBoolean(); i++)
        {
            idle();
            Thread.sleep(10);
        }
        // Checked once more so that a condition met during the last sleep still counts.
        return condition.getAsBoolean();
    }

    /** Waits until the native game has been told call. */
    protected static void awaitGameCall(String call) throws InterruptedException
    {
        // The failure message lists every call that did arrive.
        org.junit.Assert.assertTrue(call + " not in " + gameCalls(), waitUntil(5000, () -> gameCalls().contains(call)));
    }
}
