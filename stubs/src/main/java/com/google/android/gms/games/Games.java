// Stand-in for Play Games services' Games entry point (Play services can't be had here): clients
// of the in-memory games service for one signed-in account.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Entry point of Play Games services. */
public final class Games {

    private Games() {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        check(account);
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        check(account);
        return new AchievementsClient(context, account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        check(account);
        return new LeaderboardsClient(activity, account);
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        check(account);
        return new PlayersClient(activity, account);
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        check(account);
        return new PlayersClient(context, account);
    }

    private static void check(GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
    }
}
