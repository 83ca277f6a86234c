package com.qw.pay;

import org.json.JSONException;

/**
 * Unlike IPay, these methods take no Context or Activity, and HaveLogin/HaveExit return primitive
 * boolean.
 */
public interface ISdkBase {
	
	
	public void InitSdk(String data,String call,String tag) throws JSONException ;
	
	public void Pay(String data,String call,String tag) throws JSONException;
	
	public void Login(String data,String call,String tag) throws JSONException;
	
	public void LoginOut() ;
	
	public void Exit();
	
	public boolean HaveLogin();
	
	public boolean HaveExit();
	
	/**
	 * 切换账号时这个接口会被调用
	 * @param data
	 * @param call
	 * @param tag
	 * @throws JSONException
	 */
	public void ChangeUser(String data, String call, String tag) throws JSONException;
	
	public void UploadUserInfo(String json) throws JSONException;
	

}
