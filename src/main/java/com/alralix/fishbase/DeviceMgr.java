/*
 * Gathers device identity, telephony, memory and network details once into a process-wide instance
 * and returns them as a JSON string. Init stores the context and runs GetMachineInfo, which fills
 * each field in turn; a failure in the telephony block is logged and the later steps still run.
 * HaveWlan0 comes from a heuristic that treats a device as real when Bluetooth reports a name and
 * address, and on Wi-Fi also requires an interface named wlan0. DeviceId is read from shared
 * preferences, not from the hardware.
 */
package com.alralix.fishbase;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMgr {

	private static DeviceMgr Instance = null;

	private Context InstanceContext = null;

	private String DeviceId = "";
	private String DeviceBrand = "";
	private String DeviceModel = "";
	private String DeviceMemory = "";
	/**
	 * Imsi, Imei and Phone are public, so outside code can read or overwrite them after Init.
	 */
	public String Imsi = "";
	private String NetBuss = "";
	public String Imei = "";
	private String NetType = "";
	private String NetTypeName = "";
	public String Phone = "";
	private int HaveWlan0 = 0;   			// 是否有WLAN0,模拟器没有
	private String MacAddr = ""; 			// 无线网卡的物理地址
	/**
	 * Holds the active network seen by GetCurNetInfo; it is not refreshed later.
	 */
	private NetworkInfo networkInfo;


	public static DeviceMgr GetInstance() {
		if (Instance == null) {
			Instance = new DeviceMgr();
		}
		return Instance;
	}

	public void Init(Context context) {
		InstanceContext = context;
		GetMachineInfo();
	}

	// 获取设备的json信息串
	public String GetDeviceJsonString() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put(ClientDeviceDefine.DEVICE_ID, DeviceId);
		jo.put(ClientDeviceDefine.DEVICE_BRAND, DeviceBrand);
		jo.put(ClientDeviceDefine.DEVICE_MODEL, DeviceModel);
		jo.put(ClientDeviceDefine.DEVICE_MEMORY, DeviceMemory);

		jo.put(ClientDeviceDefine.DEVICE_NET_BUSS, NetBuss);
		jo.put(ClientDeviceDefine.DEVICE_IMSI, Imsi);
		jo.put(ClientDeviceDefine.DEVICE_IMEI, Imei);
		jo.put(ClientDeviceDefine.DEVICE_NET_TYPE, NetType);
		jo.put(ClientDeviceDefine.DEVICE_NET_TYPE_NAME, NetTypeName);
		jo.put(ClientDeviceDefine.DEVICE_PHONE, Phone);

		// HaveWlan0 is written as a string, e.g. "1", so every value in the device JSON is a
		// string.
		jo.put(ClientDeviceDefine.DEVICE_HAVE_WLAN0, Integer.toString(HaveWlan0));
		jo.put(ClientDeviceDefine.DEVICE_MAC_ADDR, MacAddr);


		return jo.toString();
	}

	@SuppressLint("MissingPermission")
	private void GetMachineInfo() {
		// Without a context nothing is gathered and every field keeps its empty default.
		if (InstanceContext == null) {
			return;
		}

		DeviceBrand = android.os.Build.BRAND;
		DeviceModel = android.os.Build.MODEL;

		try {
			TelephonyManager tm = (TelephonyManager) InstanceContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Any of these calls may throw, for example a SecurityException without phone-state
			// permission; the catch leaves the remaining telephony fields as they were.
			Imei = tm.getDeviceId();
			Imsi = tm.getSubscriberId();
			Phone = tm.getLine1Number();
			NetBuss = tm.getNetworkOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
			QWLog.e(e.getMessage());
		}

		DeviceMemory = GetTotalMemory();

		GetCurNetInfo();
		MacAddr = GetMacAddr();
		HaveWlan0 = HaveWlan0();
		DeviceId = GetUnityDeviceId();
	}

	private void GetCurNetInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) InstanceContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo(); //获取网络状态

		// NetType and NetTypeName stay empty when there is no connected network.
		if (networkInfo != null && networkInfo.isConnected()) {
			NetTypeName = networkInfo.getTypeName();
			NetType = Integer.toString(networkInfo.getType());
		}
	}


	private String GetMacAddr() {
		String macSerial = "";
		try {
			for	(NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
				byte[] macBytes = nif.getHardwareAddress();//获取wlan0网卡的MAC地址字节数组
				if (macBytes == null) {
					return "";
				}
				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// %02X prints each byte as two upper-case hex digits, negative bytes as their
					// unsigned value, so 0x0A and 0xFF give "0A:FF:" before the trailing colon is
					// cut.
					res1.append(String.format("%02X:", b));
				}
				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				macSerial= res1.toString();
				return macSerial;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macSerial;
	}

	private int HaveWlan0() {
		boolean isEmulator = IsEmulator();
		if(isEmulator){
			return 0;
		}
		return 1;
	}

	private boolean IsEmulator() {
		int networkType = GetNetworkType();
		// On Wi-Fi, wlan0 present but no Bluetooth name still counts as an emulator; off Wi-Fi or
		// with no connection (-1) only Bluetooth decides.
		if ( ConnectivityManager.TYPE_WIFI ==networkType ){
			int wlan0 = CheckWlan0();
			if(wlan0 ==1 && HasBluetooth()){
				return false;
			}
			return true;
		}else{
			if(HasBluetooth()){
				return false;
			}
			return true;
		}
	}

	// 无网络连接时返回-1
	private int GetNetworkType() {
		int networkType = -1;
		try {
			ConnectivityManager manager = (ConnectivityManager) InstanceContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (null != info && info.isConnected()){
				networkType = info.getType();
			}
		}catch (Exception e){
		}
		return networkType;
	}

	//检查wlan0接口
	private int CheckWlan0() {
		try {
			Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
			if (networkInterfaceEnumeration == null) {
				return 0;
			}
			while (networkInterfaceEnumeration.hasMoreElements()) {
				String netInterName = networkInterfaceEnumeration.nextElement().getName();
				if (netInterName.toLowerCase().contains("wlan0")) {
					return 1; //模拟器 wlan0为Null
				}
			}
		} catch (SocketException e) {
		}
		return 0;
	}

	private boolean HasBluetooth() {
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(null != bluetoothAdapter){
				String name  = bluetoothAdapter.getName();
				String address  = bluetoothAdapter.getAddress();
				if(!name.isEmpty()&& !address.isEmpty()){
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private String GetTotalMemory() {
		long total = 0;

		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			// The first line of /proc/meminfo has the form "MemTotal: 3881232 kB", so token 1 is
			// the size in kilobytes, here 3881232, giving 3974381568 bytes.
			String kilobytes = reader.readLine();
			kilobytes = kilobytes.split("\\s+")[1];
			// Multiplying by 1024L makes the product a long, so sizes above 2 GB do not overflow
			// int.
			total = Integer.parseInt(kilobytes) * 1024L;
			reader.close();

		} catch (IOException e) {
		}


		// After an IOException total is still 0 and a zero size is formatted.
		return Formatter.formatFileSize(InstanceContext, total);
	}

	private String GetUnityDeviceId() {
		// The id is whatever was stored under "device" in preferences named after the package; "0"
		// means none was stored.
		SharedPreferences sharedPref =InstanceContext.getSharedPreferences(InstanceContext.getPackageName(), Context.MODE_PRIVATE);
		if(null == sharedPref ){
			return "0";
		}
		return sharedPref.getString("device", "0");
	}
}
