package com.evvodor.game.sdk.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.web.JSPassport;

/**
 * A third-party web sign-in: the server's init-login page, with JSPassport as its "sdk"
 * interface, which ends the login when the page calls closeWin.
 */
abstract class WebLoginDialog extends DialogFragment {

    private final String path;
    private final int loginType;

    WebLoginDialog(String path, int loginType) {
        this.path = path;
        this.loginType = loginType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JSPassport(getActivity(), loginType), "sdk");
        webView.loadUrl(ApiConstants.getBaseUrl() + path);
        return webView;
    }
}
