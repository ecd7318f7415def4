/*
 * Exercises the game activity's bridge to the native engine under Robolectric. Each test calls a
 * static Cocos2dxActivity entry point or a game method, idles the main looper so the queued
 * handler message runs, and then inspects what was produced: a dialog, intent, setting, alarm or
 * notification. EngineCalls records each call made into the engine, in order, and is cleared
 * before every game start.
 */
package org.cocos2dx.cocosdragonjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldetix.update.UpdateActivity;

import java.util.Arrays;
import java.util.Collections;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import engine.EngineCalls;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CocosDragonJS game;

	@Before
	public void startGame() {
		// EngineCalls is static and shared by all tests, so it is emptied before the game records
		// its start-up calls.
		EngineCalls.calls.clear();
		game = Robolectric.buildActivity(CocosDragonJS.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameStartHandsDeviceAndNetworkToEngine() {
		// The very first engine call hands over the device model, the OS release and the OpenUDID.
		assertEquals(Arrays.asList("setDeviceInfo", Build.MODEL, "Android " + Build.VERSION.RELEASE, UserInfo.OpenUDID), EngineCalls.calls.get(0));
		assertEquals(OpenUDID_manager.getOpenUDID(), UserInfo.OpenUDID);
		// Without an active Wi-Fi network the start reports "0", and a progress dialog is left
		// showing.
		assertTrue(EngineCalls.calls.contains(Arrays.asList("IsWifiState", "0")));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// With a connected Wi-Fi network, a second game start reports "1".
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(CocosDragonJS.class).setup();
		assertTrue(EngineCalls.calls.contains(Arrays.asList("IsWifiState", "1")));
	}

	@Test
	public void engineDialogShowsTitleMessageAndOk() {
		Cocos2dxActivity.showDialog("Notice", "Server restarts soon");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("Server restarts soon", shadowOf(dialog).getMessage().toString());
		assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void editBoxShowsTitleAndContent() {
		Cocos2dxActivity.showEditTextDialog("Name", "hero", 0, 0, 0, 12);
		idle();
		LinearLayout layout = (LinearLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Name", ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals("hero", ((EditText) layout.getChildAt(1)).getText().toString());
	}

	@Test
	public void idleTimerSetsAndRestoresScreenTimeout() throws Exception {
		Cocos2dxActivity.setIdleTimer(1, 15000);
		idle();
		// Flag 1 sets the screen-off timeout to Cocos2dxHandler.DELAY; flag 0 restores the given
		// default, 15000 ms here.
		assertEquals(Cocos2dxHandler.DELAY, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		Cocos2dxActivity.setIdleTimer(0, 15000);
		idle();
		assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void webViewOpensAtTheRectangleAndCloses() {
		// The floats 10, 20, 300 and 200 end up in BxAds as left margin 10, top margin 20 and a
		// 300 by 200 size.
		Cocos2dxActivity.openAndroidUrl("http://127.0.0.1/notice.html", 10, 20, 300, 200);
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(BxAds.class.getName(), intent.getComponent().getClassName());

		// The started intent is fed to a real BxAds so its layout and loaded URL can be checked.
		BxAds ads = Robolectric.buildActivity(BxAds.class, intent).setup().get();
		FrameLayout layout = (FrameLayout) ((ViewGroup) ads.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) layout.getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals("http://127.0.0.1/notice.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));

		// Once the close message has run, the open page must be finishing.
		Cocos2dxActivity.closeWebUI();
		idle();
		assertTrue(ads.isFinishing());
	}

	@Test
	public void urlDialogButtonOpensTheUrlOrTheFixedPage() {
		Cocos2dxActivity.showUrlDialog("Update", "A new version is out", "Get it", "http://game.example/download");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Not cancelable, so the dialog can only be left through its button.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://game.example/download", intent.getDataString());

		// An empty url makes the button open the fixed page instead.
		Cocos2dxActivity.showUrlDialog("Update", "A new version is out", "Get it", "");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://game.example/", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void registeredNotificationFiresOpeningTheLauncherAndCancels() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		Cocos2dxActivity.registerNotification(7, 90, "Energy is full");
		idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The interval is in seconds: 90 gives a trigger at now + 90000 ms, with 5 s allowed for
		// test timing.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 90000)) < 5000);

		// CocosDragonJS is made the top task before the alarm fires; the notification still opens
		// UpdateActivity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, CocosDragonJS.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		alarms.fireAlarm(alarm);
		idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(7);
		assertEquals(org.cocos2dx.cocosdragonjs.mi.R.drawable.icon, notification.icon);
		assertEquals(app.getString(org.cocos2dx.cocosdragonjs.mi.R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(UpdateActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// After id 8 is registered only one alarm is scheduled, and unregistering id 8 leaves
		// none.
		Cocos2dxActivity.registerNotification(8, 60, "Come back");
		idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		Cocos2dxActivity.unRegisterNotification(8);
		idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// A notification posted directly also opens UpdateActivity.
		AlarmReceiver.addAppNotify(app, "Daily reward", 9);
		assertEquals(UpdateActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(9).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void wlanAlertCancelExitsTheGame() {
		CocosDragonJS.ShowAlert();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The neutral button of the Wi-Fi alert ends the game.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void versionXmlFillsDialogTitleAndMessage() {
		// Cleared first, so the asserts prove that getStringFromVersion set the title to the Libs
		// node name and a message naming the library.
		UserInfo.DilogTitle = null;
		game.getStringFromVersion();
		assertEquals("Libs", UserInfo.DilogTitle);
		assertTrue(UserInfo.DilogMessage.contains("cocosdragonjs.so"));
	}
}
