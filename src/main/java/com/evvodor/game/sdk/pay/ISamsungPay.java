package com.evvodor.game.sdk.pay;

import android.os.Bundle;

/**
 * The Samsung channel's payment, loaded by name in GameSDK.smIap.
 */
public interface ISamsungPay {

    void startPay(Bundle payInfo);
}
