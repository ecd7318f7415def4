/*
 * Pairs the update root URL with a single SOFileEntity describing the library.
 */
package com.jaldetix.update;

//Version.xml的内容: 更新地址与动态库信息
public class UpdateEntity {
	public String strUrlRoot;
	public SOFileEntity soEntity;
}
