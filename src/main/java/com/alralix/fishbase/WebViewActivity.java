package com.alralix.fishbase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.happy.fisher.R;
import com.qw.pay.PayParamDefine;
import com.unity3d.player.UnityPlayer;

/**
 * The web view screen that GlobalTools opens on a URL, in the orientation "landscape" or
 * "portrait". An H5 payment also names the success and fail URLs that end it: its game object
 * and method then hear PayParamDefine's PAY_SUCCESS or PAY_FAIL.
 */
public class WebViewActivity extends Activity {

	public static final String ORIENTATION = "Orientation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		String orientation = intent.getStringExtra(ORIENTATION);
		if ("landscape".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if ("portrait".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_web_view);

		WebView webView = findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String result = StartsWith(url, intent.getStringExtra(ClientDeviceDefine.SuccessUrl)) ? PayParamDefine.PAY_SUCCESS
						: StartsWith(url, intent.getStringExtra(ClientDeviceDefine.FailUrl)) ? PayParamDefine.PAY_FAIL : null;
				if (result == null) {
					return false;
				}
				UnityPlayer.UnitySendMessage(intent.getStringExtra(ClientDeviceDefine.GameObjectName),
						intent.getStringExtra(ClientDeviceDefine.MethonName), result);
				finish();
				return true;
			}
		});
		webView.loadUrl(intent.getStringExtra(ClientDeviceDefine.PayUrl));
	}

	private static boolean StartsWith(String url, String prefix) {
		return prefix != null && url.startsWith(prefix);
	}
}
