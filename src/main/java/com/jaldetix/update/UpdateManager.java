/*
 * Decides whether the game's native library needs updating by comparing version files, and
 * prepares local files for that decision. UpdateAsyncTask calls checkBigVersion before
 * checkUpdate. That first call uses the LocalGame version in the bundled Launcher.xml to clear old
 * resources and copy fresh packages once per bundled version. checkUpdate then picks the stored
 * Version.xml unless the bundled one is newer, fetches the server's copy, and sets the public
 * flags and entities the task reads. getUpdateEntity parses version files and IsFileNeedUpdate
 * compares dotted versions.
 */
package com.jaldetix.update;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.cocosdragonjs.GApplication;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

//更新管理
public class UpdateManager {
	public Activity mContext;
	
	//客户端实体,里面包含版本信息,比如是版本号,版本路径,对应文件名等
	public UpdateEntity mClientUpdateEntity;
	/**
	 * Entity parsed from the Version.xml in assets; it replaces mClientUpdateEntity when no stored
	 * copy parses or the bundled one is newer.
	 */
	public UpdateEntity mClientUpdateEntityAPK;
    
       // 更新包实体，里面包含版本信息，比如，是版本号，版本路径，对应文件名等
	public UpdateEntity mServerUpdateEntity;
	/**
	 * Set by checkUpdate; UpdateAsyncTask later overwrites this file with the downloaded version
	 * file.
	 */
	public String mStrClientXMLPath;

	//判断是否需要更新
	public boolean mIsNeedUpdate;
	//下载出错,可能是服务器没有正确的配置文件
	public boolean mIsNeedExit;
	//下载出错
	public boolean mIsDownloadingError;
    
	public UpdateManager(Activity ctx)
	{
	   mContext=ctx;
	}
	
   public void checkBigVersion()
   {
        // Every failure here, from a missing asset to a failed copy, is swallowed, so startup
        // continues with whatever files are present.
        try {
            //解析本地XML
        	InputStream in = mContext.getAssets().open("Launcher.xml");
            
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document document = dbf.newDocumentBuilder().parse(in);
            in.close();
    
            //解析xml,读取版本信息
            Element root = document.getDocumentElement();
            Element childElement = (Element) root.getElementsByTagName("LocalGame").item(0);
            String version = childElement.getFirstChild().getNodeValue();
            String strFiles = mContext.getFilesDir().toString();
            //不存在相同版本的pkg,就更新资源
            if (!fileExist(strFiles+ File.separator +version + GApplication.DOT + GApplication.UPDATE_LAUNCHER_XML_PKG)){
                //删除旧版本文件
                deleteFiles(strFiles + File.separator,"pkg",true);
                
                    //复制jsdata资源包
                Utility.copyAssetsFile("res" + File.separator + "jsdata.pkg",mContext.getFilesDir() + File.separator + "jsdata.pkg", mContext);
                File dataDir = new File(mContext.getFilesDir() + "/data");
                if (!dataDir.exists())
                    dataDir.mkdirs();
                
                    // copy读表文件
                Utility.copyAssetsFile("res" + File.separator + "csv.pkg", mContext.getFilesDir() + File.separator + "data" + File.separator + "csv.pkg", mContext);
                
                //资源复制完成后再创建新的版本文件
                File nVer = new File(strFiles + File.separator, version + GApplication.DOT + GApplication.UPDATE_LAUNCHER_XML_PKG);
                // Creating the marker last means an interrupted copy is repeated on the next
                // launch.
                nVer.createNewFile();
            }
            
        } 
        catch (Exception e) {
        	
        }
    }
      
   public boolean fileExist(String fileName){
	  File file = new File(fileName);
	  return file.exists();
   }
   
   private boolean isExtMatchs(String FileName,String Ext){
   	   // Plain suffix test: a name shorter than the extension cannot match, and the extension
   	   // carries no dot, so any name ending in those letters counts.
   	   if (FileName.length()<Ext.length())
   	   	  return false;
   	   return Ext.equals(FileName.substring(FileName.length() - Ext.length()));
   }
	   
