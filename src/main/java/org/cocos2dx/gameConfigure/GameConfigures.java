package org.cocos2dx.gameConfigure;

/**
 * Process-wide settings in static fields, all zero or false by default.
 */
public class GameConfigures {
	public static int cpId = 0; // placeholder: CP id at the SDK service
	public static int gameId = 0; // placeholder: game id at the SDK service
	public static int serverId = 0; // placeholder: server id at the SDK service
	public static boolean debugMode = false;
}
