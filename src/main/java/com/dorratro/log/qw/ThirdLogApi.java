/*
 * Fans analytics events out to every writer listed in the LogConfig.txt asset. Init reads that
 * asset, loads each named LogWrite class by reflection and initialises it. WriteEvent then maps a
 * known event name to one callback and calls it on each loaded writer in config order. The writer
 * list and Context are state shared on a lazily created singleton, and Init must run before events
 * are written, or they reach no writer.
 */
package com.dorratro.log.qw;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ThirdLogApi {
	private static ThirdLogApi instance;
	
	public static ThirdLogApi GetInstance(){
		if (instance==null) 
		{
			instance=new ThirdLogApi();
		}
		return instance;
	}
    
    private List< LogWrite>  objList=new ArrayList<LogWrite>();
    
    private Context _context;
    
	public ThirdLogApi() 
	{
		super();
	}
	

	public void Init(Context context)
	{	
		try 
		{
			if (objList!=null) 
			{
				// Clearing first lets Init run again without keeping writers from an earlier call.
				objList.clear();
			}
			
			_context=context;
			String config=GetConfig();
			
			// The config is fully qualified class names separated by ";", each trimmed of spaces
			// and line breaks.
			String [] configArray=config.split(";");
			for (int i = 0; i < configArray.length; i++) 
			{
				// An empty config splits to one empty name, so Class.forName throws and no writer
				// loads. Any failure ends the loop, but writers already added are kept.
				Class<?> cls=Class.forName(configArray[i].trim());
				LogWrite logWrite=(LogWrite) cls.newInstance();
				// The writer is added before its Init runs, so it stays in the list even if Init
				// throws.
				objList.add( logWrite);
				logWrite.Init(context);
			}
		}
		catch (Exception e) 
		{
			Log.e("Log", e.getMessage());
		}

		
	} 
	
	
	
	
	public void WriteEvent(String action,String data) throws JSONException
	{
		// Each callback loop stops at the first writer that throws, so later writers miss that
		// event and the JSONException reaches the caller.
		switch (action) {
		case LogEventName.LOGIN:
			OnLogin(data);
			break;
		case LogEventName.LOGIN_OUT:
			OnLoginOut(data);
			break;
		case LogEventName.PAY_START:
			OnPayStart(data);
			break;
		case LogEventName.PAY_FAIL:
			OnPayFail(data);
			break;
		case LogEventName.PAY_SUCCESS:
			OnPaySuccess(data);
			break;
		case LogEventName.PAY_CANCEL:
			OnPayCancel(data);
			break;
		case LogEventName.BIND_PHONE:
			OnBindPhone(data);
			break;
		default:
			
			// Unmatched names, including LogEventName.INIT, go to every writer as custom actions.
			WriteSelfDefineEvent(action,data);
			break;
		}
	}
	
	 
	
	private void OnLogin(String data) throws JSONException
	{
		for (int i = 0; i < objList.size(); i++) 
		{
			objList.get(i).OnLogin(data);
		}
	}
	
	private void OnLoginOut(String data) throws JSONException
	{
		for (int i = 0; i < objList.size(); i++) 
		{
			objList.get(i).OnLoginOut(data);
		}
	}
	
	private void OnPayStart(String data) throws JSONException
	{
		for (int i = 0; i < objList.size(); i++) 
		{
			objList.get(i).OnPayStart(data);
		}
	}
	
	private void OnPayFail(String data) throws JSONException
	{
		for (int i = 0; i < objList.size(); i++) 
		{
			objList.get(i).OnPayFail(data);
		}
	}
	
	private void OnPayCancel(String data) throws JSONException
	{
		for (int i = 0; i < objList.size(); i++) 
		{
			objList.get(i).OnPayCancel(data);
		}
	}
	
	private void OnPaySuccess(String data) throws JSONException
	{
		for (int i = 0; i < objList.size(); i++) 
		{
			objList.get(i).OnPaySuccess(data);
		}
	}
	
	private void OnBindPhone(String data) throws JSONException
	{
		for (int i = 0; i < objList.size(); i++) 
		{
			objList.get(i).OnBindPhone(data);
		}
	}
	
	private void WriteSelfDefineEvent(String action,String data) 
	{
		for (int i = 0; i < objList.size(); i++) 
		{
			objList.get(i).WriteSelfDefineEvent(action, data);
		}
	}
	
	private String GetConfig() 
	{
		// Returned unchanged when the asset cannot be opened or read, and Init then treats it as
		// an empty config.
		String config="";
			AssetManager asset=_context.getAssets();
			try 
			{
				
				InputStream inputStream = asset.open("LogConfig.txt");
				int size = inputStream.available();
				  // Read the entire asset into a local byte buffer.
		    	 byte[] buffer = new byte[size];
		        inputStream.read(buffer);
		        inputStream.close();
		    
		         // Convert the buffer into a string.
		        config = new String(buffer, "UTF-8");
		        Log.e("LogConfig:", config);
			}
			catch(Exception e)
			{
				Log.e("LogConfig", e.getMessage());
			}
		
		return config;
	}
	

}
