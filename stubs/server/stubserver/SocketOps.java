// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// The push socket (ContextData.SocketHost:SocketPort), in util/SocketUtil's format: one JSON
// object {Cmd, Status, DataObj} a line. Each command is answered with the same Cmd and DataObj
// {"Msg": ...} made from it; each message added for an account (ServerState.addMsg) is
// pushed to every connected client as a "notify" of Type 1.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketOps {
	private final ServerSocket listen;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** Each command line received, as sent. */
	public final List<String> received = new CopyOnWriteArrayList<String>();

	public SocketOps(CookeServer server, ServerState state) throws IOException {
		listen = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		server.socketPort = listen.getLocalPort();
		state.msgListeners.add(m -> {
			JsonObject notice = new JsonObject();
			notice.addProperty("Title", "您有新消息");
			notice.addProperty("Msg", m.Content);
			notice.addProperty("Type", 1);
			for (Socket s : clients) {
				send(s, "notify", notice);
			}
		});
		Thread t = new Thread(this::accept, "push socket");
		t.setDaemon(true);
		t.start();
	}

	/** How many clients are connected. */
	public int clients() {
		return clients.size();
	}

	/** Closes every client's link (the server goes on listening). */
	public void drop() {
		for (Socket s : clients) {
			clients.remove(s);
			close(s);
		}
	}

	public void stop() {
		close(listen);
		drop();
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// Already closed.
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket s = listen.accept();
				clients.add(s);
				new Thread(() -> serve(s), "push client").start();
			}
		} catch (Exception e) {
			// Closed by stop().
		}
	}

	private void serve(Socket s) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			String strLine;
			while ((strLine = in.readLine()) != null) {
				if (strLine.trim().isEmpty()) {
					continue;
				}
				received.add(strLine);
				JsonObject cmd = JsonParser.parseString(strLine).getAsJsonObject();
				String strCmd = cmd.has("Cmd") ? cmd.get("Cmd").getAsString() : "";
				JsonElement data = cmd.get("DataObj");
				JsonObject reply = new JsonObject();
				reply.addProperty("Msg", "收到 " + strCmd + "：" + (data == null || data.isJsonNull() ? ""
						: data.isJsonPrimitive() ? data.getAsString() : data.toString()));
				send(s, strCmd, reply);
			}
		} catch (Exception e) {
			// The client went away.
		}
		clients.remove(s);
	}

	private static void send(Socket s, String strCmd, JsonObject data) {
		JsonObject line = new JsonObject();
		line.addProperty("Cmd", strCmd);
		line.addProperty("Status", 1);
		line.add("DataObj", data);
		try {
			synchronized (s) {
				OutputStream out = s.getOutputStream();
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (Exception e) {
			// The client went away; its reader removes it.
		}
	}
}
