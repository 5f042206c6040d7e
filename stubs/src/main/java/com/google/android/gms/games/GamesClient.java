// Stand-in for Play Games services' GamesClient (Play services can't be had here): where popups
// would show. The stand-in draws no popups.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

/** Popup placement for one account; the calls only complete, nothing is drawn here. */
public class GamesClient {

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return PlayGamesHost.answer(new PlayGamesHost.Call<Void>() {
            @Override
            public Void run() {
                return null;
            }
        });
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return PlayGamesHost.answer(new PlayGamesHost.Call<Void>() {
            @Override
            public Void run() {
                return null;
            }
        });
    }
}
