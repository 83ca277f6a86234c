/*
 * Key names for the user info upload JSON. Each value equals its identifier except VIP, which
 * holds "ITEM_DES", the same key as PayParamDefine.ITEM_DES.
 */
package com.qw.pay;

public class UploadInfoParamDefine {

	public static String CREATE_TIME = "CREATE_TIME";

	public static String ZONE_ID = "ZONE_ID";

	public static String ZONE_NAME = "ZONE_NAME";

	public static String ROLE_ID = "ROLE_ID";

	public static String ROLE_NAME = "ROLE_NAME";

	public static String ROLE_LEVEL = "ROLE_LEVEL";

	public static String BALANCE = "BALANCE";

	public static String VIP = "ITEM_DES";
	
	public static String SCEME_ID = "SCEME_ID";
}
