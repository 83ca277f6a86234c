/*
 * Registration form. A click checks both fields, then calls PassportManager.register with the
 * texts and SignInFragment's screen listener, so a new account is reported to the game and the
 * activity is closed as with a sign-in; a failure shows the server's message in the form.
 */
package com.evvodor.game.sdk.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.passport.PassportManager;

/**
 * Registers a new account with an email and password, and signs it in.
 */
public class RegisterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        final EditText email = view.findViewById(R.id.email);
        final EditText password = view.findViewById(R.id.password);
        final TextView message = view.findViewById(R.id.message);
        view.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty has already written the hint into message.
                if (SignInFragment.isEmpty(email, password, message)) {
                    return;
                }
                // The texts are sent as typed, without trimming.
                PassportManager.getInstance(getActivity()).register(email.getText().toString(),
                        password.getText().toString(), SignInFragment.screenListener(getActivity(), message));
            }
        });
        return view;
    }
}
