/*
 * Settings screen with a cache-clearing switch, a push notification toggle and logout. The slide
 * switch clears the app cache when turned on and slides itself back off after 300 ms, so it
 * behaves like a one-shot button. The push toggle's state is kept in a private SharedPreferences
 * file: turning it off disables the push agent and stores a marker, turning it on enables the
 * agent and clears the file, and on the next visit the marker makes the toggle start unchecked.
 * Logout asks for confirmation, blanks the cached account and user info, sends a logout request,
 * clears stored data and closes activities before opening the welcome screen.
 */
package com.belroto.xxcBox.MyActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.SlideSwitch;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

public class ParentSetActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private SlideSwitch togglebuttonClear;
    private ToggleButton togglebuttonPS;
    private TextViewCustom logout;
    private PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_parent_set);
        // Obtained before initView because the toggle listener set up there calls enable and
        // disable on it.
        mPushAgent = PushAgent.getInstance(this);
        initView();
    }

    private void initView() {
        togglebuttonClear = $.findViewById(R.id.togglebuttonClear);
        togglebuttonPS = $.findViewById(R.id.togglebuttonPS);
        logout = $.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        togglebuttonClear.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(SlideSwitch slideSwitch, int cur) {
                // Only the value 1 triggers clearing; any other switch value is ignored.
                if (cur == 1) {
                    MyApplication.cleanCache();
                    ToastMessage.getInstance().showToast(ParentSetActivity.this, "清除成功");
                    // Resets the switch after 300 ms so the user sees it flip on briefly and can
                    // use it again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            togglebuttonClear.setStatus(false);
                        }
                    }, 300);
                }
            }
        });
        // 记录是否打开
        final SharedPreferences messagecheck = this.getSharedPreferences("Messagecheck", Context.MODE_PRIVATE);
        // 读取
        String iteam = messagecheck.getString("Messagecheck", "");
        // Only the exact marker string starts the toggle unchecked; a missing key reads as empty
        // and leaves the layout's default state.
        if (iteam.equals("Messagechecked")) {
            togglebuttonPS.setChecked(false);
        }

        // The listener is attached after the saved state is restored, so that restoring setChecked
        // does not show a dialog or change the push agent.
        togglebuttonPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                togglebuttonPS.setChecked(isChecked);
                if (isChecked) {
                    new AlertDialog.Builder(ParentSetActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("消息提醒")
                            .setMessage("如打开，将接收到系统在通知栏的消息提醒").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    }).show();
                    // Enabling clears the whole preferences file, removing the marker so the next
                    // visit uses the layout's default state.
                    mPushAgent.enable();
                    messagecheck.edit().clear().commit();
                } else {
                    new AlertDialog.Builder(ParentSetActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("消息提醒")
                            .setMessage("如关闭，将接收不到系统在通知栏的消息提醒").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    }).show();
                    // The agent is disabled only if it is currently enabled or the device is
                    // registered; otherwise only the marker is stored.
                    if (mPushAgent.isEnabled() || UmengRegistrar.isRegistered(ParentSetActivity.this)) {
                        mPushAgent.disable();
                    }
                    // 存入
                    messagecheck.edit().putString("Messagecheck", "Messagechecked").commit();
                }
            }
        });
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logout is the only view this screen registers for clicks.
            case R.id.logout:
                logoutDialog();
                break;
            default:
                break;
        }
    }

    private void logoutDialog() {
        CustomDialog mCustomDialog = new CustomDialog(this, R.style.customNoTitleDialog);
        mCustomDialog.setCanceledOnTouchOutside(true);
        mCustomDialog.setCancelable(true);
        mCustomDialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
                logout();
            }

            @Override
            public void onClickCancel() {
            }
        });
        mCustomDialog.show();
        mCustomDialog.setMessage("您是否确认退出果秀？");
        mCustomDialog.setOKText("退出");
    }

    private void logout() {
        // Account and user info are blanked field by field rather than removed; either object
        // being null is skipped.
        if (MyApplication.getAccount() != null) {
            MyApplication.getAccount().setName("");
            MyApplication.getAccount().setAvatar("");
            MyApplication.getAccount().setPhone_num("");
            Log.d("KMNLL", "看了");
        }
        if (MyApplication.getUserInfo() != null) {
            MyApplication.getUserInfo().setName("");
            MyApplication.getUserInfo().setAvatar("");
            MyApplication.getUserInfo().setPhone_num("");
            Log.d("KMNLL", "看了");
        }
        MainService mainService = new MainService(fetchApplication());
        // The response has no overrides and nothing waits for it, so local cleanup continues
        // immediately after the request is sent.
        mainService.logout(new APIResponse(this) {
        });

        // Stored data is cleared and open activities are closed, then the welcome screen is
        // started as the only new screen.
        fetchApplication().clearROMData();
        fetchApplication().exitActivity();
        Intent welcome = new Intent(this, WelcomeActivity.class);
        startActivity(welcome);
    }
}
