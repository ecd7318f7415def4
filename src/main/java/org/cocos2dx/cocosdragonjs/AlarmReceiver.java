/*
 * Posts a status-bar notification whenever a broadcast with the action "android.alarm.noti.action"
 * arrives. The intent's "body" extra becomes the notification text, and its "id" extra serves as
 * both the notification id and the PendingIntent request code. onReceive first calls checkRunning,
 * which stores in the shared static isRunning whether the front task belongs to this package, and
 * then posts through addAppNotify2. addAppNotify builds the same notification with different
 * launch flags. Tapping either one opens UpdateActivity and clears the notification.
 */
package org.cocos2dx.cocosdragonjs;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.cocosdragonjs.mi.R;

/**
 * 广播接收器，用于通知系统提示
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Only checkRunning writes this; being static, the value carries over between broadcasts in
	 * the same process.
	 */
	static boolean isRunning = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.alarm.noti.action".equals(action)) {
			String body = intent.getStringExtra("body");
			// Defaults to 4000 when the extra is absent and is only logged.
			int interval = intent.getIntExtra("Interval", 4000);
			// Defaults to 0, so alarms sent without an id share one notification slot and replace
			// each other.
			int id = intent.getIntExtra("id", 0);
			Log.e("Notification", "Alarm clock");
			Log.e("Notification", body);
			Log.e("Notification", String.valueOf(interval));
			checkRunning(context);
			// Whichever value checkRunning leaves here, addAppNotify2 is called with the same
			// arguments, so the notification appears whether or not the game is in front.
			if(!isRunning)
			{
				Log.e("0000000000000000000000000000", "1111111111111111111");
			   addAppNotify2(context,body,id);	
			}
			else if(isRunning)
			{
				Log.e("1111111111111111111111111111", "333333333333333333333");
				addAppNotify2(context,body,id);
			}
		}
	}

	public static void addAppNotify2(Context context, String tickerText, int id) 
	   {
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification noti = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());    
	    String title = context.getString(R.string.app_name);
	    noti.flags = Notification.FLAG_AUTO_CANCEL;
	    Log.e("Notification", " addAppNotify Alarm clock");
		Log.e("Notification", tickerText);
		Log.e("Notification", String.valueOf(id));
	    Intent intent = new Intent(context, com.jaldetix.update.UpdateActivity.class);    
	    // SINGLE_TOP reuses an UpdateActivity already at the top of the stack instead of stacking
	    // a second one.
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    // FLAG_CANCEL_CURRENT drops any pending intent with the same request code before making a
	    // new one; keying it by id keeps notifications with different ids from sharing one.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);    
	    noti.setLatestEventInfo(context, title, tickerText, contentIntent);    
	    nm.notify(id, noti);
	   }
	
	/**
	 * Same notification as addAppNotify2, but it opens UpdateActivity with NEW_TASK|CLEAR_TOP and
	 * keeps an existing pending intent via UPDATE_CURRENT, only replacing its extras.
	 */
	public static void addAppNotify(Context context, String tickerText, int id) 
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());    
		String title = context.getString(R.string.app_name);
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		Log.e("Notification", " addAppNotify Alarm clock");
		Log.e("Notification", tickerText);
		Log.e("Notification", String.valueOf(id));
		Intent intent = new Intent(context, com.jaldetix.update.UpdateActivity.class);    
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);    
		noti.setLatestEventInfo(context, title, tickerText, contentIntent);    
		nm.notify(id, noti);
	}
	
	/**
	 * Asks ActivityManager for the single most recent task and sets isRunning by whether that
	 * task's top activity belongs to this package.
	 */
	public static void checkRunning(Context mcontext)
	{
		
		ActivityManager am = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
		String MY_PKG_NAME="org.cocos2dx.cocosdragonjs";		 
		  Log.e("TaskInfo.topActivity.getPackageName()", "" + taskInfo.topActivity.getPackageName());
		  // A ComponentName's string form contains its package, so this substring test matches any
		  // activity of the package.
		  if(taskInfo.topActivity.toString().contains(MY_PKG_NAME)){
			  Log.e("TaskInfo.topActivity.getPackageName()", "isrunning=true");
		   isRunning = true;	   
		   }else{
		   Log.e("TaskInfo.topActivity.getPackageName()", "isrunning=false");
		   isRunning = false;
		   }
	   }
}
