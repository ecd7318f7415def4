/*
 * Runs the startup update flow for the game. Before the background step, it has an UpdateManager
 * refresh the bundled resources and compare the local and server version files. In the background
 * step, it downloads a newer native library and version file when the server has one. Afterwards,
 * it either launches CocosDragonJS or shows a dialog to exit or retry. The manager's public flags
 * are the only state passed between stages, so onPreExecute must finish the checks before
 * doInBackground reads mIsNeedUpdate and mServerUpdateEntity.
 */
package com.jaldetix.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

import org.cocos2dx.cocosdragonjs.CocosDragonJS;
import org.cocos2dx.cocosdragonjs.GApplication;
import org.cocos2dx.cocosdragonjs.mi.R;

class UpdateAsyncTask extends AsyncTask<Integer, Integer, String> {
	private Activity mContext;
    private UpdateManager mManager;
    
    private ProgressBar mProgress;
    private TextView mDownloadText;
    /**
     * Label prefix loaded once in the constructor; onProgressUpdate appends the percentage to it.
     */
    private String mDownloadTextProgress;
    
    public UpdateAsyncTask(Activity ctx) {
    	mContext    = ctx;
    	// Each task owns a fresh manager, so a retry repeats every check from scratch instead of
    	// reusing earlier flags.
    	mManager    = new UpdateManager(mContext);
    	mDownloadTextProgress = ctx.getString(R.string.update_downloading_progress);
    }
    
	@Override
	protected void onPreExecute() {
        // The checks run here, on the thread that called execute, before doInBackground starts;
        // any exception they throw, such as a failed read of the stored or bundled version file,
        // becomes an exit request.
        try{
            mManager.checkBigVersion();
            mManager.checkUpdate();
        }catch(Exception e){
        	mManager.mIsNeedExit = true;
        }
        
        // The progress layout and its views are set up only when a download will follow;
        // onProgressUpdate relies on this, since publishProgress is reached only through
        // checkUpdateInfo, which runs only under the same flag.
        if (mManager.mIsNeedUpdate) {
            //设置新的视图
            mContext.setContentView(R.layout.progress);
            
            //查找控件
            mProgress = (ProgressBar) mContext.findViewById(R.id.progressBar);                
            mDownloadText = (TextView)mContext.findViewById(R.id.downloadText);
            mProgress.setProgress(0);
        }
	}

