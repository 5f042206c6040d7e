// Stand-in for Play Games services' LeaderboardScore (Play services can't be had here): one entry of
// a leaderboard query.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

/** One ranked entry of a leaderboard. */
public interface LeaderboardScore {

    long getRank();

    String getDisplayRank();

    long getRawScore();

    String getDisplayScore();

    /** When the player set this score. */
    long getTimestampMillis();

    Player getScoreHolder();

    String getScoreHolderDisplayName();

    Uri getScoreHolderIconImageUri();

    String getScoreHolderIconImageUrl();

    Uri getScoreHolderHiResImageUri();

    String getScoreHolderHiResImageUrl();
}
