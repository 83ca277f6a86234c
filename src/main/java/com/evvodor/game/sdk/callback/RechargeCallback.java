package com.evvodor.game.sdk.callback;

/**
 * The game's callback for the outcome of one purchase.
 */
public interface RechargeCallback {

    void onPurchaseCompleted();

    void onPurchaseError(int errorCode, String msg);

    void onPurchaseCanceled();
}