	@Override
	protected String doInBackground(Integer... params) {
		// Any failure while downloading, including an MD5 mismatch thrown by DownloadFile, is
		// recorded as a download error for onPostExecute instead of propagating; the returned
		// string is not read.
		try{
	        if (mManager.mIsNeedUpdate) {
			 	checkUpdateInfo();
			}
		}catch(Exception e){
			Log.e(getClass().getSimpleName(), "12121212");
			Log.e(getClass().getSimpleName()+1111, ""+e.getMessage());
            mManager.mIsDownloadingError = true;
		}

	    return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
        // The exit case is checked first, so a server or parsing failure wins over a download
        // error; if neither flag is set, the game activity starts whether or not anything was
        // downloaded.
        if(mManager.mIsNeedExit){
        	try{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            
                builder.setMessage(R.string.update_server_xml_error)
                    .setPositiveButton(R.string.update_app_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            	Log.e("mManager.mIsNeedExit?", ""+mManager.mIsNeedExit);
                                mContext.finish();
                            }
                        }
                    ).setTitle(R.string.app_name);
                builder.create();
                builder.show();
        	} catch (Exception e) {
        		
        	}
        }else if(mManager.mIsDownloadingError){
        	try{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            
                builder.setMessage(R.string.update_downloading_error)
                    .setPositiveButton(R.string.update_downloading_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            	// Retry starts a new task on the same Activity, which re-runs the
                            	// version checks and the whole download.
                            	UpdateAsyncTask asyncTask = new UpdateAsyncTask(mContext);
                                asyncTask.execute();
                            }
                        }
                    ).setNegativeButton(R.string.update_app_exit, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int id) {
		                        mContext.finish();
		                    }
		                }
        		    ).setTitle(R.string.app_name);
                builder.create();
                builder.show();
        	}catch (Exception e) {
        		Log.e(getClass().getSimpleName(), ""+e.getMessage());
        	}
        } else {
           mContext.startActivity(new Intent(mContext, CocosDragonJS.class));
           mContext.finish();
        }
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		//更新进度
        mProgress.setProgress(values[0]);
        
        mDownloadText.getPaint().setFakeBoldText(true);
        mDownloadText.setText(mDownloadTextProgress+String.valueOf(values[0])+"%");
	}
	
	/**
	 * Fetches the two files named by the server entity in a fixed order: the library first,
	 * checked against the server's MD5, then the version file with no check. Because a failed
	 * library download throws before the second call, the stored version file only advances after
	 * the library passes its MD5 check.
	 */
	private void checkUpdateInfo() throws Exception {
		if(mManager.mServerUpdateEntity != null){
            //发现更新文件,则向手机写入
            String strLibPath = mContext.getFilesDir() + File.separator + "cocosdragonjs.so";
			// The library URL is the server's Path, then the partner name, a separator and the
			// server's Name.
			DownloadFile( mManager.mServerUpdateEntity.soEntity.strPath + Utility.getPartnerName(mContext.getApplication().getPackageName()) + File.separator + mManager.mServerUpdateEntity.soEntity.strName,strLibPath,mManager.mServerUpdateEntity.soEntity.strMD5);
            // The version file URL is the client's UrlRoot plus the partner name and the file name
            // part of mStrClientXMLPath, and the download overwrites that same local path.
            String strURL = mManager.mClientUpdateEntity.strUrlRoot + Utility.getPartnerName(mContext.getApplication().getPackageName()) + File.separator +  mManager.mStrClientXMLPath.substring(mManager.mStrClientXMLPath.lastIndexOf(File.separator) + 1);
			DownloadFile( strURL,mManager.mStrClientXMLPath,null);
		}
   } 

   //strMD5不为null时,下载的文件须与之相符才替换原文件
   private void DownloadFile(String strServerFilePath,String strClientFilePath,String strMD5) throws Exception{
   		Log.i(getClass().getSimpleName(), "download file begin...");
		// The content length comes from this first connection, while the data is read through
		// url.openStream(), which opens a connection of its own.
		URL url = new URL(strServerFilePath);
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(GApplication.WEB_CONNECT_TIMEOUT);
		conn.connect();
		
		// getContentLength returns -1 when the length is unknown; then no progress is published.
		int fileLength = conn.getContentLength();
		InputStream is = new BufferedInputStream(url.openStream());
			
        //开启一个流,用于写出数据
		String strClientFilePathBak= strClientFilePath + GApplication.DOT + GApplication.DOWNLOAD_EXT_BAK;
		File bakFile = new File(strClientFilePathBak);
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The digest is updated as each chunk is written, so no second pass over the file is
        // needed for the MD5.
        OutputStream os = new DigestOutputStream(new FileOutputStream(bakFile.getAbsolutePath()), digest);
        
        //建立一个字节缓冲区
        byte[] bytes = new byte[GApplication.MAX_FILE_DOWNLOAD_BUFFER];
        int length;
        //开始循环下载
        long total = 0L; // 总共读取的字节数目
        try {
        while ((length = is.read(bytes)) >= 0) {
        	total += length;
        	if (fileLength > 0)
        		publishProgress((int)(total*100/fileLength));
        	os.write(bytes, 0, length);
        }
            
        os.flush();
        } finally {
        os.close();
        is.close();
        }
        // The digest is formatted as 32 lowercase hex digits with leading zeros kept, and the
        // comparison ignores case, so an uppercase MD5 from the server also matches.
        if (strMD5 != null && !strMD5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())))) {
        	// The partial file is removed so a retry starts clean, and the throw makes
        	// doInBackground flag a download error.
        	bakFile.delete();
        	throw new Exception("MD5 mismatch: " + strServerFilePath);
        }
        bakFile.renameTo(new File(strClientFilePath));
	    Log.i(getClass().getSimpleName(), "download file end...");  
   }
   
}
