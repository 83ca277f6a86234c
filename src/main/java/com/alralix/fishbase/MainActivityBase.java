/*
 * Unity player activity that sets up the package's singletons in onCreate and exposes thin public
 * methods that forward to them. Each forwarder depends on that setup having run; GetDeviceParam
 * called before it, for example, returns only default values.
 */
package com.alralix.fishbase;

import android.content.Context;
import android.os.Bundle;

import com.qw.pay.ThirdPay;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

import org.json.JSONException;

public class MainActivityBase extends UnityPlayerActivity {
	private Context _context;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// The application context, not the activity, is stored so it outlives the activity; only
		// ThirdPay also receives the activity itself.
		_context = getApplicationContext();
		
		// 初始化工具类
		ClientMgr.GetInstance().Init(_context);
		DeviceMgr.GetInstance().Init(_context);
		GlobalTools.GetInstance().Init(_context);
		ThirdPay.GetInstance().Init(_context, this);

	}

	
	public void openWebView(String url,String payType) {
		GlobalTools.GetInstance().OpenWebView(url,payType);
	}

	public void openNormalWebView(String url) {
		GlobalTools.GetInstance().OpenNormalWebView(url);
	}

	public void openH5WebView(String url, String orientation, String param) throws JSONException {
		GlobalTools.GetInstance().OpenH5WebView(url, orientation, param);
	}

	public void openBrowser(String url) {
		GlobalTools.GetInstance().OpenBrowser(url);
	}

	public void CopyTextToClipboard(final String text) {
		GlobalTools.GetInstance().CopyTextToClipboard(text);
	}

	public String GetClipboardContent() {
		return GlobalTools.GetInstance().GetClipboardContent();
	}

	public String GetDeviceParam() throws JSONException {
		return DeviceMgr.GetInstance().GetDeviceJsonString();
	}

	public String GetClientParam() throws JSONException {
		return ClientMgr.GetInstance().GetClientJsonString();
	}

	//packageName 包名
		public int OpenOtherApp(String packageName) {
			return GlobalTools.GetInstance().OpenOtherApp(packageName);
		}
		
		public String getLanguage(){
			// Returns the default locale's language code, such as "en", and logs it at error level
			// so it shows whenever showLog is on.
			String language = Locale.getDefault().getLanguage();
			QWLog.e(language);
			return language;
		}
		
}
