// Stand-in for Play Games services' AchievementsClient (Play services can't be had here): unlocks
// and increments kept per player in the in-memory games service.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Achievements of one account's player. Tasks fail with status 2 once the account is no longer
 * signed in, 3001 for an unknown id, 3002 when incrementing a standard achievement and
 * DEVELOPER_ERROR for a step count below 1. The plain (non-immediate) calls take effect at once
 * when valid and do nothing otherwise.
 */
public class AchievementsClient {

    private final Context context;
    private final GoogleSignInAccount account;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public void unlock(String id) {
        try {
            doUnlock(id);
        } catch (ApiException ignored) {
            // the service drops an invalid request
        }
    }

    public Task<Void> unlockImmediate(final String id) {
        return PlayGamesHost.answer(new PlayGamesHost.Call<Void>() {
            @Override
            public Void run() throws ApiException {
                doUnlock(id);
                return null;
            }
        });
    }

    public void increment(String id, int numSteps) {
        try {
            doIncrement(id, numSteps);
        } catch (ApiException ignored) {
            // the service drops an invalid request
        }
    }

    /** Completes with true when this increment unlocked the achievement. */
    public Task<Boolean> incrementImmediate(final String id, final int numSteps) {
        return PlayGamesHost.answer(new PlayGamesHost.Call<Boolean>() {
            @Override
            public Boolean run() throws ApiException {
                return doIncrement(id, numSteps);
            }
        });
    }

    /** Every defined achievement, in definition order, with this player's progress. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return PlayGamesHost.answer(new PlayGamesHost.Call<AnnotatedData<AchievementBuffer>>() {
            @Override
            public AnnotatedData<AchievementBuffer> run() throws ApiException {
                String playerId = PlayGamesHost.signedInPlayerId(context, account);
                List<Achievement> list = new ArrayList<>();
                for (PlayGamesHost.AchievementDef def : PlayGamesHost.achievements.values()) {
                    list.add(new AchievementEntity(def, PlayGamesHost.progressOf(playerId, def)));
                }
                return new AnnotatedData<>(new AchievementBuffer(list), false);
            }
        });
    }

    private PlayGamesHost.AchievementDef find(String id) throws ApiException {
        PlayGamesHost.AchievementDef def = PlayGamesHost.achievements.get(id);
        if (def == null) {
            throw PlayGamesHost.failure(PlayGamesHost.STATUS_ACHIEVEMENT_UNKNOWN);
        }
        return def;
    }

    private void doUnlock(String id) throws ApiException {
        String playerId = PlayGamesHost.signedInPlayerId(context, account);
        PlayGamesHost.AchievementDef def = find(id);
        PlayGamesHost.Progress p = PlayGamesHost.progressOf(playerId, def);
        if (p.state != Achievement.STATE_UNLOCKED) {
            p.state = Achievement.STATE_UNLOCKED;
            p.steps = def.totalSteps;
            p.lastUpdated = System.currentTimeMillis();
        }
    }

    /** Adds steps (up to the total); returns true when this call reached the total. */
    private boolean doIncrement(String id, int numSteps) throws ApiException {
        String playerId = PlayGamesHost.signedInPlayerId(context, account);
        PlayGamesHost.AchievementDef def = find(id);
        if (def.type != Achievement.TYPE_INCREMENTAL) {
            throw PlayGamesHost.failure(PlayGamesHost.STATUS_ACHIEVEMENT_NOT_INCREMENTAL);
        }
        if (numSteps < 1) {
            throw PlayGamesHost.failure(CommonStatusCodes.DEVELOPER_ERROR);
        }
        PlayGamesHost.Progress p = PlayGamesHost.progressOf(playerId, def);
        if (p.state == Achievement.STATE_UNLOCKED) {
            return false;
        }
        p.steps = Math.min(def.totalSteps, p.steps + numSteps);
        p.lastUpdated = System.currentTimeMillis();
        if (p.steps == def.totalSteps) {
            p.state = Achievement.STATE_UNLOCKED;
            return true;
        }
        return false;
    }
}
