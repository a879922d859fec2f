/*
 * Part of the Google Play Games stand-in (see Games): leaderboards. A score is logged as it would
 * be sent.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * submitScore only logs the score, or an error when there is no account, where the Play Games
 * client sends it to the leaderboard service.
 */
public class LeaderboardsClient extends GamesClient
{
    LeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        super(activity, account);
    }

    public void submitScore(String leaderboardId, long score)
    {
        if (account == null)
        {
            Log.e("LeaderboardsClient", "Not signed in: score for " + leaderboardId + " not sent");
            return;
        }
        Log.i("LeaderboardsClient", "Score " + score + " for " + leaderboardId + " by " + account.getId());
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        return answer(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId)
    {
        return answer(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId));
    }
}
