/*
 * Shows the app's version name and version code under the "关于" title, both read through DeviceInfo
 * when the screen is created.
 */
package com.ixleto.cooke.account.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.DeviceInfo;

public class AboutSystemActivity extends ActivityBase {
    private TextView app_name;
    private TextView app_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle();
        setAbContentView(R.layout.account_aboutsys_layout);

        app_name = (TextView) findViewById(R.id.app_name);
        app_code = (TextView) findViewById(R.id.app_code);

        // Both values are read once in onCreate and prefixed with fixed labels; the screen does
        // not refresh them afterwards.
        String versionName = DeviceInfo.getVersionName(this);
        int versionCode = DeviceInfo.getVersionCode(this);
        app_name.setText("版本名称：" + versionName);
        app_code.setText("版本编码：" + versionCode);
    }


    private void setTitle() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("关于");
    }
}
