/*
 * Stand-in for the Samsung in-app purchase channel (Samsung's billing service is not part of this
 * build). GameSDK.smIap loads it by name; every purchase ends unpaid through the callback.
 */
package com.evvodor.game.sdk.channel.pay;

import android.content.Context;
import android.os.Bundle;

import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.pay.ISamsungPay;

public class SamsungPayHelper implements ISamsungPay {

    private final RechargeCallback callback;

    public SamsungPayHelper(Context context, RechargeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startPay(Bundle payInfo) {
        if (callback != null) {
            callback.onPurchaseError(-1, "Samsung billing is not available: "
                    + payInfo.getString("product") + " was not paid.");
        }
    }
}
