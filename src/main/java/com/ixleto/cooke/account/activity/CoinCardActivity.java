/*
 * Shows a recharge card's code and face value, both passed in the launching intent, and on confirm
 * sends them with the stored account id through ShopHttpUtil.GetCoinCard. _hdl_getCoinCard handles
 * the reply: an error is logged and passed to toInitFailed, while success shows a toast and closes
 * the screen with result 1.
 */
package com.ixleto.cooke.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.LogHelp;

public class CoinCardActivity extends ActivityBase {
    private TextView cardnumTextView;
    private TextView cardmzTextView;
    private Button czButton;
    /**
     * Start as empty strings. They stay empty when the intent has no extras, and confirming then
     * sends empty values.
     */
    String strCode = "";
    String strCoin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.account_coincard_layout);
        setTitle();
        cardnumTextView = (TextView) findViewById(R.id.cardnum);
        cardmzTextView = (TextView) findViewById(R.id.cardmz);
        czButton = (Button) findViewById(R.id.cz_ok);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, both labels keep their layout text.
        if (bundle != null) {
            strCode = bundle.getString("Code");
            strCoin = bundle.getString("Coin");

            cardnumTextView.setText("充值卡编号：" + strCode);
            cardmzTextView.setText("充值卡面值：" + strCoin + "酷币");
        }

        czButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account id is read at tap time, so the current stored login is used.
                String strAccountID = ContextData.getAccountID(CoinCardActivity.this);
                ShopHttpUtil.GetCoinCard(CoinCardActivity.this, strAccountID,
                        strCode, strCoin, _hdl_getCoinCard);

            }
        });


    }

    private void setTitle() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("充值卡充值");
    }

    private Handler _hdl_getCoinCard = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 2 carries the error text, which is logged and handed to toInitFailed; what 1
            // marks success.
            if (msg.what == 2) {
                LogHelp.writeLog(msg.obj.toString());
                toInitFailed(msg.obj.toString());
            } else if (msg.what == 1) {
                showToast("充值成功！");
                // Result 1 tells the opening screen that the recharge succeeded.
                setResult(1);
                finish();


            }
        }
    };
}
