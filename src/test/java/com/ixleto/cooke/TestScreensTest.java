/*
 * Runs TestActivity against CookeServer's socket side. A connect before the fields are filled
 * raises a toast naming NumberFormatException. A connect to a port nobody listens on, and then one
 * to server.socketPort, each raise their own toast. A send reaches the server as one JSON command,
 * and a disconnect leaves the client unconnected.
 */
package com.ixleto.cooke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The socket test screen that nothing opens, TestActivity (the Test screen is AutoRunServiceTest's). */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest extends AppTestBase {

    @Test
    public void socketTestScreenConnectsSendsAndDisconnects() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.findViewById(R.id.btn_conn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NumberFormatException"));

        ((EditText) screen.findViewById(R.id.etxt_ip)).setText("127.0.0.1");
        // Binding port 0 picks a free port, and closing the socket right away leaves a port with
        // no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            ((EditText) screen.findViewById(R.id.etxt_port)).setText(String.valueOf(s.getLocalPort()));
        }
        screen.findViewById(R.id.btn_conn).performClick();
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) screen.findViewById(R.id.etxt_port)).setText(String.valueOf(server.socketPort));
        screen.findViewById(R.id.btn_conn).performClick();
        waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.txv_msg)).setText("你好");
        screen.findViewById(R.id.btn_send).performClick();
        waitFor(() -> server.sockets.received.size() == 1);
        // The text typed into txv_msg becomes DataObj, sent with Cmd "Test" and Status 0.
        assertEquals("{\"Cmd\":\"Test\",\"DataObj\":\"你好\",\"Status\":0}", server.sockets.received.get(0));

        screen.findViewById(R.id.btn_disconn).performClick();
        waitFor(() -> !screen._client.IsConnected());
    }
}
