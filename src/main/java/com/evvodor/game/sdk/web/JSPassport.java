/*
 * Serves as the JavaScript bridge of a login WebView. When the page calls closeWin after a
 * Facebook, Google or LINE login, the loginType given at construction picks one of three handlers.
 * Each handler parses the platform token and stores the login type, last login type and uid in
 * GumpPreference. It also copies the uid into GameSDK.productId, syncs WebView cookies and
 * installs the parsed session key as the current AccessToken. It then posts a task to the main
 * looper that reports a GumpUser to GameSDK.loginStateListener and finishes the hosting Activity,
 * while the remaining bridge methods hand the page the app id, device id and channel id.
 */
package com.evvodor.game.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.util.DeviceInfo;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.PassportException;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;
import com.evvodor.game.sdk.util.Logger;

/**
* JSPassport.java<br>
*
* 接入gump各种登陆服务后注册JavaScript接口，当fb、google或line账号登陆成功后，回调客户端。<br>
*/
public class JSPassport {

	/**
	 * Must be an Activity: every handler casts it to call finish(), and the result task is posted
	 * to its main looper.
	 */
	private Context context;
	/**
	 * Chooses the handler in closeWin; a value matching none of the three account types makes
	 * closeWin do nothing at all.
	 */
	private int loginType;
	private static final String TAG = "JSPassport";
	
	/**
	 * 构造方法
	 * @param context  上下文，需为Activity
	 * @param loginType 登陆类型
	 */
	public JSPassport(Context context, int loginType) {
		this.context = context;
		this.loginType = loginType;
	}

	/**
	 * 登陆Facebook后处理
	 * @param uid  platform uid
	 * @param token 登陆后token
	 * @param sessionKey 会话密钥
	 **/
	private void fbLoginWork(final String uid, String token, String sessionKey) {
		// A PassportException from the token or session key parsing skips the rest, so no listener
		// call is made and the Activity stays open; preference writes made before a session key
		// failure remain stored.
		try {
			FBAccessToken accessToken = FBAccessToken.createAccessTokenFromString(token);
			// The stored login type is ACCOUNT_TYPE_FB_WEB, while the GumpUser handed to the
			// listener carries ACCOUNT_TYPE_FB.
			GumpPreference.getInstance(context).setLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
			GumpPreference.getInstance(context).setLastLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
			GumpPreference.getInstance(context).setGumpUid(uid);
			GameSDK.productId = uid;
			// Flushes cookies set in the WebView during login to persistent storage.
			CookieSyncManager.createInstance(context).sync();
			FBAccessToken.setCurrentAccessToken(accessToken);
			final GumpSessionKey gumpSessionKey = GumpSessionKey.createFromString(sessionKey);
			AccessToken.setCurrentAccessToken(gumpSessionKey);
			// JavascriptInterface methods run on a WebView background thread, so the listener call
			// and finish() are posted to the main thread.
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Without a registered listener the login is still stored and the page still
					// closes.
					if (GameSDK.loginStateListener != null) {
						GumpUser user = new GumpUser();
						user.setUid(uid);
						user.setSessionKey(gumpSessionKey);
						user.setAccountType(GumpPreference.ACCOUNT_TYPE_FB);
						GameSDK.loginStateListener.onLoginSuccess(user);
					}
					((Activity) context).finish();
				}
			});
		} catch (PassportException exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * 登陆Google后处理
	 * @param uid  platform uid
	 * @param token 登陆后token
	 * @param sessionKey 会话密钥
	 **/
	private void googleLoginWork(final String uid, String token, String sessionKey) {
		Logger.debug(TAG, "google Token received");
		try {
			// Unlike the Facebook path, the same ACCOUNT_TYPE_GOOGLE value is both stored in
			// preferences and reported to the listener.
			GoogleAccessToken accessToken = GoogleAccessToken.createAccessTokenFromString(token);
			GumpPreference.getInstance(context).setLoginType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
			GumpPreference.getInstance(context).setLastLoginType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
			GumpPreference.getInstance(context).setGumpUid(uid);
			GameSDK.productId = uid;
			CookieSyncManager.createInstance(context).sync();
			AccessToken.setCurrentAccessToken(accessToken);
			final GumpSessionKey gumpSessionKey = GumpSessionKey.createFromString(sessionKey);
			AccessToken.setCurrentAccessToken(gumpSessionKey);
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (GameSDK.loginStateListener != null) {
						GumpUser user = new GumpUser();
						user.setUid(uid);
						user.setSessionKey(gumpSessionKey);
						user.setAccountType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
						GameSDK.loginStateListener.onLoginSuccess(user);
					}
					((Activity) context).finish();
				}
			});
		} catch (PassportException exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * 登陆Line后处理
	 * @param uid  platform uid
	 * @param token 登陆后token
	 * @param sessionKey 会话密钥
	 *
	 **/
	private void lineLoginWork(final String uid, String token, String sessionKey) {
		// Follows the same sequence as the Facebook handler, with ACCOUNT_TYPE_LINE stored and
		// reported and the platform token installed through LineAccessToken.
		try {
			LineAccessToken accessToken = LineAccessToken.createAccessTokenFromString(token);
			GumpPreference.getInstance(context).setLoginType(GumpPreference.ACCOUNT_TYPE_LINE);
			GumpPreference.getInstance(context).setLastLoginType(GumpPreference.ACCOUNT_TYPE_LINE);
			GumpPreference.getInstance(context).setGumpUid(uid);
			GameSDK.productId = uid;
			CookieSyncManager.createInstance(context).sync();
			LineAccessToken.setCurrentAccessToken(accessToken);
			final GumpSessionKey gumpSessionKey = GumpSessionKey.createFromString(sessionKey);
			AccessToken.setCurrentAccessToken(gumpSessionKey);
			
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (GameSDK.loginStateListener != null) {
						GumpUser user = new GumpUser();
						user.setUid(uid);
						user.setSessionKey(gumpSessionKey);
						user.setAccountType(GumpPreference.ACCOUNT_TYPE_LINE);
						GameSDK.loginStateListener.onLoginSuccess(user);
					}
					((Activity) context).finish();
				}
			});
		} catch (PassportException exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Called by the page with the platform uid, the platform token string and the session key
	 * string, which are passed unchanged to the chosen handler.
	 */
	@JavascriptInterface
	public void closeWin(final String uid, String token, String sessionKey) {
		Logger.debug(TAG, "closeWin:" + loginType);
		
		switch (loginType) {
		case GumpPreference.ACCOUNT_TYPE_FB:
			fbLoginWork(uid, token, sessionKey);
			break;
		case GumpPreference.ACCOUNT_TYPE_GOOGLE:
			googleLoginWork(uid, token, sessionKey);
			break;
		case GumpPreference.ACCOUNT_TYPE_LINE:
			lineLoginWork(uid, token, sessionKey);
			break;
		}
	}
	
	/**
	 * These getters read static GameSDK fields and DeviceInfo at each call rather than caching
	 * values.
	 */
	@JavascriptInterface
	public String getAppId() {
		return GameSDK.appId;
	}
	
	@JavascriptInterface
	public String getDeviceId() {
		return DeviceInfo.getDeviceId();
	}
	
	@JavascriptInterface
	public String getChannelId() {
		return GameSDK.channelId;
	}
}
