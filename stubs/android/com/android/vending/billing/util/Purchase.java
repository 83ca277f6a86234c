/*
 * Stand-in for a Google Play purchase: d() is its JSON as Play sends it, h() its signature and
 * i() its sku.
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = new JSONObject(originalJson).getString("productId");
    }

    public String d() {
        return originalJson;
    }

    public String h() {
        return signature;
    }

    public String i() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
