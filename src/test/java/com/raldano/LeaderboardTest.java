/*
 * Exercises LeaderBoardReact against seeded Play Games leaderboards, Google Sign-In and the
 * Firebase database, reading its output as events emitted through the React context.
 * EVENT_LEADER_UPDATE carries a type and a scores array, EVENT_USER_UPDATE the player's entry or
 * profile, and EVENT_USER_FAILED a failed load; the helpers filter the emitted list by name and
 * pull player names in order. The module's work is posted to the main looper, so each test idles
 * before checking, and some run tasks one at a time to sign out between steps. The board id comes
 * from game data set through setGameFunction or, without it, from the gametoday node.
 */
package com.raldano;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInHost;
import com.google.android.gms.games.PlayGamesHost;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.raldano.helper.PreferenceManager;
import com.raldano.react.LeaderBoardReact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The LeaderBoard module JS calls, with MainActivity current. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    private static final String LB = "{\"leaderboard_id\":\"lb\"}";
    private static final String PHOTO = "http://img/me.png";
    /**
     * The account's photo URL is expected back as the player's image fields and in the stored
     * profile.
     */
    private final GoogleSignInAccount me = GoogleSignInHost.newAccount("g1", "me@x.in", "Me", "M", "E", PHOTO);
    private final PreferenceManager prefs = MainApplication.getPreferenceManager();
    private MainActivity activity;
    private LeaderBoardReact lb;

    @Before
    public void start() {
        activity = Host.startMainActivity();
        lb = Host.module(activity, LeaderBoardReact.class);
    }

    private List<ReadableMap> events(String name) {
        List<ReadableMap> out = new ArrayList<>();
        for (ReactContext.EmittedEvent e : Host.reactContext(activity).getEmittedEvents()) {
            if (e.getName().equals(name)) out.add((ReadableMap) e.getData());
        }
        return out;
    }

    private static List<String> names(ReadableMap event) {
        List<String> out = new ArrayList<>();
        ReadableArray scores = event.getArray("scores");
        for (int i = 0; i < scores.size(); i++) out.add(scores.getMap(i).getString("player_name"));
        return out;
    }

    private ReadableMap list(String type) {
        // Returns the first update of that type, or null when none was emitted.
        for (ReadableMap m : events("EVENT_LEADER_UPDATE")) if (type.equals(m.getString("type"))) return m;
        return null;
    }

    private ReadableMap lastList() {
        List<ReadableMap> all = events("EVENT_LEADER_UPDATE");
        // Throws when no update was emitted, which fails the test.
        return all.get(all.size() - 1);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsGlobalAndSocialTopScoresThenThePlayersEntry() {
        GoogleSignInHost.signIn(me);
        Host.firebaseSignIn(me);
        lb.setGameFunction(LB);
        PlayGamesHost.seedScore("lb", "p1", "Ann", 50, false);
        PlayGamesHost.seedScore("lb", "p2", "Bob", 30, true);
        PlayGamesHost.seedScore("lb", "p3", "Cy", 10, false);
        // The submitted 40 ranks between the 50 and 30 seeds, so with limit 2 the global list is
        // the top seed then the player, and the social list, holding only the social seed and the
        // player, is the player then that seed.
        lb.updateScoreOnBoard("lb", 40);
        lb.getLbScoresWithLimit(2);
        idle();

        assertEquals(asList("Ann", "Me"), names(list("GLOBAL")));
        assertEquals(asList("Me", "Bob"), names(list("SOCIAL")));
        ReadableMap mine = events("EVENT_USER_UPDATE").get(0);
        for (String key : ("rank_str rank score_str score_int player_name player_title image_hi image_icon"
                + " image_icon_url image_icon_hi_url timestamp").split(" ")) {
            assertTrue(key, mine.hasKey(key));
        }
        // Rank 2 is the player's place behind the single higher score of 50.
        assertEquals(2, mine.getDouble("rank"), 0);
        assertEquals(40, mine.getDouble("score_int"), 0);
        String playerId = PlayGamesHost.playerIdOf("g1");
        assertEquals(playerId, prefs.getPlayerId());
        assertEquals("Me", prefs.getPlayerName(null));
        // The profile node sits under app/private/users/profile followed by the Firebase uid.
        String profile = "app/private/users/profile/" + FirebaseAuth.getInstance().getUid();
        assertEquals(playerId, Host.<Object>read(profile + "/player_id"));
        assertEquals(PHOTO, Host.<Object>read(profile + "/player_image_icon_uri"));

        // the player map is written at most once per 6 hours
        FirebaseDatabase.getInstance().getReference(profile).setValue(null);
        lb.getLbScoresWithLimit(2);
        idle();
        assertNull(Host.read(profile));
        // 7 * 3600000 ms is seven hours, past the six-hour window, so the next load writes the
        // profile again.
        prefs.setLong("LAST_FIREBASE_PLAYER_SYNC", System.currentTimeMillis() - 7 * 3600000L);
        lb.getLbScoresWithLimit(2);
        idle();
        assertEquals(playerId, Host.<Object>read(profile + "/player_id"));
    }

    @Test
    public void readsTheBoardFromGametodayAndSendsTheProfileWhenThePlayerHasNoScore() {
        GoogleSignInHost.signIn(me);
        prefs.setPlayerId("old");
        PlayGamesHost.seedScore("lb", "p1", "Ann", 50, false);
        DatabaseReference today = FirebaseDatabase.getInstance().getReference("gametoday");
        // No game data is set, so the board id comes from gametoday; without expire_time the load
        // emits a single event, EVENT_USER_FAILED.
        today.setValue(Collections.singletonMap("leaderboard_id", "lb"));
        lb.getLbScoresWithLimit(5);
        idle();
        assertEquals("no expire_time: failed", 1, Host.reactContext(activity).getEmittedEvents().size());
        assertEquals(1, events("EVENT_USER_FAILED").size());

        // Once expire_time exists, here 1, the load goes ahead with the board named in gametoday.
        today.child("expire_time").setValue(1);
        lb.getLbScoresWithLimit(5);
        idle();
        assertEquals(asList("Ann"), names(list("GLOBAL")));
        // With no social seeds and no score submitted, the social list is empty and
        // EVENT_USER_UPDATE carries the profile fields instead of a ranked entry.
        assertEquals(asList(), names(list("SOCIAL")));
        ReadableMap profile = events("EVENT_USER_UPDATE").get(0);
        assertEquals(PlayGamesHost.playerIdOf("g1"), profile.getString("player_id"));
        assertEquals("Me", profile.getString("player_user_name"));
        assertEquals(PHOTO, profile.getString("image_icon_uri"));
        assertEquals(PHOTO, profile.getString("image_icon_url"));
        // A player id already in the preferences is not replaced by the Play Games id.
        assertEquals("a stored id is kept", "old", prefs.getPlayerId());
    }

    @Test
    public void reconnectRequiredAndUnknownBoard() {
        GoogleSignInHost.signIn(me);
        lb.setGameFunction(LB);
        PlayGamesHost.defineLeaderboard("lb");
        lb.getLbScoresWithLimit(5);
        // Runs at most 99 tasks, one at a time, until the player id is stored, so the sign-out
        // falls between loading the id and loading the entry.
        for (int i = 0; i < 99 && prefs.getPlayerId() == null; i++) shadowOf(getMainLooper()).runOneTask();
        GoogleSignInHost.reset(); // signed out before the player's entry loads
        idle();
        assertEquals("CLIENT_RECONNECT_REQUIRED", ShadowToast.getTextOfLatestToast());
        // The failed load shows the error as a toast and starts an activity for result with
        // request code 1001, the same start seen when no account is signed in.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(events("EVENT_USER_UPDATE").isEmpty());

        GoogleSignInHost.signIn(me);
        // An unknown board id emits EVENT_USER_FAILED, no further list update, and a generic
        // toast.
        lb.setGameFunction("{\"leaderboard_id\":\"nope\"}");
        int lists = events("EVENT_LEADER_UPDATE").size();
        lb.getLbScoresWithLimit(5);
        idle();
        assertEquals(1, events("EVENT_USER_FAILED").size());
        assertEquals(lists, events("EVENT_LEADER_UPDATE").size());
        assertEquals("Something went wrong. Try Again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAccountOnlyTheGamesSignInStarts() {
        lb.setGameFunction(LB);
        PlayGamesHost.defineLeaderboard("lb");
        lb.getLbScoresWithLimit(5);
        lb.updateScoreOnBoard("lb", 9);
        lb.loadMoreScore("GLOBAL", 25);
        lb.loadMoreScoreWithLimit("GLOBAL", 25, 2);
        idle();
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(Host.reactContext(activity).getEmittedEvents().isEmpty());
        // The submit ran without an account, so no best score exists for this player.
        assertNull(PlayGamesHost.getBestScore("lb", PlayGamesHost.playerIdOf("g1")));
    }

    @Test
    public void loadMoreSendsTheNextPageOnlyWhenTheTopPageIsWithinTheLimit() {
        GoogleSignInHost.signIn(me);
        lb.setGameFunction(LB);
        for (int i = 1; i <= 28; i++) PlayGamesHost.seedScore("lb", "p" + i, "P" + i, 100 - i, false);
        // With 28 seeds and 25 already shown, which matches the top page, the next page holds the
        // following entries; with 24 the top 25 are sent again from the first player.
        lb.loadMoreScore("GLOBAL", 25);
        idle();
        assertEquals(asList("P26", "P27"), names(lastList()));
        lb.loadMoreScore("GLOBAL", 24);
        idle();
        assertEquals(25, names(lastList()).size());
        lb.loadMoreScoreWithLimit("GLOBAL", 25, 3);
        idle();
        assertEquals(asList("P26", "P27", "P28"), names(lastList()));
        lb.loadMoreScoreWithLimit("GLOBAL", 24, 3);
        idle();
        assertEquals("P1", names(lastList()).get(0));
        assertEquals(25, names(lastList()).size());
        int sent = events("EVENT_LEADER_UPDATE").size();
        // An empty type sends nothing from either method.
        lb.loadMoreScore("", 25);
        lb.loadMoreScoreWithLimit("", 25, 2);
        idle();
        assertEquals(sent, events("EVENT_LEADER_UPDATE").size());
    }

    @Test
    public void aFailedNextPageSendsNothing() {
        GoogleSignInHost.signIn(me);
        lb.setGameFunction(LB);
        for (int i = 1; i <= 3; i++) PlayGamesHost.seedScore("lb", "p" + i, "P" + i, 100 - i, false);
        // A limit of 0 emits no list, as the final empty check confirms.
        lb.loadMoreScoreWithLimit("GLOBAL", 25, 0);
        idle();
        lb.loadMoreScore("GLOBAL", 25);
        for (int i = 0; i < 2; i++) shadowOf(getMainLooper()).runOneTask(); // the top page and its listener
        GoogleSignInHost.reset(); // signed out before the next page loads
        idle();
        assertTrue(events("EVENT_LEADER_UPDATE").isEmpty());
    }

    @Test
    public void signOutForgetsThePlayer() {
        GoogleSignInHost.signIn(me);
        prefs.setPlayerId("p");
        prefs.setPlayerName("Me");
        lb.signout();
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(prefs.getPlayerId());
        assertNull(prefs.getPlayerName(null));
        ReadableMap event = events("EVENT_LEADER_UPDATE").get(0);
        // Sign-out emits a SIGN_OUT update whose scores value is null.
        assertTrue(event.isNull("scores"));
        assertEquals("SIGN_OUT", event.getString("type"));
    }

    @Test
    public void gameFunctionAnswersTheStoredGameData() {
        final List<Object> answers = new ArrayList<>();
        lb.getGameFunction(args -> answers.add(args[0]));
        lb.setGameFunction(LB);
        lb.getGameFunction(args -> answers.add(args[0]));
        // Before any set the getter answers "", afterwards exactly the JSON text that was set.
        assertEquals(asList("", LB), answers);
    }
}