	   //删除文件夹下的pkg、xml、so文件(保留UserDefault.xml),path:文件夹完整绝对路径
   public void deleteFiles(String Path,String Extension,boolean IsIterative){
   	   File[] files = new File(Path).listFiles();
   	   int i;
   	   for(i = 0;i<files.length;i++){
   	   		File f = files[i];
   	   		String fileName = f.getPath();
   	   		if(f.isFile()){
   	   		   if (isExtMatchs(fileName,"pkg") ||isExtMatchs(fileName,"xml") || isExtMatchs(fileName,"so"))
   	   		   {
   	   		   	   //排除存储的xml
   	   		   	   if(!isExtMatchs(fileName,"UserDefault.xml")) {
	   	   		      File delFile = new File(f.getPath());
	   	   		      delFile.delete();
   	   		   	   }
   	   		    }
   	   		   // With IsIterative false the scan stops after the first regular file it meets,
   	   		   // whether or not that file was deleted; directories do not stop it.
   	   		   if (!IsIterative)
   	   		      break;
   	   			
   	   		}
   	   		else if(f.isDirectory()){
   	   				// Directories whose path contains a separator followed by a dot are skipped
   	   				// along with everything under them; others are cleared recursively with the
   	   				// same settings.
   	   				if (fileName.indexOf(File.separator + ".") == -1)
   	   				   deleteFiles(f.getPath(),Extension,IsIterative);
   	   			}
   	   		}
   }		
	   
   //在element中获取节点中的值
   public String getValueFromElement(Element ele,String strTag)
   {
	   // Takes the text of the first descendant with this tag; a missing tag or an empty element
	   // throws, which getUpdateEntity turns into a null entity.
	   return ele.getElementsByTagName(strTag).item(0).getFirstChild().getNodeValue();
   }
   
