/*
 * Each static entry point packs its arguments into one payload object and queues it on the static
 * handler, so none of them touches the UI itself. None of them can run before some instance's
 * onCreate has assigned that handler.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

/**
 * The game's activity base. The native engine calls the static entry points below; each posts
 * its arguments to the Cocos2dxHandler, which shows the result on the UI thread. The GL view and
 * its renderer belong to the engine and are not part of this shell.
 */
public class Cocos2dxActivity extends Activity {
	/**
	 * Shared by all instances and replaced by every onCreate, so messages go to the handler of the
	 * most recently created activity. Until an onCreate runs it is null, and sendMessage would
	 * throw a NullPointerException.
	 */
	private static Cocos2dxHandler mHandler;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Cocos2dxHandler(this);
	}

	/**
	 * The message carries only a code and a payload, which the handler reads after the message is
	 * dequeued on its own thread.
	 */
	private static void sendMessage(final int what, final Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	public static void showDialog(final String pTitle, final String pMessage) {
		sendMessage(Cocos2dxHandler.HANDLER_SHOW_DIALOG, new Cocos2dxHandler.DialogMessage(pTitle, pMessage));
	}

	public static void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
		sendMessage(Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, new Cocos2dxHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength));
	}

	public static void setIdleTimer(final int flag, final int defaultTime) {
		sendMessage(Cocos2dxHandler.HANDLER_IDLE_TIMER, new Cocos2dxHandler.IdleTimer(flag, defaultTime));
	}

	public static void openAndroidUrl(final String url, final float x, final float y, final float w, final float h) {
		// Reuses the twelve-slot DialogMessage, filling only the url and the rectangle x, y, w, h;
		// every other slot is null or zero.
		sendMessage(Cocos2dxHandler.OPEN_ANDROID_URL, new Cocos2dxHandler.DialogMessage(null, null, null, null, 0, null, url, 0, x, y, w, h));
	}

	public static void closeWebUI() {
		// No payload: the message code alone is the whole request.
		sendMessage(Cocos2dxHandler.HANDLER_CLOSE_WEBUI, null);
	}

	public static void registerNotification(final int id, final int interval, final String body) {
		sendMessage(Cocos2dxHandler.HANDLER_REGISTERNOTIFICATION, new Cocos2dxHandler.NotificationInfo(id, interval, body));
	}

	public static void unRegisterNotification(final int id) {
		// The one-argument NotificationInfo carries only the id to cancel.
		sendMessage(Cocos2dxHandler.HANDLER_UNREGISTERNOTIFICATION, new Cocos2dxHandler.NotificationInfo(id));
	}

	public static void showUrlDialog(final String pTitle, final String pMessage, final String pButton, final String url) {
		// The same twelve-slot DialogMessage, here filled with title, message, button text and
		// url, and a zero rectangle.
		sendMessage(Cocos2dxHandler.HANDLER_SHOW_URL_DIALOG, new Cocos2dxHandler.DialogMessage(pTitle, pMessage, pButton, null, 0, null, url, 0, 0, 0, 0, 0));
	}
}
