/*
 * Builds the sign-in form and wires each button. Email and guest sign-in go through
 * PassportManager with screenListener; the register link swaps in RegisterFragment on the back
 * stack; the Facebook, Google and LINE buttons open their web login dialogs. isEmpty and
 * screenListener are package-level and also serve RegisterFragment and LoadingDialogFragment, so
 * changing them changes those screens too.
 */
package com.evvodor.game.sdk.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.SDKSettings;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.passport.LoginListener;
import com.evvodor.game.sdk.passport.PassportManager;

/**
 * Sign-in with an email and password, with the way to register and the guest and third-party
 * sign-ins that SDKSettings enables.
 */
public class SignInFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        final EditText email = view.findViewById(R.id.email);
        final EditText password = view.findViewById(R.id.password);
        final TextView message = view.findViewById(R.id.message);
        view.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmpty(email, password, message)) {
                    return;
                }
                PassportManager.getInstance(getActivity()).signIn(email.getText().toString(),
                        password.getText().toString(), screenListener(getActivity(), message));
            }
        });
        view.findViewById(R.id.to_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addToBackStack lets the back button return to this form; the register fragment
                // is added under the tag "SignInFragment".
                getFragmentManager().beginTransaction().replace(R.id.login_root, new RegisterFragment(), "SignInFragment")
                        .addToBackStack(null).commit();
            }
        });
        SDKSettings settings = GameSDK.getSettings();
        View guest = view.findViewById(R.id.guest);
        // GONE takes no space in the layout; the listener is still set, but a GONE view receives
        // no clicks.
        guest.setVisibility(settings.isEnableGuest() ? View.VISIBLE : View.GONE);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportManager.getInstance(getActivity()).guestSignIn(screenListener(getActivity(), message));
            }
        });
        // Each dialog is created once per view and shown again on every click.
        showWebLogin(view.findViewById(R.id.facebook), settings.isFbEnable(), new FbTokenRefreshDialog(), "fb_token_refresh");
        showWebLogin(view.findViewById(R.id.google), settings.isGoogleEnable(), new GoogleLoginDialog(), "google_login");
        showWebLogin(view.findViewById(R.id.line), settings.isLineEnable(), new LineLoginDialog(), "line_login");
        return view;
    }

    private void showWebLogin(View button, boolean enabled, final DialogFragment dialog, final String tag) {
        button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show(getFragmentManager(), tag);
            }
        });
    }

    /**
     * An empty email or password is said so on the screen.
     */
    static boolean isEmpty(EditText email, EditText password, TextView message) {
        // TextUtils.isEmpty is true only for null or zero length, so text of spaces passes.
        if (TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(password.getText())) {
            message.setText(R.string.empty_fields);
            return true;
        }
        return false;
    }

    /**
     * A sign-in tells the game and closes the screen; a failure shows the server's message and
     * tells the game.
     */
    static LoginListener screenListener(final Activity activity, final TextView message) {
        return new LoginListener() {
            @Override
            public void onActionSucced(int actionType, Object extra) {
                if (GameSDK.loginStateListener != null) {
                    // The extra is the GumpUser that PassportManager passes with action 4;
                    // LoadingDialogFragment also forwards its successes here.
                    GameSDK.loginStateListener.onLoginSuccess((GumpUser) extra);
                }
                // Finishes the whole activity, not just this fragment.
                activity.finish();
            }

            @Override
            public void onError(int code, String msg) {
                // The message view must be non-null on this path; LoadingDialogFragment passes
                // null but forwards only successes.
                message.setText(msg);
                if (GameSDK.loginStateListener != null) {
                    GameSDK.loginStateListener.onLoginFailed(code, msg);
                }
            }
        };
    }
}
