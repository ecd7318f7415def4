/*
 * Bridges between Java and the native game library. LoadAllLibrary must run first, because the
 * native methods declared here resolve only after the library is loaded. Calls from native code
 * are forwarded to CocosDragonJS's static posters, and payXM first stores its order data in
 * UserInfo statics. The native methods carry results back: login, session, payment, wifi state.
 */
package org.cocos2dx.cocosdragonjs;

import android.content.Context;
import android.util.Log;

import com.jaldetix.update.SharedLibraryLoader;

import java.io.File;

public class JavaToC
{
	/**
	 * Tries a copy of cocosdragonjs.so in the files directory first, then the packaged library,
	 * then SharedLibraryLoader if the packaged one fails to link.
	 */
	public static void LoadAllLibrary(Context ctx){
		try {			
			Log.i("Java and C++ --->",
					"Load LoadLirary....");
			StringBuffer strBufferLibName = new StringBuffer();
			strBufferLibName.append(ctx.getFilesDir().getAbsolutePath());
			strBufferLibName.append(File.separator);
			strBufferLibName.append(GApplication.SO_COCOSDRAGON);
			strBufferLibName.append(GApplication.DOT);
			strBufferLibName.append(GApplication.SO_END_DOT);
			File f = new File(strBufferLibName.toString());
			if (f.exists()){
				System.load(strBufferLibName.toString());
			}else{
				try {
					System.loadLibrary(GApplication.SO_COCOSDRAGON);
				} catch (UnsatisfiedLinkError e) {
					SharedLibraryLoader.loadLibrary(
							GApplication.SO_COCOSDRAGON,
							ctx);
				}
			}		
		} catch (Exception e) {
		}
	}
	/**
	 * 设备信息
	 */
	public native static void setDeviceInfo(String model, String OS, String openUDID);

	/**
	 * 登录
	 * 
	 */
	public static void logIn()
	{
		Log.e("Java and C++", "login");
		CocosDragonJS.Login();
	}
	
	/**
	 * 登录结果
	 */
	public native static void setLoginResult(String data);
	
	/**
	 * SessionID
	 */
	public native static void setSessionId(String data);
	
	public static void setToken(String token)
	{
		Log.e("Java and C++", "setToken");
		// The token argument is not used; this only posts HANDLER_GOTO_PUSHTOKEN.
		CocosDragonJS.SetToken();
	}
	
	/**
	 * 退出游戏
	 */
	public static void exitGame()
	{
		Log.e("Java and C++", "setToken");
		CocosDragonJS.exitGame();
	}
	
	/**
	 * 游戏中XM支付
	 * 
	 * @param orderId
	 * @param roleId
	 * @param roleName
	 * @param grade
	 * @param price
	 */
	public static void payXM(String orderId, String roleId, String roleName, String grade, String price)
	{
		// These statics are read later by CocosDragonJS.XMSdkPay on the handler thread; grade is
		// not stored.
		UserInfo.orderId = orderId;
		UserInfo.roleId = roleId;
		UserInfo.roleName = roleName;
		UserInfo.price = price;
		CocosDragonJS.PayXM();
	}

	/**
	 * 小米支付结果
	 * 
	 * @param code
	 * @param orderId
	 * @param uid
	 */
	public native static void setPayCallBack(String code, String orderId, String uid);
	
	/**
	 * 小米支付
	 * 
	 * 
	 */
	public native static void setIsXMPay();
		
	/**
	 * 网络类型
	 * 
	 * 
	 */
	public native static void IsWifiState( String data);
	
	/**
	 * 通知C++退出
	 * 
	 * 
	 */
	public native static void sendCloseFlag();
}
