/*
 * Event name strings that ThirdLogApi.WriteEvent matches to pick a writer callback. INIT has no
 * case there, so it reaches WriteSelfDefineEvent like any custom action.
 */
package com.dorratro.log.qw;

public class LogEventName {
	
	public static final String INIT = "INIT";
	
	public static final String LOGIN = "Login";
	
	public static final String LOGIN_OUT = "Logout";
	
	public static final String PAY_START = "PayStart";
	
	public static final String PAY_FAIL = "PayFailed";
	
	public static final String PAY_CANCEL = "PayCancel";
	
	public static final String PAY_SUCCESS = "PaySucced";
	
	public static final String BIND_PHONE = "BindSucced";
}
