/*
 * Stand-in for the native half of AndriodChatUILayer, which the game's C++ engine implements: a
 * Robolectric shadow that keeps each call in EngineCalls, the layer first.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ut.game.smartfox.chat.AndriodChatUILayer;

@Implements(value = AndriodChatUILayer.class, isInAndroidSdk = false)
public class ShadowAndriodChatUILayer {

	@Implementation
	protected static void onCppConnected(Object layer) {
		EngineCalls.record("onCppConnected", layer);
	}

	@Implementation
	protected static void onCppDisconnected(Object layer) {
		EngineCalls.record("onCppDisconnected", layer);
	}

	@Implementation
	protected static void onCppWorldChat(Object layer, String sender, String text) {
		EngineCalls.record("onCppWorldChat", layer, sender, text);
	}

	@Implementation
	protected static void onCppClanChat(Object layer, String sender, String text) {
		EngineCalls.record("onCppClanChat", layer, sender, text);
	}

	@Implementation
	protected static void onCppPrivateChat(Object layer, String sender, String text) {
		EngineCalls.record("onCppPrivateChat", layer, sender, text);
	}

	@Implementation
	protected static void onCppDebug(Object layer, String debugMsg) {
		EngineCalls.record("onCppDebug", layer, debugMsg);
	}
}
