/*
 * Splash screen that makes sure AutoRunService is running, then after a short delay opens either
 * the guide or the shelf and finishes itself. The first-launch choice comes from the login_first
 * preference, which defaults to true, so a fresh install goes to GuideActivity.
 */
package com.ixleto.cooke;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.service.AutoRunService;
import com.ixleto.cooke.shelf.activity.GuideActivity;
import com.ixleto.cooke.shelf.activity.ShelfActivity;
import com.ixleto.cooke.util.SharedPreferUtil;

import java.util.List;

public class WelComeActivity extends ActivityBase {
    private boolean isRunning = false;
    private Handler _hdl_next = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Start the background service only if it is not already running
        ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String strServiceName = AutoRunService.class.getName().toLowerCase();
        // Asks for at most 2000 running services and compares class names case-insensitively; the
        // loop stops at the first match.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(2000);
        int i = 0;
        while (true) {
            if (i >= runningService.size()) {
                break;
            }
            String strName = runningService.get(i).service.getClassName().toLowerCase();
            if (!strName.equalsIgnoreCase(strServiceName)) {
                i++;
            } else {
                this.isRunning = true;
                break;
            }
        }
        // Starting only when no match was found avoids delivering another start request to a
        // service that is already running.
        if (!this.isRunning) {
            Intent service = new Intent(this, AutoRunService.class);
            startService(service);
        }
        // The 1500 ms delay keeps the welcome layout visible first. onDestroy removes message 1, so
        // Back or a rotation during the delay opens no next screen from this instance.
        _hdl_next = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean isFirst = SharedPreferUtil.getBooleanData(WelComeActivity.this, "login_first", true);
                if (isFirst) {
                    Intent intent = new Intent(WelComeActivity.this, GuideActivity.class);
                    WelComeActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(WelComeActivity.this, ShelfActivity.class);
                    WelComeActivity.this.startActivity(intent);
                }
                // Finishing after either start removes the splash from the back stack, so Back
                // from the next screen does not return here.
                WelComeActivity.this.finish();
            }
        };
        _hdl_next.sendEmptyMessageDelayed(1, 1500L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only what code 1 is removed; it is the one message this handler is ever sent.
        _hdl_next.removeMessages(1);
    }
}
