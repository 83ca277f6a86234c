/*
 * Exchanges a stored LINE token for a game session. It sends the access token while that is valid
 * and the refresh token once it has expired. The raw JSON response is parsed twice: once into a
 * replacement LineAccessToken for the shared store, and once into a LineProfile that decides
 * success. On success, the same preference, session and productId updates as the other handlers
 * run and a GumpUser goes to the listener. The uploading flag drops further logins while a request
 * is pending. Here logout only stores an empty LINE token and clears no cookies.
 */
package com.evvodor.game.sdk.passport.line;

import android.app.Activity;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.api.ApiClient;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.bean.LineProfile;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.EmptyAccessToken;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.passport.LoginListener;
import com.evvodor.game.sdk.util.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class LineLoginHandler {

    private Activity activity;

    public LineLoginHandler(Activity activity) {
        this.activity = activity;
    }

    private static final String TAG = "LineLoginHandler";
    private boolean uploading = false;

    public void login(LineAccessToken token, final LoginListener listener) {
        // A duplicate call returns silently without notifying its listener.
        if (uploading) {
            Logger.debug(TAG, "FB login result is being uploaded,the task is duplicated.");
            return;
        }
        // Uses the ten-day grace check rather than isExpired, so a token that has only just
        // expired still goes to transferToken.
        if (token.isRefreshDue()) {
            if (listener != null) {
                listener.onError(-6, "Line token is expired");
            }
            return;
        }
        transferToken(token, listener);
    }

    public static void logout() {
        LineAccessToken.setCurrentAccessToken(new EmptyAccessToken(LineAccessToken.TokenSource.LINE_TOKEN));
    }

    private void transferToken(LineAccessToken lineAccessToken, final LoginListener listener) {
        uploading = true;
        // Exactly one of the access and refresh tokens is non-empty: an expired token sends ""
        // plus its refresh token, a valid one sends its token plus "". The user id is sent in both
        // cases.
        ApiClient.getInstance().checkLineLogin(
                lineAccessToken.isExpired() ? "" : lineAccessToken.getToken(),
                lineAccessToken.isExpired() ? lineAccessToken.getRefreshToken() : "",
                lineAccessToken.getUserId()
        ).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
                uploading = false;
            }

            @Override
            public void onError(Throwable e) {
                // onCompleted does not follow onError, so the flag is also cleared here.
                uploading = false;
                logout();
                if (listener != null) {
                    // Transport errors report -4 with the throwable's own message, after the
                    // stored LINE token is cleared.
                    listener.onError(-4, e.getMessage());
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // A body that cannot be read or parsed leaves this null and falls through to the
                // failure tail.
                JSONObject response = null;
                try {
                    response = new JSONObject(responseBody.string());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    // A non-null profile alone decides success.
                    LineProfile profile = LineProfile.fromJson(response);
                    // The stored LINE token is replaced whenever the response carries the success code.
                    // If profile is null, the logout below overwrites it again.
                    LineAccessToken token = LineAccessToken.fromLineApiResponse(response);
                    if (token != null) {
                        LineAccessToken.setCurrentAccessToken(token);
                    }
                    if (profile != null) {
                        // On success, login type, last login type and account type are all LINE.
                        GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_LINE);
                        GumpPreference.getInstance(activity).setLastLoginType(GumpPreference.ACCOUNT_TYPE_LINE);
                        GumpPreference.getInstance(activity).setQuickUname(profile.nickName);
                        GumpPreference.getInstance(activity).setGumpUid(profile.userId);

                        // The session key from the profile becomes the current access token.
                        GumpSessionKey session = GumpSessionKey.createFromString(profile.sessionKey);
                        AccessToken.setCurrentAccessToken(session);
                        // The LINE profile's user id becomes the SDK-wide product id.
                        GameSDK.productId = profile.userId;
                        GumpUser gumpUser = new GumpUser();
                        gumpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_LINE);
                        gumpUser.setSessionKey(session);
                        gumpUser.setUid(profile.userId);

                        Logger.debug(TAG, "activity is " + (activity == null ? "" : "not ") + "null");
                        if (listener != null) {
                            listener.onActionSucced(4, gumpUser);
                        }
                        // Returning here skips the logout and -1 at the end.
                        return;
                    }
                }
                // Reached for an unreadable body or a null profile; it clears the stored LINE
                // token, including one saved just above.
                logout();
                if (listener != null) {
                    listener.onError(-1, "response error");
                }
            }
        });
    }
}
