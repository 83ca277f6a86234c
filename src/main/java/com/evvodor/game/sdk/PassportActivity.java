/*
 * Hosts the login UI that GameSDK.login and login2 start, reading the action_type and ui_type
 * extras. When a last login type is present, it checks the stored token for that type. It shows a
 * sign-in page or a re-login dialog if the token is missing or stale, and otherwise a
 * LoadingDialogFragment carrying that type. With no saved type, it shows the sign-in or register
 * fragment inside R.id.login_root. The back key first pops the fragment back stack, and only then
 * reports a cancel to GameSDK.loginStateListener.
 */
package com.evvodor.game.sdk;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.util.Logger;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;
import com.evvodor.game.sdk.ui.login.FbTokenRefreshDialog;
import com.evvodor.game.sdk.ui.login.GoogleLoginDialog;
import com.evvodor.game.sdk.ui.login.LineLoginDialog;
import com.evvodor.game.sdk.ui.login.LoadingDialogFragment;
import com.evvodor.game.sdk.ui.login.RegisterFragment;
import com.evvodor.game.sdk.ui.login.SignInFragment;

public class PassportActivity extends AppCompatActivity {

    private static final String TAG = "PassportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLoginScreen();
    }

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ACCOUNT_TYPE = "accountType";
    public static final String KEY_SESSION_KEY = "sessionKey";

    private void initLoginScreen() {
        // Defaults to -1 when the activity is started without the extra, which leads to the
        // sign-in or register path.
        int lastActionType = getIntent().getIntExtra("action_type", -1);
        // Defaults to 0, which shows sign-in.
        int uiType = getIntent().getIntExtra("ui_type", 0);
        // The layout has to supply the R.id.login_root container that the fragments replace.
        setContentView(R.layout.activity_login_container);
        // show login screen, if the user logged in already, show a progress dialog
        // till login success then dismiss, if not logged in show account screen,
        // pass in extra param to specify show login or exchange account ui
        Logger.debug(TAG, "Last login Type=" + lastActionType);
        if (lastActionType != -1) {
            // 上次有记录, 不显示首页直接展示上次登录的结果
            showLoginForType(lastActionType);
        } else {
            // 上次是guest, 就显示登录界面
            showSignInFragment(uiType);
        }
    }

    private void showLoginForType(int lastActionType) {
        // Types with no case here, such as ACCOUNT_TYPE_QUICK_REG (4) or ACCOUNT_TYPE_FB (5), skip
        // the token checks and go straight to the loading dialog with that action type.
        switch (lastActionType) {
            case GumpPreference.ACCOUNT_TYPE_REG: // gg account
                // if we have saved password, init login
                // if not, show signin page, user execute logging
                AccessToken gumpToken = AccessToken.getCurrentAccessToken(AccessToken.TokenSource.GUMP_SESSION);
                if (gumpToken == null || gumpToken.isExpired()) {
                    // invalid login state, show signin and execute signin
                    SignInFragment fragment = new SignInFragment();
                    // Uses the same "SignInFragment" tag that showSignInFragment checks, so the
                    // two paths recognise each other's fragment.
                    getSupportFragmentManager().beginTransaction().replace(R.id.login_root, fragment, "SignInFragment").commit();
                    return;
                }
                break;
            case GumpPreference.ACCOUNT_TYPE_FB_WEB: // facebook web
                AccessToken token = AccessToken.getCurrentAccessToken(AccessToken.TokenSource.FB_TOKEN);
                if (token == null || token.isExpired()) {
                    // show refresh account dialog
                    FbTokenRefreshDialog dlg = new FbTokenRefreshDialog();
                    // Checking the tag stops a second dialog being shown when the activity is
                    // recreated and the fragment manager has already restored the first one.
                    if (getSupportFragmentManager().findFragmentByTag("fb_token_refresh") == null) {
                        dlg.show(getSupportFragmentManager(), "fb_token_refresh");
                    }
                    return;
                }
                break;
            case GumpPreference.ACCOUNT_TYPE_GOOGLE:
                AccessToken gtoken = AccessToken.getCurrentAccessToken(AccessToken.TokenSource.GOOGLE_TOKEN);
                if (gtoken == null || gtoken.isExpired()) {
                    GoogleLoginDialog googleLoginDlg = new GoogleLoginDialog();
                    if (getSupportFragmentManager().findFragmentByTag("google_login") == null) {
                        googleLoginDlg.show(getSupportFragmentManager(), "google_login");
                    }
                    return;
                }
                break;
            case GumpPreference.ACCOUNT_TYPE_LINE:
                LineAccessToken lineToken = LineAccessToken.getCurrentAccessToken();
                // The Line token is judged by isRefreshDue rather than isExpired like the other
                // token types.
                if (lineToken == null || lineToken.isRefreshDue()) {
                    LineLoginDialog dlg = new LineLoginDialog();
                    if (getSupportFragmentManager().findFragmentByTag("line_login") == null) {
                        dlg.show(getSupportFragmentManager(), "line_login");
                    }
                    return;
                }
                break;
        }
        // saved login is still usable, log in again with it
        LoadingDialogFragment loadingFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("loging");
        if (loadingFragment == null) {
            loadingFragment = new LoadingDialogFragment();
            loadingFragment.setRetainInstance(true);
            Bundle args = new Bundle();
            // The loading fragment is told which account type to log in with through the
            // "actionType" argument.
            args.putInt("actionType", lastActionType);
            loadingFragment.setArguments(args);
            loadingFragment.show(getSupportFragmentManager(), "loging");
        }
        else {
            getSupportFragmentManager().beginTransaction().show(loadingFragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // disable del key
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Returns false without calling super, so the activity does no default handling for
            // the delete key.
            return false;
        }
        // While fragments sit on the back stack, back pops one and consumes the key, and no cancel
        // is reported.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        // notify the game that login was cancelled
        LoginStateListener listener = GameSDK.loginStateListener;
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onLoginCanceled();
        }
        // After the cancel notice, super handles the key as usual.
        return super.onKeyDown(keyCode, event);
    }

    private void showSignInFragment(int uiType) {
        // The register fragment shares the "SignInFragment" tag, so either one blocks adding
        // another; a uiType other than 0 or 1 adds nothing.
        if (getSupportFragmentManager().findFragmentByTag("SignInFragment") == null) {
            Logger.verbose(TAG, "showing signIn fragment");
            if (uiType == 0) {
                SignInFragment signInFragment = new SignInFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.login_root, signInFragment, "SignInFragment").commit();
            }
            else if (uiType == 1){
                RegisterFragment fragment = new RegisterFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.login_root, fragment, "SignInFragment").commit();
            }
        }
    }

}
