// Stand-in for the Play Store's billing service (In-app Billing API 3), a host app that can't be
// had here: an unpaid store in memory. Nothing is owned and a buy flow ends user-cancelled unless
// a test grants the purchase; granted purchases are signed with the store's own in-memory RSA key.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInBillingStore extends IInAppBillingService.Stub {

    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_DEVELOPER_ERROR = 5;
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /** The store's answer to a buy flow, as its purchase screen returns it to the activity. */
    public static final class BuyFlowAnswer {
        public final int resultCode;
        public final Intent data;

        BuyFlowAnswer(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private static final class OwnedItem {
        final String type;
        final String token;
        final String json;
        final String signature;

        OwnedItem(String type, String token, String json, String signature) {
            this.type = type;
            this.token = token;
            this.json = json;
            this.signature = signature;
        }
    }

    private final Context context;
    private final Map<String, OwnedItem> owned = new LinkedHashMap<>();
    private final Set<String> granted = new HashSet<>();
    private KeyPair keyPair;
    private String buySku;
    private String buyType;
    private String buyPackage;
    private String buyPayload;

    public StandInBillingStore(Context context) {
        this.context = context;
    }

    /** Host's part: the next buy flow for this sku is paid (its answer is a purchase). */
    public synchronized void grantNextPurchase(String sku) {
        granted.add(sku);
    }

    /**
     * Host's part: the purchase screen's result for the last buy request. RESULT_CANCELED with
     * RESPONSE_CODE 1 unless the sku was granted; then RESULT_OK with the signed purchase, and
     * the sku is owned from now on.
     */
    public synchronized BuyFlowAnswer answerBuyFlow() {
        if (buySku == null) {
            throw new IllegalStateException("No buy request is pending");
        }
        String sku = buySku;
        buySku = null;
        Intent data = new Intent();
        if (!granted.remove(sku)) {
            data.putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED);
            return new BuyFlowAnswer(Activity.RESULT_CANCELED, data);
        }
        String token = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18))
                    .put("packageName", buyPackage)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buyPayload == null ? "" : buyPayload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = sign(json);
        owned.put(sku, new OwnedItem(buyType, token, json, signature));
        data.putExtra("RESPONSE_CODE", RESPONSE_OK);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", signature);
        return new BuyFlowAnswer(Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return check(apiVersion, packageName, type);
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        Bundle answer = new Bundle();
        int response = check(apiVersion, packageName, type);
        if (response == RESPONSE_OK && owned.containsKey(sku)) {
            response = RESPONSE_ITEM_ALREADY_OWNED;
        }
        answer.putInt("RESPONSE_CODE", response);
        if (response == RESPONSE_OK) {
            // In the real service this PendingIntent opens the Play purchase screen; in this stub
            // the outcome comes only from answerBuyFlow, and since the fields below hold one
            // request, a second getBuyIntent before that answer replaces the first.
            Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending");
            answer.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
            buySku = sku;
            buyType = type;
            buyPackage = packageName;
            buyPayload = developerPayload;
        }
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = new Bundle();
        int response = check(apiVersion, packageName, type);
        answer.putInt("RESPONSE_CODE", response);
        if (response != RESPONSE_OK) {
            return answer;
        }
        // The real service can page a long list with a continuation token; this stub ignores
        // continuationToken, returns every owned item of the type in one bundle and never sets
        // INAPP_CONTINUATION_TOKEN.
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, OwnedItem> e : owned.entrySet()) {
            if (e.getValue().type.equals(type)) {
                skus.add(e.getKey());
                data.add(e.getValue().json);
                signatures.add(e.getValue().signature);
            }
        }
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int response = check(apiVersion, packageName, "inapp");
        if (response != RESPONSE_OK) {
            return response;
        }
        for (Map.Entry<String, OwnedItem> e : owned.entrySet()) {
            if (e.getValue().token.equals(purchaseToken)) {
                owned.remove(e.getKey());
                return RESPONSE_OK;
            }
        }
        return RESPONSE_ITEM_NOT_OWNED;
    }

    /** API 3 for "inapp"/"subs", asked by the app this store serves. */
    private int check(int apiVersion, String packageName, String type) {
        if (!context.getPackageName().equals(packageName)) {
            return RESPONSE_DEVELOPER_ERROR;
        }
        boolean knownType = "inapp".equals(type) || "subs".equals(type);
        return apiVersion >= 3 && knownType ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
    }

    /** SHA1withRSA over the purchase JSON with the store's own key, base64. */
    private String sign(String json) {
        try {
            // The key pair is made on the first signature and reused for this store only, whereas
            // real Play purchases are signed with the app's key, so these signatures won't verify
            // against a public key built into the app.
            if (keyPair == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keyPair.getPrivate());
            signer.update(json.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
