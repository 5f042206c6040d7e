// Stand-in for Play Games services' LeaderboardVariant constants (Play services can't be had here).
package com.google.android.gms.games.leaderboard;

/** Time spans, collections and page directions of leaderboard queries. */
public interface LeaderboardVariant {

    int TIME_SPAN_ALL_TIME = 2;

    int COLLECTION_PUBLIC = 0;
    int COLLECTION_SOCIAL = 1;

    int PAGE_DIRECTION_NEXT = 0;
}
