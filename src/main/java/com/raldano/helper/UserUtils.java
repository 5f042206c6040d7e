/*
 * Static helpers connect Google Sign-In, Firebase Auth, the Firebase Realtime Database and the
 * React Native bridge. googleSignIn and FirebaseSignIn start a sign-in screen under separate
 * request codes. firebaseAuthWithGoogle turns a Google account's ID token into a Firebase
 * credential and, on success, calls setLoginDetails, which merges a profile map into
 * app/private/users/profile/<uid> and stamps login and sync times in the PreferenceManager only
 * after the write succeeds. The shared state is the FirebaseAuth singleton's current user and the
 * app-wide PreferenceManager; the remaining methods pack account data into plain maps or bridge
 * maps for the database and for events sent to JavaScript.
 */
package com.raldano.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.raldano.MainApplication;
import com.raldano.R;
import com.raldano.common.Constants;

import java.util.HashMap;
import java.util.Map;

public class UserUtils {

    private static final String TAG = "UserUtils";

    /**
     * Root path for user data; profile records sit under
     * DATABASE_USER_ROOT/DATABASE_PROFILE_NAME/<id>, so a record's full path is
     * app/private/users/profile/<id>.
     */
    public static final String DATABASE_USER_ROOT = "app/private/users";
    public static final String DATABASE_PROFILE_NAME = "profile";
    public static final String DATABASE_SCORE_NAME = "score";

    private static final String FULL = "FULLSET";

