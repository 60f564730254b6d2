/*
 * Runs a settings screen where one onClick switch on view id dispatches the phone, agreement,
 * feedback, change-password and logout rows, plus a toggle that turns push notifications on or
 * off. The toggle state is kept in the "Messagecheck" preferences: the string "Messagechecked"
 * means notifications were turned off, and an empty file means on. Logout asks for confirmation,
 * then calls the logout API, clears local data, closes activities and opens WelcomeActivity.
 * onCreate also stores replacePWDPE=1 in the "config" preferences before building the UI.
 */
package com.belroto.xxcBox.SettingActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.Adapter.UserBackMessageActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserXYActivity;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

public class TESetingActivity extends BaseTitleBarActivity implements View.OnClickListener,OnItemListener{

    private TextViewCustom replaceTVTE;
    private TextViewCustom communicateNumTE;
    private TextViewCustom userYiTE;
    private TextViewCustom userBackMessTE;
    private TextViewCustom logoutTET;
    /**
     * Umeng push agent fetched in onCreate; the toggle listener enables or disables it.
     */
    private PushAgent mPushAgent;
    private SharedPreferences config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_teseting);
        mPushAgent = PushAgent.getInstance(TESetingActivity.this);

        config = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before initUI runs.
        config.edit().putInt("replacePWDPE",1).commit();
        initUI();

    }

    private void initUI() {
        replaceTVTE = $.findViewById(R.id.replaceTVTE);
        communicateNumTE = $.findViewById(R.id.communicateNumTE);
        communicateNumTE.setOnClickListener(this);

        TextViewCustom versionCodeTe = $.findViewById(R.id.versionCodeTe);

        // The version is looked up for a fixed package name; a versionName of 2.1 displays as
        // "V2.1".
        PackageInfo packageInfo = fetchApplication().getPackageVersionInfoPackName("com.belroto.xxcBox");

        versionCodeTe.setText("V" + packageInfo.versionName);

        replaceTVTE.setOnClickListener(this);
        userYiTE = $.findViewById(R.id.userYiTE);
        userYiTE.setOnClickListener(this);
        userBackMessTE = $.findViewById(R.id.userBackMessTE);
        userBackMessTE.setOnClickListener(this);
        logoutTET = $.findViewById(R.id.logoutTET);
        logoutTET.setOnClickListener(this);

        final ToggleButton togglebutton = $.findViewById(R.id.togglebutton);
        final SharedPreferences Messagecheck = getSharedPreferences("Messagecheck", Context.MODE_PRIVATE);
        // 保存的标记表示已关闭提醒，此时按钮显示为关闭
        if(Messagecheck.getString("Messagecheck","").equals("Messagechecked")){
            togglebutton.setChecked(false);

        }
        // Attached after the saved state is restored above, so that restore shows no dialog and
        // makes no push call.
        togglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //设置切换按钮的状态
                togglebutton.setChecked(isChecked);
                // Turning on enables push and clears the whole Messagecheck file, which removes
                // the off marker checked at startup.
                if(isChecked){
                    new  AlertDialog.Builder(TESetingActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("消息提醒").setMessage("如打开，将接收到系统在通知栏的消息提醒").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

                    mPushAgent.enable();
                    Messagecheck.edit().clear().commit();

                }
                else{
                    new  AlertDialog.Builder(TESetingActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("消息提醒").setMessage("如关闭，将接收不到系统在通知栏的消息提醒").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    // Disable is called only when the agent reports enabled or the device is
                    // registered with Umeng.
                    if (mPushAgent.isEnabled() || UmengRegistrar.isRegistered(TESetingActivity.this)) {
                        mPushAgent.disable();
                    }
                    // This marker is what the startup check reads to show the toggle as off next
                    // time.
                    Messagecheck.edit().putString("Messagecheck", "Messagechecked").commit();
                }

            }
        });
    }
    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("设置");
        titleBar.setLeftSrc(R.mipmap.icon_logo_back_7);
    }
    @Override
    public void onClick(View v) {


        switch (v.getId()){
            case R.id.communicateNumTE:
                String phoneNum = communicateNumTE.getText().toString();
                // Blank or whitespace-only text places no call; otherwise the displayed text is
                // dialled directly with ACTION_CALL, which needs the CALL_PHONE permission, so a
                // "400 123" label dials "tel:400 123".
                if (phoneNum.trim().length() != 0) {
                    Intent phoneIntent = new Intent("android.intent.action.CALL",
                            Uri.parse("tel:" + phoneNum));
                    startActivity(phoneIntent);

                }

                break;

            case R.id.userYiTE:
                startActivity(new Intent(TESetingActivity.this, UserXYActivity.class));

                break;
            case R.id.userBackMessTE:
                startActivity(new Intent(TESetingActivity.this, UserBackMessageActivity.class));

                break;
            case R.id.replaceTVTE:
                startActivity(new Intent(TESetingActivity.this, ReplacePWDActivity.class));
                break;
            case R.id.logoutTET:
                logoutDialog();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    private void logoutDialog(){
        // Tapping outside or pressing back dismisses the dialog without logging out.
        CustomDialog dialog = new CustomDialog(TESetingActivity.this, R.style.customNoTitleDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {

                // Logout runs only on confirm; cancel does nothing further.
                logout();

            }

            @Override
            public void onClickCancel() {
            }
        });
        dialog.show();

        dialog.setMessage("您是否确认退出果秀？");
        dialog.setOKText("退出");

    }
    private void logout(){
        MainService apiService = new MainService(fetchApplication());
        // The empty APIResponse adds no handling of the result, and the local cleanup below does
        // not depend on it.
        apiService.logout(new APIResponse(TESetingActivity.this) {
        });
        // Local data is cleared and open activities are closed before WelcomeActivity starts, so
        // the user lands on a fresh launch screen.
        fetchApplication().clearROMData();
        fetchApplication().exitActivity();
        Intent intent = new Intent(this,WelcomeActivity.class);
        startActivity(intent);
    }



}
