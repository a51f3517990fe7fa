/*
 * Builds the account tab: a header that switches between a logged-out photo and a logged-in photo
 * with name and logout button, a balance line, and a grid of menu entries. onCreateView wires the
 * views and calls showUserStatus, which reads the stored user and, when logged in and online, asks
 * AccountHttpUtil for the balance; _hdl_getBalance then fills the coin and voucher labels. Grid
 * taps go through _itemClick, which checks network, then login, and only then opens the chosen
 * screen. Login and payment screens come back through onActivityResult, which re-runs
 * showUserStatus so the header and balance stay current.
 */
package com.ixleto.cooke.account.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.global.AbMenuItem;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.adapter.GridItemAdapter;
import com.ixleto.cooke.account.http.AccountHttpUtil;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;
import com.ixleto.cooke.util.update.UpdateManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AccountMainFragement extends FragmentBase {
    ListView lstView = null;
    ImageView _user_Photo = null;
    ImageView _user_Photo_Login = null;
    TextView _txv_UserInfo = null;
    TextView _txv_Coin = null;
    TextView _txv_Voucher = null;
    /**
     * Menu ids stored on each AbMenuItem. _itemClick switches on these ids, not on grid position,
     * so each value must stay distinct but getMenuItems may list entries in any order.
     */
    final int MENU_USERINFO = 0;//个人资料
    final int MENU_MPay = 1;//月付
    final int MENU_MESSAGE = 2;//个人消息
    final int MENU_TRANSRECORD = 3;//交易记录
    final int MENU_TOPUP = 4;//充值
    final int MENU_SYSSETTING = 5;//系统设置
    final int MENU_CHECKUPDTE = 6;//检查更新
    final int MENU_ADVICE = 7;//意见反馈
    final int MENU_ABOUT = 8;//关于
    final int MENU_Help = 9;//帮助
    final int MENU_CLEAR=10;//清理缓存
    /**
     * Request codes for startActivityForResult. REQUEST_TopUp is shared by the top-up and
     * monthly-pay screens; onActivityResult refreshes the header for both codes, but for
     * REQUEST_LOGIN only when the result code is 1.
     */
    final int REQUEST_LOGIN = 101;
    final int REQUEST_TopUp = 102;
    Button _btn_LogOut = null;
    /**
     * Handles every grid tap. The checks run in a fixed order: network first, then login, then the
     * switch. A logged-out user with no network therefore sees the network toast rather than the
     * login screen.
     */
    AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the adapter at the tapped position; a null item makes the tap do
            // nothing.
            AbMenuItem item = (AbMenuItem) parent.getItemAtPosition(position);
            if (item != null) {
                int iItemID = item.getId();

                // Entries that need the server. Feedback and update checks need a network but no
                // login; settings, about, help and cache clearing need neither.
                if (iItemID==MENU_ADVICE
                        || iItemID == MENU_CHECKUPDTE
                        || iItemID == MENU_MESSAGE
                        || iItemID == MENU_TOPUP
                        || iItemID == MENU_TRANSRECORD
                        || iItemID == MENU_USERINFO
                        || iItemID == MENU_MPay) {
                    if (!NetUtil.isNetworkConnected(getActivity())) {
                        showToastText("网络异常，请检查网络连接！");
                        return;
                    }
                }
                // These entries also need a logged-in user. With none stored, the login screen
                // opens and the method returns, so the tapped screen does not open after login;
                // the user taps again once onActivityResult has refreshed the header.
                if (iItemID == MENU_MESSAGE
                        || iItemID == MENU_TOPUP
                        || iItemID == MENU_TRANSRECORD
                        || iItemID == MENU_USERINFO
                        || iItemID == MENU_MPay) {
                    UserModel model = ContextData.getUser(getActivity());
                    if (model == null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LogInActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);
                        return;
                    }
                }
                // Reached only after the checks above have passed. An id with no case here does
                // nothing.
                switch (item.getId()) {
                    case MENU_USERINFO://个人资料
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), UserInfoActivity.class);
                        startActivity(intent);
                        break;
                    // Opened for result so that onActivityResult re-reads the balance when the
                    // user comes back, whatever result code is returned.
                    case MENU_MPay://月付
                        intent = new Intent();
                        intent.setClass(getActivity(), MonthPayActivity.class);
                        startActivityForResult(intent, REQUEST_TopUp);
                        break;
                    case MENU_TRANSRECORD://交易记录
                        intent = new Intent();
                        intent.setClass(getActivity(), TransActivity.class);
                        startActivity(intent);
                        break;
                    case MENU_MESSAGE://个人消息
                        intent = new Intent();
                        intent.setClass(getActivity(), MsgActivity.class);
                        startActivity(intent);
                        break;
                    // Shares REQUEST_TopUp with the monthly-pay entry, so both trigger the same
                    // balance refresh on return.
                    case MENU_TOPUP://充值
                        intent = new Intent();
                        intent.setClass(getActivity(), TopUpWayActivity.class);
                        startActivityForResult(intent, REQUEST_TopUp);
                        break;
                    case MENU_SYSSETTING://系统设置
                        intent = new Intent();
                        intent.setClass(getActivity(), SysSetActivity.class);
                        startActivity(intent);
                        break;
                    case MENU_CHECKUPDTE://升级
                        new UpdateManager(getActivity()).checkUpdate(true);
                        break;
                    case MENU_ADVICE://反馈
                        intent = new Intent();
                        intent.setClass(getActivity(), UserFeedbackActivity.class);
                        startActivity(intent);
                        break;
                    case MENU_ABOUT://关于
                        intent = new Intent();
                        intent.setClass(getActivity(), AboutSystemActivity.class);
                        startActivity(intent);
                        break;
                    case MENU_Help://帮助
                        intent = new Intent();
                        intent.setClass(getActivity(), HelpActivity.class);
                        startActivity(intent);
                        break;
                    // Deletes the cache folder through FileOperate and shows the "cleared" toast
                    // in every case, because no result from the delete is checked here.
                    case MENU_CLEAR://清理缓存
                        File file = new File(ContextData.CatchFolder);
                        FileOperate.deleteFile(file);
                        Toast.makeText(getActivity(),"已清除缓存！",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    /**
     * Shared by both header photos. It decides from the stored user, not from which photo was
     * tapped: with no user it starts login for result, otherwise it opens the profile screen.
     */
    private View.OnClickListener _click_UserLog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserModel mdl = ContextData.getUser(getActivity());
            if (mdl == null) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LogInActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        }
    };
    private View.OnClickListener _click_UserLog_Login = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(getActivity(),UserInfoActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener _click_btn_LogIn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LogInActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);

        }
    };
    /**
     * Asks for confirmation before logging out; a new dialog is built on every tap.
     */
    private View.OnClickListener _click_btn_LogOut = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog dia = buildExitDialog(getActivity());
            dia.show();
        }
    };
    Button _btn_ClearCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's XML layout parameters are not applied here
        // and the view is not attached; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.account_main_layout, null);
        _user_Photo = (ImageView) view.findViewById(R.id.user_photo);
        _user_Photo.setOnClickListener(_click_UserLog);
        _user_Photo_Login = (ImageView) view.findViewById(R.id.user_photo_login);
        _user_Photo_Login.setOnClickListener(_click_UserLog);

        _txv_Coin = (TextView) view.findViewById(R.id.account_main_txv_coin);
        _txv_Voucher = (TextView) view.findViewById(R.id.account_main_txv_voucher);
        GridView grid = (GridView) view.findViewById(R.id.account_main_grid_menu);
        // The adapter receives the items in list order, which becomes the grid's display order.
        ArrayList<AbMenuItem> items = getMenuItems();
        GridItemAdapter adpt = new GridItemAdapter(getActivity(), items);
        grid.setAdapter(adpt);
        grid.setOnItemClickListener(_itemClick);

        _txv_UserInfo = (TextView) view.findViewById(R.id.account_main_txv_name);
        _btn_LogOut = (Button) view.findViewById(R.id.account_main_btn_logout);
        _btn_LogOut.setOnClickListener(_click_btn_LogOut);


        // Must run after every header view is assigned, because showUserStatus touches all of them
        // and an unassigned field would throw.
        showUserStatus();
        return view;
    }

    /**
     * Builds the grid entries in display order: top-up, records, monthly pay, profile, messages,
     * settings, update, feedback, about, help, clear cache. A new entry needs its own id constant
     * and a matching case in _itemClick, plus a check entry there if it needs network or login.
     */
    private ArrayList<AbMenuItem> getMenuItems() {
        ArrayList<AbMenuItem> lst = new ArrayList<AbMenuItem>();

        AbMenuItem topUpItem = new AbMenuItem();
        topUpItem.setIconId(R.drawable.topup1);
        topUpItem.setText("充值转账");
        topUpItem.setId(MENU_TOPUP);
        lst.add(topUpItem);


        AbMenuItem transRecordItem = new AbMenuItem();
        transRecordItem.setIconId(R.drawable.record1);
        transRecordItem.setText("交易记录");
        transRecordItem.setId(MENU_TRANSRECORD);
        lst.add(transRecordItem);

        AbMenuItem mPayItem = new AbMenuItem();
        mPayItem.setIconId(R.drawable.baoyue1);
        mPayItem.setText("包月");
        mPayItem.setId(MENU_MPay);
        lst.add(mPayItem);

        AbMenuItem userInfoItem = new AbMenuItem();
        userInfoItem.setIconId(R.drawable.user1);
        userInfoItem.setText("个人资料");
        userInfoItem.setId(MENU_USERINFO);
        lst.add(userInfoItem);

        AbMenuItem msgItem = new AbMenuItem();
        msgItem.setIconId(R.drawable.msg1);
        msgItem.setText("我的消息");
        msgItem.setId(MENU_MESSAGE);
        lst.add(msgItem);


        AbMenuItem sysSetItem = new AbMenuItem();
        sysSetItem.setIconId(R.drawable.sysset1);
        sysSetItem.setText("系统设置");
        sysSetItem.setId(MENU_SYSSETTING);
        lst.add(sysSetItem);


        AbMenuItem updateItem = new AbMenuItem();
        updateItem.setIconId(R.drawable.update1);
        updateItem.setText("检查更新");
        updateItem.setId(MENU_CHECKUPDTE);
        lst.add(updateItem);

        AbMenuItem adviceItem = new AbMenuItem();
        adviceItem.setIconId(R.drawable.advice1);
        adviceItem.setText("意见反馈");
        adviceItem.setId(MENU_ADVICE);
        lst.add(adviceItem);

        AbMenuItem aboutItem = new AbMenuItem();
        aboutItem.setIconId(R.drawable.about1);
        aboutItem.setText("关于");
        aboutItem.setId(MENU_ABOUT);
        lst.add(aboutItem);

        AbMenuItem helpItem = new AbMenuItem();
        helpItem.setIconId(R.drawable.help1);
        helpItem.setText("帮助");
        helpItem.setId(MENU_Help);
        lst.add(helpItem);

        AbMenuItem clearItem=new AbMenuItem();
        clearItem.setIconId(R.drawable.clear1);
        clearItem.setText("清理缓存");
        clearItem.setId(MENU_CLEAR);
        lst.add(clearItem);

        return lst;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login and registration report success with result code 1; any other code, including
        // backing out, leaves the header unchanged.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == 1) {//注册或者登录成功
                showUserStatus();
            }
        } else if (requestCode == REQUEST_TopUp) {
            showUserStatus();
        }

    }

    private Dialog buildExitDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("退出系统");
        builder.setMessage("确定退出系统？ ");
        // Confirming clears the stored user and redraws the header into the logged-out state.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ContextData.clearUser(getActivity());
                showUserStatus();
                _user_Photo.setVisibility(View.VISIBLE);
                _user_Photo_Login.setVisibility(View.GONE);
            }
        });
        // Cancel adds nothing beyond the dialog's default dismiss.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    /**
     * Redraws the header from the stored user. The balance labels are blanked first, so neither
     * the logged-out view nor a logged-in view that is waiting for the balance, or whose request
     * failed, shows an older amount.
     */
    private void showUserStatus() {
        _txv_Coin.setText("");
        _txv_Voucher.setText("");
        UserModel user = ContextData.getUser(Ctx);
        // Logged out: the name and logout button are hidden and only the plain photo is visible.
        if (user == null) {
            _txv_UserInfo.setVisibility(View.GONE);
            _btn_LogOut.setVisibility(View.GONE);
            _user_Photo.setVisibility(View.VISIBLE);
            _user_Photo_Login.setVisibility(View.GONE);

        } else {
            // Logged in: the name, the logout button and the logged-in photo are shown in place of
            // the plain photo.
            _txv_UserInfo.setVisibility(View.VISIBLE);
            String strName = user.Name;
            _txv_UserInfo.setText(strName);
            _btn_LogOut.setVisibility(View.VISIBLE);
            _user_Photo.setVisibility(View.GONE);
            _user_Photo_Login.setVisibility(View.VISIBLE);
            // The balance request runs only when the device is online and the account id is
            // non-empty; the inner if is the whole body of the network check. If the request
            // cannot be started, the error is logged and the labels stay blank.
            String strAccountID = ContextData.getAccountID(getActivity());
            if (NetUtil.isNetworkConnected(getActivity()))
                if (!strAccountID.isEmpty()) {
                    try {
                        AccountHttpUtil.GetAccountBalance(getActivity(), strAccountID, _hdl_getBalance);
                    } catch (Exception e) {
                        LogHelp.writeLog(e);
                    }

                }
        }
    }

    /**
     * Receives the balance reply. what 2 carries an error whose text is only logged, so the labels
     * stay blank. what 1 carries a JSONObject.
     */
    private Handler _hdl_getBalance = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {
                LogHelp.writeLog(msg.obj.toString());
            } else if (msg.what == 1) {

                // Missing keys default to 0, and values are read as ints. For example, a reply of
                // {"Coin":12} shows "12(元)" and "0(元)", and a Coin of 12.5 would show as 12.
                JSONObject jsonObject = (JSONObject) msg.obj;
                int iCoin = jsonObject.optInt("Coin", 0);
                int iVoucher = jsonObject.optInt("Voucher", 0);

                _txv_Coin.setText(iCoin + "(元)");
                _txv_Voucher.setText(iVoucher + "(元)");

            }

        }

    };


    /**
     * Public entry that re-runs showUserStatus for callers outside this fragment.
     */
    public void RefreshUI() {
        showUserStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
