/*
 * Part of the Google Play Games stand-in (see Games): achievements. The ones that this device
 * unlocked are kept per account in the app's preferences.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AchievementsClient extends GamesClient
{
    private static final String PREFERENCES = "games.achievements";

    AchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        super(activity, account);
    }

    private SharedPreferences unlocked()
    {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void unlock(String id)
    {
        if (account == null)
        {
            Log.e("AchievementsClient", "Not signed in: " + id + " stays locked");
            return;
        }
        Set<String> ids = new TreeSet<String>(unlocked().getStringSet(account.getId(), new TreeSet<String>()));
        ids.add(id);
        unlocked().edit().putStringSet(account.getId(), ids).apply();
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        // Only unlocked ids are listed; Play Games lists every achievement of the game, locked
        // ones too, each with its state.
        List<Achievement> achievements = new ArrayList<Achievement>();
        if (account != null)
        {
            for (String id : new TreeSet<String>(unlocked().getStringSet(account.getId(), new TreeSet<String>())))
            {
                achievements.add(new Achievement(id, Achievement.STATE_UNLOCKED));
            }
        }
        return answer(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
    }

    public Task<Intent> getAchievementsIntent()
    {
        return answer(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
