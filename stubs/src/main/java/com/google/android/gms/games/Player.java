// Stand-in for Play Games services' Player (Play services can't be had here): a player as the
// in-memory games service knows it.
package com.google.android.gms.games;

import android.net.Uri;

/** A Play Games player. */
public interface Player {

    String getPlayerId();

    String getDisplayName();

    String getName();

    /** The player's earned title, or null when none. */
    String getTitle();

    long getRetrievedTimestamp();

    Uri getIconImageUri();

    String getIconImageUrl();

    Uri getBannerImageLandscapeUri();

    String getBannerImageLandscapeUrl();

    Uri getBannerImagePortraitUri();

    String getBannerImagePortraitUrl();
}
