// Stand-in for Play Games services' LeaderboardScoreEntity (Play services can't be had here): a
// snapshot of one ranked entry of the in-memory leaderboard.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

/** A frozen copy of one entry: rank within its query, best score, holder. */
final class LeaderboardScoreEntity implements LeaderboardScore {

    private final long rank;
    private final long score;
    private final long timestamp;
    private final PlayerEntity holder;

    LeaderboardScoreEntity(long rank, PlayGamesHost.ScoreEntry entry) {
        this.rank = rank;
        this.score = entry.score;
        this.timestamp = entry.timestamp;
        this.holder = PlayGamesHost.player(entry.playerId);
    }

    @Override
    public long getRank() {
        return rank;
    }

    @Override
    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    @Override
    public long getRawScore() {
        return score;
    }

    @Override
    public String getDisplayScore() {
        return String.valueOf(score);
    }

    @Override
    public long getTimestampMillis() {
        return timestamp;
    }

    @Override
    public Player getScoreHolder() {
        return holder;
    }

    @Override
    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    @Override
    public Uri getScoreHolderIconImageUri() {
        return holder.getIconImageUri();
    }

    @Override
    public String getScoreHolderIconImageUrl() {
        return holder.getIconImageUrl();
    }

    @Override
    public Uri getScoreHolderHiResImageUri() {
        return holder.getHiResImageUri();
    }

    @Override
    public String getScoreHolderHiResImageUrl() {
        return holder.getHiResImageUrl();
    }
}
