package com.evvodor.game.sdk.passport;

/**
 * Hears the outcome of a passport action: 3 is logout, 4 is login (extra is the GumpUser).
 */
public interface LoginListener {

    void onActionSucced(int actionType, Object extra);

    void onError(int code, String message);
}
