/*
 * Part of the Google Play Games stand-in (see com.google.android.gms.games.Games): one achievement
 * and its state.
 */
package com.google.android.gms.games.achievement;

public class Achievement
{
    public static final int STATE_UNLOCKED = 0;

    private final String achievementId;
    private final int state;

    public Achievement(String achievementId, int state)
    {
        this.achievementId = achievementId;
        this.state = state;
    }

    public String getAchievementId()
    {
        return achievementId;
    }

    public int getState()
    {
        return state;
    }
}
