/*
 * Part of the Google Play Games stand-in (see com.google.android.gms.games.Games): loaded
 * achievements, readable until released.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer
{
    private List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements)
    {
        this.achievements = new ArrayList<Achievement>(achievements);
    }

    public int getCount()
    {
        return achievements.size();
    }

    public Achievement get(int position)
    {
        return achievements.get(position);
    }

    public void release()
    {
        achievements = new ArrayList<Achievement>();
    }
}
