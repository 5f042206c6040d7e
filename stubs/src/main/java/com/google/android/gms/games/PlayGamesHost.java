// Host's part of the Play Games services stand-in (not a Play services class): the in-memory games
// service's state (leaderboards, players, friends, achievements) and the calls a test uses to seed
// and read it.
package com.google.android.gms.games;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The games service's memory. Friends are friends of whichever player is signed in. */
public final class PlayGamesHost {

    /** "Reconnect required": the client's account is no longer the signed-in one. */
    static final int STATUS_RECONNECT_REQUIRED = 2;
    /** Play Games' STATUS_ACHIEVEMENT_UNKNOWN. */
    static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    /** Play Games' STATUS_ACHIEVEMENT_NOT_INCREMENTAL. */
    static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    /** One player's best score on one leaderboard. */
    static final class ScoreEntry {
        final String playerId;
        long score;
        long timestamp;

        ScoreEntry(String playerId, long score, long timestamp) {
            this.playerId = playerId;
            this.score = score;
            this.timestamp = timestamp;
        }
    }

    /** An achievement as defined in the game's configuration. */
    static final class AchievementDef {
        final String id;
        final String name;
        final String description;
        final long xpValue;
        final int type;
        final int totalSteps;

        AchievementDef(String id, String name, String description, long xpValue, int type, int totalSteps) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.xpValue = xpValue;
            this.type = type;
            this.totalSteps = totalSteps;
        }
    }

    /** One player's progress on one achievement. */
    static final class Progress {
        int state = Achievement.STATE_REVEALED;
        int steps;
        long lastUpdated = -1;
    }

    /** leaderboard id -> player id -> best score. */
    static final Map<String, Map<String, ScoreEntry>> leaderboards = new HashMap<>();
    /** player id -> {display name, image url}. */
    private static final Map<String, String[]> players = new HashMap<>();
    private static final Set<String> friends = new HashSet<>();
    /** In definition order. */
    static final Map<String, AchievementDef> achievements = new LinkedHashMap<>();
    /** player id -> achievement id -> progress. */
    private static final Map<String, Map<String, Progress>> progress = new HashMap<>();

    private PlayGamesHost() {
    }

    // ---- host's part ----

    /** Defines an (empty) leaderboard. */
    public static void defineLeaderboard(String leaderboardId) {
        if (!leaderboards.containsKey(leaderboardId)) {
            leaderboards.put(leaderboardId, new HashMap<String, ScoreEntry>());
        }
    }

    /**
     * Another player's score (the leaderboard is defined if it isn't yet). The best score per
     * player is kept. friend: whether this player is the signed-in player's friend (SOCIAL).
     */
    public static void seedScore(String leaderboardId, String playerId, String displayName,
                                 long score, boolean friend) {
        players.put(playerId, new String[] {displayName, null});
        if (friend) {
            friends.add(playerId);
        } else {
            friends.remove(playerId);
        }
        defineLeaderboard(leaderboardId);
        recordScore(leaderboardId, playerId, score);
    }

    /** Defines a standard achievement; every player starts with it revealed. */
    public static void defineAchievement(String achievementId, String name, String description, long xpValue) {
        achievements.put(achievementId, new AchievementDef(achievementId, name, description, xpValue,
                Achievement.TYPE_STANDARD, 0));
    }

    /** Defines an incremental achievement unlocked after totalSteps steps. */
    public static void defineIncrementalAchievement(String achievementId, String name, String description,
                                                    long xpValue, int totalSteps) {
        if (totalSteps < 1) {
            throw new IllegalArgumentException("totalSteps must be at least 1");
        }
        achievements.put(achievementId, new AchievementDef(achievementId, name, description, xpValue,
                Achievement.TYPE_INCREMENTAL, totalSteps));
    }

    /** The Play Games player id of a Google account id (stable: derived from the id). */
    public static String playerIdOf(String googleAccountId) {
        UUID uuid = UUID.nameUUIDFromBytes(("player:" + googleAccountId).getBytes(StandardCharsets.UTF_8));
        return String.format("g%019d", uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }

    /** Achievement.STATE_* of this achievement for this player. */
    public static int getAchievementState(String playerId, String achievementId) {
        return progressOf(playerId, known(achievementId)).state;
    }

    /** Current steps of this incremental achievement for this player. */
    public static int getAchievementSteps(String playerId, String achievementId) {
        return progressOf(playerId, known(achievementId)).steps;
    }

    /** The player's best score on the leaderboard, or null when there is none. */
    public static Long getBestScore(String leaderboardId, String playerId) {
        Map<String, ScoreEntry> board = leaderboards.get(leaderboardId);
        ScoreEntry entry = board == null ? null : board.get(playerId);
        return entry == null ? null : entry.score;
    }

    /** Forgets every leaderboard, score, player, friend and achievement. */
    public static void reset() {
        leaderboards.clear();
        players.clear();
        friends.clear();
        achievements.clear();
        progress.clear();
    }

    // ---- the service's side, used by the clients ----

    interface Call<T> {
        T run() throws ApiException;
    }

    /** Runs the call as the service would answer: later, on the main looper. */
    static <T> Task<T> answer(final Call<T> call) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(call.run());
                } catch (ApiException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    static ApiException failure(int statusCode) {
        return new ApiException(new Status(statusCode));
    }

    /**
     * The player id of the client's account, after checking that account is still the signed-in
     * one (else status 2). Keeps the player's name and picture up to date from the account.
     */
    static String signedInPlayerId(Context context, GoogleSignInAccount account) throws ApiException {
        GoogleSignInAccount current = GoogleSignIn.getLastSignedInAccount(context);
        if (current == null || current.getId() == null || !current.getId().equals(account.getId())) {
            throw failure(STATUS_RECONNECT_REQUIRED);
        }
        String playerId = playerIdOf(account.getId());
        String photo = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        players.put(playerId, new String[] {account.getDisplayName(), photo});
        return playerId;
    }

    static PlayerEntity player(String playerId) {
        String[] info = players.get(playerId);
        return info == null ? new PlayerEntity(playerId, null, null)
                : new PlayerEntity(playerId, info[0], info[1]);
    }

    static boolean isFriend(String playerId) {
        return friends.contains(playerId);
    }

    static void recordScore(String leaderboardId, String playerId, long score) {
        Map<String, ScoreEntry> board = leaderboards.get(leaderboardId);
        ScoreEntry entry = board.get(playerId);
        long now = System.currentTimeMillis();
        if (entry == null) {
            board.put(playerId, new ScoreEntry(playerId, score, now));
        } else if (score > entry.score) {
            entry.score = score;
            entry.timestamp = now;
        }
    }

    static AchievementDef known(String achievementId) {
        AchievementDef def = achievements.get(achievementId);
        if (def == null) {
            throw new IllegalArgumentException("no achievement " + achievementId);
        }
        return def;
    }

    static Progress progressOf(String playerId, AchievementDef def) {
        Map<String, Progress> mine = progress.get(playerId);
        if (mine == null) {
            mine = new HashMap<>();
            progress.put(playerId, mine);
        }
        Progress p = mine.get(def.id);
        if (p == null) {
            p = new Progress();
            mine.put(def.id, p);
        }
        return p;
    }
}
