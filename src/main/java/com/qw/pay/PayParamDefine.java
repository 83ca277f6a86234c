/*
 * Shared constants for payment JSON. The first three hold result codes as numeric strings, and the
 * rest are key names equal to their own identifiers.
 */
package com.qw.pay;

public class PayParamDefine 
{
	
	public static String PAY_SUCCESS="0";
	
	public static String PAY_CANCEL="2";
	
	public static String PAY_FAIL="-1";
	
	
	public static String APP_ID="APP_ID";
	
	public static String APP_PUBLIC_KEY="APP_PUBLIC_KEY";
	
	/**
	 * AMOUNT and ITEM_NAME are the keys both analytics writers read in OnPaySuccess. AMOUNT is
	 * parsed there as an integer count of hundredths.
	 */
	public static String AMOUNT="AMOUNT";
	
	public static String ITEM_NAME="ITEM_NAME";
	
	public static String ITEM_DES="ITEM_DES";
	
	public static String CALLBACK_URL="CALLBACK_URL";
	
	public static String APP_EXTEND="APP_EXTEND";
	
	public static String SIGN="SIGN";
	
	public static String ROLE_ID="ROLE_ID";
	
	public static String ROLE_NAME="ROLE_NAME";
	
	public static String ROLE_LEVEL="ROLE_LEVEL";
	
	public static String VIP="VIP";
	
	public static String RECHARGE_ID="RECHARGE_ID";
	
	public static String ITEM_ID="ITEM_ID";
	
	public static String ORDER_ID="ORDER_ID";
	
	public static String EXTEND="EXTEND";
	
}
