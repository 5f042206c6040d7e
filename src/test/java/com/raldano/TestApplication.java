package com.raldano;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host around the real MainApplication: every test is a fresh install (the stand-ins start
 * empty) with the Play Store app installed, so IabHelper's setup binds to the stand-in store.
 */
public class TestApplication extends MainApplication {

    public static StandInBillingStore store;

    @Override
    public void onCreate() {
        Host.reset();
        installStore();
        super.onCreate();
    }

    protected void installStore() {
        store = new StandInBillingStore(this);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** A device without the Play Store app. */
    public static class WithoutStore extends TestApplication {
        @Override
        protected void installStore() {
            store = null;
        }
    }
}
