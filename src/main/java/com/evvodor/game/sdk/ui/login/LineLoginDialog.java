package com.evvodor.game.sdk.ui.login;

import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.GumpPreference;

/**
 * LINE web sign-in, also shown when the saved LINE token is past its refresh.
 */
public class LineLoginDialog extends WebLoginDialog {

    public LineLoginDialog() {
        super(ApiConstants.LINE_INIT_LOGIN_PATH, GumpPreference.ACCOUNT_TYPE_LINE);
    }
}
