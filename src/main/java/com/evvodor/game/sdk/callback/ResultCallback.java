/*
 * A callback that receives a single yes-or-no outcome through onResult.
 */
package com.evvodor.game.sdk.callback;

public interface ResultCallback {

    void onResult(boolean result);
}
