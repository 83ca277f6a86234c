/*
 * Stand-in for the Google Play billing client's result (Play billing is not part of this build).
 * Members keep the names that the callers use: b() the response code, c() failure, d() success.
 */
package com.android.vending.billing.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int b() {
        return response;
    }

    public boolean c() {
        return !d();
    }

    public boolean d() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
