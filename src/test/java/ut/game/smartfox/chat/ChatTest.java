/*
 * Connects AndriodChatUILayer clients under Robolectric to a local ChatServer over TCP and waits
 * for the engine callbacks recorded in EngineCalls. Connecting and delivery happen on other
 * threads, so each step polls the call list, for about ten seconds at most, for an expected [name,
 * layer, ...] entry. The tests cover world, clan and private delivery, clan switching, heartbeats
 * and disconnects.
 */
package ut.game.smartfox.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.EngineCalls;
import servers.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private ChatServer server;

	@Before
	public void startServer() throws Exception {
		// teminateNow is static and an earlier test may have set it, so it is reset before any
		// client starts.
		ChatInterface.teminateNow.set(false);
		EngineCalls.calls.clear();
		// Port 0 takes a free ephemeral port, read back later through getPort.
		server = new ChatServer(0);
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	private static void waitForCall(Object... call) throws Exception {
		List<Object> expected = Arrays.asList(call);
		waitFor(() -> EngineCalls.calls.contains(expected));
	}

	private static boolean received(Object... call) {
		return EngineCalls.calls.contains(Arrays.asList(call));
	}

	/**
	 * Returns only once the engine has been told that this layer connected.
	 */
	private AndriodChatUILayer connect(int clan, String name, int heartbeatTime, int heartbeatTimeout) throws Exception {
		AndriodChatUILayer layer = new AndriodChatUILayer();
		layer.initialize(clan, name, heartbeatTime, heartbeatTimeout);
		layer.connectToImSever("127.0.0.1", server.getPort());
		waitForCall("onCppConnected", layer);
		return layer;
	}

	@Test
	public void connectsAfterLoginAckAndReportsAFailedConnection() throws Exception {
		connect(1, "alice", 10, 10);

		int closedPort;
		// Binding and then closing a socket yields a port with nothing listening, so the
		// connection fails and is reported as a disconnect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		AndriodChatUILayer lonely = new AndriodChatUILayer();
		lonely.initialize(1, "lonely", 10, 10);
		lonely.connectToImSever("127.0.0.1", closedPort);
		waitForCall("onCppDisconnected", lonely);
	}

	@Test
	public void messagesReachTheirReceiversOnly() throws Exception {
		AndriodChatUILayer alice = connect(1, "alice", 10, 10);
		AndriodChatUILayer bob = connect(2, "bob", 10, 10);

		// A world message sent before the connect callback must not reach anyone, as checked at
		// the end.
		AndriodChatUILayer early = new AndriodChatUILayer();
		early.initialize(2, "early", 10, 10);
		early.connectToImSever("127.0.0.1", server.getPort());
		early.sendWorldMessage("too early");
		waitForCall("onCppConnected", early);

		alice.sendWorldMessage("hello all");
		waitForCall("onCppWorldChat", bob, "alice", "hello all");
		alice.sendClanMessage("clan one only");
		alice.sendToAnotherClanMessage(2, "hello clan two");
		waitForCall("onCppClanChat", bob, "alice", "hello clan two");
		bob.sendPrivateMessage("alice", "psst");
		waitForCall("onCppPrivateChat", alice, "bob", "psst");

		// A clan message reaches only the sender's clan, here alice alone; a private message
		// reaches only the named receiver.
		assertTrue(received("onCppClanChat", alice, "alice", "clan one only"));
		assertFalse(received("onCppClanChat", bob, "alice", "clan one only"));
		assertFalse(received("onCppPrivateChat", bob, "bob", "psst"));
		assertFalse(received("onCppWorldChat", alice, "early", "too early"));
	}

	@Test
	public void switchedClanReceivesTheNewClansMessages() throws Exception {
		AndriodChatUILayer alice = connect(1, "alice", 10, 10);
		AndriodChatUILayer bob = connect(2, "bob", 10, 10);

		bob.switchClan(1);
		bob.sendClanMessage("joined");
		waitForCall("onCppClanChat", alice, "bob", "joined");
		alice.sendClanMessage("welcome");
		waitForCall("onCppClanChat", bob, "alice", "welcome");
	}

	@Test
	public void heartbeatsKeepTheConnectionUntilAcksStop() throws Exception {
		// Heartbeat time 2 and timeout 3, in whatever units initialize takes. Three heartbeats
		// must be counted with no disconnect.
		AndriodChatUILayer layer = connect(1, "alice", 2, 3);
		waitFor(() -> server.heartbeats.get() >= 3);
		assertFalse(received("onCppDisconnected", layer));

		// Once acknowledgements stop, the timeout must end the connection.
		server.acknowledgeHeartbeats = false;
		waitForCall("onCppDisconnected", layer);
	}

	@Test
	public void destroyDisconnectsAndTellsTheEngine() throws Exception {
		AndriodChatUILayer layer = connect(1, "alice", 10, 10);
		layer.destroy();
		waitForCall("onCppDisconnected", layer);

		// After one layer is destroyed, a new connection still sends heartbeats.
		connect(1, "bob", 10, 10);
		int heartbeats = server.heartbeats.get();
		waitFor(() -> server.heartbeats.get() > heartbeats);
	}

	@Test
	public void chatProgramLogsInAsUserOne() throws Exception {
		server.stop();
		server = new ChatServer(ChatServer.DEFAULT_PORT);
		server.start();
		// main connects to the default port, hence the restarted server; the daemon thread keeps
		// the program from holding the JVM open.
		Thread program = new Thread(() -> ChatInterface.main(new String[0]));
		program.setDaemon(true);
		program.start();
		waitFor(() -> server.log.contains("login: user1 of clan 1"));
	}
}
