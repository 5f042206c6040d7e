/*
 * Tests how MainActivity handles sign-in results and what CustomReactBridgeModule answers
 * JavaScript, on an activity and module that each test starts anew. answer feeds onActivityResult
 * with RESULT_OK and a request code, runs the main looper and records how many React events
 * already exist, so emitted lists only events from that answer. By the event types asserted, codes
 * 1001, 2001, 1004 and 1110 lead to leaderboard, achievement, Firebase and JS-started sign-in.
 * Outcomes are read from Host.tracked analytics, the database profile under the current Firebase
 * uid and the preference timestamps; ask takes a callback's first argument when it is invoked
 * synchronously.
 */
package com.raldano;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext.EmittedEvent;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGamesHost;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.raldano.helper.PreferenceManager;
import com.raldano.reactviews.CustomReactBridgeModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.*;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static com.google.android.gms.auth.api.signin.GoogleSignInHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in results, the sync at start and CustomReactBridgeModule. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Account id, email, display name, given and family name, and photo URL, as the profile
     * assertions map them.
     */
    private final GoogleSignInAccount ann = newAccount("g-ann", "ann@x.org", "Ann Lee", "Ann", "Lee", "https://x.org/a.png");
    private final PreferenceManager prefs = MainApplication.getPreferenceManager();
    private MainActivity activity;
    private CustomReactBridgeModule js;
    /**
     * Event count at the last answer; emitted starts its list there.
     */
    private int seen;

    @Before
    public void start() {
        activity = Host.startMainActivity();
        js = Host.module(activity, CustomReactBridgeModule.class);
    }

    @Test
    public void leaderboardSignInLoadsBoardsAndPlayer() {
        // The game names leaderboard lb1 and a score is seeded, so the sign-in has a board to
        // load.
        prefs.setGameData("{\"gameid\":\"g1\",\"leaderboard_id\":\"lb1\"}");
        PlayGamesHost.seedScore("lb1", "p2", "Bo", 40, true);
        answer(1001, successIntent(ann));
        assertEquals("LEADERBOARD_SIGNIN", Host.tracked("USER_SIGNIN").getString("event_type"));
        // Expected order: the user's score, the global then social boards, then the player.
        assertEquals(asList("EVENT_NEW_USER_SCORE_UPDATE", "EVENT_LEADER_UPDATE GLOBAL",
                "EVENT_LEADER_UPDATE SOCIAL", "EVENT_USER_UPDATE"), emitted());
        assertEquals("Ann Lee", profile().get("name"));
    }

    @Test
    public void failedSignInOrNoLeaderboardTellsJs() {
        // With no game data there is no leaderboard, so even a successful sign-in reports
        // EVENT_USER_FAILED.
        answer(1001, successIntent(ann));
        assertEquals(asList("EVENT_USER_FAILED"), emitted());
        // A failure result under any of these codes tells JS the same.
        for (int request : new int[] {1001, 1110, 2001}) {
            answer(request, failureIntent(12501));
            assertEquals(asList("EVENT_USER_FAILED"), emitted());
        }
    }

    @Test
    public void achievementSignInSendsAchievements() {
        PlayGamesHost.defineAchievement("a1", "First", "d", 5);
        answer(2001, successIntent(ann));
        assertEquals("ACHIEVEMENT_SIGNIN", Host.tracked("USER_SIGNIN").getString("event_type"));
        assertEquals(asList("EVENT_ACHIEVEMENT_UPDATE update_achievement"), emitted());
        List<EmittedEvent> all = Host.reactContext(activity).getEmittedEvents();
        // The last event's payload carries the defined achievement list.
        ReadableMap data = (ReadableMap) all.get(all.size() - 1).getData();
        assertEquals("a1", data.getArray("achievements").getMap(0).getString("id"));
        assertEquals("g-ann", profile().get("googleid"));
    }

    @Test
    public void firebaseSignInWritesProfile() {
        answer(1004, successIntent(ann));
        Map<String, Object> p = profile();
        assertEquals(FirebaseAuth.getInstance().getUid(), p.get("userid"));
        assertEquals(asList("Ann Lee", "ann@x.org", "g-ann", "https://x.org/a.png"),
                asList(p.get("name"), p.get("email"), p.get("googleid"), p.get("user_photo")));
        assertTrue(p.keySet().containsAll(asList("first_login", "last_login", "creation_timestamp", "lastsign_in_timestamp")));
        // Both preferences take the profile's timestamp.
        assertEquals(p.get("timestamp"), prefs.getLong("LAST_LOGIN_TIME", 0));
        assertEquals(p.get("timestamp"), prefs.getLong("LAST_FIREBASE_USER_SYNC", 0));
        assertEquals("FIREBASE_SIGNIN", Host.tracked("LOGIN_SUCCESS").getString("login_type"));
    }

    @Test
    public void failedFirebaseSignInReportsAndSignsOut() {
        // Signed in first so the failure path has a user to sign out.
        answer(1004, successIntent(ann));
        // Code 7 is reported as an internet error and 12500 below as unknown.
        answer(1004, failureIntent(7));
        assertEquals(asList("EVENT_USER_FAILED"), emitted());
        assertEquals("FIREBASE_SIGNIN_INTERNET_ERROR", Host.tracked("LOGIN_FAIL").getString("failure_type"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        answer(1004, failureIntent(12500));
        assertEquals("FIREBASE_SIGNIN_UNKNOWN_ERROR", Host.tracked("LOGIN_FAIL").getString("failure_type"));
    }

    @Test
    public void rejectedCredentialSignsOutAndRestartsGamesSignIn() {
        answer(1004, successIntent(ann));
        // An account with an empty id is rejected: both sign-ins are cleared and a new request
        // under 1001 is started.
        answer(1004, successIntent(newAccount("", null, null, null, null, null)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void startSyncsTokenAndProfileOncePerSixHours() {
        // The database is empty before anyone signs in.
        assertNull(Host.read("app"));
        signIn(ann);
        Host.firebaseSignIn(ann);
        Host.startMainActivity();
        Map<String, Object> p = profile();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), p.get("firebase_token"));
        assertEquals(p.get("timestamp"), prefs.getLong("LAST_FIREBASE_USER_SYNC", 0));
        assertTrue(prefs.getLong("LAST_FIREBASE_TOKEN_SYNC", 0) > 0);
        // Database cleared; a second start within six hours must write nothing.
        FirebaseDatabase.reset();
        Host.startMainActivity();
        assertNull(Host.read("app"));
        // Six hours and one second back, just past the window, so the next start syncs both again.
        long sixHoursAgo = System.currentTimeMillis() - 6 * 3600_000L - 1000;
        prefs.setLong("LAST_FIREBASE_TOKEN_SYNC", sixHoursAgo);
        prefs.setLong("LAST_FIREBASE_USER_SYNC", sixHoursAgo);
        Host.startMainActivity();
        assertTrue(profile().keySet().containsAll(asList("firebase_token", "name")));
    }

    @Test
    public void constantsDescribeAppAndDevice() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Rocket 1");
        Map<String, Object> c = js.getConstants();
        // DEVICE_ID is stable across calls and matches a fresh PreferenceManager's.
        assertEquals(c.get("DEVICE_ID"), js.getConstants().get("DEVICE_ID"));
        assertEquals(c.get("DEVICE_ID"), new PreferenceManager(activity).getDeviceId());
        assertEquals(asList("1.3.40", 68, "Acme", "Rocket 1", Build.VERSION.SDK_INT, true),
                asList(c.get("VERSION_NAME"), c.get("VERSION_CODE"), c.get("MANUFACTURER"),
                        c.get("MODEL"), c.get("OS_VERSION"), c.get("IS_REACT_PERMISSION_ALLOWED")));
    }

    @Test
    public void notificationToggleFollowsTopicAndStatus() {
        // The first toggle is expected to leave notifications off and the second on, so each call
        // flips the state, its topic and the tracked final state.
        for (String state : new String[] {"false", "true"}) {
            js.enableNotifcation();
            shadowOf(getMainLooper()).idle();
            assertEquals(state.equals("true"), FirebaseMessaging.getSubscribedTopics().contains("raldano_all_v2"));
            assertEquals(state, Host.tracked("NOTIFICATION_TOGGLED").getString("FINAL_STATE"));
            assertEquals(state, ask(js::getNotificationStatus));
        }
    }

    @Test
    public void networkAvailability() {
        assertEquals(true, ask(js::isNetworkAvailable));
        // With no current activity the check still answers true.
        Host.reactContext(activity).onHostDestroy(); // no current activity, as in the background
        assertEquals(true, ask(js::isNetworkAvailable));
        // Only a null active network makes it answer false.
        shadowOf(activity.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(false, ask(js::isNetworkAvailable));
    }

    @Test
    public void jsSignInCrashReportAndFirebaseUser() {
        js.reactCrashlyticsReport("js broke");
        assertTrue(CrashlyticsCore.getLoggedLines().contains("js broke"));
        assertNull(ask(js::getFirebaseUser));
        assertEquals(true, ask(js::reactSignIn));
        assertEquals(1110, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        answer(1110, successIntent(ann));
        assertEquals("ONLY_USER_SIGNIN", Host.tracked("USER_SIGNIN").getString("event_type"));
        assertEquals("ann@x.org", profile().get("email"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), ask(js::getFirebaseUser));
        // Already signed in, so reactSignIn answers true without starting another request.
        assertEquals(true, ask(js::reactSignIn));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The sign-in service answers the activity's request. */
    private void answer(int request, Intent data) {
        seen = Host.reactContext(activity).getEmittedEvents().size();
        // -1 is Activity.RESULT_OK.
        activity.onActivityResult(request, -1, data);
        shadowOf(getMainLooper()).idle();
    }

    /** Events sent to JS since the last answer, with the payload's type when it has one. */
    private List<String> emitted() {
        List<String> out = new ArrayList<>();
        List<EmittedEvent> all = Host.reactContext(activity).getEmittedEvents();
        for (EmittedEvent e : all.subList(seen, all.size())) {
            Object d = e.getData();
            boolean typed = d instanceof ReadableMap && ((ReadableMap) d).hasKey("type");
            out.add(e.getName() + (typed ? " " + ((ReadableMap) d).getString("type") : ""));
        }
        return out;
    }

    private static Object ask(Consumer<Callback> call) {
        // Stays "no answer" when the callback is not invoked before the call returns.
        Object[] got = {"no answer"};
        call.accept(args -> got[0] = args[0]);
        return got[0];
    }

    static Map<String, Object> profile() {
        // Profile path keyed by the current Firebase uid, so it reads whoever is signed in now.
        return Host.read("app/private/users/profile/" + FirebaseAuth.getInstance().getUid());
    }

}
