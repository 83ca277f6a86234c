/*
 * Exchanges a Google token for a game session through the backend check. On the success code, it
 * records login types, nickname and user id in GumpPreference, makes the returned session key the
 * current access token, sets GameSDK.productId and passes a GumpUser to the listener. The
 * uploading flag drops further logins while a request is pending; transferToken sets it and
 * onCompleted or onError clears it. Failures call logout, which stores an empty Google token and
 * clears Google cookies, then report a negative code.
 */
package com.evvodor.game.sdk.passport.google;

import android.app.Activity;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.api.ApiClient;
import com.evvodor.game.sdk.api.response.LoginResponse;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.EmptyAccessToken;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.passport.LoginListener;
import com.evvodor.game.sdk.util.Logger;
import com.evvodor.game.sdk.web.CookiesUtility;

import rx.Subscriber;

public class GoogleLoginHandler {

    private static final String TAG = "GoogleLoginHandler";
    private Activity activity;
    /**
     * True from transferToken until the request completes or errors; onNext does not reset it.
     */
    private boolean uploading = false;

    public GoogleLoginHandler(Activity activity) {
        this.activity = activity;
    }

    public void login(GoogleAccessToken googleAccessToken, final LoginListener listener) {
        // A duplicate call returns without notifying its listener.
        if (uploading) {
            Logger.debug(TAG, "Google login result is being uploaded,the task is duplicated.");
            return;
        }
        // Expired tokens fail locally with -6 and no request is made.
        if (googleAccessToken.isExpired()) {
            if (listener != null) {
                listener.onError(-6, "Google token is expired");
            }
            return;
        }
        // Only the token string is sent to the backend.
        transferToken(googleAccessToken.getToken(), listener);
    }

    public static void logout(Activity activity) {
        // An empty token tagged GOOGLE_TOKEN overwrites the stored Google token in the shared
        // store.
        AccessToken.setCurrentAccessToken(new EmptyAccessToken(GoogleAccessToken.TokenSource.GOOGLE_TOKEN));
        CookiesUtility.clearGoogleCookies(activity.getApplicationContext());
    }

    private void transferToken(String googleToken, final LoginListener listener) {
        // Set before subscribing so a call arriving before the response is ignored.
        uploading = true;
        ApiClient.getInstance().checkGoogleLogin(googleToken).subscribe(new Subscriber<LoginResponse>() {
            @Override
            public void onCompleted() {
                uploading = false;
            }

            @Override
            public void onError(Throwable e) {
                // onCompleted is not called after onError, so the flag is cleared here as well.
                uploading = false;
                // Transport errors discard the stored Google token and cookies before reporting
                // -4.
                logout(activity);
                if (listener != null) {
                    listener.onError(-4, "transfer google token has error");
                }
            }

            @Override
            public void onNext(LoginResponse loginResponse) {
                // Only the success code counts as success. A null response or any other code logs out
                // and reports -1.
                if (loginResponse != null && loginResponse.getCode() == ApiConstants.ResultCode.SUCCESS) {
                    // On success, login type, last login type and account type are all GOOGLE.
                    GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
                    GumpPreference.getInstance(activity).setLastLoginType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
                    GumpPreference.getInstance(activity).setQuickUname(loginResponse.getNick());
                    GumpPreference.getInstance(activity).setGumpUid(loginResponse.getUserId());

                    // The session key from the response becomes the current access token.
                    GumpSessionKey session = GumpSessionKey.createFromString(loginResponse.getSessionKey());
                    AccessToken.setCurrentAccessToken(session);
                    // The backend user id is also published as the SDK-wide product id.
                    GameSDK.productId = loginResponse.getUserId();
                    GumpUser gumpUser = new GumpUser();
                    gumpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
                    gumpUser.setSessionKey(session);
                    gumpUser.setUid(loginResponse.getUserId());

                    Logger.debug(TAG, "activity is " + (activity == null ? "" : "not ") + "null");
                    if (listener != null) {
                        // Success is reported as code 4 with the new GumpUser.
                        listener.onActionSucced(4, gumpUser);
                    }
                } else {
                    // Covers a null response or any non-success code; logout runs before -1 is
                    // reported.
                    logout(activity);
                    if (listener != null) {
                        listener.onError(-1, "transfer google token response has error");
                    }
                }
            }
        });
    }
}
