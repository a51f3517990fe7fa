/*
 * Keeps one TCP link to the server. A connect-and-read thread turns each line into SockData and
 * posts it to the listener on the main thread. A single sender thread writes outgoing lines in
 * call order. close is shared by read end, write failure and stop, and _bStop tells the reader
 * whether the drop was asked for.
 */
package com.ixleto.cooke.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push socket to the server (ContextData.SocketHost:SocketPort).
 * <p>
 * Wire format, both ways: one JSON object per line, UTF-8, ended by "\n":
 * {"Cmd":"notify","Status":1,"DataObj":"{\"Title\":\"t\",\"Msg\":\"m\",\"Type\":1}"}
 * Cmd is a string, Status an int, DataObj any JSON value. The reader hands DataObj on as a
 * String: a JSON string as its text, any other value (object, array, number) as its JSON text,
 * so DataObj.toString() can be parsed as JSON; null when absent. There is no handshake.
 */
public class SocketUtil
{
	public static class SockData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String Cmd;
		public Object DataObj;
		public int Status;
	}

	/** Called on the main thread. */
	public interface ISocketListener
	{
		void startSuccess(Socket socket);
		void startFailed(String strErr);
		void afterRecMsg(SockData sockData);
		void socketDisconnected();
	}

	public static class SocketClient
	{
		/**
		 * Bound to the main looper, so every listener callback runs on the main thread whatever
		 * thread posts it.
		 */
		private final Handler _hdl = new Handler(Looper.getMainLooper());
		/**
		 * One sender thread keeps lines in call order and keeps writes off the caller's thread.
		 */
		private final ExecutorService _sender = Executors.newSingleThreadExecutor();
		private volatile Socket _socket;
		private volatile boolean _bStop = false;
		private Writer _writer;

		/** Connects on its own thread, then reads until the link drops. */
		public void start(final String strHost, final int iPort, final ISocketListener listener)
		{
			new Thread(new Runnable() {
				public void run() {
					final Socket socket = new Socket();
					try {
						// The connection attempt gives up after 10 seconds and reports
						// startFailed.
						socket.connect(new InetSocketAddress(strHost, iPort), 10000);
						_writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
						// _socket is set only after the writer exists, so IsConnected being true
						// means the writer is set.
						_socket = socket;
					} catch (final Exception e) {
						_hdl.post(new Runnable() { public void run() { listener.startFailed(e.toString()); } });
						return;
					}
					// This is posted before the first read, so startSuccess reaches the listener
					// before any message.
					_hdl.post(new Runnable() { public void run() { listener.startSuccess(socket); } });
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
						String strLine;
						while ((strLine = reader.readLine()) != null) {
							// Blank lines, such as keep-alive newlines, are skipped without a
							// warning.
							if (strLine.trim().length() == 0) {
								continue;
							}
							final SockData data;
							try {
								data = toSockData(strLine);
							} catch (RuntimeException e) {
								LogHelp.writeLog("不是SockData: " + strLine);
								continue;
							}
							_hdl.post(new Runnable() { public void run() { listener.afterRecMsg(data); } });
						}
					} catch (Exception e) {
						LogHelp.writeLog(e);
					}
					// The reader ends when the server closes the link or a read fails, and then
					// closes its side.
					close();
					// After stop(), _bStop is true, so the drop it caused is not reported.
					if (!_bStop) {
						_hdl.post(new Runnable() { public void run() { listener.socketDisconnected(); } });
					}
				}
			}).start();
		}

		private static SockData toSockData(String strLine)
		{
			JsonObject obj = JsonParser.parseString(strLine).getAsJsonObject();
			SockData data = new SockData();
			JsonElement e = obj.get("Cmd");
			data.Cmd = e == null || e.isJsonNull() ? "" : e.getAsString();
			e = obj.get("Status");
			data.Status = e == null || e.isJsonNull() ? 0 : e.getAsInt();
			e = obj.get("DataObj");
			// For example, "DataObj":"abc" gives abc, {"a":1} gives {"a":1}, and 5 gives "5".
			data.DataObj = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
			return data;
		}

		public boolean IsConnected()
		{
			Socket socket = _socket;
			return socket != null && socket.isConnected() && !socket.isClosed();
		}

		public void Send(String strCmd, String strText)
		{
			SendObj(strCmd, strText);
		}

		/** Sends one line on the sender thread; nothing is sent while not connected. */
		public void SendObj(String strCmd, Object data)
		{
			if (!IsConnected()) {
				return;
			}
			SockData sockData = new SockData();
			sockData.Cmd = strCmd;
			sockData.DataObj = data;
			// Status is left at 0. Gson skips null fields by default, so a null DataObj is not
			// sent and the receiving reader gets null.
			final String strLine = new Gson().toJson(sockData) + "\n";
			_sender.execute(new Runnable() {
				public void run() {
					try {
						_writer.write(strLine);
						_writer.flush();
					} catch (Exception e) {
						LogHelp.writeLog(e);
						// A failed write closes the socket, which ends the reader and reports the
						// drop unless stop() was called.
						close();
					}
				}
			});
		}

		/** Closes the link; the listener is not told of this drop. */
		public void stop()
		{
			_bStop = true;
			close();
		}

		private void close()
		{
			// After shutdown the sender takes no new lines. SendObj checks the link first, and the
			// link is closed right after.
			_sender.shutdown();
			try {
				Socket socket = _socket;
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				LogHelp.writeLog(e);
			}
		}
	}
}
