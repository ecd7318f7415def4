/* Stand-in for the platform SDK: kind of game. */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
	online
}
