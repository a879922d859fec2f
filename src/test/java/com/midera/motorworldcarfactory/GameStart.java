/*
 * Runs one full activity lifecycle with log lines echoed to standard output, prints a marker
 * before each phase, and reports whether the splash showed after resume.
 */
package com.midera.motorworldcarfactory;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, prints its log, then ends it: README's start command runs it
 * (mvn test -Dtest=GameStart); the test run leaves it out.
 */
public class GameStart extends GameTest
{
    @Test
    public void start()
    {
        // Echoes every log line as it is written; it is reset to null at the end so that later
        // tests in the same JVM stay quiet.
        ShadowLog.stream = System.out;
        System.out.println("=== Launching CarFabricBox2D: create, start, resume");
        launch();
        View splash = activity.findViewById(R.id.splash);
        System.out.println("=== Resumed; splash " + (splash != null && splash.getVisibility() == View.VISIBLE ? "shown" : "not shown"));
        System.out.println("=== Pause, stop, destroy");
        controller.pause().stop().destroy();
        idle();
        System.out.println("=== Destroyed");
        ShadowLog.stream = null;
    }
}
