/*
 * Exercises MWGameCenterManager's Play Games flow without Google Play services. Each connect or
 * disconnect first meets the library's services dialog, which the test cancels. Sign-in then goes
 * through the screen started with request code 9001, answered with an account parsed from JSON.
 * Tests check what the game is told, the player fields MWGameCenterManager exposes, and the
 * screens it starts for achievements and leaderboards.
 */
package com.midera.motorworldcarfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Play Games. Google Play services are missing here: Google's sign-in library shows its dialog
 * about it, which the player dismisses, and the game then opens the sign-in screen, which the test
 * answers as Google's sign-in activity does.
 */
public class GamesTest extends GameTest
{
    /**
     * connect() fills %s with the photo URL; the id and the display name come back through the
     * player getters.
     */
    private static final String ACCOUNT = "{\"id\":\"g42\",\"displayName\":\"Ann\",\"photoUrl\":\"%s\","
            + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"o42\",\"grantedScopes\":[\"https://www.googleapis.com/auth/games_lite\"]}";
    /**
     * The leaderboard id that firstCar maps to, as the score log line and the leaderboard intent
     * show.
     */
    private static final String FIRST_CAR = "CgkI0000000000EAIQAQ";

    @Before
    public void noAccountYet() throws Exception
    {
        // A new process: no account kept by Google's library and no player loaded.
        zzp.zzd(RuntimeEnvironment.getApplication()).clear();
        noPlayerLoaded();
    }

    private static void noPlayerLoaded() throws Exception
    {
        // Empty strings are what getGooglePlayId and the other getters return while no player is
        // loaded.
        for (String name : new String[] { "sPlayerId", "sPlayerName", "sIconUrl" })
        {
            setStatic(MWGameCenterManager.class, name, "");
        }
    }

