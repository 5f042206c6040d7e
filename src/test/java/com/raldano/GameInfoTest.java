/*
 * Checks GameInfoBridge, taken from the React context of a MainActivity built through setup,
 * against the GAMEDATA SharedPreferences file and against lookups in Utils and GameUtils. Callback
 * answers go through keep, which stores the first argument, and answer, which returns it and
 * clears the slot, so a stale answer from an earlier call can never satisfy a later check. The
 * ActivityController is kept as a field so one test can destroy the activity and then see
 * setGameData stop writing.
 */
package com.raldano;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.gms.auth.api.signin.GoogleSignInHost;
import com.google.firebase.auth.FirebaseAuth;
import com.raldano.helper.GameUtils;
import com.raldano.helper.Utils;
import com.raldano.reactviews.GameInfoBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/** JS calls GameInfo on the module the RN instance created, MainActivity current. */
@RunWith(RobolectricTestRunner.class)
public class GameInfoTest {

    private ActivityController<MainActivity> controller;
    private GameInfoBridge g;
    private final Object[] answer = new Object[1];

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The condition holds at once, so this idles the main looper a single time, letting posted
        // startup work run before the module is fetched.
        Host.idleUntil(() -> true);
        g = Host.module(controller.get(), GameInfoBridge.class);
    }

    private Object answer() {
        Object a = answer[0];
        answer[0] = null;
        return a;
    }

    private void keep(Object... args) {
        // Only the first callback argument is kept; any further ones are ignored.
        answer[0] = args[0];
    }

    @Test
    public void ownedGameDataIsKeptUnderItsGameId() throws Exception {
        g.setOwnedGameData(JavaOnlyMap.of("gameid", "g7", "level", 2), this::keep);
        assertEquals(true, answer());
        SharedPreferences file = controller.get().getSharedPreferences("GAMEDATA", Context.MODE_PRIVATE);
        // The entry count is taken so the next call, whose map has no gameid, can be shown to
        // answer false without writing anything.
        int stored = file.getAll().size();
        g.setOwnedGameData(JavaOnlyMap.of("level", 3), this::keep);
        assertEquals(false, answer());
        assertEquals(stored, file.getAll().size());
        g.getOwnedGameData("g7", "none", this::keep);
        JSONObject json = new JSONObject((String) answer());
        assertEquals("g7", json.getString("gameid"));
        assertEquals(2, json.getInt("level"));
        g.removeOwnedGameData("g7");
        g.getOwnedGameData("g7", "none", this::keep);
        assertEquals("none", answer());
    }

    @Test
    public void savedGamePrefIsTheCurrentGame() throws Exception {
        g.saveGamePref(JavaOnlyMap.of("gameid", "g1", "game_name", "Sudoku", "leaderboard_id", "lb1"), this::keep);
        assertEquals(true, answer());
        g.getGameData("none", this::keep);
        assertEquals("Sudoku", new JSONObject((String) answer()).getString("game_name"));
        assertEquals("lb1", Utils.getGameDataValueFromKey("leaderboard_id", "none"));
    }

    @Test
    public void setGameDataKeepsOneObjectPerDateWhileAnActivityIsCurrent() throws Exception {
        for (String type : new String[]{"game_name", "version", "hint", "highscore", "imagescore"}) {
            // The five listed types are merged into one JSON object under the same date key; the
            // sixth, unlisted type must not appear in it.
            g.setGameData("2019-01-05", type, type + "!");
        }
        g.setGameData("2019-01-05", "colour", "red");
        SharedPreferences file = controller.get().getSharedPreferences("GAMEDATA", Context.MODE_PRIVATE);
        assertEquals(new JSONObject("{game_name:'game_name!',version:'version!',hint:'hint!',highscore:'highscore!',"
                + "imagescore:'imagescore!'}").toString(), file.getString("2019-01-05", null));
        // Once the activity is destroyed, setGameData is expected to write nothing for a new date.
        controller.pause().stop().destroy();
        g.setGameData("2019-01-06", "hint", "x");
        assertFalse(file.contains("2019-01-06"));
    }

    @Test
    public void scoreIsReadBackForItsGameIdOnly() {
        // A delta of 0 requires an exact match; an id with nothing stored reads back as 0.
        assertEquals(0, GameUtils.getGameIdScore("g1"), 0);
        g.saveGameScoreToPefWithId("g1", "42");
        assertEquals(42, GameUtils.getGameIdScore("g1"), 0);
        assertEquals(0, GameUtils.getGameIdScore("g2"), 0);
        g.saveGameScoreToPefWithId("0105", "7"); // ids are taken as written, not as numbers
        assertEquals(7, GameUtils.getGameIdScore("0105"), 0);
        assertEquals(0, GameUtils.getGameIdScore("69"), 0);
    }

    @Test
    public void dataFromJsonStringAnswersEmptyForMissingKeysAndEmptyText() {
        assertEquals("", Utils.getDataFromJsonString("gameid", "{\"score\":\"1\"}"));
        // Text that is not valid JSON, and empty text, answer "" just as a missing key does.
        assertEquals("", Utils.getDataFromJsonString("gameid", "{score=1}"));
        assertEquals("", Utils.getDataFromJsonString("gameid", ""));
    }

    @Test
    public void gameSavePathIsInternalUntilAnotherIsStored() {
        g.getGameSavePath(this::keep);
        assertEquals("INTERNAL", answer());
        MainApplication.getPreferenceManager().setGameFileLocation("EXTERNAL");
        g.getGameSavePath(this::keep);
        assertEquals("EXTERNAL", answer());
    }

    @Test
    public void removeGamePreferenceDropsGameDataAndScore() {
        g.saveGamePref(JavaOnlyMap.of("gameid", "g1"), this::keep);
        g.saveGameScoreToPefWithId("g1", "42");
        g.removeGamePreference();
        g.getGameData("none", this::keep);
        assertEquals("none", answer());
        assertEquals(0, GameUtils.getGameIdScore("g1"), 0);
    }

    @Test
    public void scoreGoesToPurchasesOnlyWhenLoggedIn() {
        g.saveGameScoreToPurchases(JavaOnlyMap.of("gameid", "g1", "score", 42));
        // With no Firebase user signed in nothing is written, so the purchases node reads as null.
        Host.idleUntil(() -> true);
        assertNull(Host.read("purchases"));
        Host.firebaseSignIn(GoogleSignInHost.newAccount("1001", "a@b.c", "Ann", "Ann", "B", null));
        g.saveGameScoreToPurchases(JavaOnlyMap.of("gameid", "g1", "score", 42));
        // The score lands under purchases, then the user's uid, then the game id, and the database
        // reads it back as the Long 42.
        assertEquals(42L, Host.<Object>read("purchases/" + FirebaseAuth.getInstance().getUid() + "/g1/score"));
    }

}
