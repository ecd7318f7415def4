/*
 * Hosts the native game and connects it to the game-center SDK for login and payment. Native code
 * reaches the static entry points Login, PayXM, ShowAlert and exitGame through JavaToC. Each one
 * posts a message to the static handler created in onCreate, so the SDK work runs on that
 * handler's thread. A successful SDK login sends the session to the passport server through doGet,
 * and the server's JSON reply either hands the real uid to native code or starts the login again.
 * Payment results go back through JavaToC.setPayCallBack.
 */
package org.cocos2dx.cocosdragonjs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.gameConfigure.GameConfigures;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 小米SDK
 */
public class CocosDragonJS extends Cocos2dxActivity{

	//登陆退出成功回调常量
	private static final int HANDLER_GOTO_LOGIN = 1;
	/**
	 * No handler case matches this value, so messages sent by SetToken fall through to default and
	 * do nothing.
	 */
	private static final int HANDLER_GOTO_PUSHTOKEN = 2;
	private static final int HANDLER_GOTO_XMPAY = 3;
	private static final int HANDLER_GOTO_EXIT = 4;
	private static final int HANDLER_GOTO_SHOWALERT = 5;
	
	/**
	 * uid and sessionId come from the SDK login callback; realUid comes from the passport server
	 * reply in doGet.
	 */
	private static String uid;
	private static String realUid;
	private static String sessionId;
	public static boolean fullScreen = true;
	private ProgressDialog dialog;
	/**
	 * Assigned in onCreate; the static post methods throw NullPointerException if they are called
	 * before then.
	 */
	private static Handler handler;
	/**
	 * Set as soon as Init returns, without waiting for any result from the SDK.
	 */
	private static boolean initSuccess = false;
	private static Context ctx;
	SharedPreferences.Editor editor;
    SharedPreferences mSharedPreferences;
    private boolean loginCancel = false;
    private boolean WLAN = false;
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The library must be loaded before the next line, because setDeviceInfo is native.
		JavaToC.LoadAllLibrary(this);
		JavaToC.setDeviceInfo(UserInfo.MODEL, UserInfo.osName, UserInfo.OpenUDID);
		super.onCreate(savedInstanceState);
		
		getcurrentNetwork();
		initXMSDK();
		// Every handled case calls setIsXMPay in native code before running its action.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_GOTO_LOGIN:
					JavaToC.setIsXMPay();
					LoginGame();
					break;
				case HANDLER_GOTO_XMPAY:
					JavaToC.setIsXMPay();
					XMSdkPay();
					break;
				case HANDLER_GOTO_EXIT:
					JavaToC.setIsXMPay();
					XMSdkExit();
					break;
				case HANDLER_GOTO_SHOWALERT:
					JavaToC.setIsXMPay();
					showAlert();
					break;

