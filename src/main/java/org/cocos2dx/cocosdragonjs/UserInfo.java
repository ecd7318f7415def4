/*
 * Application subclass that fills public static fields with device details at startup, for the
 * rest of the code to read. onCreate records the model, OS name and version, and package name. It
 * then picks a device identifier for imei: the telephony device id first, then the OpenUDID value,
 * then the wlan0 MAC from getMac, and finally the string "not". CocosDragonJS and JavaToC read and
 * write these statics directly, including the order fields used for payment.
 */
package org.cocos2dx.cocosdragonjs;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.OpenUDID.OpenUDID_manager;

public class UserInfo extends Application {
	/** OpenUDID **/
	public static String OpenUDID;
	/** dialog标题 **/
	public static String DilogTitle;
	/** dialog内容 **/
	public static String DilogMessage;
	/*** uid */
	public static String uid;
	/*** modelName */
	public static String MODEL;
	/*** osName */
	public static String osName;
	/*** osVersion */
	public static String osVersion;
	/*** packageName */
	public static String packageName;
	/*** productId */
	public static String productId;
	/*** productName */
	public static String productName;
	/*** orderId */
	public static String orderId;
	/*** roleId */
	public static String roleId;
	/*** roleName */
	public static String roleName;
	/*** price */
	public static String price;
	/*** mac */
	public static String mac;
	/*** imei */
	public static String imei;

	/**
	 * @return uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		// Writes the static field, so every instance sees the same uid.
		this.uid = uid;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.packageName = this.getPackageName();
		this.MODEL = Build.MODEL;
		this.osVersion = Build.VERSION.RELEASE;
		this.osName = "Android " + Build.VERSION.RELEASE;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		if (imei == null || imei.isEmpty()) {
			OpenUDID_manager.sync(getApplicationContext());
			OpenUDID = OpenUDID_manager.getOpenUDID();
			// When OpenUDID is usable it also becomes imei; otherwise OpenUDID is set to "not" and
			// the MAC is tried.
			if (OpenUDID != null && !OpenUDID.isEmpty()) {
				imei = OpenUDID;
			} else {
			    OpenUDID = "not";
				mac = getMac();
				if (mac != null && !mac.isEmpty()) {
					imei = mac;
				} else {
					imei = "not";
				}
			}
		}
		// OpenUDID can still be null here only when the device id was usable, because the fallback
		// branch always leaves a value; in that case it becomes "no".
		if(OpenUDID == null) {
			OpenUDID = "no";
		}
		Log.d("modelName", this.MODEL);
		Log.d("osName", this.osName);
	}

	/**
	 * 获取Mac地址
	 * 
	 * @return mac地址
	 */
	public String getMac() {
		// Runs cat on the wlan0 address file and returns the first output line trimmed, or null if
		// there was no output or an IOException.
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			while (null != str) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}
}
