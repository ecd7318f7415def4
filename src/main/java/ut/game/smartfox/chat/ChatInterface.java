/*
 * Runs one chat client over the SmartFox client library. connectToServer opens the socket, and the
 * "connection" event triggers an anonymous login to the zone. The "login" event then sends the
 * clan and user name, and the server's login reply starts a once-per-second heartbeat task and
 * marks the client as working. Library events enter through dispatch and extension replies through
 * onExtensionResponse; both look up a handler by name in maps filled by initialize and call it by
 * reflection. Chat notices and connection changes go to the PlayerChatCallback, and the send
 * methods only transmit while working is true.
 */
package ut.game.smartfox.chat;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public class ChatInterface implements IEventListener {
	//延时调度线程池
	private static final ScheduledExecutorService scheduledExecutorService = Executors
			.newScheduledThreadPool(1);
	
	/**
	 * Shared by all instances: once any instance is destroyed, scheduleSecondTask returns null for
	 * everyone until the next connectToServer clears it.
	 */
	public static AtomicBoolean teminateNow = new AtomicBoolean(false);
	
	private SmartFox smartfox = new SmartFox();

	private ConcurrentHashMap<String, Method> eventDispatcher = new ConcurrentHashMap<String, Method>();
	/**
	 * Maps an extension reply command to the public handler taking an SFSObject, so a reply with
	 * an unlisted command is ignored.
	 */
	private ConcurrentHashMap<String, Method> messageDispatcher = new ConcurrentHashMap<String, Method>();

	private int clanID = 0;
    private String userName = "null";
	/**
	 * Counted in heartbeat ticks of one second: with the defaults a heartbeat goes out every 10
	 * ticks, and the link is dropped after 10 ticks without an acknowledgement.
	 */
	private int heartbeatTime = 10;
	private int heartbeatTimeout = 10;
	/**
	 * Ticks since login; lastHeartbeatTimeAck and startHeartbeatTime hold the tick of the last
	 * reply and of the last heartbeat sent, and all three are zeroed on disconnect.
	 */
	private int heartbeatTick = 0;
	private int lastHeartbeatTimeAck = 0;
	private int startHeartbeatTime = 0;
	
	/**
	 * True from the login reply until the connection is lost; every send method does nothing while
	 * it is false.
	 */
	private boolean working = false;

	private PlayerChatCallback callback = null;

	public static ScheduledFuture<?> scheduleSecondTask(Runnable runnable,
			int second) {
		if (teminateNow.get()) {
			return null;
		}
		// The shared executor has one thread, so the heartbeat tasks of all instances run one at a
		// time.
		return scheduledExecutorService.schedule(runnable, second,
				TimeUnit.SECONDS);
	}

	/**
	 * Must run before connectToServer; without these listeners no connection or login event
	 * reaches dispatch.
	 */
	private void registerAllEvents() {
		smartfox.addEventListener("connection", this);
		smartfox.addEventListener("connectionLost", this);
		smartfox.addEventListener("login", this);
		smartfox.addEventListener("disconnect", this);
		smartfox.addEventListener("extensionResponse", this);

		// Class.getMethod finds only public methods, which is why every handler is public; if a
		// lookup fails, the exception goes to onDebug and the entries after it are never added.
		Class<ChatInterface> chatInterfaceClass = ChatInterface.class;
		try {
			eventDispatcher.put("connection",
					chatInterfaceClass.getMethod("onConnected", BaseEvent.class));
			eventDispatcher.put("connectionLost",
					chatInterfaceClass.getMethod("onConnectionLost", BaseEvent.class));
			eventDispatcher.put("login",
					chatInterfaceClass.getMethod("onLogin", BaseEvent.class));
			eventDispatcher.put("disconnect",
					chatInterfaceClass.getMethod("onDisconnected", BaseEvent.class));
			eventDispatcher.put("extensionResponse",
					chatInterfaceClass.getMethod("onExtensionResponse", BaseEvent.class));

			// These keys are instance fields declared further down; they are already set because
			// field initializers run in the constructor, before initialize can be called.
			messageDispatcher.put(szWorldMessageACK,
					chatInterfaceClass.getMethod("onWorldMessageNotice", SFSObject.class));
			messageDispatcher.put(szClanMessageACK,
					chatInterfaceClass.getMethod("onClanMessageNotice", SFSObject.class));
			messageDispatcher.put(szPrivateMessageACK, chatInterfaceClass.getMethod(
					"onPrivateMessageNotice", SFSObject.class));
			messageDispatcher.put(szHeartbeatACK,
					chatInterfaceClass.getMethod("onHeartbeatAck", SFSObject.class));
			messageDispatcher.put(szLoginACK,
					chatInterfaceClass.getMethod("onLoginAck", SFSObject.class));
		} catch (NoSuchMethodException e) {
			onDebug(e.getMessage());
		} catch (SecurityException e) {
            onDebug(e.getMessage());
		}
	}

	private final String szZoneName = "WorldZone";
    private final String szClanMessageCMD = "jaldetixClanMessages";
    private final String szWorldMessageCMD = "jaldetixWorldMessages";
    private final String szAnotherClanMessageCMD = "jaldetixAnotherClanMessages";
    private final String szPrivateMessageCMD = "jaldetixPrivateMessages";
    private final String szSwitchClanCMD = "jaldetixSwitchClan";
    private final String szHeartbeatCMD = "jaldetixHeartbeatMessage";
    private final String szWorldMessageACK = "jaldetixWorldMessagesNotice";
    private final String szClanMessageACK = "jaldetixClanMessagesNotice";
    private final String szPrivateMessageACK = "jaldetixPrivateMessagesNotice";
    private final String szHeartbeatACK = "jaldetixHeartbeatMessageResponse";
    private final String szLoginACK = "jaldetixUserLoginParamsResponse";

	/*登陆*/
	private void sendLogin() {
		// The user name and password are empty; the player's identity is sent afterwards by
		// sendLoginInfo.
		smartfox.send(new LoginRequest("", "", szZoneName));
	}
	/*登陆后给聊天服务器  发消息*/
	private void sendLoginInfo() {
		SFSObject paramObject = new SFSObject();
		paramObject.putInt("clanid", clanID);
		paramObject.putUtfString("userName1", userName);
		// The server answers with the login reply command, which onExtensionResponse routes to
		// onLoginAck.
		smartfox.send(new ExtensionRequest("jaldetixLoginParameters", paramObject));
	}

	/**
	 * A connection event without arguments, or without a true "success" flag, is treated as a
	 * failed attempt and reported to the callback as a disconnect.
	 */
	public void onConnected(BaseEvent event) {
		Map<String, Object> args = event.getArguments();
		if (args != null) {
			Boolean success = (Boolean) args.get("success");
			if (success != null && success) {
				sendLogin();
				return;
			}
		}

		if (callback != null) {
			callback.onDisconnected();
		}
		onDebug("lost im connection.");
	}

	public void onLogin(BaseEvent event) {
		sendLoginInfo();
	}

	private ScheduledFuture heartbeatFuture = null;

	/**
	 * Synchronized on this instance, the same lock the heartbeat task takes when it reschedules
	 * itself.
	 */
	private synchronized void clearStateWhenLostConnection() {
		working = false;
		startHeartbeatTime = 0;
		heartbeatTick = 0;
		lastHeartbeatTimeAck = 0;
		if (callback != null) {
			callback.onDisconnected();
		}
		if (heartbeatFuture != null) {
			heartbeatFuture.cancel(true);
		}
		heartbeatFuture = null;
	}

	public void onConnectionLost(BaseEvent event) {
		clearStateWhenLostConnection();
	}

	public void onDisconnected(BaseEvent event) {
		clearStateWhenLostConnection();
	}
	
	/**
	 * The command name arrives under "cmd" and the payload under "params"; for example, the
	 * heartbeat reply command calls onHeartbeatAck(params).
	 */
	public void onExtensionResponse(BaseEvent event){//只要发送数据给服务器后，服务器处理完毕返回都会走这个分支，方法动态调用
		Map<String, Object> paramObject = event.getArguments();
		if (paramObject != null) {
			String cmd = (String) paramObject.get("cmd");
			SFSObject param = (SFSObject) paramObject.get("params");
			Method method = messageDispatcher.get(cmd);
			if (method != null) {
				try {
					// An exception thrown inside a handler arrives wrapped in
					// InvocationTargetException and is only reported through onDebug, so it does
					// not propagate to the SmartFox client.
					method.invoke(this, param);
				} catch (IllegalAccessException e1) {
					onDebug(e1.getMessage());
				} catch (IllegalArgumentException e2) {
                    onDebug(e2.getMessage());
				} catch (InvocationTargetException e3) {
                    onDebug(e3.getMessage());
				}
			}
		}
	}

	private void onDebug(String msg) {
		if (callback != null) {
			callback.onDebug(msg);
		}
	}

	/*发送心跳包*/
	private void sendHeartbeat() {
		SFSObject parameters = new SFSObject();
		parameters.putUtfString("sender1", userName);
		smartfox.send(new ExtensionRequest(szHeartbeatCMD, parameters));
	}

	public void onHeartbeatAck(SFSObject parameter) {//不停更新最后一次服务器有响应的时间
		lastHeartbeatTimeAck = heartbeatTick;
	}

	/**
	 * The three notice handlers read the same keys, "chatmsg" for the text and "sender1" for the
	 * sender, and differ only in which callback they call.
	 */
	public void onWorldMessageNotice(SFSObject parameter) {
		String msg = parameter.getUtfString("chatmsg");
		String user = parameter.getUtfString("sender1");
		if (callback != null) {
			callback.onWorldChat(user, msg);
		}
	}
	public void onClanMessageNotice(SFSObject parameter){
		String msg = parameter.getUtfString("chatmsg");
		String user = parameter.getUtfString("sender1");
		if (callback != null) {
			callback.onClanChat(user, msg);
		}
	}
	public void onPrivateMessageNotice(SFSObject parameter){
		String msg = parameter.getUtfString("chatmsg");
		String user = parameter.getUtfString("sender1");
		if (callback != null) {
			callback.onPrivateChat(user, msg);
		}
	}

	/**
	 * Cancels a heartbeat left from an earlier login, so a repeated login reply does not leave two
	 * loops running.
	 */
	public void onLoginAck(SFSObject parameter) {//登陆后，服务器回调这个函数，就创建一个心跳包。
		if (heartbeatFuture != null) {
			heartbeatFuture.cancel(true);//如果在指定的时间内任务完成了，则返回false。
		}
		// Stores null when teminateNow is set; then no heartbeat runs, and the rescheduling check
		// inside the task never fires.
		heartbeatFuture = ChatInterface.scheduleSecondTask(new Runnable() {
			@Override
			public void run() {				
				// Trace with time 10 and timeout 10: tick 0 sends the first heartbeat. If a reply
				// arrives at tick 1, tick 10 gives 10-1=9, below the timeout, but 10-0 reaches the
				// interval, so a heartbeat is sent and startHeartbeatTime becomes 10. If no reply
				// ever arrives, tick 10 gives 10-0=10 and the client disconnects.
				if (heartbeatTick == 0) {
					sendHeartbeat();
					++heartbeatTick;
				} else {
					++heartbeatTick;
					//如果最后一次服务器响应到当前的间隔达到heartbeatTimeout，则断开连接。
					/*
					heartbeatTimeout 当前默认10s
					*/
					if (heartbeatTick - lastHeartbeatTimeAck >= heartbeatTimeout) {
						// Returns without rescheduling, so the loop ends here; the counters are
						// reset only when a disconnect or connection-lost event reaches
						// clearStateWhenLostConnection.
						smartfox.disconnect();
						onDebug("IM heartbeat timeout, disconnect!");
						return;
					} else if (heartbeatTick - startHeartbeatTime >= heartbeatTime) {
						sendHeartbeat();
						startHeartbeatTime = heartbeatTick;
					}
				}
				// Not after clearStateWhenLostConnection has dropped the future: the loop ends there.
				synchronized (ChatInterface.this) {
					if (heartbeatFuture != null) {
						heartbeatFuture = ChatInterface.scheduleSecondTask(this, 1);
					}
				}
			}
		}, 1);
		working = true;
		if (callback != null) {
			callback.onConnected();
		}
		onDebug("im connection created.");
	}

    public void setPlayerChatCallback(PlayerChatCallback callback) {
        this.callback = callback;
    }

	public void setClanIDAndUsername(int clanID, String userName) {
		this.clanID = clanID;
		this.userName = userName;
	}

	public void setHearbeatTime(int time, int timeout) {
		heartbeatTime = time;
		heartbeatTimeout = timeout;
	}

	/**
	 * Called by the SmartFox client for each registered event type; the type selects the handler
	 * from eventDispatcher, and types without an entry are ignored.
	 */
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		final String eventType = event.getType();
		Method method = eventDispatcher.get(eventType);
		if (method != null) {
			try {
				method.invoke(this, event);
			} catch (IllegalAccessException e1) {
				onDebug(e1.getMessage());
			} catch (IllegalArgumentException e2) {
                onDebug(e2.getMessage());
			} catch (InvocationTargetException e3) {
                onDebug(e3.getMessage());
			}
		}
	}

	public void initialize() {
		registerAllEvents();
	}

	public void destroy() {
		// Set before disconnecting, so that a heartbeat run in flight gets null back instead of
		// scheduling a new run.
		teminateNow.set(true);
		smartfox.disconnect();
		clearStateWhenLostConnection();
	}

	public void connectToServer(String ip, int port) {
		// Clears the flag destroy set, so heartbeats can be scheduled again after the next login.
		teminateNow.set(false);
		// Drops an existing or pending connection first, so that connect starts from a closed
		// client.
		if (smartfox.isConnected() || smartfox.isConnecting()) {
			smartfox.disconnect();
		}
		smartfox.connect(ip, port);
	}

	public void sendClanMessage(String message){
		// Messages passed before the login reply or after a disconnect are dropped without notice.
		if (working) {
			SFSObject parameters = new SFSObject();
			parameters.putUtfString("chatmsg", message);
			parameters.putUtfString("sender1", userName);
			smartfox.send(new ExtensionRequest(szClanMessageCMD, parameters));
		}
	}
	
	public void sendWorldMessage(String message){
		if (working) {
			SFSObject parameters = new SFSObject();
			parameters.putUtfString("chatmsg", message);
			parameters.putUtfString("sender1", userName);
			smartfox.send(new ExtensionRequest(szWorldMessageCMD, parameters));
		}
	}
	public void sendToAnotherClanMessage(int toClanID, String message){
		if (working) {
			SFSObject parameters = new SFSObject();
			parameters.putUtfString("chatmsg", message);
			parameters.putUtfString("sender1", userName);
			// Same payload as a clan message, plus the target clan id under "clanid".
			parameters.putInt("clanid", toClanID);
			smartfox.send(
					new ExtensionRequest(szAnotherClanMessageCMD, parameters));
		}
	}
	public void sendPrivateMessage(String toName, String message){
		if (working) {
			SFSObject parameters = new SFSObject();
			parameters.putUtfString("chatmsg", message);
			parameters.putUtfString("receiver", toName);
			smartfox.send(
					new ExtensionRequest(szPrivateMessageCMD, parameters));
		}
	}
	public void switchClan(int newClanID){
		if (working) {
			// The local clanID changes before the request goes out, whatever the server does with
			// it.
			clanID = newClanID;
			SFSObject paramObject = new SFSObject();
			paramObject.putInt("clanid", clanID);
			paramObject.putUtfString("userName1", userName);
			smartfox.send(
					new ExtensionRequest(szSwitchClanCMD, paramObject));
		}
	}

	/**
	 * Manual run against a server on the local host; no callback is set, so events are handled but
	 * nothing is reported.
	 */
	public static void main(String[] args) {
        ChatInterface chatInt = new ChatInterface();
        chatInt.initialize();
        chatInt.setClanIDAndUsername(1,"user1");
        chatInt.connectToServer("127.0.0.1",9933);
		
        // Keeps the main thread alive while the client and scheduler work on their own threads.
        while (true) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

	}
}
