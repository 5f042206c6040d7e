/*
 * Binding starts in startSetup, and the connection callback marks the helper ready only after
 * billing v3 support is confirmed; notReady then gates every later store call. A purchase flow
 * keeps its request code and listener in fields until handleActivityResult takes them, and it
 * answers only once. Query and consume read the readiness and the service on the caller's thread,
 * then call the store on a new thread and post the answer to the main looper. dispose is final: no
 * field ever clears mDisposed.
 */
package com.raldano.purchaseUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app Billing v3 helper: binds to the Play Store's billing service, launches the buy flow,
 * checks its result, queries owned items and consumes them. Purchases count only when the store's
 * signature verifies against the app's public key (base64 X.509 RSA, SHA1withRSA).
 * Query and consume run the store calls on a worker thread and answer on the main looper.
 */
public class IabHelper {

    /**
     * The store's response codes here are zero or positive, and the helper's own failure codes
     * below are negative, so an IabResult code shows whether the store or the helper reported the
     * failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Passed as the billing API version to every store call: support check, buy intent,
     * owned-items query and consume.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";
    /**
     * Set true only by a successful checkBillingSupported. Service disconnect and dispose clear
     * it.
     */
    private boolean mSetupDone;
    private boolean mDisposed;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * These two fields hold one pending purchase flow; launching a second flow before the first
     * returns replaces the first flow's listener, so the first is never answered.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding and unbinding both use this one context; the application context is used when
        // there is one.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /** Binds to the billing service; the listener hears whether billing v3 is usable. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A disposed helper answers at once and never binds.
        if (mDisposed) {
            listener.onIabSetupFinished(notReady());
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, so the listener hears
                // nothing.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                // Runs on every connection, so after a disconnect and reconnect the support check
                // runs again and the listener is called again.
                listener.onIabSetupFinished(checkBillingSupported());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing both makes notReady fail until the service reconnects.
                mService = null;
                mSetupDone = false;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the Play Store package makes the bind intent explicit; recent Android versions
        // reject implicit service intents.
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false the listener is answered here; otherwise it hears only
        // from onServiceConnected.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    private IabResult checkBillingSupported() {
        if (mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device");
        }
        try {
            // The check is for in-app items only; any non-OK store code is handed to the listener
            // unchanged.
            int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error checking for billing v3 support");
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing");
        }
        mSetupDone = true;
        logDebug("In-app billing v3 set up");
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful");
    }

    /** Unbinds from the billing service; later calls answer failure. */
    public void dispose() {
        logDebug("Disposing");
        mSetupDone = false;
        mDisposed = true;
        // mServiceConn is null unless startSetup ran, so unbind is skipped for a helper that never
        // bound.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With the listener gone, a late activity result returns false from handleActivityResult.
        mPurchaseListener = null;
    }

    /** A failure result if the helper can't talk to the store now, else null. */
    private IabResult notReady() {
        if (mDisposed) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is disposed");
        }
        // Both flags are checked because a disconnect nulls mService while the helper stays
        // undisposed.
        if (!mSetupDone || mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up");
        }
        return null;
    }

    /**
     * Asks the store for the buy intent of an in-app item and starts it; its result comes back
     * through {@link #handleActivityResult} with the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Not-ready failures reach the purchase listener synchronously, before this method
        // returns.
        IabResult failure = notReady();
        if (failure != null) {
            listener.onIabPurchaseFinished(failure, null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, ITEM_TYPE_INAPP, extraData);
            // A bundle without RESPONSE_CODE counts as OK (see getResponseCode).
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for " + sku), null);
                return;
            }
            // Saved before the intent starts, because handleActivityResult matches on them.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so a later result with this request code is not delivered for a flow that
            // never started. The RemoteException path never stored the listener, so it has nothing
            // to clear.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Finishes a purchase flow started with this request code: a paid result becomes a Purchase
     * and succeeds only if its signature verifies. Returns false if the result is not this flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // A request code that does not match, or no pending flow, leaves the result to the caller.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        // Cleared before the listener runs, so each flow gets exactly one answer.
        mPurchaseListener = null;
        // With a null intent or no extras the response is taken as OK and resultCode alone
        // decides.
        int response = getResponseCode(data == null ? null : data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // When only resultCode failed, it picks the code. Example: RESULT_CANCELED with no
            // RESPONSE_CODE gives 0, then BILLING_RESPONSE_RESULT_USER_CANCELED (1). Another
            // non-OK result code gives IABHELPER_BAD_RESPONSE (-1002). A store code such as 7 with
            // RESULT_OK is passed through as 7.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                response = resultCode == Activity.RESULT_CANCELED
                        ? BILLING_RESPONSE_RESULT_USER_CANCELED : IABHELPER_BAD_RESPONSE;
            }
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
            return true;
        }
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data missing"), null);
            return true;
        }
        Purchase purchase;
        try {
            // Parsed before verification so a failed check can name the sku; the unverified
            // Purchase is still passed to the listener with the failure code.
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
            return true;
        }
        if (!verifySignature(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), purchase);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /** Lists the owned in-app items whose signatures verify; answers on the main looper. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Readiness, service and package name are captured here on the caller's thread. A
        // not-ready helper still answers later, on the main looper.
        final IabResult failure = notReady();
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = failure != null ? failure : queryPurchases(service, packageName, inv);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure gives a null inventory, even when some verified items were
                        // already added to inv.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                    }
                });
            }
        }, "IabHelper-query").start();
    }

    private IabResult queryPurchases(IInAppBillingService service, String packageName, Inventory inv) {
        boolean verificationFailed = false;
        // A null token asks for the first page. Each later request passes the token from the
        // previous page, until the store sends none or an empty one.
        String continueToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items)");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signature lists pair index by index, so a size mismatch rejects the
                // whole page.
                if (data == null || signatures == null || data.size() != signatures.size()) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bad owned items list from the store");
                }
                for (int i = 0; i < data.size(); i++) {
                    // Items that fail verification are left out, but the loop goes on through
                    // every page before the whole query is reported as failed.
                    if (verifySignature(data.get(i), signatures.get(i))) {
                        inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    } else {
                        verificationFailed = true;
                    }
                }
                // Bundle.getString gives null when the key is absent, which ends the loop.
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && !continueToken.isEmpty());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory");
        }
        if (verificationFailed) {
            return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
    }

    /** Consumes an owned in-app purchase so it can be bought again; answers on the main looper. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult failure = notReady();
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = failure != null ? failure : consume(service, packageName, purchase);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    private IabResult consume(IInAppBillingService service, String packageName, Purchase purchase) {
        // A null purchase is answered without calling the store.
        if (purchase == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                    "Nothing to consume: the item is not in the inventory");
        }
        try {
            // The store identifies the purchase to consume by its token.
            int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
            // The store's response code is passed through unchanged; only the message differs for
            // OK.
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                    ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
        }
    }

    /** RESPONSE_CODE from a store bundle or result intent's extras: missing means OK. */
    private static int getResponseCode(Bundle b) {
        // Example: Long 5 gives 5; a missing key or a null bundle gives 0 (OK); a String value
        // gives IABHELPER_BAD_RESPONSE.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return ((Long) o).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /** Whether the signature is the store's SHA1withRSA signature of the data under the app's key. */
    private boolean verifySignature(String signedData, String signature) {
        try {
            // The key is decoded and built again on every check.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature not verified: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        // Messages go to the log only after enableDebugLogging(true, tag), under that tag.
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }
}
