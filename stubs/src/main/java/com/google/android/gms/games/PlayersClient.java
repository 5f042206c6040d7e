// Stand-in for Play Games services' PlayersClient (Play services can't be had here): the current
// player, derived from the signed-in Google account.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** Player lookups for one account. */
public class PlayersClient {

    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    /** The account's player; fails with status 2 once the account is no longer signed in. */
    public Task<Player> getCurrentPlayer() {
        return PlayGamesHost.answer(new PlayGamesHost.Call<Player>() {
            @Override
            public Player run() throws ApiException {
                return PlayGamesHost.player(PlayGamesHost.signedInPlayerId(context, account));
            }
        });
    }
}
