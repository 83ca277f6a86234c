/*
 * Exchanges a Facebook token for a game session. If the backend check returns the success code,
 * the session is saved in GumpPreference, the shared token store and GameSDK.productId, and a
 * GumpUser goes to the listener. The uploading flag drops further login calls while a request is
 * pending: transferToken sets it and the subscriber's onCompleted or onError clears it. Each
 * failure path calls logout, which stores an empty Facebook token and clears Facebook cookies,
 * then reports a negative code.
 */
package com.evvodor.game.sdk.passport.fb;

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

public class FBLoginHandler {

    private static final String TAG = "FBLoginHandler";
    private Activity activity;

    public FBLoginHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * True from transferToken until the request finishes or fails; onNext alone does not reset it.
     */
    private boolean uploading = false;

    public void login(FBAccessToken token, final LoginListener listener) {
        // A repeated call while a request is pending returns silently, and its listener is never
        // called.
        if (uploading) {
            Logger.debug(TAG, "FB login result is being uploaded,the task is duplicated.");
            return;
        }
        // Expired tokens are rejected locally with -6 and never reach the backend.
        if (token.isExpired()) {
            if (listener != null) {
                listener.onError(-6, "FB token is expired");
            }
            return;
        }
        // Only the token string is sent; the expiry is not part of the request.
        transferToken(token.getToken(), listener);
    }

    public static void logout(Activity activity) {
        // An empty token tagged FB_TOKEN replaces the stored one, so getCurrentAccessToken no
        // longer yields the old token.
        FBAccessToken.setCurrentAccessToken(new EmptyAccessToken(FBAccessToken.TokenSource.FB_TOKEN));
        CookiesUtility.clearFacebookCookies(activity.getApplicationContext());
    }

    private void transferToken(String fbToken, final LoginListener listener) {
        // Set before subscribing so that a second login arriving before the response is dropped.
        uploading = true;
        ApiClient.getInstance().checkFacebookLogin(fbToken).subscribe(new Subscriber<LoginResponse>() {
            @Override
            public void onCompleted() {
                uploading = false;
            }

            @Override
            public void onError(Throwable e) {
                // Under the Rx contract onCompleted does not follow onError, so the flag must also
                // be cleared here.
                uploading = false;
                // A transport failure also discards the stored Facebook token and cookies before
                // reporting -4.
                logout(activity);
                if (listener != null) {
                    listener.onError(-4, "transfer FB token has error");
                }
            }

            @Override
            public void onNext(LoginResponse loginResponse) {
                Logger.info(TAG, "/v5/facebook/checklogin.do response:" + loginResponse);
                // The success code is the only one accepted. A null response or any other code logs
                // out and reports -1.
                if (loginResponse != null && loginResponse.getCode() == ApiConstants.ResultCode.SUCCESS) {
                    // On success, login type and last login type are stored as FB_WEB, and the
                    // account type below is set to FB.
                    GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
                    GumpPreference.getInstance(activity).setLastLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
                    GumpPreference.getInstance(activity).setQuickUname(loginResponse.getNick());
                    GumpPreference.getInstance(activity).setGumpUid(loginResponse.getUserId());
                    // The backend user id becomes the SDK-wide product id.
                    GameSDK.productId = loginResponse.getUserId();
                    // The returned session key becomes the current access token, replacing the
                    // Facebook token as the active one.
                    GumpSessionKey session = GumpSessionKey.createFromString(loginResponse.getSessionKey());
                    AccessToken.setCurrentAccessToken(session);

                    GumpUser gumpUser = new GumpUser();
                    gumpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_FB);
                    gumpUser.setSessionKey(session);
                    gumpUser.setUid(loginResponse.getUserId());

                    Logger.debug(TAG, "activity is " + (activity == null ? "" : "not ") + "null");
                    if (listener != null) {
                        // Success is reported with code 4 together with the GumpUser built above.
                        listener.onActionSucced(4, gumpUser);
                    }
                } else {
                    // Reached for a null response or any non-success code; the token is discarded
                    // before -1 is reported.
                    logout(activity);
                    if (listener != null) {
                        listener.onError(-1, "transfer FB token response has error");
                    }
                }
            }
        });
    }
}
