/*
 * Tests SocketClient against a ServerSocket on a free loopback port. The listener records each
 * callback as a string in order. It is called through the main looper, so awaitEvents idles that
 * looper until the expected count arrives. The first test checks the connect event, a line sent by
 * Send, two lines received and the drop when the peer closes; the second checks that a refused
 * connection reports failure.
 */
package com.ixleto.cooke.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixleto.cooke.util.SocketUtil.ISocketListener;
import com.ixleto.cooke.util.SocketUtil.SockData;
import com.ixleto.cooke.util.SocketUtil.SocketClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketUtilTest {
    private final List<String> events = new ArrayList<String>();

    private final ISocketListener listener = new ISocketListener() {
        public void startSuccess(Socket socket) { events.add("success"); }
        public void startFailed(String strErr) { events.add("failed"); }
        public void afterRecMsg(SockData d) { events.add(d.Cmd + "|" + d.Status + "|" + d.DataObj); }
        public void socketDisconnected() { events.add("dropped"); }
    };

    /** Idles the main looper, where the listener is called, until n events have come. */
    private void awaitEvents(int n) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds; the count is asserted exactly, so
        // extra events fail as well as missing ones.
        for (int i = 0; i < 500 && events.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, events.size());
    }

    @Test
    public void sockDataGoesBothWaysAndTheDropIsReported() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            SocketClient client = new SocketClient();
            client.start("127.0.0.1", server.getLocalPort(), listener);
            // Accepting completes the connection that start began, and the success event is
            // awaited only after it.
            Socket peer = server.accept();
            awaitEvents(1);
            assertEquals("success", events.get(0));
            assertTrue(client.IsConnected());

            client.Send("Test", "你好");
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
            // Each message goes out as one JSON line, so readLine gets one whole message.
            JsonObject sent = JsonParser.parseString(in.readLine()).getAsJsonObject();
            assertEquals("Test", sent.get("Cmd").getAsString());
            assertEquals("你好", sent.get("DataObj").getAsString());

            OutputStream out = peer.getOutputStream();
            // Two newline-ended messages: the first carries DataObj as a string holding JSON, the
            // second as an object, and both must be reported as the same text.
            out.write(("{\"Cmd\":\"notify\",\"Status\":1,\"DataObj\":\"{\\\"Title\\\":\\\"t\\\"}\"}\n"
                    + "{\"Cmd\":\"Cmd2\",\"Status\":0,\"DataObj\":{\"Msg\":\"m\"}}\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Closing after the writes means both messages arrive before the drop is seen.
            peer.close();
            awaitEvents(4);
            assertEquals("notify|1|{\"Title\":\"t\"}", events.get(1));
            assertEquals("Cmd2|0|{\"Msg\":\"m\"}", events.get(2));
            assertEquals("dropped", events.get(3));
            assertFalse(client.IsConnected());
        }
    }

    @Test
    public void refusedConnectionIsReportedAsFailed() throws Exception {
        int port;
        // Binding and then closing a socket leaves a port with nothing listening, so connecting to
        // it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new SocketClient().start("127.0.0.1", port, listener);
        awaitEvents(1);
        assertEquals("failed", events.get(0));
    }
}
