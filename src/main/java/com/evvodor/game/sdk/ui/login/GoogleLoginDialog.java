/*
 * Hands WebLoginDialog the Google init path and ACCOUNT_TYPE_GOOGLE.
 */
package com.evvodor.game.sdk.ui.login;

import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.GumpPreference;

/**
 * Google web sign-in.
 */
public class GoogleLoginDialog extends WebLoginDialog {

    public GoogleLoginDialog() {
        super(ApiConstants.GOOGLE_INIT_LOGIN_PATH, GumpPreference.ACCOUNT_TYPE_GOOGLE);
    }
}
