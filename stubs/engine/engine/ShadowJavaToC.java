/*
 * Stand-in for the native half of JavaToC, which the game's C++ engine implements: a Robolectric
 * shadow that keeps each call in EngineCalls.
 */
package engine;

import org.cocos2dx.cocosdragonjs.JavaToC;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these in place of JavaToC's native methods, so no call below reaches the C++
 * engine.
 */
@Implements(value = JavaToC.class, isInAndroidSdk = false)
public class ShadowJavaToC {

	@Implementation
	protected static void setDeviceInfo(String model, String os, String openUDID) {
		EngineCalls.record("setDeviceInfo", model, os, openUDID);
	}

	@Implementation
	protected static void setLoginResult(String data) {
		EngineCalls.record("setLoginResult", data);
	}

	@Implementation
	protected static void setSessionId(String data) {
		EngineCalls.record("setSessionId", data);
	}

	@Implementation
	protected static void setPayCallBack(String code, String orderId, String uid) {
		EngineCalls.record("setPayCallBack", code, orderId, uid);
	}

	@Implementation
	protected static void setIsXMPay() {
		EngineCalls.record("setIsXMPay");
	}

	@Implementation
	protected static void IsWifiState(String data) {
		EngineCalls.record("IsWifiState", data);
	}

	@Implementation
	protected static void sendCloseFlag() {
		EngineCalls.record("sendCloseFlag");
	}
}