    /** The player dismisses Google's dialog about the missing Play services. */
    private static void dismissPlayServicesDialog() throws InterruptedException
    {
        // Waits up to 2000 ms, running the main looper, for the dialog to be showing.
        waitUntil(2000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no Google Play services dialog", dialog != null && dialog.isShowing());
        // Cancelling is how the player leaves the dialog here, and the game carries on afterwards.
        dialog.cancel();
    }

    private ShadowActivity.IntentForResult awaitScreen(int requestCode) throws InterruptedException
    {
        // peek leaves the screen queued, so the get below takes it.
        waitUntil(2000, () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        return screen;
    }

    /** Connects as a player does, signing in as the account with that photo. */
    private void connect(long callback, String photoUrl) throws Exception
    {
        MWGameCenterManager.connect(callback);
        dismissPlayServicesDialog();
        ShadowActivity.IntentForResult screen = awaitScreen(9001);

        // Builds the signed-in account from the JSON, with its photo filled in.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(String.format(ACCOUNT, photoUrl));
        // Google's sign-in activity keeps the account before it answers.
        zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        // Delivered under the googleSignInAccount extra, and idle then runs the game's handling of
        // it.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        idle();
    }

    @Test
    public void signInWaitsForAFirstConnectionWhichSignsInThroughTheSignInScreen() throws Exception
    {
        launch();
        // Without an earlier connect, signIn shows nothing and starts nothing.
        MWGameCenterManager.signIn(3, false);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        connect(5, "http://127.0.0.1/ann.png");
        assertTrue(gameCalls().contains("onSignInJNI(5)"));
        assertEquals("g42", MWGameCenterManager.getGooglePlayId());
        // Once signed in, the Play Games id also serves as the game's user id.
        assertEquals("g42", CarFabricBox2D.getUserId_2());
        assertEquals("Ann", MWGameCenterManager.getCurrentUsername());
        // The account's photo URL is passed on unchanged.
        assertEquals("http://127.0.0.1/ann.png", MWGameCenterManager.getCurrentIconUrl());
        assertTrue(MWGameCenterManager.isGPGSupported());
    }

    @Test
    public void aCancelledSignInScreenSignsNobodyIn() throws Exception
    {
        launch();
        MWGameCenterManager.connect(5);
        dismissPlayServicesDialog();
        ShadowActivity.IntentForResult screen = awaitScreen(9001);
        // A cancelled screen that carries no account.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, new Intent());
        idle();

        assertFalse(gameCalls().contains("onSignInJNI(5)"));
        assertEquals("", MWGameCenterManager.getGooglePlayId());
    }

    @Test
    public void onStartAConnectedPlayerIsLoadedAgain() throws Exception
    {
        launch();
        connect(5, "");
        controller.pause().stop().destroy();
        // Clears the fields so the second launch has to load the player itself.
        noPlayerLoaded();

        // The second launch finds the account the library kept and loads the player without a new
        // sign-in, so no callback 0 is sent.
        launch();
        assertEquals("g42", MWGameCenterManager.getGooglePlayId());
        assertFalse(gameCalls().contains("onSignInJNI(0)"));
        // This player has no profile icon.
        MWGameCenterManager.loadProfileIcon(9, "icon.png");
        // With an empty photo URL there is nothing to download, and the load fails at once.
        assertTrue(gameCalls().contains("onLoadProfileIconJNI(9, false)"));
    }

    @Test
    public void signOutForgetsThePlayerAndTellsTheGame() throws Exception
    {
        launch();
        connect(5, "");
        // Signing out meets the services dialog too, and its answer comes later, so it is awaited.
        MWGameCenterManager.disconnect(8);
        dismissPlayServicesDialog();
        awaitGameCall("onSignOutJNI(8)");

        assertNull(MWGameCenterManager.getGoogleAccount());
        // getBoolean defaults to true here, so the check passes only if false was actually stored.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean(activity.getString(R.string.ggp_signed), true));
    }

    @Test
    public void achievementsAreUnlockedByInGameNameLoadedAndShown() throws Exception
    {
        launch();
        connect(5, "");
        MWGameCenterManager.postAchievement("firstCar");
        // An unknown in-game name does not appear among the loaded achievements.
        MWGameCenterManager.postAchievement("noSuchAchievement");
        MWGameCenterManager.loadAchievements(4);
        idle();
        // Loaded achievements come back as JSON keyed by in-game name.
        assertTrue(gameCalls().toString(), gameCalls().contains("onCompleteloadAchievementsJNI(4, {\"firstCar\":true})"));

        MWGameCenterManager.showAchievements();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", awaitScreen(9002).intent.getAction());
    }

    @Test
    public void scoresGoToTheLeaderboardOfTheirStringAndLeaderboardsAreShown() throws Exception
    {
        launch();
        connect(5, "");
        MWGameCenterManager.submitScore("firstCar", 1200);
        // The leaderboards client logs the score with firstCar's leaderboard id and the player's
        // id.
        assertTrue(logged("LeaderboardsClient", "Score 1200 for " + FIRST_CAR + " by g42"));

        // An empty name shows every leaderboard, while a name opens that leaderboard alone; both
        // use request code 9003.
        MWGameCenterManager.showLeaderboard("");
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", awaitScreen(9003).intent.getAction());
        MWGameCenterManager.showLeaderboard("firstCar");
        assertEquals(FIRST_CAR, awaitScreen(9003).intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void theProfileIconIsDownloadedOnlyForAPlayer() throws Exception
    {
        launch();
        File icon = new File(activity.getFilesDir(), "icon.png");
        // No player yet, so nothing is fetched and the answer is false at once.
        MWGameCenterManager.loadProfileIcon(9, icon.getPath());
        assertTrue(gameCalls().contains("onLoadProfileIconJNI(9, false)"));

        // A local server whose body is the three bytes PNG; the account's photo URL points at it.
        HttpServer server = serve("/ann.png", "PNG".getBytes(StandardCharsets.UTF_8));
        try
        {
            connect(5, url(server, "/ann.png"));
            MWGameCenterManager.loadProfileIcon(10, icon.getPath());
            // The download runs off the main thread, so success arrives later, and the file then
            // holds the served bytes.
            awaitGameCall("onLoadProfileIconJNI(10, true)");
            assertEquals("PNG", new String(Files.readAllBytes(icon.toPath()), StandardCharsets.UTF_8));
        }
        finally
        {
            // Stops at once, also when an assertion failed.
            server.stop(0);
        }
    }
}
