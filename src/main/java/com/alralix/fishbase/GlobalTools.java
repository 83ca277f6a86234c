/*
 * Offers a process-wide helper for clipboard access, launching other apps, opening the browser and
 * opening WebViewActivity with a URL, an orientation and optional payment extras. Init must run
 * first, since every method uses the stored context, which GetApplicationContext also hands back.
 * Activities are started from this context, which is why each Intent built here carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.alralix.fishbase;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalTools {
	private static  GlobalTools instance = null;

	private Context _context = null;

	public static GlobalTools GetInstance() {
		if (instance == null) {
			instance = new GlobalTools();
		}
		return instance;
	}

	public void Init(Context context ) {
		_context = context;
	}

	public Context GetApplicationContext(){
		return _context;
	}
	public void CopyTextToClipboard(String txt) {
		try {
			// A Looper is prepared for a calling thread that lacks one before the clipboard
			// service is fetched; failures are reported to the Unity object GameManager through
			// its payDebug method rather than logged.
			Looper myLooper = Looper.myLooper();
			if(null == myLooper){
				Looper.prepare();
			}
			ClipboardManager cmb = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("data", txt));
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("GameManager", "payDebug", (e.getMessage()));
		}
	}


	public String GetClipboardContent() {
		String clipboardContent = "";
		try {
			ClipboardManager clip = (ClipboardManager) _context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Returns "" when there is no clip, it is not plain text, or its first item has no
			// text; only item 0 is read.
			if (!(clip.hasPrimaryClip())) {

			} else {

				ClipDescription clipDescrip = clip.getPrimaryClipDescription();
				if (clipDescrip.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					ClipData.Item item = clip.getPrimaryClip().getItemAt(0);
					if (item.getText() != null) {
						clipboardContent = item.getText().toString();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return clipboardContent;
	}

	// packageName 包名
	public int OpenOtherApp(String packageName) {
		// Returns 1 when the launch succeeded, -1 when the package is not installed, and 0 when
		// starting failed, which includes a package with no launch intent, as startActivity then
		// gets null.
		boolean isInstalled = CheckAppInstalled(packageName);
		int ret = 0;
		if(isInstalled == true) {
			try{
				// 打开其他程序
				Intent intent = _context.getPackageManager().getLaunchIntentForPackage(packageName);
				_context.startActivity(intent);
				ret = 1;
			} catch(Exception e) {
				QWLog.e(packageName + " open failed");
				e.printStackTrace();
				ret = 0;
			}
		} else {
			ret = -1;
		}
			
		return ret;

	}
		
	// 判断要唤起的另外一个程序是否安装
	private boolean CheckAppInstalled(String pkgName) {
		PackageInfo packageInfo  = null;

		try {
			// getPackageInfo throws for an unknown package, leaving packageInfo null.
			packageInfo = _context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			QWLog.e("CheckAppInstalled un");
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}

	}
	
	
	public void OpenBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent ir = new Intent(Intent.ACTION_VIEW, uri);
		ir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(ir);
	}

	public void OpenNormalWebView(String url) {
		_context.startActivity(GetWebViewIntent(url, null));
	}

	public void OpenWebView(String url, String orientation) {
		_context.startActivity(GetWebViewIntent(url, orientation));
	}

	/**
	 * payParam names the game object and method that hear the outcome, and the success and fail
	 * URLs that end the payment.
	 */
	public void OpenH5WebView(String url, String orientation, String payParam) throws JSONException {
		// GetData parses payParam anew for each key and getString throws JSONException on a
		// missing key, so all four keys must be present or no activity starts.
		Intent intent = GetWebViewIntent(url, orientation);
		intent.putExtra(ClientDeviceDefine.GameObjectName, GetData(payParam, ClientDeviceDefine.GameObjectName));
		intent.putExtra(ClientDeviceDefine.MethonName, GetData(payParam, ClientDeviceDefine.MethonName));
		intent.putExtra(ClientDeviceDefine.SuccessUrl, GetData(payParam, ClientDeviceDefine.SuccessUrl));
		intent.putExtra(ClientDeviceDefine.FailUrl, GetData(payParam, ClientDeviceDefine.FailUrl));
		_context.startActivity(intent);
	}

	private Intent GetWebViewIntent(String url, String orientation) {
		Intent intent = new Intent(_context, WebViewActivity.class);
		intent.putExtra(ClientDeviceDefine.PayUrl, url);
		// Orientation may be null, as OpenNormalWebView passes; the extra is then stored as null.
		intent.putExtra(WebViewActivity.ORIENTATION, orientation);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private String GetData(String jsonStr, String param) throws JSONException {
		JSONObject rootJson = new JSONObject(jsonStr);
        return rootJson.getString(param);
	}
	
	
	
}
