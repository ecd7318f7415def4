package org.cocos2dx.gameConfigure;

/**
 * Process-wide settings in static fields, all zero or false by default, but for the server
 * addresses.
 */
public class GameConfigures {
	public static int cpId = 0; // placeholder: CP id at the SDK service
	public static int gameId = 0; // placeholder: game id at the SDK service
	public static int serverId = 0; // placeholder: server id at the SDK service
	public static boolean debugMode = false;
	public static String passportUrl = "http://203.0.113.10:8080"; // the game's passport server
}
