/*
 * Connects the native game code to Google Play Games for sign-in, achievements, leaderboards and
 * the player's name and icon. Native callers pass an opaque long handle that comes back through
 * the matching native method when an asynchronous task ends, and 0 means no notification is
 * wanted. Sign-in runs connect, then signInSilently, then startSignInIntent if the silent attempt
 * fails, and then onActivityResult. Each successful path ends in startGetPlayerId, which fills the
 * static player fields before onSignInJNI is called. Game ids become Play Games ids through string
 * resources named with the "ggp_" prefix, and getAchievementInGameName reverses that mapping.
 * Every method reads CarFabricBox2D.sCurrentActivity, so it must be set before any call.
 */
package com.midera.motorworldcarfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class MWGameCenterManager {

    /**
     * Request code for the sign-in screen, and the only code that onActivityResult acts on.
     */
    private static int RC_SIGN_IN = 9001;
    /**
     * Request codes for the achievements and leaderboard screens. onActivityResult ignores results
     * that carry them.
     */
    private static int REQUEST_ACHIEVEMENTS = 9002;
    private static int REQUEST_LEADERBOARD = 9003;
    private static final String TAG = "MWGameCenterManager";
    /**
     * The player fields stay empty until startGetPlayerId succeeds, and they keep their last
     * values if a later lookup fails.
     */
    private static String sPlayerId = "";
    private static String sPlayerName = "";
    private static String sIconUrl = "";
    /**
     * Only the handle from the latest startSignInIntent call is kept, because each call overwrites
     * it.
     */
    private static long sSignInCallback = 0;

    /**
     * Prefix of the string resources that map game ids to Play Games ids. Game id "firstCar" is
     * looked up as resource "ggp_firstCar", whose text is the Play id.
     */
    private static final String GGP_IDENTIFIER = "ggp_";

    /**
     * Does nothing without a cached account. The game id is resolved through its "ggp_" string
     * resource.
     */
    public static void postAchievement(String achievementId) {
        Log.d(TAG, GGP_IDENTIFIER + " postAchievement " + achievementId);
        if (MWGameCenterManager.isSignedIn()) {
            final Activity activity = CarFabricBox2D.sCurrentActivity;
            // getIdentifier returns 0 for a missing resource, and getString(0) then throws
            // Resources.NotFoundException. The catch below logs it, so an unknown id only produces
            // a log line.
            int id = activity.getResources().getIdentifier(GGP_IDENTIFIER + achievementId, "string", activity.getPackageName());
            try {
                String resourceText = activity.getResources().getString(id);
                AchievementsClient achievementsClient = Games.getAchievementsClient(CarFabricBox2D.sCurrentActivity, getGoogleAccount());
                // The unlock is not awaited, and no result reaches native code.
                achievementsClient.unlock(resourceText);
            } catch (Exception e) {
                Log.e(TAG, GGP_IDENTIFIER + " " + e.getMessage());
            }

        }
    }

    /**
     * Unlike postAchievement, this makes no sign-in check. The screen opens only when the intent
     * task succeeds, and a failed task is dropped without a log.
     */
    public static void showAchievements() {
        Log.d(TAG, GGP_IDENTIFIER + " showAchievements");
        final Activity activity = CarFabricBox2D.sCurrentActivity;
        Games.getAchievementsClient(CarFabricBox2D.sCurrentActivity, getGoogleAccount())
                .getAchievementsIntent()
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(@NonNull Task<Intent> task) {
                        if (task.isSuccessful()) {
                            Intent intent = task.getResult();
                            activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                        }
                    }
                });
    }

    /**
     * Works like postAchievement: it needs a cached account, resolves the id through a "ggp_"
     * resource, and only logs an unknown id.
     */
    public static void submitScore(String leaderboardId, int value) {
        Log.d(TAG, GGP_IDENTIFIER + " submitScore " + leaderboardId + " " + value);
        if (MWGameCenterManager.isSignedIn()) {
            final Activity activity = CarFabricBox2D.sCurrentActivity;
            int id = activity.getResources().getIdentifier(GGP_IDENTIFIER + leaderboardId, "string", activity.getPackageName());

            try {
                String resourceText = activity.getResources().getString(id);
                LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(CarFabricBox2D.sCurrentActivity, getGoogleAccount());
                // The submission is not awaited, and no result reaches native code.
                leaderboardsClient.submitScore(resourceText, value);

            } catch (Exception e) {
                Log.e(TAG, GGP_IDENTIFIER + " " + e.getMessage());
            }
        }
    }

    /**
     * leaderboardId must not be null. An empty id opens the list of all leaderboards, and any
     * other id opens that one leaderboard after resource lookup. No sign-in check is made.
     */
    public static void showLeaderboard(String leaderboardId) {
        Log.d(TAG, GGP_IDENTIFIER + " showLeaderboard " + leaderboardId);
        final Activity activity = CarFabricBox2D.sCurrentActivity;

        if (leaderboardId.isEmpty()) {
            Games.getLeaderboardsClient(activity, getGoogleAccount())
                    .getAllLeaderboardsIntent()
                    .addOnCompleteListener(new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(@NonNull Task<Intent> task) {
                            if (task.isSuccessful()) {
                                Intent intent = task.getResult();
                                activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
                            }
                        }
                    });
        } else {
            // An unknown id makes getString throw, and the catch below only logs it.
            int id = activity.getResources().getIdentifier(GGP_IDENTIFIER + leaderboardId, "string", activity.getPackageName());
            try {
                String resourceText = activity.getResources().getString(id);

                LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(activity, getGoogleAccount());

                leaderboardsClient.getLeaderboardIntent(resourceText).addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(@NonNull Task<Intent> task) {
                        if (task.isSuccessful()) {
                            Intent intent = task.getResult();
                            activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, GGP_IDENTIFIER + " " + e.getMessage());
            }

        }

    }

    /**
     * Stores whether the player chose Play Games, under the key held in R.string.ggp_signed, in
     * this activity's private preferences. apply() writes to disk in the background.
     */
    private static void saveSignInPreferences(boolean enable) {
        Activity activity = CarFabricBox2D.sCurrentActivity;
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(activity.getString(R.string.ggp_signed), enable);
        editor.apply();
    }

    private static boolean isSignInPreferences() {
        Activity activity = CarFabricBox2D.sCurrentActivity;
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        // Defaults to false, so signIn and autoConnect do nothing until connect has run once.
        return sharedPref.getBoolean(activity.getString(R.string.ggp_signed), false);
    }

    /**
     * Always returns true.
     */
    public static boolean isGPGSupported() {
        return true;
    }

    /**
     * Connects only when the stored flag is set. Otherwise nothing happens and the callback is
     * never called.
     */
    public static void signIn(long callback, boolean auto) {
        Log.d(TAG, GGP_IDENTIFIER + " signIn " + callback);
        if (isSignInPreferences())
            connect(callback);
    }

    public static String getGooglePlayId() {
        return sPlayerId;
    }

    /**
     * If an account is already cached, player data is refreshed with handle 0 and connect does
     * nothing, so callback is not notified on that path. Without a cached account,
     * startGetPlayerId(0) returns at once and connect starts sign-in.
     */
    public static void autoConnect(long callback) {
        Log.d(TAG, GGP_IDENTIFIER + " autoConnect " + callback);
        if (isSignInPreferences()) {
            startGetPlayerId(0);
            connect(callback);
        }
    }

    /**
     * The flag is saved as true right after sign-in starts, before its outcome is known. A failed
     * or cancelled sign-in therefore still leaves it set.
     */
    public static void connect(long callback) {
        Log.d(TAG, GGP_IDENTIFIER + " connect " + callback);
        if (!isSignedIn()) {
            signInSilently(callback);
            saveSignInPreferences(true);
        }
    }

    public static void disconnect(long callback) {
        Log.d(TAG, GGP_IDENTIFIER + " disconnect " + callback);
        signOut(callback);
    }


    /**
     * Returns null when no account is cached, and isSignedIn relies on that.
     */
    public static GoogleSignInAccount getGoogleAccount() {
        return GoogleSignIn.getLastSignedInAccount(CarFabricBox2D.sCurrentActivity);
    }


    /**
     * Does nothing without a cached account. The listener runs on the main thread, and a callback
     * of 0 refreshes the player fields without notifying native code.
     */
    public static void startGetPlayerId(final long callback) {
        Log.d(TAG, GGP_IDENTIFIER + " startGetPlayerId " + callback);
        if (!isSignedIn())
            return;
        Games.getPlayersClient(CarFabricBox2D.sCurrentActivity, getGoogleAccount())
                .getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (task.isSuccessful()) {
                            sPlayerId = task.getResult().getPlayerId();
                            sPlayerName = task.getResult().getDisplayName();
                            // A missing icon URL is stored as "", which loadProfileIcon treats as
                            // having no icon.
                            sIconUrl = task.getResult().getIconImageUrl() != null ? task.getResult().getIconImageUrl() : "";
                            Log.d(TAG, GGP_IDENTIFIER + " playerId = " + sPlayerId);
                            if (callback != 0) {
                                onSignInJNI(callback);
                            }
                        } else {
                            // On failure the previous player values are kept and native code is
                            // not notified.
                            Log.d(TAG, GGP_IDENTIFIER + " playerId = " + sPlayerId);
                        }
                    }
                });
    }

    private static boolean isSignedIn() {
        boolean isSignedIn = MWGameCenterManager.getGoogleAccount() != null;
        Log.d(TAG, GGP_IDENTIFIER + " isSignedIn = " + isSignedIn);
        return isSignedIn;
    }


    /**
     * Tries to sign in without UI, and on failure opens the interactive sign-in screen with the
     * same handle. The listener is bound to the activity, so it is removed if the activity stops
     * first.
     */
    public static void signInSilently(final long callback) {
        Log.d(TAG, GGP_IDENTIFIER + " signInSilently " + callback);

        Activity activity = CarFabricBox2D.sCurrentActivity;
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
        signInClient.silentSignIn()
                .addOnCompleteListener(CarFabricBox2D.sCurrentActivity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, GGP_IDENTIFIER + " signInSilently success");
                            startGetPlayerId(callback);
                        } else {
                            Log.d(TAG, GGP_IDENTIFIER + " signInSilently fail");
                            startSignInIntent(callback);
                        }
                    }
                });
    }

    public static void startSignInIntent(long callback) {
        Log.d(TAG, GGP_IDENTIFIER + " startSignInIntent " + callback);
        GoogleSignInClient signInClient = GoogleSignIn.getClient(CarFabricBox2D.sCurrentActivity,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        // The sign-in screen's result does not carry the request's extras, so the native callback
        // handle is kept here until onActivityResult. With 0, no JNI notification is sent.
        sSignInCallback = callback;
        CarFabricBox2D.sCurrentActivity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Must receive the activity's results for interactive sign-in to finish. A failed or cancelled
     * sign-in sends no native notification. It only logs the status when a result exists.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                Log.d(TAG, GGP_IDENTIFIER + " RC_SIGN_IN success");
                startGetPlayerId(sSignInCallback);
            } else {
                if (result != null) {
                    Log.d(TAG, GGP_IDENTIFIER + " RC_SIGN_IN fail " + result.getStatus().getStatusMessage());
                }

            }
        }
    }


    /**
     * The stored flag is cleared before sign-out finishes. onSignOutJNI fires when the task
     * completes, whether or not it succeeded. With no cached account, nothing happens and the
     * callback is never called.
     */
    public static void signOut(final long callback) {
        Log.d(TAG, GGP_IDENTIFIER + " signOut " + callback);
        if (isSignedIn()) {
            saveSignInPreferences(false);
            GoogleSignInClient signInClient = GoogleSignIn.getClient(CarFabricBox2D.sCurrentActivity,
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            signInClient.signOut().addOnCompleteListener(CarFabricBox2D.sCurrentActivity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            onSignOutJNI(callback);
                        }
                    });
        }
    }

    /**
     * Reports achievement states to native code as a JSON object that maps in-game names to
     * unlocked flags, for example {"firstCar":true}. load(false) lets the service answer from its
     * cache. A failed load or empty result sends no callback.
     */
    public static void loadAchievements(final long callback) {
        Log.d(TAG, GGP_IDENTIFIER + " loadAchievements " + callback);

        if (isSignedIn()) {

            final Task<AnnotatedData<AchievementBuffer>> task = Games.getAchievementsClient(CarFabricBox2D.sCurrentActivity, getGoogleAccount())
                    .load(false);
            task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
                    if (task.isSuccessful()) {

                        AnnotatedData<AchievementBuffer> annotatedData = task.getResult();
                        if (annotatedData != null && annotatedData.get() != null) {
                            AchievementBuffer buffer = annotatedData.get();
                            int bufferCount = buffer.getCount();

                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < bufferCount; ++i) {
                                Achievement achievement = buffer.get(i);
                                String achievementId = achievement.getAchievementId();

                                // Any state other than unlocked is reported as false.
                                boolean isUnlocked = achievement.getState() == Achievement.STATE_UNLOCKED;

                                try {
                                    jsonObject.put(getAchievementInGameName(achievementId), isUnlocked);
                                } catch (JSONException e) {
                                    Log.d(TAG, GGP_IDENTIFIER + " " + e.getMessage());
                                }
                            }


                            buffer.release();
                            annotatedData.get().release();
                            // With zero achievements the string sent is "{}".
                            onCompleteloadAchievementsJNI(callback, jsonObject.toString());
                        }


                    }
                }
            });

        }

    }

    // Maps a Google Play achievement id back to the in-game name of its "ggp_" string resource.
    private static String getAchievementInGameName(String googleName) {
        final Activity activity = CarFabricBox2D.sCurrentActivity;
        // Scans every generated R.string field by reflection for each achievement, so the cost
        // grows with achievements times string resources. A resource whose text cannot be read is
        // compared as "". The method returns "" when no resource text matches.
        Field[] fields = R.string.class.getFields();
        for (int i = 0; i < fields.length; ++i) {
            String field = fields[i].getName();
            if (field.startsWith(GGP_IDENTIFIER)) {
                int id = activity.getResources().getIdentifier(field, "string", activity.getPackageName());
                String resourceText = "";
                try {
                    resourceText = activity.getResources().getString(id);
                } catch (Exception e) {
                }
                // The "ggp_" prefix is removed: "ggp_firstCar" becomes "firstCar".
                if (resourceText.equals(googleName))
                    return field.substring(GGP_IDENTIFIER.length());
            }
        }
        return "";
    }

    /**
     * Implemented in native code, and each receives back the handle that the native caller passed
     * in.
     */
    public static native void onSignInJNI(long callback);

    public static native void onSignOutJNI(long callback);

    public static native void onLoadProfileIconJNI(long callback, boolean cached);

    public static native void onCompleteloadAchievementsJNI(long callback, String progress);

    /**
     * Downloads the icon on the AsyncTask thread pool and reports true from that background thread
     * after loadFile returns.
     */
    public static void loadProfileIcon(final long callback, final String filePath) {
        // An empty URL means no player has loaded yet, or the player has no icon, so the callback
        // reports false without downloading anything.
        if (MWGameCenterManager.sIconUrl.isEmpty() == false) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    PlatformInterface.loadFile(MWGameCenterManager.sIconUrl, filePath);
                    onLoadProfileIconJNI(callback, true);
                }
            });
        } else {
            onLoadProfileIconJNI(callback, false);
        }
    }

    /**
     * Returns "" until a player lookup has succeeded.
     */
    public static String getCurrentUsername() {
        return sPlayerName;
    }

    public static String getCurrentIconUrl() {
        return sIconUrl;
    }
}
