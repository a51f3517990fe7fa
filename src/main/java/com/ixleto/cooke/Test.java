/*
 * Exercises the socket service through broadcasts: it starts AutoRunService, sends a fixed
 * SockData command when the button is pressed, and shows the Msg field of JSON carried by
 * broadcasts coming back. Outgoing and incoming traffic use separate actions from CommandReceiver,
 * and both pass the payload as a Serializable extra under the key SockData.
 */
package com.ixleto.cooke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixleto.cooke.service.AutoRunService;
import com.ixleto.cooke.service.CommandReceiver;
import com.ixleto.cooke.util.SocketUtil.SockData;

import java.io.Serializable;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Test extends Activity {
    private Button btn_send;
    private EditText txv_msg;
    private EditText txv_name;
    private EditText txv_receive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_a);
        this.txv_name = (EditText) findViewById(R.id.txv_name);
        this.txv_msg = (EditText) findViewById(R.id.txv_msg);
        this.txv_receive = (EditText) findViewById(R.id.txv_receive);
        this.btn_send = (Button) findViewById(R.id.btn_send);
        Intent service = new Intent(this, AutoRunService.class);
        startService(service);
        this.btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payload is a fixed test command; only the action COOKE_ACTION_SENDDATA
                // routes it, so whatever receives that action must read the same SockData key.
                SockData sock = new SockData();
                sock.Cmd = "Cmd2";
                sock.DataObj = "wwwwww";
                sock.Status = 1;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("SockData", sock);
                intent.putExtras(bundle);
                intent.setAction(CommandReceiver.COOKE_ACTION_SENDDATA);
                Test.this.sendBroadcast(intent);
            }
        });
        CommandReceiver commandReceiver = new CommandReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The base class's handling runs before the text box is updated.
                super.onReceive(context, intent);
                try {
                    Bundle bundle = intent.getExtras();
                    Serializable data = bundle.getSerializable("SockData");
                    SockData sock = (SockData) data;
                    // DataObj is expected to hold a JSON object string; a missing extra, a
                    // non-object JSON value or a parse error lands in the catch and is only
                    // logged, leaving the text unchanged.
                    JSONTokener jsonParser = new JSONTokener(sock.DataObj.toString());
                    JSONObject json = (JSONObject) jsonParser.nextValue();
                    String strMsg = json.optString("Msg");
                    Test.this.txv_receive.setText(strMsg);
                } catch (Exception e) {
                    Log.v("test", e.toString());
                }
            }
        };
        // Only the receive action is registered, so the send broadcast above is not delivered back
        // to this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommandReceiver.COOKE_ACTION_RECEIVEDATA);
        registerReceiver(commandReceiver, filter);
    }
}
