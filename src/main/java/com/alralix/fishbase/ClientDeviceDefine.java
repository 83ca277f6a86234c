/*
 * Holds the string keys shared across the package: ClientMgr uses the first group to read manifest
 * meta-data and to name client JSON fields, DeviceMgr names its device JSON fields with the
 * second, and GlobalTools uses the last group as Intent extra names for WebViewActivity.
 */
package com.alralix.fishbase;

public class ClientDeviceDefine {

	/**
	 * Keys from Channel down are also the manifest meta-data names that ClientMgr reads, so
	 * renaming one changes both the lookup and the JSON field.
	 */
	public static String APPNAME       = "AppName";
	public static String VERNAME       = "VerName";
	public static String VERCODE       = "Vercode";
	public static String CHANNEL       = "Channel";
    public static String SOURCE        = "Source";
    public static String PAYFROM       = "PayFrom";
    public static String TYPE_FLAG     = "TypeFlag";
    public static String LOGIN_TYPE    = "LoginType";
    public static String USE_SDK_ACCOUNT    = "UseAccount";
    public static String SDK_CAN_CHANGE_USER = "sdkCanChangeUser";

	public static String DEVICE_ID     = "DeviceId";
	public static String DEVICE_BRAND  = "DeviceBrand";
	public static String DEVICE_MODEL  = "DeviceModel";
	public static String DEVICE_MEMORY = "DeviceMemory";
	public static String DEVICE_IMSI   = "DeviceImsi";
	public static String DEVICE_NET_BUSS     = "NetBuss";
	public static String DEVICE_IMEI         = "DeviceImei";
	public static String DEVICE_NET_TYPE     = "DeviceNetType";
	public static String DEVICE_NET_TYPE_NAME= "DeviceNetTypeName";
	public static String DEVICE_PHONE        = "DevicePhone";
	public static String DEVICE_HAVE_WLAN0   = "DeviceHaveWlan0";
	public static String DEVICE_MAC_ADDR     = "DeviceMacAddr";

	/**
	 * Intent extra names; PayUrl carries the page address for every web view, not only payment
	 * ones.
	 */
	public static String GameObjectName = "GameObjectName";
	public static String MethonName = "MethonName";
	public static String PayUrl = "PayUrl";
	public static String SuccessUrl = "SuccessUrl";
	public static String FailUrl = "FailUrl";

}
