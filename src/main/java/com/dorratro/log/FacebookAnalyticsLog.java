/*
 * Sends logging callbacks to the Facebook AppEvents library. Init creates the logger from a
 * Context. OnPaySuccess records a "Recharge" event, and a "Register" custom action records a
 * "Register" event; every other callback does nothing. Init must run before either event path,
 * because both use the logger it creates.
 */
package com.dorratro.log;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.dorratro.log.qw.LogWrite;
import com.qw.pay.PayParamDefine;
import com.alralix.fishbase.QWLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAnalyticsLog extends LogWrite {

	
	public FacebookAnalyticsLog()
	{
		
	}
	
	/**
	 * Null until Init runs, and replaced by each later Init call.
	 */
	private AppEventsLogger _logger;

	@Override
	public void Init(Context context)throws JSONException 
	{
		 QWLog.e("FacebookAnalyticsLog Init");
		_logger=AppEventsLogger.newLogger(context);
	}
	

	@Override
	public void OnLogin(String data)throws JSONException 
	{
		
		
	}

	@Override
	public void OnLoginOut(String data) throws JSONException 
	{
		
		
	}

	@Override
	public void OnPayStart(String data) throws JSONException
	{
		
		
	}


	@Override
	public void OnPayFail(String data) throws JSONException
	{
		
		
	}

	@Override
	public void OnPayCancel(String data) throws JSONException 
	{
		
		
	}


	@Override
	public void OnPaySuccess(String data) throws JSONException 
	{
		 QWLog.e(data);
		JSONObject jsonObject=new JSONObject(data);
		String itemName=jsonObject.getString(PayParamDefine.ITEM_NAME);
		// AMOUNT is read as a string and then parsed. A missing key throws JSONException and a
		// non-integer string throws NumberFormatException; both leave this method.
		int amount=Integer.parseInt(jsonObject.getString(PayParamDefine.AMOUNT));
		
		// The amount is in hundredths, so "1999" becomes 19.99, which is logged as the event's
		// value to sum.
		float f =amount/100f;
		
		Bundle par=new Bundle();
		par.putString("itemName", itemName);
		 
		_logger.logEvent("Recharge",f,par);
	}

	@Override
	public void OnBindPhone(String data) throws JSONException 
	{
		
		
	}

	@Override
	public void WriteSelfDefineEvent(String action, String data) 
	{
		 QWLog.e("FacebookAnalyticsLog");
		QWLog.e(action,data);
		switch (action) 
		{
		
		case "UploadUserInfo":
		
			
			break;
		case "Register":
			
			_logger.logEvent("Register");
			break;
		default:
			
			break;
		}
		
	
	}






}
