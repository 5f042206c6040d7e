/*
 * Robolectric tests that drive AchievementBridge and GameInfoBridge through a MainActivity started
 * by Host. GoogleSignInHost simulates sign-in, and PlayGamesHost holds the achievement definitions
 * and per-player state. Callbacks append their first argument to answers, so a test checks results
 * in call order. Firebase logged events are filtered by event name and "event_name" param to check
 * tracking. Other tests set PreferenceManager keys and start MainActivity again, so that the app's
 * own open-streak, second-open and score checks run.
 */
package com.raldano;

import android.os.Bundle;
import android.os.SystemClock;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInHost;
import com.google.android.gms.games.PlayGamesHost;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldano.helper.PreferenceManager;
import com.raldano.helper.Utils;
import com.raldano.reactviews.AchievementBridge;
import com.raldano.reactviews.GameInfoBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The AchievementBridge module, and the achievements the app unlocks itself. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    /**
     * Achievement states as PlayGamesHost.getAchievementState returns them; these two are the only
     * states the tests compare against.
     */
    private static final int UNLOCKED = 0, REVEALED = 1;
    /**
     * One day in ms, used to move LAST_APP_OPEN_TIME back by one or three days.
     */
    private static final long DAY = 86400000L;
    private final GoogleSignInAccount me = GoogleSignInHost.newAccount("g1", "me@x.in", "Me", "M", "E", "http://img/me.png");
    /**
     * Derived from the same "g1" id as the account, so state lookups hit the player that signs in.
     */
    private final String pid = PlayGamesHost.playerIdOf("g1");
    private final PreferenceManager prefs = MainApplication.getPreferenceManager();
    private final List<Object> answers = new ArrayList<>();
    /**
     * Records only args[0], in the order the callbacks fire.
     */
    private final Callback cb = args -> answers.add(args[0]);

    @Before
    public void define() {
        PlayGamesHost.defineAchievement("a", "A", "first", 5);
        PlayGamesHost.defineAchievement("b", "B", "second", 5);
        // The later steps (2 then 3) unlock "inc" and it reports total "5", so 5 steps complete
        // it.
        PlayGamesHost.defineIncrementalAchievement("inc", "Inc", "steps", 10, 5);
        // The streak ids the app unlocks itself, for 2 to 7 and 30 consecutive days.
        for (String day : "2 3 4 5 6 7 30".split(" ")) define("achievement_streak_" + day + "_days");
        for (String id : asList("achievement_first_score_submitted", "achievement_first_scored_to_leaderboard",
                "achievement_app_game_play_in_first_hour", "achievement_opened_the_app_for_second_time_on_a_day")) {
            define(id);
        }
    }

    private static void define(String id) {
        PlayGamesHost.defineAchievement(id, id, id, 10);
    }

    private int state(String id) {
        return PlayGamesHost.getAchievementState(pid, id);
    }

    /**
     * Matches on event name and on the "event_name" param equal to id; calling id.equals copes
     * with a missing param. Results keep logging order.
     */
    private static List<Bundle> tracked(String event, String id) {
        List<Bundle> out = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents()) {
            if (e.getName().equals(event) && id.equals(e.getParams().getString("event_name"))) out.add(e.getParams());
        }
        return out;
    }

    /**
     * Runs the tasks queued on the main looper, so callbacks and emitted events posted there land
     * before the asserts.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void unlockAndUnlockImmediate() {
        // Trace: both calls made while signed out answer false; after sign-in, "a" and "b" answer
        // true and the undefined "unknown" answers false, which gives [false, false, true, true,
        // false].
        AchievementBridge ab = Host.module(Host.startMainActivity(), AchievementBridge.class);
        ab.unlockAchievement("a", cb);
        ab.unlockAchievementImmediate("a", cb);
        GoogleSignInHost.signIn(me);
        ab.unlockAchievement("a", cb);
        ab.unlockAchievementImmediate("b", cb);
        ab.unlockAchievementImmediate("unknown", cb);
        idle();
        assertEquals(asList(false, false, true, true, false), answers);
        assertEquals(UNLOCKED, state("a"));
        assertEquals(UNLOCKED, state("b"));
        // Tracking records event_type and an is_immediate flag that tells the two unlock calls
        // apart.
        Bundle a = tracked("ACHIEVEMENT_EVENT", "a").get(0);
        assertEquals("unlock_achievement", a.getString("event_type"));
        assertFalse(a.getBoolean("is_immediate"));
        assertTrue(tracked("ACHIEVEMENT_EVENT", "b").get(0).getBoolean("is_immediate"));
    }

    @Test
    public void incrementsAddStepsUpToTheTotal() {
        AchievementBridge ab = Host.module(Host.startMainActivity(), AchievementBridge.class);
        // Trace: the two signed-out calls answer false; after sign-in, 2 steps and then 3 reach
        // the total of 5 and unlock "inc". "a" is not incremental, so it answers false. The
        // increment events hold steps 2 and 3, so the signed-out calls logged none.
        ab.incrementAchievement("inc", 1, cb);
        ab.incrementAchievementImmediate("inc", 1, cb);
        GoogleSignInHost.signIn(me);
        ab.incrementAchievement("inc", 2, cb);
        // Checked before idle(), so the non-immediate increment has already applied.
        assertEquals(2, PlayGamesHost.getAchievementSteps(pid, "inc"));
        ab.incrementAchievementImmediate("inc", 3, cb);
        ab.incrementAchievementImmediate("a", 1, cb);
        idle();
        assertEquals(asList(false, false, true, true, false), answers);
        assertEquals(UNLOCKED, state("inc"));
        List<Bundle> steps = tracked("ACHIEVEMENT_INCREMENT_EVENT", "inc");
        assertEquals(2, steps.get(0).getInt("increment_step"));
        assertEquals(3, steps.get(1).getInt("increment_step"));
    }

    @Test
    public void getAchievementListsProgressOrStartsTheSignIns() {
        MainActivity activity = Host.startMainActivity();
        AchievementBridge ab = Host.module(activity, AchievementBridge.class);
        // While signed out, this starts an activity for result with request code 2001. When signed
        // into Google but not Firebase, the code is 1004. After the Firebase sign-in,
        // getAchievement(false) starts nothing.
        ab.getAchievement(true);
        idle();
        assertEquals(2001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GoogleSignInHost.signIn(me);
        ab.unlockAchievement("a", cb);
        ab.incrementAchievement("inc", 2, cb);
        ab.getAchievement(true);
        idle();
        assertEquals(1004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Host.firebaseSignIn(me);
        idle();
        ab.getAchievement(false);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        List<ReadableMap> sent = new ArrayList<>();
        for (ReactContext.EmittedEvent e : Host.reactContext(activity).getEmittedEvents()) {
            if (e.getName().equals("EVENT_ACHIEVEMENT_UPDATE")) sent.add((ReadableMap) e.getData());
        }
        // Two update events are expected; the second, sent while signed in, carries the list
        // checked below.
        assertEquals(2, sent.size());
        assertEquals("update_achievement", sent.get(1).getString("type"));
        ReadableArray list = sent.get(1).getArray("achievements");
        // The test expects a, b and inc first, in the order define() registered them.
        ReadableMap a = list.getMap(0), b = list.getMap(1), inc = list.getMap(2);
        assertEquals("a", a.getString("id"));
        assertEquals("A", a.getString("name"));
        assertEquals(UNLOCKED, a.getDouble("state"), 0);
        assertEquals(REVEALED, b.getDouble("state"), 0);
        // Only incremental entries (type 1) carry current_steps and the formatted total; b stays
        // REVEALED because it was never unlocked.
        assertFalse(b.hasKey("current_steps"));
        assertEquals(1, inc.getDouble("type"), 0);
        assertEquals(2, inc.getDouble("current_steps"), 0);
        assertEquals("5", inc.getString("total_steps_formated"));
    }

    @Test
    public void playerInfoWhenSignedIn() {
        AchievementBridge ab = Host.module(Host.startMainActivity(), AchievementBridge.class);
        // Signed out, this answers false. Signed in, it answers a map whose player_id equals pid
        // and whose name and icon come from the account.
        ab.getPLayerInfo(cb);
        GoogleSignInHost.signIn(me);
        ab.getPLayerInfo(cb);
        idle();
        assertEquals(false, answers.get(0));
        ReadableMap player = (ReadableMap) answers.get(1);
        assertEquals(pid, player.getString("player_id"));
        assertEquals("Me", player.getString("player_name"));
        assertEquals("http://img/me.png", player.getString("image_icon_uri"));
    }

    @Test
    public void openStreakCountsConsecutiveDaysAndUnlocksOnce() {
        GoogleSignInHost.signIn(me);
        // Trace: a last open one day back sets the count to 2 and unlocks streak_2. Setting the
        // count to 29 makes the next open reach 30 and unlock streak_30. A same-day open keeps 30,
        // a three-day gap resets it to 1, and yesterday again gives 2, yet streak_2 is tracked
        // only once.
        long now = System.currentTimeMillis();
        prefs.setLong("LAST_APP_OPEN_TIME", now - DAY);
        Host.startMainActivity();
        assertEquals(2, prefs.getAchievementInt("CONSECUTIVE_APP_OPEN_COUNT", 0));
        assertEquals(UNLOCKED, state("achievement_streak_2_days"));
        assertTrue(prefs.getAchievementBoolean("TWO_DAY_PLAY_FLAG", false));

        prefs.setAchievementInt("CONSECUTIVE_APP_OPEN_COUNT", 29);
        Host.startMainActivity();
        assertEquals(UNLOCKED, state("achievement_streak_30_days"));
        prefs.setLong("LAST_APP_OPEN_TIME", now);
        Host.startMainActivity();
        assertEquals("same day", 30, prefs.getAchievementInt("CONSECUTIVE_APP_OPEN_COUNT", 0));
        prefs.setLong("LAST_APP_OPEN_TIME", now - 3 * DAY);
        Host.startMainActivity();
        assertEquals("gap", 1, prefs.getAchievementInt("CONSECUTIVE_APP_OPEN_COUNT", 0));
        prefs.setLong("LAST_APP_OPEN_TIME", now - DAY);
        Host.startMainActivity();
        assertEquals(2, prefs.getAchievementInt("CONSECUTIVE_APP_OPEN_COUNT", 0));
        assertEquals("once", 1, tracked("ACHIEVEMENT_EVENT", "achievement_streak_2_days").size());
    }

    @Test
    public void secondOpenOnADayUnlocksOnceWhenSignedIn() {
        String id = "achievement_opened_the_app_for_second_time_on_a_day";
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now); // the device's clock, which DateUtils.isToday reads
        prefs.setLong("LAST_APP_OPEN_TIME", now);
        // The last open is today, but the user is signed out, so the flag stays false. The next
        // two signed-in opens unlock the achievement and track it once.
        Host.startMainActivity();
        assertFalse(prefs.getAchievementBoolean("SECOND_TIME_APP_OPEN_FLAG", false));
        GoogleSignInHost.signIn(me);
        Host.startMainActivity();
        Host.startMainActivity();
        assertEquals(UNLOCKED, state(id));
        assertEquals(1, tracked("ACHIEVEMENT_EVENT", id).size());
    }

    @Test
    public void scoreAchievementsUnlockOnceWhenSignedIn() {
        GameInfoBridge game = Host.module(Host.startMainActivity(), GameInfoBridge.class);
        // Signed out, a score sets neither flag. Signed in, a score of "0" leaves
        // first_score_submitted REVEALED; the later scores 7 and 8 unlock it and the leaderboard
        // achievement, each tracked once.
        game.saveGameScoreToPefWithId("g", "5");
        assertFalse(prefs.getAchievementBoolean("SCORED_TO_LEADERBOARD_FALG", false));
        assertFalse(prefs.getAchievementBoolean("PLAYED_IN_FIRST_HOUR_FLAG", false));
        GoogleSignInHost.signIn(me);
        game.saveGameScoreToPefWithId("g", "0");
        assertEquals(REVEALED, state("achievement_first_score_submitted"));

        // The check is whether less than an hour (3600000 ms) has passed since IST midnight. It
        // runs before and after a save, and the first-hour assertions run only when both agree, so
        // a save that crosses the hour boundary can't flip the expected result.
        boolean firstHour = System.currentTimeMillis() - Utils.getISTMidNightTimestamp() < 3600000L;
        game.saveGameScoreToPefWithId("g", "7");
        boolean stillFirstHour = System.currentTimeMillis() - Utils.getISTMidNightTimestamp() < 3600000L;
        game.saveGameScoreToPefWithId("g", "8");
        assertEquals(UNLOCKED, state("achievement_first_score_submitted"));
        assertEquals(UNLOCKED, state("achievement_first_scored_to_leaderboard"));
        assertEquals(1, tracked("ACHIEVEMENT_EVENT", "achievement_first_score_submitted").size());
        if (firstHour == stillFirstHour) {
            assertEquals(firstHour ? UNLOCKED : REVEALED, state("achievement_app_game_play_in_first_hour"));
            assertEquals(firstHour ? 1 : 0, tracked("ACHIEVEMENT_EVENT", "achievement_app_game_play_in_first_hour").size());
        }
    }
}
