/*
 * Runs work that other threads request on this Handler's looper: each Message's what picks an
 * action and its obj carries one of the nested payload classes. The actions show alert and
 * edit-box dialogs, set the system screen-off timeout, open or close the BxAds activity, and
 * schedule or cancel one-shot alarm broadcasts to AlarmReceiver. The activity is held weakly and
 * read again for each message. Registering and cancelling a notification build the same intent
 * (component, action and request code id), which is what lets a cancel find the alarm that a
 * register set.
 */
package org.cocos2dx.lib;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

import org.cocos2dx.cocosdragonjs.AlarmReceiver;
import org.cocos2dx.cocosdragonjs.BxAds;
import org.cocos2dx.cocosdragonjs.JavaToC;

public class Cocos2dxHandler extends Handler {
	/**
	 * Values for msg.what; each one maps to exactly one case in handleMessage, and the obj that
	 * goes with it must be the payload type that case casts to.
	 */
	public static final int HANDLER_SHOW_DIALOG 			= 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG 	= 2;
	public static final int HANDLER_IDLE_TIMER = 3;
    public static final int OPEN_ANDROID_URL = 4;	
    public static final int HANDLER_REGISTERNOTIFICATION = 5;
    public static final int HANDLER_UNREGISTERNOTIFICATION = 6;
    public static final int HANDLER_CLOSE_WEBUI =7;
    public static final int HANDLER_SHOW_URL_DIALOG = 8;
    
    // ===========================================================
    // Constants
    // ===========================================================
    public static final int DELAY = 5 * 60 * 1000;
    // ===========================================================
    // Fields
    // ===========================================================

