// Stand-in for Play Games services' AchievementEntity (Play services can't be had here): a snapshot
// of one achievement and one player's progress on it. No images exist here.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.games.achievement.Achievement;

/** A frozen copy of one achievement as a player sees it. */
final class AchievementEntity implements Achievement {

    private final PlayGamesHost.AchievementDef def;
    private final int state;
    private final int steps;
    private final long lastUpdated;

    AchievementEntity(PlayGamesHost.AchievementDef def, PlayGamesHost.Progress progress) {
        this.def = def;
        this.state = progress.state;
        this.steps = progress.steps;
        this.lastUpdated = progress.lastUpdated;
    }

    @Override
    public String getAchievementId() {
        return def.id;
    }

    @Override
    public String getName() {
        return def.name;
    }

    @Override
    public String getDescription() {
        return def.description;
    }

    @Override
    public long getXpValue() {
        return def.xpValue;
    }

    @Override
    public int getType() {
        return def.type;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * This stub always returns null for this and the other three image getters, where the real
     * entity gives the achievement's image URI or URL.
     */
    @Override
    public Uri getRevealedImageUri() {
        return null;
    }

    @Override
    public String getRevealedImageUrl() {
        return null;
    }

    @Override
    public Uri getUnlockedImageUri() {
        return null;
    }

    @Override
    public String getUnlockedImageUrl() {
        return null;
    }

    @Override
    public long getLastUpdatedTimestamp() {
        return lastUpdated;
    }

    @Override
    public int getCurrentSteps() {
        checkIncremental();
        return steps;
    }

    @Override
    public int getTotalSteps() {
        checkIncremental();
        return def.totalSteps;
    }

    /**
     * Plain digits here, with no locale formatting such as digit grouping.
     */
    @Override
    public String getFormattedCurrentSteps() {
        return String.valueOf(getCurrentSteps());
    }

    @Override
    public String getFormattedTotalSteps() {
        return String.valueOf(getTotalSteps());
    }

    private void checkIncremental() {
        if (def.type != TYPE_INCREMENTAL) {
            throw new IllegalStateException("Achievement is not incremental");
        }
    }
}
