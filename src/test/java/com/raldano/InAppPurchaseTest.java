/*
 * Tests the InAppPurchase module from the React context of a started MainActivity, and the
 * application's IabHelper, against the billing store the test application installs. The fields are
 * initialised for each test instance, so every test starts its own activity. call hands the method
 * a callback that collects answers, idles until one arrives and asserts there was exactly one; buy
 * wraps initiatePurchase and, when a new intent-sender request shows a buy flow started, feeds the
 * store's answer back through MainActivity.onActivityResult. Failure causes are read from the last
 * PURCHASE_FAILED analytics event.
 */
package com.raldano;

import android.content.Intent;

import com.android.vending.billing.StandInBillingStore.BuyFlowAnswer;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInHost;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.raldano.purchaseUtil.IabHelper;
import com.raldano.purchaseUtil.IabResult;
import com.raldano.reactviews.InAppPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The InAppPurchase module the RN instance created, and IabHelper against the store. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    private final MainActivity activity = Host.startMainActivity();
    private final InAppPurchase module = Host.module(activity, InAppPurchase.class);
    private final ReadableMap game = JavaOnlyMap.of("gameid", "g1", "price", 7.5);

    private String login() {
        // The same account is signed in to Google Sign-In and to Firebase Auth; the returned uid
        // is the one used in purchases paths.
        GoogleSignInAccount account = GoogleSignInHost.newAccount("7", "a@b.c", "Al B", "Al", "B", null);
        GoogleSignInHost.signIn(account);
        Host.firebaseSignIn(account);
        return FirebaseAuth.getInstance().getUid();
    }

    /** The single answer of a call, after its worker-thread and main-looper work. */
    private Object[] call(Consumer<Callback> method) {
        List<Object[]> answers = new ArrayList<>();
        method.accept(answers::add);
        Host.idleUntil(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** initiatePurchase; a buy flow it starts ends with the store's answer through MainActivity. */
    private Object[] buy(ReadableMap gameData) {
        // Remembering the earlier request lets buy see, by identity, whether initiatePurchase
        // started a new flow.
        Object earlier = shadowOf(activity).getLastIntentSenderRequest();
        return call(cb -> {
            module.initiatePurchase(gameData, "sku1", cb);
            if (shadowOf(activity).getLastIntentSenderRequest() != earlier) {
                // The flow must use request code 1111, the same code then passed to
                // onActivityResult along with the store's result code and data.
                assertEquals(1111, shadowOf(activity).getLastIntentSenderRequest().requestCode);
                BuyFlowAnswer answer = TestApplication.store.answerBuyFlow();
                activity.onActivityResult(1111, answer.resultCode, answer.data);
            }
        });
    }

    private static String failure() {
        return Host.tracked("PURCHASE_FAILED").getString("event_cause");
    }

    @Test
    public void getPurchasedGamesAnswersTheUsersNodeOrStartsSignIn() {
        // Without sign-in the answer is null data with true, and an activity for result with
        // request code 1110 is started.
        assertArrayEquals(new Object[]{null, true}, call(module::getPurchasedGames));
        assertEquals(1110, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        FirebaseDatabase.getInstance().getReference("purchases/" + login() + "/g1/price").setValue(7.5);
        Object[] answer = call(module::getPurchasedGames);
        assertEquals(7.5, ((ReadableMap) answer[0]).getMap("g1").getDouble("price"), 0);
        assertNull(answer[1]);
        assertNotNull(Host.tracked("GET_PURCHASE_LIST"));
    }

    @Test
    public void initiatePurchaseEndsWithTheUsersCancel() {
        login();
        // With nothing granted the store's answer ends the flow as USER_CANCEL; the expected
        // message keeps its trailing space, and begin_checkout carries the game's price.
        assertArrayEquals(new Object[]{false, "purchase failed "}, buy(game));
        assertEquals(7.5, Host.tracked("begin_checkout").getDouble("price"), 0);
        assertEquals("USER_CANCEL", failure());
    }

    @Test
    public void aGrantedPurchaseFailsTheKeyCheckAndIsThenAlreadyOwned() {
        login();
        TestApplication.store.grantNextPurchase("sku1");
        // A granted purchase still answers false because the helper's verification fails, as the
        // last test shows; the product then counts as owned, so the second buy is refused with
        // GAME_ALREADY_PURCHASED.
        assertEquals(false, buy(game)[0]);
        assertEquals("FAILED_PURCHASE", failure());

        assertArrayEquals(new Object[]{false, "You already own this game"}, buy(game));
        assertEquals("GAME_ALREADY_PURCHASED", failure());
        assertNull(Host.tracked("PURCHASE_SUCCESS"));
    }

    @Test
    public void initiatePurchaseNeedsSignInAndAWholeGame() {
        assertArrayEquals(new Object[]{false, "User signin required"}, buy(game));
        assertEquals("USER_NOT_LOGGED_IN", failure());
        assertEquals(1110, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        login();
        // A game map missing either gameid or price answers false with a null message and starts
        // no buy flow, as the null last request confirms.
        assertArrayEquals(new Object[]{false, null}, buy(JavaOnlyMap.of("price", 7.5)));
        assertArrayEquals(new Object[]{false, null}, buy(JavaOnlyMap.of("gameid", "g1")));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void queryInventoryAndConsumeOfAProductNotOwned() {
        // Querying a product not owned answers "{}"; consuming it answers NOT_SIGNED_IN until
        // login, and afterwards false with some message text.
        assertArrayEquals(new Object[]{"{}"}, call(cb -> module.queryInventory("sku1", cb)));
        assertNotNull(Host.tracked("PURCHASE_QUERY"));
        assertArrayEquals(new Object[]{false, "NOT_SIGNED_IN"}, call(cb -> module.consumePurchase("sku1", cb)));

        login();
        Object[] answer = call(cb -> module.consumePurchase("sku1", cb));
        assertEquals(false, answer[0]);
        assertTrue(answer[1] instanceof String);
    }

    @Test
    @Config(application = TestApplication.WithoutStore.class)
    public void withoutTheStoreSetupFailsAndQueriesAnswerFailure() {
        Object[] answer = call(cb -> module.queryInventory("sku1", cb));
        assertEquals(false, answer[0]);
        // The WithoutStore application gives the helper no store, so setup fails and the query
        // answers false with a message containing "not set up".
        assertTrue(((String) answer[1]).contains("not set up"));
        assertNotNull(Host.tracked("PURCHASE_QUERY_FAILED"));
    }

    /** A buy flow of the helper finished with this result (null data: the store's own answer). */
    private IabResult finish(int resultCode, Intent data) {
        // handleActivityResult must return true for the pending request 1111; null data means the
        // store's own answer is passed in.
        IabResult[] result = new IabResult[1];
        MainApplication.getmHelper().launchPurchaseFlow(activity, "sku1", 1111, (r, p) -> result[0] = r, "");
        BuyFlowAnswer answer = TestApplication.store.answerBuyFlow();
        assertTrue(MainApplication.getmHelper().handleActivityResult(1111, resultCode, data == null ? answer.data : data));
        return result[0];
    }

    @Test
    public void helperReadsResponseCodesAndRefusesUnverifiedPurchases() {
        // A cancel yields 1, a long RESPONSE_CODE is read as its value (6), while a string code or
        // no code yields -1002.
        assertEquals(1, finish(RESULT_CANCELED, new Intent()).getResponse());
        assertEquals(6, finish(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6L)).getResponse());
        assertEquals(-1002, finish(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", "0")).getResponse());
        assertEquals(-1002, finish(RESULT_OK, new Intent()).getResponse());
        // With no flow pending after the previous finish, handleActivityResult answers false.
        assertFalse(MainApplication.getmHelper().handleActivityResult(1111, RESULT_OK, new Intent()));

        TestApplication.store.grantNextPurchase("sku1");
        // The granted purchase fails verification both when the flow ends and when the inventory
        // is queried afterwards.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, finish(RESULT_OK, null).getResponse());
        IabResult[] query = new IabResult[1];
        MainApplication.getmHelper().queryInventoryAsync((r, inv) -> query[0] = r);
        Host.idleUntil(() -> query[0] != null);
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, query[0].getResponse());
    }
}
