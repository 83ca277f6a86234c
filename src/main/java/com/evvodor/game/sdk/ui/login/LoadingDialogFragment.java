/*
 * Shows a LoadingDialog while it retries the last login of the type in its "actionType" argument.
 * onCreate picks PassportManager or a third-party handler by that type and gives it one listener.
 * On success the listener dismisses the dialog and forwards to SignInFragment's screen listener,
 * which tells the game and finishes the activity. On failure it dismisses the dialog and puts a
 * SignInFragment into login_root. The arguments must be set before onCreate, since they are read
 * there.
 */
package com.evvodor.game.sdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.LoginListener;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.fb.FBLoginHandler;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleLoginHandler;
import com.evvodor.game.sdk.passport.line.LineAccessToken;
import com.evvodor.game.sdk.passport.line.LineLoginHandler;
import com.evvodor.game.sdk.ui.LoadingDialog;

/**
 * Signs in again with the saved login of the type in the argument "actionType"; when that fails,
 * the sign-in screen shows.
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LoadingDialog(getActivity(), R.style.Theme_Translucent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user cannot dismiss it while the retry runs.
        setCancelable(false);
        final Activity activity = getActivity();
        LoginListener listener = new LoginListener() {
            @Override
            public void onActionSucced(int actionType, Object extra) {
                // dismissAllowingStateLoss, since the result can arrive after the activity has
                // saved its state.
                dismissAllowingStateLoss();
                // The message view is null, which the success path of screenListener does not use.
                SignInFragment.screenListener(activity, null).onActionSucced(actionType, extra);
            }

            @Override
            public void onError(int code, String message) {
                dismissAllowingStateLoss();
                activity.getFragmentManager().beginTransaction()
                        .replace(R.id.login_root, new SignInFragment(), "SignInFragment").commitAllowingStateLoss();
            }
        };
        // ACCOUNT_TYPE_REG and any type not listed fall to the default case, which checks the
        // saved Gump session.
        switch (getArguments().getInt("actionType")) {
            case GumpPreference.ACCOUNT_TYPE_QUICK_REG:
                PassportManager.getInstance(activity).guestSignIn(listener);
                break;
            case GumpPreference.ACCOUNT_TYPE_FB_WEB:
                // Facebook here is keyed by ACCOUNT_TYPE_FB_WEB, the web sign-in type.
                new FBLoginHandler(activity).login(FBAccessToken.getCurrentAccessToken(), listener);
                break;
            case GumpPreference.ACCOUNT_TYPE_GOOGLE:
                new GoogleLoginHandler(activity).login((GoogleAccessToken) AccessToken
                        .getCurrentAccessToken(AccessToken.TokenSource.GOOGLE_TOKEN), listener);
                break;
            case GumpPreference.ACCOUNT_TYPE_LINE:
                new LineLoginHandler(activity).login(LineAccessToken.getCurrentAccessToken(), listener);
                break;
            default:
                PassportManager.getInstance(activity).checkSession(listener);
                break;
        }
    }
}
