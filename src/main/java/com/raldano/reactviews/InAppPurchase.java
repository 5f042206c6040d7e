/*
 * Connects React Native JavaScript to in-app billing through the IabHelper held by
 * MainApplication, and records purchases in the Firebase Realtime Database under purchases/<uid>.
 * initiatePurchase needs a signed-in Firebase user. It copies the game map, starts the billing
 * flow, and on success merges the billing details into purchases/<uid>/<gameid>. consumePurchase
 * queries the inventory, consumes the product's purchase and then marks the record as consumed in
 * Firebase, while queryInventory only reports the inventory. Each path ends in a Callback, in most
 * cases with a success flag followed by a message, and analytics events are sent along the way.
 */
package com.raldano.reactviews;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.raldano.MainApplication;
import com.raldano.common.Constants;
import com.raldano.helper.AnalyticsHelper;
import com.raldano.helper.LeaderboardUtils;
import com.raldano.helper.Utils;
import com.raldano.purchaseUtil.IabHelper;
import com.raldano.purchaseUtil.IabResult;
import com.raldano.purchaseUtil.Inventory;
import com.raldano.purchaseUtil.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InAppPurchase extends ReactContextBaseJavaModule {

    public InAppPurchase(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "InAppPurchase";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // This is a fixed literal, so JavaScript sees true on every device.
        constants.put("IS_PURCHASES_SUPPORTED", true);
        return constants;
    }

    /**
     * When a user is signed in, this reads purchases/<uid> once. On success it sends (map, null),
     * and on a database error it sends (null, null). With no user it starts Google sign-in and
     * sends (null, true), so a true second argument tells JavaScript that sign-in is needed.
     */
    @ReactMethod
    public void getPurchasedGames(final Callback callback) {
        final String user = FirebaseAuth.getInstance().getUid();
        if (user != null) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference("purchases").child(user);
            // A single-value listener fires once and then detaches, so later changes to the
            // purchases node are not pushed to this callback.
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                  AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.GET_PURCHASE_LIST,null);
                  // The snapshot is converted to a map before it is sent, and the analytics event
                  // comes first.
                  callback.invoke(Utils.dataSnapshotToMap(dataSnapshot), null);
                }

              @Override
              public void onCancelled(DatabaseError databaseError) {
                Log.d("LOGGING", "DB error");
                callback.invoke(null, null);
              }
            });
        } else {
            Log.d("LOGGING", "function false" + user);
            LeaderboardUtils.googleSignin(getCurrentActivity());
            callback.invoke(null, true);
        }
    }

    /**
     * gameData must carry "gameid" and "price". It is first converted into a plain map so its
     * fields can be merged with the billing details inside the listener. The callback fires from
     * the billing listener after the purchase flow ends, not when this method returns.
     */
    @ReactMethod
    public void initiatePurchase(final ReadableMap gameData, final String productId, final Callback callback) {
        try {
            final Map<String, Object> jobject = toJsonObject(gameData);
            final String user = FirebaseAuth.getInstance().getUid();
            final String gameId=gameData.getString("gameid");
            if (user != null) {
                // price is read as a double and passed to both the begin-purchase and the
                // purchase-record analytics calls.
                final Double price = gameData.getDouble("price");

              AnalyticsHelper.trackBeginPurchaseRecord("initiate_purchase",price);
              MainApplication.getmHelper().launchPurchaseFlow(getCurrentActivity(), productId, Constants.PURCHASE_INTENT, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // Four outcomes. On success, the billing fields are merged into the record
                        // and (true) is sent. Response 7 sends (false, "You already own this
                        // game"). A user cancel and any other failure both send (false, "purchase
                        // failed "). The analytics reason differs for each failure.
                        if (result.isSuccess()) {
                            Map<String, Object> newObject = appendToPurchase(jobject, info);
                            AnalyticsHelper.trackPurchaseRecord("initiate_purchase",info,price);
                            AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.PURCHASE_SUCCESS,productId);
                            // updateChildren merges the data, so keys from the game map and the
                            // billing fields overwrite matching keys under
                            // purchases/<uid>/<gameid> and leave other keys alone.
                            FirebaseDatabase.getInstance().getReference("purchases").child(user).child(gameId).updateChildren(newObject);
                            callback.invoke(true);
                        } else if(result.getResponse()==7){
                            AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.PURCHASE_FAILED,productId,"GAME_ALREADY_PURCHASED");
                            callback.invoke(false,"You already own this game");
                        } else if(result.getResponse()==IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED){
                            AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.PURCHASE_FAILED,productId,"USER_CANCEL");
                            callback.invoke(false,"purchase failed ");
                        }else{
                            AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.PURCHASE_FAILED,productId,"FAILED_PURCHASE");
                            callback.invoke(false,"purchase failed ");
                        }

                    }

                }, Constants.DEVELOPER_PAYLOAD);
            } else {
              // Two analytics events are sent for this case before sign-in starts and (false,
              // "User signin required") is returned.
              AnalyticsHelper.trackPurchaseEvent("initiate_purchase_user_not_signed",productId);
              AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.PURCHASE_FAILED, productId, "USER_NOT_LOGGED_IN");
              LeaderboardUtils.googleSignin(getCurrentActivity());
                callback.invoke(false,"User signin required");
            }
        }catch (Exception e){
            Log.e("PURCHASE","initiatePurchase"+e);
            Crashlytics.log("initiatePurchase "+e);
            callback.invoke(false,null);
        }
    }



    /**
     * Builds a new map instead of changing oldObject. The billing fields are added after putAll,
     * so they replace any same-named keys from the game map. purchase_system_time is the device
     * clock at the moment the listener runs, while purchase_time comes from the Purchase.
     */
    private Map<String,Object> appendToPurchase(Map<String, Object> oldObject,Purchase purchase) {
        Map<String,Object> object = new HashMap<>();
        object.putAll(oldObject);
        object.put("developer_playload",purchase.getDeveloperPayload());
        object.put("purchase_time",purchase.getPurchaseTime());
        object.put("purchase_token",purchase.getToken());
        object.put("purchase_original_json",purchase.getOriginalJson());
        object.put("purchase_is_autorenewing",purchase.isAutoRenewing());
        object.put("purchase_signature",purchase.getSignature());
        object.put("purchase_order_id",purchase.getOrderId());
        object.put("purchase_state",purchase.getPurchaseState());
        object.put("purchase_system_time",System.currentTimeMillis());
        object.put("purchase_sku",purchase.getSku());

        return object;
    }

    @ReactMethod
    public void consumePurchase(final String productId, final Callback callback) {

        try {
            final String userId = FirebaseAuth.getInstance().getUid();
            if (userId != null) {
                MainApplication.getmHelper().queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                        if (result.isSuccess()) {
                            try {
                                // The consume request uses whatever the inventory holds for
                                // productId. An exception while starting it is reported with the
                                // message of the query result, which at this point was a success.
                                MainApplication.getmHelper().consumeAsync(inv.getPurchase(productId), new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        if (result.isSuccess()) {
                                          // Two analytics events are sent for each successful
                                          // consume: a custom "consume_purchase" event and the
                                          // PURCHASE_CONSUME event.
                                          AnalyticsHelper.trackPurchaseEvent("consume_purchase",productId);
                                          HashMap<String, Object> jobject = new HashMap<String, Object>();
                                            jobject.put("is_item_consumed", true);
                                            jobject.put("consume_timestamp",System.currentTimeMillis());
                                            AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.PURCHASE_CONSUME,productId);
                                            // Writes to purchases/<uid>/<productId>, so this
                                            // updates a record only when it is stored under the
                                            // same key as the product id.
                                            FirebaseDatabase.getInstance().getReference("purchases").child(userId).child(productId).updateChildren(jobject);
                                            callback.invoke(true, null);
                                        } else {
                                            callback.invoke(false, result.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception e2) {
                                callback.invoke(false, result.getMessage());
                            }
                        } else {
                            callback.invoke(false, result.getMessage());
                        }
                    }
                });
            } else {
                callback.invoke(false, "NOT_SIGNED_IN");
            }
        }catch (Exception e){
                Log.e("PURCHASE","consume"+e);
              Crashlytics.log("consumePurchase "+e);
              callback.invoke(false,""+e);
            }
    }


    /**
     * Converts a ReadableMap into a plain Java map, recursing through nested maps. Numbers always
     * become Double, so {"gameid":"g1","price":2} becomes {gameid=g1, price=2.0}. Arrays become
     * JSONArray. Keys with a null value match no case and are dropped.
     */
    private Map<String, Object> toJsonObject(ReadableMap readableMap) throws JSONException{
        final Map<String, Object> jsonObject = new HashMap<>();
        final ReadableMapKeySetIterator iter = readableMap.keySetIterator();
        while (iter.hasNextKey()) {
            final String key = iter.nextKey();
            final ReadableType type = readableMap.getType(key);
            switch (type) {
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key,readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key,toJsonObject(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key,toJsonArray(readableMap.getArray(key)));
                    break;
            }
        }
        return jsonObject;
    }

    /**
     * The same conversion for arrays. Null entries match no case and are skipped, so later items
     * move down. For example, [1, null, "a"] becomes [1.0, "a"].
     */
    private JSONArray toJsonArray(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int idx = 0; idx < readableArray.size(); idx++) {
            ReadableType type = readableArray.getType(idx);
            switch (type) {
                case Boolean:
                    array.put(readableArray.getBoolean(idx));
                    break;
                case Number:
                    array.put(readableArray.getDouble(idx));
                    break;
                case String:
                    array.put(readableArray.getString(idx));
                    break;
                case Map:
                    array.put(toJsonObject(readableArray.getMap(idx)));
                    break;
                case Array:
                    array.put(toJsonArray(readableArray.getArray(idx)));
                    break;
            }
        }
        return array;
    }


    @ReactMethod
    public void queryInventory(final String productId, final Callback callback) {
        try {
            MainApplication.getmHelper().queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (result.isSuccess()) {
                        AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.PURCHASE_QUERY, productId);
                        Log.d("PURCHASE_REACT", "" + inv.getPurchaseMap());
                        callback.invoke("" + inv.getPurchaseMap());
                    } else {
                        AnalyticsHelper.trackPurchaseEvent(AnalyticsHelper.PurchaseEventNames.PURCHASE_QUERY_FAILED, productId, "" + result.getMessage());
                        callback.invoke(false, result.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Crashlytics.log("queryInventory" + e);
            callback.invoke(false, e.getMessage());
        }
    }
}
