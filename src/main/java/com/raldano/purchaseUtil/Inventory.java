package com.raldano.purchaseUtil;

import java.util.HashMap;
import java.util.Map;

/** The purchases the store reports as owned (and whose signatures verified), by sku. */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /** The purchase of this sku, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public Map<String, Purchase> getPurchaseMap() {
        return mPurchaseMap;
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
