// Stand-in for Play Games services' Achievement (Play services can't be had here): one achievement
// with the signed-in player's state in it.
package com.google.android.gms.games.achievement;

import android.net.Uri;

/** An achievement and one player's progress on it. */
public interface Achievement {

    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    String getName();

    String getDescription();

    long getXpValue();

    int getType();

    int getState();

    Uri getRevealedImageUri();

    String getRevealedImageUrl();

    Uri getUnlockedImageUri();

    String getUnlockedImageUrl();

    /** When the player's state last changed, or -1 if it never did. */
    long getLastUpdatedTimestamp();

    /** Incremental achievements only (else IllegalStateException). */
    int getCurrentSteps();

    int getTotalSteps();

    String getFormattedCurrentSteps();

    String getFormattedTotalSteps();
}
