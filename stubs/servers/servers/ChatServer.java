/*
 * Stand-in for the game's chat server (a SmartFox zone with the game's extension), speaking the
 * line protocol of the client stand-in in stubs/smartfox-client, on 127.0.0.1 only.
 * Run: main [port], 9933 by default. Tests start it with start() on a port of their own.
 */
package servers;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import sfs2x.client.requests.ExtensionRequest;

public class ChatServer {
	public static final int DEFAULT_PORT = 9933;

	/** Heartbeats received; while false, they are no longer acknowledged. */
	public final AtomicInteger heartbeats = new AtomicInteger();
	public volatile boolean acknowledgeHeartbeats = true;
	/** What the server has printed, line by line. */
	public final List<String> log = new CopyOnWriteArrayList<String>();

	private final ServerSocket serverSocket;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();

	private static class Client {
		final Socket socket;
		final PrintWriter out;
		volatile String name;
		volatile int clan;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		void send(String cmd, SFSObject params) {
			out.println(new ExtensionRequest(cmd, params).toWireLine());
		}
	}

	public ChatServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		server.log("listening on 127.0.0.1:" + server.getPort());
		server.acceptLoop();
	}

	public void start() {
		Thread thread = new Thread(this::acceptLoop, "chat-server");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
		for (Client client : clients) {
			client.socket.close();
		}
	}

	private void log(String line) {
		log.add(line);
		System.out.println("chat server: " + line);
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				new Thread(() -> serve(socket), "chat-client").start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	private void serve(Socket socket) {
		Client client = null;
		try {
			client = new Client(socket);
			clients.add(client);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(" ", 3);
				if (parts[0].equals("LOGIN")) {
					log("zone login: " + SFSObject.fromWire(parts.length > 1 ? parts[1] : "").getUtfString("zone"));
					// Every LOGIN is answered as a success whatever its zone, user or password,
					// unlike SmartFoxServer, which refuses a login to a zone it does not have.
					client.out.println("LOGIN ");
				} else if (parts[0].equals("EXT") && parts.length == 3) {
					handle(client, parts[1], SFSObject.fromWire(parts[2]));
				}
			}
		} catch (IOException e) {
			// the client is gone
		}
		clients.remove(client);
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void handle(Client from, String cmd, SFSObject params) {
		switch (cmd) {
		case "jaldetixLoginParameters":
			from.name = params.getUtfString("userName1");
			from.clan = params.getInt("clanid");
			log("login: " + from.name + " of clan " + from.clan);
			from.send("jaldetixUserLoginParamsResponse", new SFSObject());
			break;
		case "jaldetixHeartbeatMessage":
			heartbeats.incrementAndGet();
			if (acknowledgeHeartbeats) {
				from.send("jaldetixHeartbeatMessageResponse", new SFSObject());
			}
			break;
		case "jaldetixWorldMessages":
			for (Client client : clients) {
				if (client.name != null) {
					client.send("jaldetixWorldMessagesNotice", notice(from, params));
				}
			}
			break;
		case "jaldetixClanMessages":
			sendToClan(from.clan, notice(from, params));
			break;
		case "jaldetixAnotherClanMessages":
			sendToClan(params.getInt("clanid"), notice(from, params));
			break;
		case "jaldetixPrivateMessages":
			for (Client client : clients) {
				if (params.getUtfString("receiver").equals(client.name)) {
					client.send("jaldetixPrivateMessagesNotice", notice(from, params));
				}
			}
			break;
		case "jaldetixSwitchClan":
			from.clan = params.getInt("clanid");
			log("switch clan: " + from.name + " to clan " + from.clan);
			break;
		default:
			log("unknown command: " + cmd);
		}
	}

	private void sendToClan(int clan, SFSObject notice) {
		for (Client client : clients) {
			if (client.name != null && client.clan == clan) {
				client.send("jaldetixClanMessagesNotice", notice);
			}
		}
	}

	private static SFSObject notice(Client from, SFSObject params) {
		SFSObject notice = new SFSObject();
		notice.putUtfString("chatmsg", params.getUtfString("chatmsg"));
		notice.putUtfString("sender1", from.name);
		return notice;
	}
}
