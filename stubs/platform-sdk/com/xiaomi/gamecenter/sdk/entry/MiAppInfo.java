/* Stand-in for the platform SDK: the game's registration at the platform. */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
	private int appId;
	private String appKey;
	private MiGameType appType;
	private ScreenOrientation orientation;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppType(MiGameType appType) {
		this.appType = appType;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}
}
