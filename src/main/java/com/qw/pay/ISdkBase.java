/*
 * Declares the SDK calls that face the game. InitSdk, Pay, Login and ChangeUser each take a goName
 * and methodName naming a receiver, plus a JSON data string; ThirdPay stores that same pair as its
 * Notify target.
 */
package com.qw.pay;

import org.json.JSONException;

public interface ISdkBase {
	
	
	public void InitSdk(String goName,String methodName,String data) throws JSONException ;
	
	public void Pay(String goName,String methodName,String data) throws JSONException;
	
	public void Login(String goName,String methodName,String data) throws JSONException;
	
	public void LoginOut() ;
	
	public void Exit();
	
	public boolean HaveLogin();
	
	public boolean HaveExit();
	
	/**
	 * 切换账号时这个接口会被调用
	 * @param goName
	 * @param methodName
	 * @param data
	 * @throws JSONException
	 */
	public void ChangeUser(String goName, String methodName, String data) throws JSONException;
	
	public void UploadUserInfo(String json) throws JSONException;
	

}
