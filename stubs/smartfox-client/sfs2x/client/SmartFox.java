/*
 * Stand-in for the SmartFox 2X Java client, which no registry serves: a TCP client that speaks
 * a plain line protocol of its own with the chat server stand-in (stubs/servers).
 * A line is "LOGIN <object>" or "EXT <cmd> <object>", the object in SFSObject's wire form.
 * Events: "connection" (argument "success"), "login", "extensionResponse" ("cmd", "params"),
 * and "connectionLost" once a connection ends, by either side.
 */
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.BaseRequest;

public class SmartFox {
	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
	private volatile Socket socket;
	private volatile PrintWriter out;
	private volatile boolean connecting;

	public void addEventListener(String type, IEventListener listener) {
		listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<IEventListener>()).add(listener);
	}

	public void connect(final String host, final int port) {
		connecting = true;
		new Thread(() -> {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
				out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				socket = s;
			} catch (IOException e) {
				connecting = false;
				fire("connection", "success", false);
				return;
			}
			connecting = false;
			fire("connection", "success", true);
			readUntilClosed(s);
		}, "sfs-connection").start();
	}

	private void readUntilClosed(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(" ", 3);
				if (parts[0].equals("LOGIN")) {
					fire("login");
				} else if (parts[0].equals("EXT") && parts.length == 3) {
					fire("extensionResponse", "cmd", parts[1], "params", SFSObject.fromWire(parts[2]));
				}
			}
		} catch (IOException e) {
			// closed by disconnect() or by the server
		}
		if (socket == s) {
			socket = null;
			out = null;
		}
		fire("connectionLost");
	}

	public void disconnect() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void send(BaseRequest request) {
		PrintWriter w = out;
		if (w != null) {
			w.println(request.toWireLine());
		}
	}

	private void fire(String type, Object... keysAndValues) {
		Map<String, Object> args = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			args.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		List<IEventListener> typeListeners = listeners.get(type);
		if (typeListeners == null) {
			return;
		}
		for (IEventListener listener : typeListeners) {
			try {
				listener.dispatch(new BaseEvent(type, args));
			} catch (SFSException e) {
				// a listener's failure does not stop the connection
			}
		}
	}
}
