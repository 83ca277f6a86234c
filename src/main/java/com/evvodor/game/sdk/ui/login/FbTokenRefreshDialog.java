package com.evvodor.game.sdk.ui.login;

import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.GumpPreference;

/**
 * Facebook web sign-in, also shown when the saved Facebook token has expired.
 */
public class FbTokenRefreshDialog extends WebLoginDialog {

    public FbTokenRefreshDialog() {
        super(ApiConstants.FACEBOOK_INIT_LOGIN_PATH, GumpPreference.ACCOUNT_TYPE_FB);
    }
}
