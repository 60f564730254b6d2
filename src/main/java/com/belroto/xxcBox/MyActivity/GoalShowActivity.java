/*
 * About screen that shows the installed app version, a web link and a contact phone entry.
 * initView reads the version from the package info and adds an environment label when the first
 * base URL contains "uat". onClick either opens the web page through ACTION_VIEW or extracts the
 * number from the phone label and opens a confirmation dialog. phoneNum is the state shared
 * between onClick and the dialog callback, which places the call with it.
 */
package com.belroto.xxcBox.MyActivity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialogPhone;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;

public class GoalShowActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private TextViewCustom intenet;
    private TextViewCustom versionName;
    private TextViewCustom callPhone;
    /**
     * Set in onClick from the phone label text and read later by the dialog's confirm callback.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_goal_show);
        initView();
    }

    private void initView() {
        intenet = $.findViewById(R.id.intenet);
        versionName = $.findViewById(R.id.version_name);
        callPhone = $.findViewById(R.id.call_phone);
        intenet.setOnClickListener(this);
        callPhone.setOnClickListener(this);
        PackageInfo packageVersionInfoPackName = fetchApplication().getPackageVersionInfoPackName("com.belroto.xxcBox");
        // The environment is chosen only from the first entry of the base URL array; a URL
        // containing "uat" gives the uat label, anything else the plain version label.
        if (BaseApplication.baseUrlArray[0].contains("uat")) {
            versionName.setText("版本号:uat环境V"+packageVersionInfoPackName.versionName);
        }else{
            versionName.setText("版本号:V"+packageVersionInfoPackName.versionName);
        }
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("关于果秀");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intenet:
                Uri uri = Uri.parse("http://www.company.example/");
                // ACTION_VIEW on an http Uri hands the page to whichever installed app handles web
                // links.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case R.id.call_phone:
                phoneNum = callPhone.getText().toString();
                // Keeps the text from index 5 to the end, dropping the first five characters of
                // the label; a 16-character label yields its last 11 characters as the number.
                phoneNum= phoneNum.substring(5,phoneNum.length());
                callPhoneDialog();
                break;
            default:
                break;
        }
    }
    private void callPhoneDialog() {
        CustomDialogPhone mCustomDialogPhone = new CustomDialogPhone(this, R.style.customNoTitleDialog);
        mCustomDialogPhone.setCanceledOnTouchOutside(true);
        mCustomDialogPhone.setCancelable(true);
        mCustomDialogPhone.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
                // A number that is empty after trimming places no call, so the dialog just closes.
                if (phoneNum.trim().length() != 0) {
                    // ACTION_CALL dials at once without showing the dialer, which Android allows
                    // only with the CALL_PHONE permission.
                    Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum));
                    startActivity(phoneIntent);    //启动
                }
            }
            @Override
            public void onClickCancel() {
            }
        });
        mCustomDialogPhone.show();
        mCustomDialogPhone.setMessage("联系我们");
        // The dialog shows the same phoneNum that the confirm callback will dial.
        mCustomDialogPhone.setMessagePhone(phoneNum);
        mCustomDialogPhone.setOKText("拨打电话");
    }
}
