// Stand-in for Play Games services' LeaderboardsClient (Play services can't be had here): submits
// and ranks scores in the in-memory games service.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Leaderboards of one account's player. Each player's best score is kept (larger is better) and
 * ranked by score, then by who set it first; SOCIAL holds the player and their friends only.
 * Only all-time scores are kept. Tasks fail with status 2 once the account is no longer signed
 * in, and with DEVELOPER_ERROR for an unknown leaderboard, a time span other than all-time, an
 * unknown collection, a page direction other than NEXT, or maxResults outside 1..25.
 */
public class LeaderboardsClient {

    private static final int MAX_RESULTS_LIMIT = 25;

    private final Context context;
    private final GoogleSignInAccount account;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    /** The scores of one query. */
    public static class LeaderboardScores implements Releasable {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        @Override
        public void release() {
            scores.release();
        }
    }

    /** A page that remembers its query and its place in the ranking, for loadMoreScores. */
    private static final class Page extends LeaderboardScoreBuffer {
        final String leaderboardId;
        final int collection;
        final String viewerId;
        final int end;

        Page(List<LeaderboardScore> scores, String leaderboardId, int collection, String viewerId, int start) {
            super(scores);
            this.leaderboardId = leaderboardId;
            this.collection = collection;
            this.viewerId = viewerId;
            this.end = start + scores.size();
        }
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(final String leaderboardId, final int timeSpan,
            final int collection, final int maxResults, boolean forceReload) {
        return PlayGamesHost.answer(new PlayGamesHost.Call<AnnotatedData<LeaderboardScores>>() {
            @Override
            public AnnotatedData<LeaderboardScores> run() throws ApiException {
                String viewerId = PlayGamesHost.signedInPlayerId(context, account);
                checkQuery(timeSpan, maxResults);
                List<PlayGamesHost.ScoreEntry> ranked = ranking(leaderboardId, collection, viewerId);
                return page(ranked, leaderboardId, collection, viewerId, 0, maxResults);
            }
        });
    }

    /** The page of maxResults around the player's entry, or the top page when they have none. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(final String leaderboardId,
            final int timeSpan, final int collection, final int maxResults, boolean forceReload) {
        return PlayGamesHost.answer(new PlayGamesHost.Call<AnnotatedData<LeaderboardScores>>() {
            @Override
            public AnnotatedData<LeaderboardScores> run() throws ApiException {
                String viewerId = PlayGamesHost.signedInPlayerId(context, account);
                checkQuery(timeSpan, maxResults);
                List<PlayGamesHost.ScoreEntry> ranked = ranking(leaderboardId, collection, viewerId);
                int start = 0;
                for (int i = 0; i < ranked.size(); i++) {
                    if (ranked.get(i).playerId.equals(viewerId)) {
                        start = Math.max(0, Math.min(i - maxResults / 2, ranked.size() - maxResults));
                        break;
                    }
                }
                return page(ranked, leaderboardId, collection, viewerId, start, maxResults);
            }
        });
    }

    /** The maxResults entries after the buffer's entries (NEXT), same query. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(final LeaderboardScoreBuffer buffer,
            final int maxResults, final int pageDirection) {
        return PlayGamesHost.answer(new PlayGamesHost.Call<AnnotatedData<LeaderboardScores>>() {
            @Override
            public AnnotatedData<LeaderboardScores> run() throws ApiException {
                PlayGamesHost.signedInPlayerId(context, account);
                checkQuery(LeaderboardVariant.TIME_SPAN_ALL_TIME, maxResults);
                if (!(buffer instanceof Page)) {
                    throw PlayGamesHost.failure(CommonStatusCodes.DEVELOPER_ERROR);
                }
                if (pageDirection != LeaderboardVariant.PAGE_DIRECTION_NEXT) {
                    throw PlayGamesHost.failure(CommonStatusCodes.DEVELOPER_ERROR);
                }
                Page last = (Page) buffer;
                List<PlayGamesHost.ScoreEntry> ranked = ranking(last.leaderboardId, last.collection, last.viewerId);
                return page(ranked, last.leaderboardId, last.collection, last.viewerId, last.end, maxResults);
            }
        });
    }

    /** Takes effect at once when the account is signed in and the leaderboard exists. */
    public void submitScore(String leaderboardId, long score) {
        try {
            String playerId = PlayGamesHost.signedInPlayerId(context, account);
            if (PlayGamesHost.leaderboards.containsKey(leaderboardId)) {
                PlayGamesHost.recordScore(leaderboardId, playerId, score);
            }
        } catch (ApiException ignored) {
            // the service drops a request from a signed-out client
        }
    }

    private static void checkQuery(int timeSpan, int maxResults) throws ApiException {
        if (timeSpan != LeaderboardVariant.TIME_SPAN_ALL_TIME || maxResults < 1 || maxResults > MAX_RESULTS_LIMIT) {
            throw PlayGamesHost.failure(CommonStatusCodes.DEVELOPER_ERROR);
        }
    }

    private static List<PlayGamesHost.ScoreEntry> ranking(String leaderboardId, int collection, String viewerId)
            throws ApiException {
        Map<String, PlayGamesHost.ScoreEntry> board = PlayGamesHost.leaderboards.get(leaderboardId);
        if (board == null || (collection != LeaderboardVariant.COLLECTION_PUBLIC
                && collection != LeaderboardVariant.COLLECTION_SOCIAL)) {
            throw PlayGamesHost.failure(CommonStatusCodes.DEVELOPER_ERROR);
        }
        List<PlayGamesHost.ScoreEntry> ranked = new ArrayList<>();
        for (PlayGamesHost.ScoreEntry entry : board.values()) {
            if (collection == LeaderboardVariant.COLLECTION_PUBLIC
                    || entry.playerId.equals(viewerId) || PlayGamesHost.isFriend(entry.playerId)) {
                ranked.add(entry);
            }
        }
        Collections.sort(ranked, new Comparator<PlayGamesHost.ScoreEntry>() {
            @Override
            public int compare(PlayGamesHost.ScoreEntry a, PlayGamesHost.ScoreEntry b) {
                if (a.score != b.score) {
                    return a.score > b.score ? -1 : 1;
                }
                if (a.timestamp != b.timestamp) {
                    return a.timestamp < b.timestamp ? -1 : 1;
                }
                return a.playerId.compareTo(b.playerId);
            }
        });
        return ranked;
    }

    private static AnnotatedData<LeaderboardScores> page(List<PlayGamesHost.ScoreEntry> ranked, String leaderboardId,
            int collection, String viewerId, int start, int count) {
        List<LeaderboardScore> scores = new ArrayList<>();
        for (int i = start; i < Math.min(ranked.size(), start + count); i++) {
            scores.add(new LeaderboardScoreEntity(i + 1, ranked.get(i)));
        }
        Page page = new Page(scores, leaderboardId, collection, viewerId, start);
        return new AnnotatedData<>(new LeaderboardScores(page), false);
    }
}
