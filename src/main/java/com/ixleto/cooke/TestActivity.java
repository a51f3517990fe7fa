/*
 * Manual test screen for SocketClient: one button connects to the host and port typed by the user,
 * one sends the message box text under the command Test, and one stops the connection. The three
 * handlers share the _client field, so Send and Disconnect do nothing until Connect has created a
 * client.
 */
package com.ixleto.cooke;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.SocketUtil.ISocketListener;
import com.ixleto.cooke.util.SocketUtil.SockData;
import com.ixleto.cooke.util.SocketUtil.SocketClient;

import java.net.Socket;

public class TestActivity extends ActivityBase {
    Context context = null;
    ImageView img = null;
    /**
     * Writes each Message's string form, not its payload, into txv_recmsg and logs it under TAG.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("TAG", "-- " + msg);
            ((TextView) TestActivity.this.findViewById(R.id.txv_recmsg)).setText(msg.toString());
        }
    };
    SocketClient _client = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setAbContentView(R.layout.test);
        findViewById(R.id.btn_conn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String ip = ((EditText) TestActivity.this.findViewById(R.id.etxt_ip)).getText().toString();
                    String port = ((EditText) TestActivity.this.findViewById(R.id.etxt_port)).getText().toString();
                    // A blank or non-numeric port throws NumberFormatException before any client
                    // is created, and the catch shows it as a toast.
                    int iPort = Integer.parseInt(port);
                    // Each press replaces _client, so Send and Disconnect act on the client from
                    // the most recent press.
                    TestActivity.this._client = new SocketClient();
                    TestActivity.this._client.start(ip, iPort, new ISocketListener() {
                        @Override
                        public void startSuccess(Socket socket) {
                            TestActivity.this.showToast("连接成功");
                        }

                        @Override
                        public void startFailed(String strErr) {
                            TestActivity.this.showToast("连接失败");
                        }

                        @Override
                        public void afterRecMsg(SockData sockData) {
                        }

                        @Override
                        public void socketDisconnected() {
                        }
                    });
                } catch (Exception e) {
                    TestActivity.this.showToast(e.toString());
                }
            }
        });
        findViewById(R.id.btn_disconn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (TestActivity.this._client != null) {
                        // Failures while stopping are swallowed, so the button gives no feedback
                        // either way.
                        TestActivity.this._client.stop();
                    }
                } catch (Exception e) {
                }
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String strMsg = ((EditText) TestActivity.this.findViewById(R.id.txv_msg)).getText().toString();
                    if (TestActivity.this._client != null) {
                        // Send is skipped silently when no client exists; errors go to standard
                        // output rather than the screen.
                        TestActivity.this._client.Send("Test", strMsg);
                    }
                } catch (Exception e) {
                    System.out.print(e.toString());
                }
            }
        });
    }
}
