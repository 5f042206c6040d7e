/*
 * Parses a store purchase JSON string once, in the constructor, into final fields and keeps the
 * raw JSON and signature beside them, so callers get typed values and the exact text the signature
 * covers. Keys that are missing don't throw: the opt* getters give an empty string, 0 or false.
 * Only text that is not a JSON object fails, with JSONException. All other members are getters.
 */
package com.raldano.purchaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the store reports it: its item type, the store's purchase JSON and the
 * store's signature over that JSON.
 */
public class Purchase {
    private final String mItemType;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;
    private final boolean mIsAutoRenewing;
    /**
     * Kept as given rather than rebuilt from the parsed object, since re-serializing could reorder
     * keys or change spacing.
     */
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // Parsing comes first, so malformed input throws before any field is assigned.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken", then to an empty string; for example
        // {"purchaseToken":"t9"} gives "t9", and if both keys are present "token" wins.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