   //更新文件请求到响应到的内容
   public UpdateEntity getUpdateEntity(InputStream in)
   { 
   		if (in == null)
   			return null;
   		 
   		UpdateEntity updateEntity = new UpdateEntity();
   		 
        try {   
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 不处理DOCTYPE,防止外部实体
            try {
                // Parsers without this feature throw here and parse without it; entity expansion
                // is still turned off below.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            dbf.setExpandEntityReferences(false);
            Document document = dbf.newDocumentBuilder().parse(in);
            
                //解析xml读取
           Element fileChildElement;
           Element fileRootElement = document.getDocumentElement();
           updateEntity.strUrlRoot = getValueFromElement(fileRootElement,"UrlRoot");
           
           fileChildElement = (Element) fileRootElement.getElementsByTagName("Libs").item(0);
           updateEntity.soEntity = new SOFileEntity();
           updateEntity.soEntity.strName = getValueFromElement(fileChildElement,"Name");
           updateEntity.soEntity.strVersion = getValueFromElement(fileChildElement,"Version");
           updateEntity.soEntity.strMD5 = getValueFromElement(fileChildElement,"MD5");
           updateEntity.soEntity.strPath = getValueFromElement(fileChildElement,"Path");
           updateEntity.soEntity.strSize = getValueFromElement(fileChildElement,"Size");
          
        } 
        catch (Exception e) {
        	//格式错误或缺少节点的版本文件视为没有
        	updateEntity = null;
        }
        
        return updateEntity;
   }
   
   /**
    * Compares dotted numeric versions part by part and returns true only when the server is
    * strictly newer at the first differing part. For example 1.2.10 against 1.2.9 returns true at
    * the third part, while equal versions return false. A non-numeric part throws
    * NumberFormatException.
    */
   public boolean IsFileNeedUpdate(String strServer,String strClient)
   {
	   boolean bRet =false;
	   StringTokenizer server = new StringTokenizer(strServer, ".");
	   StringTokenizer client = new StringTokenizer(strClient, ".");
	   while (server.hasMoreTokens() )
	   {
		   // Parts beyond the shorter version are never compared, so 1.3.1 against 1.3 and 1.3
		   // against 1.3.1 both return false.
		   if (!client.hasMoreTokens())
			   break;
		   int nServer = Integer.parseInt(server.nextToken());
		   int nClient = Integer.parseInt(client.nextToken());
		   if (nServer != nClient)
		   {
			   bRet = nServer > nClient;
			   break;
		   }
	   }
	   return bRet;
   }

    //检查文件更新
   public void checkUpdate() throws Exception
   {

       mStrClientXMLPath = mContext.getFilesDir() + File.separator +"Version.xml";
       File clientXMLFile = new File(mStrClientXMLPath);
       if (clientXMLFile!= null && clientXMLFile.exists() && clientXMLFile.isFile())
       {
            InputStream in = new FileInputStream(clientXMLFile);
            mClientUpdateEntity = getUpdateEntity(in);
            in.close();
       }
        
            //读取包的assets中的版本文件,同时更新客户端跟目录下的版本文件
       InputStream inLocal = mContext.getAssets().open("Version.xml");
       if(inLocal == null){
    	   mIsNeedUpdate = false;
    	   Log.e("checkUpdate + mIsNeedUpdate?", ""+mIsNeedUpdate);
    	   return;
       }

       mClientUpdateEntityAPK = getUpdateEntity(inLocal);
       inLocal.close();

       // When the installed package carries a newer version than the stored file, the stored file
       // and the library in the files directory are replaced by the bundled ones, so an app update
       // overrides older downloads.
       if (mClientUpdateEntity!=null &&
    	        IsFileNeedUpdate(mClientUpdateEntityAPK.soEntity.strVersion, mClientUpdateEntity.soEntity.strVersion)){
           try{
               // A failed copy is only printed; the method still switches to the bundled entity
               // below.
               Utility.copyAssetsFile("Version.xml",mStrClientXMLPath,mContext);
           }catch(Exception e){
	           e.printStackTrace();                    
	       }

            //用apk中的动态库替换掉更新过的动态库
            String libSrcFileName = mContext.getFilesDir().getParentFile().getAbsolutePath() + File.separator + GApplication.LIB + File.separator + GApplication.LIB + GApplication.SO_COCOSDRAGON + GApplication.DOT + GApplication.SO_END_DOT;
            String strDstLibPath = mContext.getFilesDir() + File.separator + "cocosdragonjs.so";
            File libsSrcFile = new File(libSrcFileName);
            File libsDstFile = new File(strDstLibPath);
            Utility.copyFile(libsSrcFile,libsDstFile);
            mClientUpdateEntity = mClientUpdateEntityAPK;
        }
            
        if(mClientUpdateEntity == null)
        	mClientUpdateEntity = mClientUpdateEntityAPK;
               
        // The server's version file lives under the client's UrlRoot plus the partner name.
        String strURL = mClientUpdateEntity.strUrlRoot + Utility.getPartnerName(mContext.getApplication().getPackageName()) + File.separator + "Version.xml";
        // Any failure to connect, read or parse the server file sets mIsNeedExit, which
        // onPostExecute turns into the exit dialog.
        try{
           InputStream is = Utility.getWebInputStream(new URL(strURL));
           if (is == null){
        	   //无法连接到更新服务器
           	   mIsNeedExit = true;
           }
           mServerUpdateEntity = getUpdateEntity(is);
           if (mServerUpdateEntity == null){
        	   //服务器没有正确的配置文件
        	   mIsNeedExit = true;
           }
           is.close();
        }
        catch(Exception e){
        //无法连接到更新服务器
        		mIsNeedExit = true;
        }
    
        //判断有无更新
        if(mServerUpdateEntity != null && mClientUpdateEntity!= null){
            if( IsFileNeedUpdate(mServerUpdateEntity.soEntity.strVersion, mClientUpdateEntity.soEntity.strVersion) ){
                mIsNeedUpdate = true;
                Log.e("updateManager---->", ""+mIsNeedUpdate);
            }
        }else{
        	mIsNeedUpdate = false;
        }
    }
}
