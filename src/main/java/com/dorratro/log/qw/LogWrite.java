/*
 * Contract for one analytics back end driven by ThirdLogApi. ThirdLogApi builds each subclass by
 * reflection through a no-argument constructor, calls Init once, then passes each event's raw JSON
 * string to the matching callback.
 */
package com.dorratro.log.qw;

import android.content.Context;

import org.json.JSONException;

public abstract class LogWrite {
	
	public abstract void Init(Context context) throws JSONException;
	
	public abstract void OnLogin(String data) throws JSONException;
	
	public abstract void OnLoginOut(String data) throws JSONException; 
	
	public abstract void OnPayStart(String data) throws JSONException;
	
	public abstract void OnPayFail(String data)throws JSONException;
	
	public abstract void OnPayCancel(String data) throws JSONException;
	
	public abstract void OnPaySuccess(String data) throws JSONException;
	
	public abstract void OnBindPhone(String data) throws JSONException;
	
	public abstract void WriteSelfDefineEvent(String action,String data);
	
}
