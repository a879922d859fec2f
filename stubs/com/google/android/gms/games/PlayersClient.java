/*
 * Part of the Google Play Games stand-in (see Games): the player, who is the signed-in account.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient extends GamesClient
{
    PlayersClient(Activity activity, GoogleSignInAccount account)
    {
        super(activity, account);
    }

    public Task<Player> getCurrentPlayer()
    {
        return answer(account == null ? null : new Player(account));
    }
}
