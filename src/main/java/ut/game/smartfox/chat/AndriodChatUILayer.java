/*
 * Bridges the Java chat engine to native C++ code. The game calls initialize, then
 * connectToImSever and the send methods, which all forward to one owned ChatInterface. Every event
 * the engine reports through PlayerChatCallback is passed on to a static native method together
 * with this layer object.
 */
package ut.game.smartfox.chat;

public class AndriodChatUILayer implements PlayerChatCallback {
	
	static {
        // A failed load is swallowed, so the class still loads; only a later call to one of the
        // native methods below would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("AndriodChatUILayer"); //加载C++库
        } catch (UnsatisfiedLinkError e) {
			
        }
    }
	
	/**
	 * Each receives the layer as its first argument, so native code can tell which instance raised
	 * the event.
	 */
	public static native void onCppConnected(Object layer);
	public static native void onCppDisconnected(Object layer);
	public static native void onCppWorldChat(Object layer, String sender, String text);
    public static native void onCppClanChat(Object layer, String sender, String text);
    public static native void onCppPrivateChat(Object layer, String sender, String text);
	public static native void onCppDebug(Object layer, String debugMsg);

	private ChatInterface chatEngine;

	public AndriodChatUILayer(){
		chatEngine = new ChatInterface();
	}

	/**
	 * Must run before connectToImSever, because the engine's SmartFox listeners and handler tables
	 * are only registered here.
	 */
	public void initialize(int clanID, String userName, int heartbeatTime, int heartbeatTimeout) {
		chatEngine.initialize();
		chatEngine.setPlayerChatCallback(this);
		chatEngine.setClanIDAndUsername(clanID, userName);
		chatEngine.setHearbeatTime(heartbeatTime, heartbeatTimeout);
	}

	public void connectToImSever(String ip, int port) {
		chatEngine.connectToServer(ip, port);
	}
	/**
	 * Stops heartbeat scheduling for every ChatInterface until the next connectToImSever, because
	 * the termination flag is static.
	 */
	public void destroy() {
		chatEngine.destroy();
	}
	public void sendWorldMessage(String text) {
		chatEngine.sendWorldMessage(text);
	}
	public void sendClanMessage(String text){
		chatEngine.sendClanMessage(text);
	}
	public void sendPrivateMessage(String toName, String text){
		chatEngine.sendPrivateMessage(toName, text);
	}
	public void sendToAnotherClanMessage(int toClanID, String text){
		chatEngine.sendToAnotherClanMessage(toClanID, text);
	}
	public void switchClan(int newClanID){
		chatEngine.switchClan(newClanID);
	}

	@Override
	public void onConnected() {
		onCppConnected(this);
	}

	@Override
	public void onDisconnected() {
		onCppDisconnected(this);
	}

	@Override
	public void onWorldChat(String user, String message) {
		onCppWorldChat(this, user, message);
	}

    @Override
	public void onClanChat(String user, String message){
		onCppClanChat(this, user, message);
	}

    @Override
	public void onPrivateChat(String user, String message){
		onCppPrivateChat(this, user, message);
	}

	@Override
	public void onDebug(String debugMsg) {
		onCppDebug(this, debugMsg);
	}
}
