/*
 * Events a chat engine reports to its owner: connection changes, three kinds of incoming chat, and
 * debug text.
 */
package ut.game.smartfox.chat;

public interface PlayerChatCallback {
    void onConnected();
    void onDisconnected();
    void onWorldChat(String user, String message);
    void onClanChat(String user, String message);
    void onPrivateChat(String user, String message);
    void onDebug(String debugMsg);
}
