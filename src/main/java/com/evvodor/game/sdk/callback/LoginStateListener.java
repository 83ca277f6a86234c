package com.evvodor.game.sdk.callback;

import com.evvodor.game.sdk.bean.GumpUser;

/**
 * The game's listener for the account state, set with GameSDK.setUserStateListener.
 */
public interface LoginStateListener {

    void onLoginSuccess(GumpUser user);

    void onLoginFailed(int code, String msg);

    void onLoginCanceled();

    void onLogout();

    void onPermissionDenied(String[] permissions);
}