    private WeakReference<Cocos2dxActivity> mActivity;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxHandler(final Cocos2dxActivity activity) {
        // The weak reference keeps this handler from holding the activity in memory; every action
        // calls get() to reach it.
        this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void handleMessage(final Message msg) {
        // A what value not listed here matches no case and the message is dropped without effect.
        switch (msg.what) {
            case  HANDLER_SHOW_DIALOG:
                this.showDialog(msg);
                break;
                
            case  HANDLER_SHOW_EDITBOX_DIALOG:
                this.showEditBoxDialog(msg);
                break;
           
            case  HANDLER_IDLE_TIMER:
                this.setIdleHandler(msg);
                break;
                
            case  OPEN_ANDROID_URL:
            	this.openAndroidUrl(msg);
            	break;
            	
            case  HANDLER_REGISTERNOTIFICATION:
            	this.RegisterNotification(msg);
            	break;
            	
            case  HANDLER_UNREGISTERNOTIFICATION:
            	this.unRegisterNotification(msg);
            	break;
            case HANDLER_CLOSE_WEBUI:
           	    this.closeAndroidUrl();
            	break;
            case HANDLER_SHOW_URL_DIALOG:
            	this.showUrlDialog(msg);
            	break;
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================
	private void openAndroidUrl(Message msg) {

		final Cocos2dxActivity theActivity = this.mActivity.get();

		Intent intent = new Intent();
		DialogMessage message = (DialogMessage) msg.obj;
		float x = message.x;
		float y = message.y;
		float w = message.w;
		float h = message.h;
		Log.e("url", "hah" + x + " and "+ y
				+ " and " + w + " and " + h);
		JavaToC.setIsXMPay();
		// BxAds receives the url and the rectangle x, y, w, h as float extras under these keys.
		intent.putExtra("url", message.url);
		intent.putExtra("x", x);
		intent.putExtra("y", y);
		intent.putExtra("w", w);
		intent.putExtra("h", h);
		intent.setClass(theActivity, BxAds.class);
		theActivity.startActivity(intent);
	}
	
	private void closeAndroidUrl(){
		// Needs no payload and no activity, because the call is static.
		BxAds.CloseWebUI();
	}
	
	private void setIdleHandler(Message msg){
		final Cocos2dxActivity theActivity = this.mActivity.get();
		IdleTimer tmpIdleTimer = ((IdleTimer) msg.obj);
		
			
		// A nonzero flag sets the timeout to DELAY, 300000 ms (5 * 60 * 1000, five minutes); a
		// zero flag writes defaultTime back. For example, IdleTimer(1, 15000) gives 300000 and
		// IdleTimer(0, 15000) gives 15000, so the caller must keep the value it wants restored.
		if(tmpIdleTimer.flag != 0){
			// SCREEN_OFF_TIMEOUT is in milliseconds, and writing system settings requires the
			// WRITE_SETTINGS permission.
			Settings.System.putInt(
					theActivity.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, DELAY);
			Log.e("setIdleTimer1", tmpIdleTimer.flag+""+tmpIdleTimer.defaultTime);
		}else{
			Settings.System.putInt(
					theActivity.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, tmpIdleTimer.defaultTime);
			Log.e("setIdleTimer1", tmpIdleTimer.flag+""+tmpIdleTimer.defaultTime);
		}
		
	}

	private void RegisterNotification(Message msg) {

		final Cocos2dxActivity theActivity = this.mActivity.get();

		NotificationInfo tmpNotificationInfo = ((NotificationInfo) msg.obj);

		AlarmManager am = (AlarmManager) theActivity
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(theActivity, AlarmReceiver.class);

		// Turns seconds into milliseconds: an interval of 90 gives 90000. The product is an int,
		// so an interval above 2147483 seconds wraps around.
		int Interval = tmpNotificationInfo.interval * 1000;
		// Together with the AlarmReceiver class and the request code id, this action identifies
		// the pending intent; the extras take no part in matching it.
		intent.setAction("android.alarm.noti.action");
		Log.e("RegisterNotification",tmpNotificationInfo.body);
		intent.putExtra("body", tmpNotificationInfo.body);
		intent.putExtra("Interval", Interval);
		intent.putExtra("id", tmpNotificationInfo.id);
		Log.e("RegisterNotification",String.valueOf(tmpNotificationInfo.id));
		// FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same id, so registering
		// an id twice keeps only the latest body and interval.
		PendingIntent sender = PendingIntent.getBroadcast(theActivity,
				tmpNotificationInfo.id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Log.e("Notification interval", String.valueOf(Interval));

		// RTC_WAKEUP counts wall-clock time and wakes the device; set fires once, so an interval
		// of 60 fires 60000 ms from now and does not repeat.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Interval, sender);
	}

	private void unRegisterNotification(Message msg) {

		final Cocos2dxActivity theActivity = this.mActivity.get();

		NotificationInfo tmpNotificationInfo = ((NotificationInfo) msg.obj);

		AlarmManager am = (AlarmManager) theActivity
				.getSystemService(Context.ALARM_SERVICE);
		// Uses the same component, action and request code as RegisterNotification, so that this
		// pending intent matches the registered one; only the id in the payload is read.
		Intent intent = new Intent(theActivity, AlarmReceiver.class);
		intent.setAction("android.alarm.noti.action");

		Log.e("Notification", "cancel");
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(theActivity, tmpNotificationInfo.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
		am.cancel(pendingIntent);
	}

	private void showDialog(final Message msg) {
        final Cocos2dxActivity theActivity = this.mActivity.get();
		// Only titile and message are read, so the two-argument DialogMessage is enough here; the
		// empty listener means Ok just closes the dialog.
		new AlertDialog.Builder(theActivity)
			.setTitle(((DialogMessage)msg.obj).titile)
			.setMessage(((DialogMessage)msg.obj).message)
			.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,     
										int whichButton){ 
					}
			})
			.create()
			.show();
	}
	
	private void showUrlDialog(final Message msg) {
        final Cocos2dxActivity theActivity = this.mActivity.get();
        // The looper recycles msg once this returns, so the button reads the message kept here.
        final DialogMessage dialogMessage = (DialogMessage) msg.obj;
		new AlertDialog.Builder(theActivity)
			.setTitle(dialogMessage.titile)
			.setMessage(dialogMessage.message)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {  
                // Returning false passes every key on to default handling; with
                // setCancelable(false) below, Back and outside touches do not close the dialog, so
                // only the button does.
                @Override  
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
                    return false;  
                }  
            }) 
			.setPositiveButton(dialogMessage.button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,     
										int whichButton){
						Intent intent = new Intent();   
						 Uri u;
						 // A null or empty url falls back to a fixed default address.
						 if(dialogMessage.url != null  && !dialogMessage.url.isEmpty())
						 {
							 u = Uri.parse(dialogMessage.url);
						 }else
						 {
							 u = Uri.parse("http://game.example/");
						 }
						 // ACTION_VIEW with the default category lets the system choose an app
						 // able to open the address.
						 intent.setAction(Intent.ACTION_VIEW);
						 intent.addCategory(Intent.CATEGORY_DEFAULT);
						 intent.setData(u);
						 theActivity.startActivity(intent);  
					}
			})
			.setCancelable(false)
			.create()
			.show();
	}

    private void showEditBoxDialog(final Message msg) {

        EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;

        // Passes the six payload fields to the dialog in constructor order.
        final Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(this.mActivity.get(),
                editBoxMessage.title,
                editBoxMessage.content,
                editBoxMessage.inputMode,
                editBoxMessage.inputFlag,
                editBoxMessage.returnType,
                editBoxMessage.maxLength);

        dialog.show();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public static class NotificationInfo {
		public int id;
		public int interval;
		public String body;

		/**
		 * The full form, used for registering, where interval is in seconds.
		 */
		public NotificationInfo(int id, int interval, String body) {
			this.id = id;
			this.interval = interval;
			this.body = body;
		}
		/**
		 * The cancel path reads only id, so interval stays 0 and body stays null.
		 */
		public NotificationInfo(int id) {
			this.id = id;
		}
	}
    
    /**
     * defaultTime is in milliseconds, since setIdleHandler writes it unchanged as the timeout.
     */
    public static class IdleTimer {
		  public int flag;
		  public int defaultTime;

		  public IdleTimer(int flag, int defaultTime) {
			this.flag = flag;
			this.defaultTime = defaultTime;
		  }
	}
    
    public static class EditBoxMessage {
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
        public String title;
        public String content;

        public EditBoxMessage(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
            this.content = pContent;
            this.title = pTitle;
            this.inputMode = pInputMode;
            this.inputFlag = pInputFlag;
            this.returnType = pReturnType;
            this.maxLength = pMaxLength;
        }
    }

	/**
	 * The shared payload for showDialog, showUrlDialog and openAndroidUrl; each one reads only its
	 * own subset of fields.
	 */
	public static class DialogMessage {
		public String titile;
		public String message;
		public String button;
		public String otherButton;
		public int node;
		public String functionName;
		public String url;
		public int layer;
		public float x;
		public float y;
		public float w;
		public float h;

		/**
		 * Leaves every other field null or zero, which is enough only for showDialog.
		 */
		public DialogMessage(String title, String message) {
			this.titile = title;
			this.message = message;
		}

		/**
		 * Used for the URL dialog and the BxAds launch; x, y, w, h give the rectangle passed on to
		 * BxAds.
		 */
		public DialogMessage(String title, String message, String button, String otherButton, int node, String functionName, String url, int layer,float x,float y,float w,float h) {
			this.titile = title;
			this.message = message;
			this.button = button;
			this.otherButton = otherButton;
			this.node = node;
			this.functionName = functionName;
			this.url = url;
			this.layer=layer;
			this.x=x;
			this.y=y;
			this.w=w;
			this.h=h;
		}
	}
}
