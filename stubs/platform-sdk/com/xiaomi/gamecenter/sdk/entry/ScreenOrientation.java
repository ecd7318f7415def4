/* Stand-in for the platform SDK: the game's screen orientation. */
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	vertical
}
