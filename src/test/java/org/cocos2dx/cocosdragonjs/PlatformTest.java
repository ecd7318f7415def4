/*
 * Exercises the JavaToC login, payment and exit calls under Robolectric, with a local GameServer
 * answering the passport URL. Each test checks the engine calls recorded in EngineCalls after the
 * main looper runs the posted work.
 */
package org.cocos2dx.cocosdragonjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.gameConfigure.GameConfigures;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import engine.EngineCalls;
import servers.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private GameServer server;
	private CocosDragonJS game;

	@Before
	public void startGame() throws Exception {
		server = new GameServer(GameServer.DEFAULT_PORT, GameServer.DEFAULT_ROOT);
		// The passport URL must point at the local server before the game starts. The call list is
		// cleared only afterwards, so just each test's own calls are seen.
		GameConfigures.passportUrl = "http://127.0.0.1:" + GameServer.DEFAULT_PORT;
		game = Robolectric.buildActivity(CocosDragonJS.class).setup().get();
		EngineCalls.calls.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Collects the first argument of every recorded call with that name, in order.
	 */
	private static List<Object> argumentsOf(String name) {
		List<Object> arguments = new ArrayList<Object>();
		for (List<Object> call : EngineCalls.calls) {
			if (call.get(0).equals(name)) {
				arguments.add(call.get(1));
			}
		}
		return arguments;
	}

	@Test
	public void loginHandsThePassportUidAndSessionToTheEngine() throws Exception {
		JavaToC.logIn();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("setIsXMPay", EngineCalls.calls.get(0).get(0));
		List<Object> uids = argumentsOf("setLoginResult");
		assertEquals(1, uids.size());
		// The reported uid must be one the server issued.
		assertTrue(server.gameIds.containsValue(uids.get(0)));
		assertFalse(((String) argumentsOf("setSessionId").get(0)).isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A session check for uid 42 adds a second login result.
		CocosDragonJS.doGet(GameConfigures.passportUrl + "/mgpassport/user!checkSession.action?sessionId=&uid=42");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, argumentsOf("setLoginResult").size());

		// With the server down, only one looper task runs. The server is back before the remaining
		// tasks run, and a third login result arrives.
		server.stop();
		JavaToC.logIn();
		shadowOf(Looper.getMainLooper()).runOneTask();
		server = new GameServer(GameServer.DEFAULT_PORT, GameServer.DEFAULT_ROOT);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, argumentsOf("setLoginResult").size());
	}

	@Test
	public void paymentReportsUnpaidUnlessThePlatformPaid() throws Exception {
		JavaToC.payXM("order-7", "role-1", "hero", "12", "6");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("setIsXMPay"), EngineCalls.calls.get(0));
		// Without a platform payment the callback reports code 10 for the order.
		assertEquals(Arrays.asList("setPayCallBack", "10", "order-7", "123"), EngineCalls.calls.get(1));

		// payResultCode is set to 0 through reflection to get a paid result, code 1. It is
		// restored in finally so later tests see the unpaid default.
		Field payResultCode = MiCommplatform.class.getDeclaredField("payResultCode");
		payResultCode.setAccessible(true);
		Object unpaid = payResultCode.get(null);
		payResultCode.set(null, 0);
		try {
			JavaToC.payXM("order-8", "role-1", "hero", "12", "30");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList("setPayCallBack", "1", "order-8", "123"), EngineCalls.calls.get(3));
		} finally {
			payResultCode.set(null, unpaid);
		}
	}

	@Test
	public void exitFinishesTheGame() {
		JavaToC.exitGame();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("setIsXMPay"), EngineCalls.calls.get(0));
		assertTrue(game.isFinishing());
	}
}
