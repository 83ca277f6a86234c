/*
 * Caches the app's version, label and manifest meta-data settings in one process-wide instance and
 * serializes them to a JSON string. Init stores the context and reads everything once.
 * GetClientJsonString then reports the cached values, so calling it before Init yields the field
 * defaults: zeros, empty strings and TypeFlag 1.
 */
package com.alralix.fishbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientMgr {
	private static  ClientMgr instance = null;
	private Context _context;

	private int VerCode = 0;
	private String VerName = "";
	private String Channel = "";
	private int Source = 0;
	private int PayFrom = 0;
	private int loginType = 0;
	private int UseSdkAccount = 0;
	/**
	 * Defaults to 1, and GetClientInfo keeps 1 when the meta-data entry is absent, unlike the
	 * other ints, which fall back to 0.
	 */
	private int TypeFlag = 1;
	private int sdkCanChangeUser = 0;

	private String AppName = "";
	
	public static ClientMgr GetInstance() {
		if (instance == null) {
			instance = new ClientMgr();
		}
		return instance;
	}

	public void Init(Context context) {
		_context = context;
		GetClientInfo();
	}
	
	/**
	 * Channel or VerName may be null after GetClientInfo; org.json's put with a null value drops
	 * the key, so the output then lacks that field rather than holding null.
	 */
	public String GetClientJsonString() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put(ClientDeviceDefine.APPNAME, AppName);
		jo.put(ClientDeviceDefine.SOURCE, Source);
		jo.put(ClientDeviceDefine.CHANNEL, Channel);
		jo.put(ClientDeviceDefine.VERCODE, VerCode);
		jo.put(ClientDeviceDefine.VERNAME, VerName);
        jo.put(ClientDeviceDefine.TYPE_FLAG, TypeFlag);
        jo.put(ClientDeviceDefine.PAYFROM, PayFrom);
        jo.put(ClientDeviceDefine.LOGIN_TYPE,loginType);
        jo.put(ClientDeviceDefine.USE_SDK_ACCOUNT, UseSdkAccount);
        jo.put(ClientDeviceDefine.SDK_CAN_CHANGE_USER, sdkCanChangeUser);

		return jo.toString();
	}

	// 获取客户端的各种信息（版本、名称及 meta-data 配置）
	private void GetClientInfo() {
		try {
			PackageManager pm = _context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(_context.getPackageName(), 0);
			ApplicationInfo appInfo = pm.getApplicationInfo(_context.getPackageName(), 0);
			VerCode = pi.versionCode;
			VerName = pi.versionName;

			AppName = (String) pm.getApplicationLabel(appInfo);

			// A second lookup with GET_META_DATA is needed because the flags-0 ApplicationInfo
			// above carries no metaData bundle.
			ApplicationInfo info = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				Channel = info.metaData.getString(ClientDeviceDefine.CHANNEL);
				Source = info.metaData.getInt(ClientDeviceDefine.SOURCE);
                TypeFlag = info.metaData.getInt(ClientDeviceDefine.TYPE_FLAG, 1);
                PayFrom = info.metaData.getInt(ClientDeviceDefine.PAYFROM);
                loginType = info.metaData.getInt(ClientDeviceDefine.LOGIN_TYPE);
                UseSdkAccount = info.metaData.getInt(ClientDeviceDefine.USE_SDK_ACCOUNT);
                sdkCanChangeUser = info.metaData.getInt(ClientDeviceDefine.SDK_CAN_CHANGE_USER);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Fields read before the throw keep their new values and the rest keep their defaults.
			QWLog.e("GetClientInfo NameNotFoundException");
			e.printStackTrace();
		}
	}
	


}
