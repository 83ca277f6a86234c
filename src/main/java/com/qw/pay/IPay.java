/*
 * Contract for the payment and login provider that ThirdPay loads by reflection. Init receives the
 * Context and Activity once, and the other calls take a JSON data string along with them again.
 */
package com.qw.pay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

public interface IPay {

	public void Init(Context context,Activity activity);
	
	public void InitSdk(String data,Context context,Activity activity) throws JSONException;
	
	/**
	 * 支付
	 * @param data
	 * @param context
	 * @param activity
	 * @throws JSONException
	 */
	public void Pay(String data,Context context,Activity activity) throws JSONException;
	
	
	public void Login(String data,Context context,Activity activity) throws JSONException;
	
	public void LoginOut(Context context,Activity activity);
	
	public void Exit(Context context,Activity activity);
	
	public Boolean HaveLogin();
	
	public Boolean HaveExit();
	
}
