/*
 * Holds shared constants for the game shell: file names, XML tag names for Version.xml and
 * Launcher.xml, download buffer and timeout settings, and parts of the native library name.
 * JavaToC.LoadAllLibrary joins SO_COCOSDRAGON, DOT and SO_END_DOT into "cocosdragonjs.so" under
 * the app's files directory, and loads that file when it exists. The Version.xml name here matches
 * the asset that CocosDragonJS.getStringFromVersion opens. WEB_CONNECT_TIMEOUT is in milliseconds,
 * five seconds.
 */
package org.cocos2dx.cocosdragonjs;

/**
 * Holds only constants, which all other classes reach statically. The two "LocalGame" constants
 * share a value but name nodes in different files, so changing one does not mean the other should
 * change too.
 */
public class GApplication {
	
	/** 包名base */
	public final static String PACKAGE_NAME_BASE = "org.cocos2dx.cocosdragonjs";
	
	//小包后缀名
	public static final String BASE_PARTNER_NAME = "uc";

	/** 资源目录 */
	public static final String RESOURCE_RES = "res";
	
	/** 动态库目录 */
	public static final String LIB = "lib";
	
	/** 文件下载缓存大小 */
	public final static int MAX_FILE_DOWNLOAD_BUFFER = 1024;
	
	/** 连接服务器的超时时间（毫秒） */
	public final static int WEB_CONNECT_TIMEOUT = 5 * 1000;
	
	/** 下载的临时扩展名 */
	public final static String DOWNLOAD_EXT_BAK = "bak";
	
	/** Version配置文件 */
	public final static String VERSION_XML = "Version.xml";
	/** Launcher配置文件 */
	public final static String LAUNCHER_XML = "Launcher.xml";
	
	/** UserDefault定义文件 */
	public final static String USERDEFAULT_XML = "UserDefault.xml";
	
	/**
	 * Version.xml的Version节点下的，Exe最新版下载地址
	 */
	public final static String UPDATE_VERSION_XML_GAMEEXE = "GameExe";
	
	/**
	 * Version.xml的Version节点下的，Lib最新的下载地址
	 */
	public final static String UPDATE_VERSION_XML_FILES = "Libs";
	
	/**
	 * Version.xml的节点Files下的子节点
	 */
	public final static String UPDATE_VERSION_XML_URLROOT = "UrlRoot";
	/**
	 * Version.xml的节点Files下的子节点
	 */
	public final static String UPDATE_VERSION_XML_VERSION = "Version";
	/**
	 * Version.xml的节点Files下的子节点
	 */
	public final static String UPDATE_VERSION_XML_NAME = "Name";
	/**
	 * Version.xml的节点Files下的子节点
	 */
	public final static String UPDATE_VERSION_XML_PATH = "Path";
	/**
	 * Version.xml的节点Files下的子节点
	 */
	public final static String UPDATE_VERSION_XML_MD5 = "MD5";
	/**
	 * Version.xml的节点Files下的子节点
	 */
	public final static String UPDATE_VERSION_XML_SIZE = "Size";
	
	/**
	 * Version.xml的Version节点下的，本地包名
	 */
	public final static String UPDATE_VERSION_XML_LOCALGAME = "LocalGame";
	
	/**
	 * Launcher.xml的根节点，对应的本地包名
	 */
	public final static String UPDATE_LAUNCHER_XML_LOCALGAME = "LocalGame";
	
	/**
	 * Launcher.xml的LocalGame节点下的子节点
	 */
	public final static String UPDATE_LAUNCHER_XML_PKG = "pkg";
	/**
	 * Launcher.xml的LocalGame节点下的子节点
	 */
	public final static String UPDATE_LAUNCHER_XML_JSDATA_PKG = "jsdata.pkg";
	/**
	 * Launcher.xml的LocalGame节点下的子节点
	 */
	public final static String UPDATE_LAUNCHER_XML_CSV_PKG = "csv.pkg";
	
	/** 点 */
	public final static String DOT = ".";
	
	/** xml扩展名 */
	public final static String XML_EXT = "xml";
	
	/** 动态库名字 */
	public final static String SO_COCOSDRAGON = "cocosdragonjs";
	
	/** 动态库后缀名字 */
	public final static String SO_END_DOT = "so";
}
