/*
 * Stand-in for Google Play Games (com.google.android.gms.games), which no registry serves. Its
 * clients answer, through real play-services-tasks Tasks, from what this device did for the
 * signed-in Google account: the achievements it unlocked, and the player that the account is.
 * Scores are logged as they would be sent. The Play Games screens are intents that the host would
 * show. Without an account, every Task fails with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient(activity, account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(activity, account);
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
    {
        return new PlayersClient(activity, account);
    }
}