				default:
					break;
				}
			}
		};
	
	}
	
	/**
	 * If the SDK is not yet initialized, it runs initXMSDK and calls itself again; initXMSDK sets
	 * initSuccess, so the recursion goes only one level deep.
	 */
	private void LoginGame() {
		Log.e("Login", "login");
		if (initSuccess) {
			XMSdkLogin();
		} else {
			initXMSDK();
			LoginGame();
		}
	}
	
	private void initXMSDK() {
		// Not cancelable by the user; it stays up until XMSdkLogin cancels it.
		dialog = ProgressDialog.show(this, "", 
				"正在初始化", true);
		dialog.setCancelable(false);
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(0);	//你的游戏接入编号（请登录开发者后台查看）
		appInfo.setAppKey("YOUR_APP_KEY");	//你的游戏接入时获得的密钥（请登录开发者后台查看）
		
		appInfo.setAppType(MiGameType.online);	//你的游戏类型，支持单机、网游
		appInfo.setOrientation(ScreenOrientation.vertical);	//你的游戏横竖屏设置，支持横屏、竖屏
		MiCommplatform.Init(this, appInfo);
		initSuccess = true;
	}
	
	@SuppressWarnings("unused")
	private void XMSdkLogin()
	{
		if (dialog != null) {
			dialog.cancel();
		}
		Log.e("login", "login");
		MiCommplatform.getInstance()
		.miLogin(this, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo mias) {
				switch (code){
				// Code 0 is success; the other listed codes are only logged, and unlisted codes
				// are ignored.
				case 0:	//登录成功
					Log.d("Login", "success");
					
					uid = String.valueOf(mias.getUid());	//获取用户的登录后的 UID（即用户唯一标识）
					sessionId = mias.getSessionId();	//获取用户的登录的 Session
					String nikeName = mias.getNikename();	//获取用户的登录用户名
					
					try {
					String str = GameConfigures.passportUrl + "/mgpassport/user!checkSession.action?platformflag=xmand&paytypeflag=xmand&sessionId="+sessionId+"&uid="+uid;
					// Runs the server check synchronously on the thread that delivers the login
					// callback; any exception, from the network or JSON parsing, restarts login
					// through Login.
					doGet(str);
					
					
					} catch (Exception e) {
						e.printStackTrace();
						//校验请求失败,与校验未通过一样重新登录
						Login();
					}
					// Reached whether the check passed or threw, so native code gets the session
					// id either way.
					JavaToC.setSessionId(sessionId);
					break;
				case -102:	//登录失败
					Log.d("Login", "failure");
					break;
				case -12:		//取消登录
					Log.d("Login", "cancel");
					break;
				case -18006:
					Log.d("Login", "error");
					break;
				}
			}
		});
	}
	
	@SuppressWarnings("unused")
	private void XMSdkExit()
	{
		exitSelf();
	}
	
	@SuppressWarnings("unused")
	private void XMSdkLogout()
	{
		
	}
	
	@SuppressWarnings("unused")
	private void XMSdkCreateFloatButton()
	{
		
	}
	
	@SuppressWarnings("unused")
	private void XMSdkShowFloatButton()
	{
		
	}
	
	@SuppressWarnings("unused")
	private void XMSdkDestoryFloatButton()
	{
		
	}
	
	@SuppressWarnings("unused")
	private void XMSdkPay()
	{
		// Reads the order fields that JavaToC.payXM stored in UserInfo just before posting
		// HANDLER_GOTO_XMPAY.
		MiBuyInfoOnline miBuy = new MiBuyInfoOnline();

		miBuy.setCpOrderId(UserInfo.orderId);
		miBuy.setCpUserInfo(UserInfo.orderId);
		// price must be a whole-number string: "6" gives 6, while "6.0" throws
		// NumberFormatException.
		miBuy.setMiBi(Integer.valueOf(UserInfo.price));
		
		// Role details are sent as fixed values, not taken from UserInfo.
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", "0");//角色当前游戏币
		mBundle.putString("vip", "vip0");//角色vip
		mBundle.putString("lv", "0");//角色等级
		mBundle.putString("partyName", "0");//所属帮派、宗族等
		mBundle.putString("roleName", "0");//角色名，注意不是用户名
		mBundle.putString("roleId", "0");//角色ID
		mBundle.putString("serverName", "0");//角色所属服务器名称
	
		MiCommplatform.getInstance().miUniPayOnline(CocosDragonJS.this, miBuy ,mBundle, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
				switch (code) {
				// Success reports "1", while cancel and failure both report "10"; any other code
				// sends no callback. The third argument is always "123".
				case 0:
					//购买成功
					JavaToC.setPayCallBack("1", UserInfo.orderId, "123");
					break;
				case -18004:
					// 取消购买
					JavaToC.setPayCallBack("10", UserInfo.orderId, "123");
					break;
				case -18003:
					// 购买失败
					JavaToC.setPayCallBack("10", UserInfo.orderId, "123");
					break;
				}
			}
		});
	}
	
	@SuppressWarnings("unused")
	private void XMSdkNotifyZone()
	{
		
	}

	/**
	 * 退出程序
	 */
	public void exitSelf(){
		finish();
        // Ends the whole process right after finishing the activity, so nothing in it keeps
        // running.
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	// 读Xml文件
	public void getStringFromVersion() {
		// Reads the Version.xml asset. For each element child of each root element, the tag name
		// goes to DilogTitle and the text to DilogMessage, so the last one wins: with A holding x
		// and B holding y, the result is B and y.
		DocumentBuilderFactory dbf;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			builder = dbf.newDocumentBuilder();

			Log.e("DialogTitle-------->1", "" + UserInfo.DilogTitle);
			Log.e("DialogTitle--------->2", "" + UserInfo.DilogMessage);
			// 打开xml文件
			InputStream in = getAssets().open("Version.xml");
			Document doc = builder.parse(in);
			// InputString流关闭
			in.close();
			Log.e("DialogTitle-------->3", "" + UserInfo.DilogTitle);
			Log.e("DialogTitle---------4>", "" + UserInfo.DilogMessage);
			// Xml的节点 返回的顺序是按照Xml种的顺序
			NodeList nodelist = doc.getElementsByTagName("root");
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node node = nodelist.item(i);
				// 获取子Node
				NodeList childList = node.getChildNodes();
				for (int j = 0; j < childList.getLength(); j++) {
					Node childnode = childList.item(j);
					// 判断Node是否是Element ，因为NodeList种有空格时也会读取
					if (childnode instanceof Element) {
						String dilogtitle = childnode.getNodeName();
						String dilogmessage = childnode.getTextContent();
						UserInfo.DilogTitle = dilogtitle;
						UserInfo.DilogMessage = dilogmessage;
					}
				}
			}
			Log.e("DialogTitle-------->", "" + UserInfo.DilogTitle);
			Log.e("DialogTitle--------->", "" + UserInfo.DilogMessage);
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		Log.d("GameActivity", "----------onStart---------");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Log.d("GameActivity", "----------onRestart---------");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d("GameActivity", "----------onResume---------");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("GameActivity", "----------onPause---------");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d("GameActivity", "----------onStop---------");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("GameActivity", "----------onDestroy---------");
		super.onDestroy();
	}
	
	public static void Login()
	{
		// The static posters below only queue a message; the real work runs later in
		// handleMessage.
		Message msg = new Message();
		msg.what = HANDLER_GOTO_LOGIN;
		handler.sendMessage(msg);
	}
	
	public static void SetToken()
	{
		Message msg = new Message();
		msg.what = HANDLER_GOTO_PUSHTOKEN;
		handler.sendMessage(msg);
	}
	
	public static void PayXM()
	{
		Message msg = new Message();
		msg.what = HANDLER_GOTO_XMPAY;
		handler.sendMessage(msg);
	}
	
	public static void ShowAlert()
	{
		Message msg = new Message();
		msg.what = HANDLER_GOTO_SHOWALERT;
		handler.sendMessage(msg);
	}
	
	public static void exitGame() {
		Message msg = new Message();
		msg.what = HANDLER_GOTO_EXIT;
		handler.sendMessage(msg);
	}
	
	/**
	 * Logs the URL with the session id masked, reads the whole reply as text, and parses it as
	 * JSON. If checkResult.code is 0, the uid goes to native code; otherwise login restarts. A
	 * reply without checkResult does nothing.
	 */
	public static void doGet(String url) throws Exception {
		
		 // sessionId不写入日志
		 Log.e("url", url.replaceAll("sessionId=[^&]*", "sessionId=***"));
		 StringBuffer stringBuffer = new StringBuffer();
         DefaultHttpClient httpClient = new DefaultHttpClient();
         //传进来的url
         HttpGet request = new HttpGet(url);
         HttpResponse response = httpClient.execute(request);
         InputStream is = response.getEntity().getContent();
         BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf8"));
         String ln = "";
         while ((ln = in.readLine()) != null) {
             // A CRLF is appended after every line; JSON parsing ignores it.
             stringBuffer.append(ln).append("\r\n");
         }
         in.close();
         httpClient.getConnectionManager().shutdown();

		Log.e("url", stringBuffer.toString());
		JSONObject jsonObject = new JSONObject(stringBuffer.toString());			
		if (jsonObject.has("checkResult")) {
			JSONObject stateJson = jsonObject.getJSONObject("checkResult");
			int code = stateJson.getInt("code");
			// Read before the code is checked, so a missing uid throws JSONException even on a
			// failed check, and the caller then restarts login.
			realUid = stateJson.getString("uid");
			
			if (code == 0) {
				JavaToC.setLoginResult(realUid);
			} else {
				Login();
			}
		}
	}
	
	public void getcurrentNetwork() {

		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		// With no active network, IsWifiState is never called.
		if (networkInfo != null) {
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
				JavaToC.IsWifiState("1");
			}else{
				JavaToC.IsWifiState("0");
			}
		}
	}
	
	/**
	 * Warns that WLAN is off before a download; the confirm button only closes the dialog, the
	 * cancel button kills the process, and back or outside taps are disabled.
	 */
	private void showAlert() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("信息提示")
				.setMessage("推荐使用WLAN，检测到您当前WLAN还未打开或连接，是否继续下载？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitSelf();
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
}
