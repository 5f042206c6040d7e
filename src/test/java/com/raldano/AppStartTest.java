/*
 * Starts MainActivity under Robolectric and checks the launch end to end: the React root view's JS
 * module name, the exact names and order of the native modules the React context holds, the
 * messaging topics subscribed, and the first analytics event logged. Each module must be the
 * instance the context returns for its class, and each must see this MainActivity as its current
 * activity. The test then queries inventory through the application's billing helper and idles the
 * main looper until the listener answers, so billing setup must have finished and succeeded.
 */
package com.raldano;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.raldano.purchaseUtil.IabHelper;
import com.raldano.purchaseUtil.IabResult;
import com.raldano.purchaseUtil.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: Android launches MainActivity, with the manifest's MainApplication first. Run
 * alone (README) it prints what started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheReactAppWithItsModules() throws Exception {
        MainActivity activity = Host.startMainActivity();

        ReactRootView root = activity.findViewById(R.id.my_reactview);
        ReactContext context = Host.reactContext(activity);
        List<String> names = new ArrayList<>();
        for (NativeModule module : context.getNativeModules()) {
            names.add(module.getName());
            // Looking the module up again by its own class must return the same object, so the
            // context holds one instance per module class.
            assertSame(module, context.getNativeModule(module.getClass()));
            assertSame(activity, Host.currentActivity(module));
        }
        System.out.println("Started module: " + root.getJSModuleName());
        System.out.println("Native modules: " + names);

        assertEquals("RaldaNo", root.getJSModuleName());
        assertEquals(Arrays.asList("LeaderBoard", "AchievementBridge", "BridgeAnalytics", "CustomReactBridgeModule",
                "GameInfo", "InAppPurchase", "PhoneYearClassify", "ScreenshotReact"), names);
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(Arrays.asList("raldano_all_v2", "raldano_all_v2_filter")));
        assertEquals("APP_OPEN", FirebaseAnalytics.getLoggedEvents().get(0).getName());
        // A one-element array lets the anonymous listener hand its result out, since a local
        // captured by an inner class must be effectively final.
        final IabResult[] query = new IabResult[1];
        MainApplication.getmHelper().queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                query[0] = result;
            }
        });
        // The query answers asynchronously; without idling, query[0] would still be null and
        // isSuccess would throw.
        Host.idleUntil(() -> query[0] != null);
        assertTrue("billing set up against the store", query[0].isSuccess());
    }
}
