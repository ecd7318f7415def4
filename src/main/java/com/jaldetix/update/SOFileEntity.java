/*
 * Holds one library entry from Version.xml: name, version, MD5, download path and size, all as
 * strings.
 */
package com.jaldetix.update;

//Version.xml中Libs节点: 动态库的名字,版本,MD5,下载路径,大小
public class SOFileEntity {
	public String strName;
	public String strVersion;
	public String strMD5;
	public String strPath;
	public String strSize;
}
