/*
 * Bridges the game to one payment provider named in the PayConfig.txt asset. Init reads that
 * asset, loads the IPay class by reflection and initialises it with the stored Context and
 * Activity. InitSdk, Pay and Login record the caller's goName and methodName before delegating, so
 * a later one-argument Notify sends its string through UnityPlayer.UnitySendMessage to the most
 * recent pair. Init must load a provider before any delegating call, because each one dereferences
 * PayObj.
 */
package com.qw.pay;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;

import org.json.JSONException;

public class ThirdPay{

	
	private String TAG="ThirdPay";
	

	public ThirdPay() {
		super();
	}

	private static ThirdPay Instance=null;

	public static ThirdPay GetInstance()
	{
		if (Instance==null)
		{
			Instance=new ThirdPay();
		}
		return Instance;
	}
	
	private String _goName="";
	
	 public void setGoName(String goName)
	 {
		 _goName=goName;
	 }
	 
	 private String _methodName="";
	 
	 public void setMethodName(String methodName)
	 {
		 _methodName=methodName;
	 }
	
	public void Init(Context context, Activity activity) 
	{
		try 
		{
			_context = context;
			_activity = activity;

			String str = GetConfig();

			// With no config the method returns early, and PayObj stays null.
			if (str.isEmpty()) 
			{
				return;
			}

			// The whole asset text is taken as the class name, with no trimming.
			Class<?> cls = Class.forName(str);

			PayObj = (IPay) cls.newInstance();
			PayObj.Init(_context, _activity);

		} 
		catch (Exception e) 
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Set only by Init, and null until a provider loads.
	 */
	private IPay PayObj;

	private Context _context;

	private Activity _activity;

	public void InitSdk(String goName, String methodName, String data) throws JSONException 
	{
		_goName=goName;
		_methodName=methodName;
		PayObj.InitSdk(data, _context, _activity);
	}
	
	public void Pay(String goName, String methodName, String data) throws JSONException 
	{
		_goName=goName;
		_methodName=methodName;
		PayObj.Pay(data, _context, _activity);
	}
	
	

	public void Login(String goName, String methodName, String data) throws JSONException 
	{
		_goName=goName;
		_methodName=methodName;
		PayObj.Login(data, _context, _activity);
	}

	public void LoginOut() 
	{
		PayObj.LoginOut(_context, _activity);
	}
	
	public void Exit() 
	{
		PayObj.Exit(_context, _activity);
	}

	
	
	public boolean HaveLogin()
	{
		return PayObj.HaveLogin();
	}
	
	public boolean HaveExit()
	{
		return PayObj.HaveExit();
	}
	
	public void Notify(String str)
	{
		// Before any setter or recording call, both names are empty strings.
		Notify(this._goName,this._methodName,str);
	}

	public void Notify(String goName,String methodName,String str)
	{
		UnityPlayer.UnitySendMessage(goName,methodName,str);
	}


	private String GetConfig() 
	{
		String config = "";
		AssetManager asset = _context.getAssets();
		try 
		{
			InputStream inputStream = asset.open("PayConfig.txt");
			int size = inputStream.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			// Convert the buffer into a string.
			config = new String(buffer, "UTF-8");
			Log.e(TAG, config);
		} 
		catch (Exception e) 
		{
			Log.e(TAG, e.getMessage());
		}

		return config;
	}

}