    /**
     * Writes the Google account's profile under the current Firebase user's uid, so it needs a
     * signed-in Firebase user; with no Firebase user nothing is written and nothing is logged. One
     * timestamp is taken up front and reused for the map's timestamp field and for both preference
     * stamps, so they all match.
     */
    public static void setLoginDetails(GoogleSignInAccount gAccount) {

        final PreferenceManager preferenceManager = MainApplication.getPreferenceManager();
        final long time = System.currentTimeMillis();

        if(gAccount != null) {

            Map<String, Object> dataMap =  dataProfileBundlerToMap(gAccount, preferenceManager, time);
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user != null) {
                String userId = user.getUid();
                Log.d("USER_ID", "setLoginDetails " +userId);
                // updateChildren merges only the keys in dataMap and keeps any other children
                // already stored under this uid.
                FirebaseDatabase.getInstance().getReference().child(DATABASE_USER_ROOT).child(DATABASE_PROFILE_NAME)
                        .child(userId).updateChildren(dataMap,
                        new DatabaseReference.CompletionListener() {

                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    // The stamps are saved only when the write succeeds, so a
                                    // failed write leaves the previous login time and user-sync
                                    // time in place.
                                    preferenceManager.setLoginTime(time);
                                    preferenceManager.setLong(Constants.LAST_FIREBASE_USER_SYNC, time);
                                }
                            }
                        });
            }

        } else {
            Log.d("USER_ID", "the gaccount is null");
        }
    }

    /**
     * Keys the profile by the Play Games player id instead of a Firebase uid, and writes only
     * while no Firebase user is signed in.
     */
    public static void updateLoginDetails(GoogleSignInAccount gAccount, Player player) {

        if (gAccount == null || player == null) {
            return;
        }

        final PreferenceManager preferenceManager = MainApplication.getPreferenceManager();
        final long time = System.currentTimeMillis();

        Map<String, Object> dataMap =  new HashMap<>();
        dataMap.put("name", gAccount.getGivenName());
        dataMap.put("email", gAccount.getEmail());
        dataMap.put("id", player.getPlayerId());
        dataMap.put("first_login", preferenceManager.getFirstLoginTime(time));
        dataMap.put("timestamp", time);

        // Because of the early return above, this write depends only on isLoggedIn() being false;
        // once a Firebase user exists, setLoginDetails writes the profile instead.
        if(gAccount != null && player != null && !isLoggedIn()) {
            Log.d(TAG, "firebase to player " +player.toString());
            FirebaseDatabase.getInstance().getReference().child(DATABASE_USER_ROOT).child(DATABASE_PROFILE_NAME)
                    .child(player.getPlayerId()).updateChildren(dataMap,
                    new DatabaseReference.CompletionListener() {

                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            // The player id and login time are kept only after the database
                            // accepts the write.
                            preferenceManager.setPlayerId(player.getPlayerId());
                            preferenceManager.setLoginTime(time);
                        }
                    }
            });
        }
    }


    /**
     * Uses the Play Games default options and also requests an ID token for the web client id, so
     * the returned account can later be passed to firebaseAuthWithGoogle.
     */
    public static void googleSignIn(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Log.d("LEADERBOARD", "ACCOUNT googleGamesSignin");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The activity receives the result in onActivityResult with Constants.PLAY_SIGN_IN;
        // FirebaseSignIn uses a different code so the two flows can be told apart.
        activity.startActivityForResult(signInIntent, Constants.PLAY_SIGN_IN);
    }
    /**
     * Same as googleSignIn but with plain DEFAULT_SIGN_IN options, no profile request and the
     * FIREBASE_SIGNIN result code.
     */
    public static void FirebaseSignIn(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Log.d("LEADERBOARD", "ACCOUNT googleGamesSignin");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, Constants.FIREBASE_SIGNIN);
    }

    /**
     * Signs out of the Games sign-in client and, only when that task succeeds, tells JavaScript
     * with a SIGN_OUT leaderboard event. The Firebase session is not touched here.
     */
    public static void signOut(final Activity activity, final ReactContext reactContext) {
        // sign out game api
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                WritableMap rankMap = Arguments.createMap();
                                // scores is sent as an explicit null so the listener can clear its
                                // leaderboard.
                                rankMap.putNull("scores");
                                rankMap.putString("date", Utils.getTodayString());
                                rankMap.putString("type", "SIGN_OUT");
                                Utils.emitEvent(reactContext, Constants.EVENT_LEADER_UPDATE, rankMap);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("SIGN_OUT", "error "+e);
        }
    }

    /**
     * Same sign-out as signOut, but the task result is ignored and no event is sent.
     */
    public static void googleSignOutSilent(final Activity activity) {
        // sign out game api
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            mGoogleSignInClient.signOut();
        } catch (Exception e) {
            Log.d("SIGN_OUT", "error "+e);
        }
    }

    public static WritableMap getUserProfileWriteMap(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // When an account exists, the profile fields sit at the top level and a second copy sits
        // under "data". With no account the map holds only the error text.
        WritableMap userMap = account != null ? gAccProfileBundlerToWritemapMap(account) : Arguments.createMap();
        if (account != null) {
            userMap.putMap("data", gAccProfileBundlerToWritemapMap(account));
            userMap.putString("error", null);
        } else {
            userMap.putString("error", "User is not signed in");
        }
        return userMap;
    }

    /**
     * acct must be non-null; a null acct makes getIdToken throw, which the generic catch turns
     * into a toast. Sign-in runs asynchronously, and the listener is tied to the activity's
     * lifecycle.
     */
    public static void firebaseAuthWithGoogle(final GoogleSignInAccount acct, final Activity activity) {

        AuthCredential credential = null;

        Log.d("event_user_auth_login", "auth signininininin+++++ Start ");

        try {
            credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            Log.d("event_user_auth_login", "auth signininininin+++++ Start_2");
        } catch (IllegalArgumentException e) {
            Log.d("event_user_auth_login", "auth IllegalArgumentException+++++ error "+e);
            Utils.showToast(activity, "the credentails are wrong");
            return;
        } catch (Exception ignore) {
            Log.d("event_user_auth_login", "auth Exception+++++  "+ignore);
            Utils.showToast(activity, "firebaseAuthWithGoogle exception");
            return;
        }

        Log.d("event_user_auth_login", "auth signininininin+++++ Start_3");

        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        Log.d("event_user_auth_login", "auth signininininin+++++ Start_4 "+task.isSuccessful());

                        if (task.isSuccessful()) {

                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            setLoginDetails(acct);
                            Log.d("event_user_auth_login", "auth signininininin+++++ "+user);

                        } else {
                            // On any failure the Firebase session is cleared first, and then the
                            // cause is reported.
                            UserUtils.firebaseAuthSignOut();
                            Utils.showToast(activity, "You are signed out");

                            try {
                                // Rethrowing the task's exception lets the catch clauses below
                                // pick a message by exception type.
                                throw task.getException();
                            } catch (FirebaseAuthInvalidUserException e1) {
                                Utils.showToast(activity, "Invalid User");
                            } catch (FirebaseAuthInvalidCredentialsException e1) {
                                Utils.showToast(activity, "Sign account is disabled");
                                // Invalid credentials start a fresh Games sign-in after a silent
                                // Google sign-out, so that a new ID token can be fetched.
                                UserUtils.googleSignOutSilent(activity);
                                UserUtils.googleSignIn(activity);
                            } catch (FirebaseAuthUserCollisionException e1) {
                                Utils.showToast(activity, "Sign account is FirebaseAuthUserCollisionException");
                            } catch (Exception e1) {
                                Log.e(TAG, e1.getMessage());
                            }

                        }
                    }
                });
    }

    public static void firebaseAuthSignOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Builds a score record with every value stored as a String. user must be non-null. A missing
     * photo becomes the text "null" through concatenation, and the game name falls back to "none".
     * game_id is today's date string, so all scores from one day share the same id.
     */
    public static Map<String, String> dataScoreBundleToMap(FirebaseUser user, String score, long time) {
        String gameName = Utils.getGameDataValueFromKey(Constants.FIREBASE_GAME_NAME_KEY,"none");
        final Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userid", user.getUid());
        dataMap.put("user_name", user.getDisplayName());
        dataMap.put("score", score);
        dataMap.put("user_photo", user.getPhotoUrl()+"");
        dataMap.put("date", Utils.getTodayString());
        dataMap.put("timestamp", time+"");
        dataMap.put("game_name", gameName);
        dataMap.put("game_id", Utils.getTodayString());
        return dataMap;
    }

    /**
     * Fields come from the Google account first. The + "" turns any null into the text "null"
     * instead of leaving the key out. When a Firebase user exists, its uid is added, its photo
     * replaces the Google photo under user_photo, and its creation and last sign-in timestamps are
     * added when metadata is present.
     */
    public static Map<String, Object> dataProfileBundlerToMap(GoogleSignInAccount gAccount,
                                                              PreferenceManager preferenceManager, long time) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("name", gAccount.getDisplayName()+"");
        dataMap.put("email", gAccount.getEmail()+"");
        dataMap.put("googleid", gAccount.getId()+"");
        dataMap.put("first_login", preferenceManager.getFirstLoginTime(time));
        dataMap.put("last_login", preferenceManager.getLastLoginTime(time));
        dataMap.put("user_photo", gAccount.getPhotoUrl()+"");
        dataMap.put("timestamp", time);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null) {
            dataMap.put("userid", user.getUid());
            dataMap.put("user_photo", user.getPhotoUrl()+"");
            if(user.getMetadata() !=null) {
                dataMap.put("creation_timestamp", user.getMetadata().getCreationTimestamp());
                dataMap.put("lastsign_in_timestamp", user.getMetadata().getLastSignInTimestamp());
            }
        }
        return dataMap;
    }

    /**
     * userid and googleid both hold the Google account id; only player_image is turned into a
     * string, so a missing photo is sent as "null".
     */
    public static WritableMap gAccProfileBundlerToWritemapMap(GoogleSignInAccount gAccount) {

        WritableMap userDetailsMap = Arguments.createMap();
        // User data for the UI
        userDetailsMap.putString("name", gAccount.getDisplayName());
        userDetailsMap.putString("email", gAccount.getEmail());
        userDetailsMap.putString("userid", gAccount.getId());
        userDetailsMap.putString("googleid", gAccount.getId());
        userDetailsMap.putString("player_image", gAccount.getPhotoUrl()+"");
        return userDetailsMap;
    }

    /**
     * user must be non-null. The photo URL is concatenated into a String, and the other fields may
     * be null.
     */
    public static WritableMap userProfileToWritableBundle(FirebaseUser user) {

        WritableMap userMap = Arguments.createMap();
        userMap.putString("display_name", user.getDisplayName());
        userMap.putString("email_id", user.getEmail());
        userMap.putString("photo", user.getPhotoUrl()+"");
        userMap.putString("uid", user.getUid());
        userMap.putString("provider_id", user.getProviderId());

        return userMap;
    }

    /**
     * Sends the Firebase profile to JavaScript together with login and profile-sync times. The
     * times are put as doubles because the bridge map has no long type. A device that has never
     * logged in reports 0 as its last login time.
     */
    public static void sendUserAuthProfile(FirebaseUser user, ReactContext reactContext) {
        WritableMap tempUserDetailsMap = Arguments.createMap();

        WritableMap metaDataMap = Arguments.createMap();
        PreferenceManager prefs = MainApplication.getPreferenceManager();
        metaDataMap.putDouble("last_login_time",prefs.getLastLoginTime(0L));
        metaDataMap.putDouble("proflie_sync_time",prefs.getLastProfileSyncedTime());

        tempUserDetailsMap.putMap("data", userProfileToWritableBundle(user));
        tempUserDetailsMap.putString("type", Constants.EVENT_USER_AUTH_LOGIN);
        tempUserDetailsMap.putMap("metadata", metaDataMap);
        Log.d("event_user_auth_login", "event_user_auth_loginnative=="+tempUserDetailsMap);
        Utils.emitEvent(reactContext, Constants.EVENT_USER_AUTH_LOGIN, tempUserDetailsMap);
    }

    /**
     * Checks only FirebaseAuth's current user, so a signed-in Google or Games account that is not
     * linked to Firebase still counts as logged out.
     */
    public static Boolean isLoggedIn() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser =   mAuth.getCurrentUser();
        return (currentUser!= null);
    }

    /**
     * Merges data into the signed-in Firebase user's profile, throttled by the
     * LAST_FIREBASE_PLAYER_SYNC stamp. A device that has never synced reads the stamp as 0;
     * 21600000 ms is 6 × 60 × 60 × 1000.
     */
    public static void playerInfoServerSync(Map<String, Object> data) {
        // at most once every 6 hours
        final boolean playerHaveSyncedInFirebase = Utils.canExecuteNow(MainApplication.getPreferenceManager()
                .getLong(Constants.LAST_FIREBASE_PLAYER_SYNC, 0l), 21600000L);

        if(playerHaveSyncedInFirebase && isLoggedIn()) {

            // getUid is non-null here because isLoggedIn() was just checked.
            String userId = FirebaseAuth.getInstance().getUid();

            FirebaseDatabase.getInstance().getReference(UserUtils.DATABASE_USER_ROOT)
                    .child(UserUtils.DATABASE_PROFILE_NAME)
                    .child(userId)
                    .updateChildren(data)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // addOnCompleteListener runs on failure as well as success, so
                                    // a failed write also resets the stamp and starts a new
                                    // waiting period.
                                    MainApplication.getPreferenceManager().setLong(Constants.LAST_FIREBASE_PLAYER_SYNC, System.currentTimeMillis() );
                                }
                            });
        }
    }

}
