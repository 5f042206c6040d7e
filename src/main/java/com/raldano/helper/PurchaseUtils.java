package com.raldano.helper;

import com.raldano.purchaseUtil.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * Utils for purchases {in app purchase, subscriptions.}
 */

public class PurchaseUtils {
	/**
	 * Converts a purchase into a map of its fields.
	 * @param purchase {Purchase}
	 * @return Map {Map}
     */
	public static Map<String, Object> purchaseToMapObject(Purchase purchase) {
		// These key strings, spelling included, are the map's keys, so renaming one changes what
		// readers find. A null purchase throws NullPointerException at the first getter.
		Map<String, Object> purchaseMap = new HashMap<>();
		purchaseMap.put("developer_playload", purchase.getDeveloperPayload());
		purchaseMap.put("item_type", purchase.getItemType());
		purchaseMap.put("order_id", purchase.getOrderId());
		purchaseMap.put("purchase_state", purchase.getPurchaseState());
		purchaseMap.put("purchase_signature", purchase.getSignature());
		purchaseMap.put("purchase_sku", purchase.getSku());
		purchaseMap.put("purchase_token", purchase.getToken());
		purchaseMap.put("purchase_package_name", purchase.getPackageName());
		purchaseMap.put("purchase_time", purchase.getPurchaseTime());
		purchaseMap.put("purchase_i", purchase.isAutoRenewing());
		// Holds the purchase's original JSON.
		purchaseMap.put("test", purchase.getOriginalJson());

		return purchaseMap;
	}

}
