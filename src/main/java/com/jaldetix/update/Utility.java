/*
 * Static helpers for the updater. They open a web stream with the app's connect timeout, copy
 * assets or files through a shared stream loop, derive from the package name the partner name used
 * in update URLs, and check connectivity.
 */
package com.jaldetix.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.cocosdragonjs.GApplication;

public class Utility {
	
	public static InputStream getWebInputStream(URL url) throws IOException{
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(GApplication.WEB_CONNECT_TIMEOUT); //设置5秒的响应时间
        conn.connect();
        // For HTTP error statuses, getInputStream throws an IOException rather than returning
        // null.
        InputStream is = conn.getInputStream();
        return is;
	}
   
   /**
    * The copy overwrites dst, and flushStream closes both streams.
    */
   public static void copyAssetsFile(String src,String dst,Context context)throws Exception{
   	   InputStream inStream = context.getResources().getAssets().open(src);
   	   OutputStream outStream = new BufferedOutputStream(new FileOutputStream(dst));
   	   flushStream(inStream,outStream);
   }
   
   public static void copyFile(File src,File dst)throws IOException{
   	   InputStream inStream = new FileInputStream(src);
   	   OutputStream outStream = new FileOutputStream(dst);
   	   flushStream(inStream,outStream);
   }
   
   public static void flushStream(InputStream inStream,OutputStream outStream) throws IOException{
   	   int byteread = 0;
   	   byte[] buf = new byte[1024];
   	   try {
   	   // The loop ends at end of stream; both streams are closed even if a read or write fails,
   	   // and the exception still reaches the caller.
   	   while ( (byteread = inStream.read(buf)) > 0 ){
   	   	       outStream.write(buf, 0, byteread);
   	   }
   	   } finally {
   	   inStream.close();
   	   outStream.close();
   	   }
   }
   
   public static String getPartnerName(String appPackageName){
	   String strPartner = GApplication.BASE_PARTNER_NAME;
	   // Only the length of PACKAGE_NAME_BASE is used: everything after that length plus one more
	   // character becomes the partner name, and a package name no longer than that keeps
	   // BASE_PARTNER_NAME.
	   if(appPackageName != null && appPackageName.length() > GApplication.PACKAGE_NAME_BASE.length()+1)
	   {
		   strPartner = appPackageName.substring(GApplication.PACKAGE_NAME_BASE.length()+1);
	   }
	   return strPartner;
   }
   
   public static boolean isNetworkAvailable(Context context)
   {
       ConnectivityManager cm = (ConnectivityManager) context
               .getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo info = cm.getActiveNetworkInfo();
       // False when there is no active network or it is not fully connected.
       return info != null && info.getState() == NetworkInfo.State.CONNECTED;
   }
}
