/*
 * Each public sign-in method picks an ApiClient call and an account type and passes them to the
 * private signIn, which subscribes and handles the one LoginResponse on the main thread. On the
 * success code it writes the login type, nick and uid to GumpPreference, sets GameSDK.productId to
 * the uid, and stores the session through AccessToken before calling the listener. logout makes no
 * server call; it only replaces the stored session. The instance keeps the application context,
 * not the caller's.
 */
package com.evvodor.game.sdk.passport;

import android.content.Context;

import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.api.ApiClient;
import com.evvodor.game.sdk.api.response.LoginResponse;
import com.evvodor.game.sdk.bean.GumpUser;

import rx.Observable;
import rx.Subscriber;

/**
 * The Gump account: sign-in, registration, guest sign-in, the saved session's check and logout.
 * A sign-in is stored as the third-party handlers store theirs, and the listener gets action 4
 * with the GumpUser, or the server's code and message (-4 when the server does not answer).
 */
public class PassportManager {

    /**
     * The first context passed builds the instance; later contexts are ignored.
     */
    private static PassportManager instance;

    private final Context context;

    private PassportManager(Context context) {
        // The application context, so that the kept instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static PassportManager getInstance(Context context) {
        if (instance == null) {
            instance = new PassportManager(context);
        }
        return instance;
    }

    public void signIn(String email, String passwd, LoginListener listener) {
        // Email sign-in and registration both record ACCOUNT_TYPE_REG.
        signIn(ApiClient.getInstance().gumpLogin(email, passwd), GumpPreference.ACCOUNT_TYPE_REG, listener);
    }

    public void register(String email, String passwd, LoginListener listener) {
        signIn(ApiClient.getInstance().gumpRegister(email, passwd), GumpPreference.ACCOUNT_TYPE_REG, listener);
    }

    public void guestSignIn(LoginListener listener) {
        signIn(ApiClient.getInstance().quickLogin(), GumpPreference.ACCOUNT_TYPE_QUICK_REG, listener);
    }

    /**
     * Signs in again with the saved session.
     */
    public void checkSession(LoginListener listener) {
        AccessToken session = AccessToken.getCurrentAccessToken(AccessToken.TokenSource.GUMP_SESSION);
        // The uid written to GumpPreference by an earlier successful sign-in.
        String uid = GumpPreference.getInstance(context).getGumpUid();
        // With no session loaded, an empty key is sent and the server's answer decides the result.
        signIn(ApiClient.getInstance().checkSessionKey(uid, session == null ? "" : session.getToken()),
                GumpPreference.ACCOUNT_TYPE_REG, listener);
    }

    public void logout(LoginListener listener) {
        // Only the session is replaced; the uid and login types stay in GumpPreference.
        AccessToken.setCurrentAccessToken(new EmptyAccessToken(AccessToken.TokenSource.GUMP_SESSION));
        if (listener != null) {
            // The listener is null-checked here, but signIn calls it without a check, so the
            // sign-in methods need a non-null listener.
            listener.onActionSucced(3, null);
        }
    }

    private void signIn(Observable<LoginResponse> call, final int accountType, final LoginListener listener) {
        call.subscribe(new Subscriber<LoginResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Network errors, non-2xx statuses and body parse failures from TO_LOGIN_RESPONSE
                // all arrive here as -4.
                listener.onError(-4, "The server does not answer: " + e.getMessage());
            }

            @Override
            public void onNext(LoginResponse response) {
                // A non-success code is passed on with the server's message, and nothing is
                // stored.
                if (response.getCode() != ApiConstants.ResultCode.SUCCESS) {
                    listener.onError(response.getCode(), response.getMessage());
                    return;
                }
                GumpPreference preference = GumpPreference.getInstance(context);
                preference.setLoginType(accountType);
                preference.setLastLoginType(accountType);
                preference.setQuickUname(response.getNick());
                preference.setGumpUid(response.getUserId());
                // The uid also becomes GameSDK.productId.
                GameSDK.productId = response.getUserId();
                // A null expiry, so the stored session never expires on the device.
                GumpSessionKey session = GumpSessionKey.createFromString(response.getSessionKey());
                AccessToken.setCurrentAccessToken(session);

                GumpUser user = new GumpUser();
                user.setAccountType(accountType);
                user.setSessionKey(session);
                user.setUid(response.getUserId());
                listener.onActionSucced(4, user);
            }
        });
    }
}
