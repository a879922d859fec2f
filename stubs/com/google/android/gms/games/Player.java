/*
 * Part of the Google Play Games stand-in (see Games): a player, from the Google account.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player
{
    private final GoogleSignInAccount account;

    Player(GoogleSignInAccount account)
    {
        this.account = account;
    }

    public String getPlayerId()
    {
        // The Google account id; Play Games gives a player id of its own.
        return account.getId();
    }

    public String getDisplayName()
    {
        return account.getDisplayName();
    }

    public String getIconImageUrl()
    {
        return account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
    }
}
