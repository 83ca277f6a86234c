/*
 * Stand-in for the Google Play billing client (Play billing is not part of this build). Setup
 * succeeds, the inventory is empty, and a purchase ends unpaid (a failure result) unless a test's
 * own call to setNextPurchaseResponse gives the next purchase another response: OK makes it paid,
 * IABHELPER_USER_CANCELLED makes it a user cancel.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static int nextPurchaseResponse = BILLING_RESPONSE_RESULT_ERROR;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final String packageName;
    private boolean disposed;

    /**
     * The key is ignored, while the real helper keeps it to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
    }

    /**
     * Sets the response of the next purchase only; the one after it is unpaid again.
     */
    public static void setNextPurchaseResponse(int response) {
        nextPurchaseResponse = response;
    }

    /**
     * Answers at once on the caller's thread, without binding to the Play billing service as the
     * real helper does.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(disposed ? BILLING_RESPONSE_RESULT_ERROR
                : BILLING_RESPONSE_RESULT_OK, disposed ? "Disposed." : "Setup successful."));
    }

    /**
     * Always an empty inventory, while the real helper queries Play for owned purchases.
     */
    public Inventory queryInventory() throws IabException {
        if (disposed) {
            throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Disposed."));
        }
        return new Inventory();
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        try {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), queryInventory());
        } catch (IabException ex) {
            listener.onQueryInventoryFinished(ex.getResult(), null);
        }
    }

    public void consume(Purchase purchase) throws IabException {
        if (disposed) {
            throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Disposed."));
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
        }
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
        }
        if (listener != null) {
            listener.onConsumeMultiFinished(purchases, results);
        }
    }

    /**
     * Ends the purchase at once with the response set for it; a paid one carries the sku and the
     * payload as Play's purchase JSON does.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        int response = nextPurchaseResponse;
        nextPurchaseResponse = BILLING_RESPONSE_RESULT_ERROR;
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("developerPayload", extraData)
                        .put("purchaseToken", UUID.randomUUID().toString());
                purchase = new Purchase(json.toString(), "");
            } catch (JSONException e) {
                response = BILLING_RESPONSE_RESULT_ERROR;
            }
        }
        listener.onIabPurchaseFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Purchase successful." : "Purchase not paid."), purchase);
    }

    /**
     * Always false, whereas the real helper handles a result whose request code is its own and
     * returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
