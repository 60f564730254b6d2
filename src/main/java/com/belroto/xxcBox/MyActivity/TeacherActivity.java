/*
 * Shows the teacher's profile page with avatar, name and phone, a push-notification switch, a
 * contact number that can be dialled, links to the agreement and feedback pages, the app version
 * and a logout action. On create, a cached account whose avatar is non-empty is drawn at once by
 * setAccount; otherwise initInfo asks MainService for the user info, fills the views and writes
 * the result back to the MyApplication cache. initInfo runs again on every onResume and whenever
 * the account settings screen returns with request code 120, so edits made there show up here.
 * Logout blanks the cached account, notifies the server, drops message drafts and picked images,
 * wipes stored data and opens the welcome screen.
 */
package com.belroto.xxcBox.MyActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialogPhone;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.Module.Entity.AccountInfo;
import com.belroto.xxcBox.Module.Entity.TeacherAccount;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.Adapter.UserBackMessageActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserXYActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.Bimp;
import com.belroto.xxcBox.TeacherSendMessageActivity.FileUtils;
import com.belroto.xxcBox.TeacherSendMessageActivity.SendMessageActivity;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TeacherActivity extends BaseTitleBarActivity implements View.OnClickListener {



    private RelativeLayout personalSetTE;
    private TextViewCustom communicateNumTE;
    private ImageView detailImg;
    /**
     * Created once in onCreate and reused by every initInfo call; fields are only set when the
     * server sends them non-null, so earlier values survive a later response that lacks them. This
     * object is what gets cached in MyApplication.
     */
    private TeacherAccount accountinfo;
    private TextView teacherPhone;
    private TextView teacherName;
    private TextViewCustom mLogout;
    private PushAgent mPushAgent;

    private ToggleButton togglebuttonPSTE;
    private TextView userYiTE;
    private TextView userBackMessTE;


    /**
     * Snapshot of the cached account taken once in onCreate; setAccount reads only this snapshot,
     * not later cache updates.
     */
    private TeacherAccount userInfo;
    /**
     * Each successful response is appended with addAll, so the list grows with every reload and is
     * not cleared here.
     */
    List<UserInfoEntity> userinfo = new ArrayList<UserInfoEntity>();
    /**
     * Written on the download thread in setIcon and read by the runnable it posts to the UI
     * thread.
     */
    private Bitmap bitmapIs;
    private String avatar;
    /**
     * Taken from the contact TextView's text at click time; callPhoneDialog uses it both for
     * display and for the tel: URI.
     */
    private String phoneNum;
    private TextViewCustom versionNameTE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userInfo = MyApplication.getUserInfo();
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.activity_teacher);
        accountinfo = new TeacherAccount();

        mPushAgent = PushAgent.getInstance(this);
        initUI();
        // A null or empty avatar marks the cache as incomplete, so the server is asked instead; on
        // that path onResume, which follows onCreate, sends a second request.
        if (userInfo != null) {
            if (userInfo.getAvatar() != null && !userInfo.getAvatar().equals("")) {
                setAccount();
            }else {
                initInfo();
            }
        }else{
            initInfo();
        }

    }

    /**
     * 初始化
     */
    private void initUI() {




        personalSetTE = $.findViewById(R.id.personalSetTE);
        personalSetTE.setOnClickListener(this);
        detailImg = $.findViewById(R.id.detailImg);
        teacherName = $.findViewById(R.id.teacherName);
        teacherPhone = $.findViewById(R.id.teacherPhone);

        mLogout = $.findViewById(R.id.logoutTE);
        mLogout.setOnClickListener(this);
        communicateNumTE = $.findViewById(R.id.communicateNumTE);
        userYiTE = $.findViewById(R.id.userYiTE);
        userBackMessTE = $.findViewById(R.id.userBackMessTE);
        versionNameTE = $.findViewById(R.id.versionNameTE);

        //消息推送
        togglebuttonPSTE = $.findViewById(R.id.togglebuttonPSTE);
        // Both the preference file and the key are named "Messagecheck"; the value
        // "Messagechecked" records that the user turned push off, and its absence means push is
        // on.
        final SharedPreferences messagecheck = getSharedPreferences("Messagecheck",MODE_PRIVATE);
        // The saved state is applied before the listener is attached, so restoring it shows no
        // dialog and calls neither enable nor disable.
        if (messagecheck.getString("Messagecheck", "").equals("Messagechecked")) {
            togglebuttonPSTE.setChecked(false);
        }
        togglebuttonPSTE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // CompoundButton only notifies on an actual change, so setting the same value here
                // does not re-enter this listener.
                togglebuttonPSTE.setChecked(checked);
                if (checked) {
                    new android.app.AlertDialog.Builder(TeacherActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("消息提醒")
                            .setMessage("如打开，将接收到系统在通知栏的消息提醒")
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    mPushAgent.enable();
                    // Clearing the whole file removes the "Messagechecked" flag, so the next
                    // launch shows the switch on.
                    messagecheck.edit().clear().commit();
                } else {
                    new android.app.AlertDialog.Builder(TeacherActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("消息提醒")
                            .setMessage("如关闭，将接收不到系统在通知栏的消息提醒")
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    // disable is called only when push is currently enabled or the device is
                    // registered with UmengRegistrar; otherwise only the flag is stored.
                    if (mPushAgent.isEnabled() || UmengRegistrar.isRegistered(TeacherActivity.this)) {
                        mPushAgent.disable();
                    }
                    messagecheck.edit().putString("Messagecheck", "Messagechecked").commit();
                }
            }
        });

        communicateNumTE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                phoneNum = communicateNumTE.getText().toString();
                callPhoneDialog();
            }
        });

        userYiTE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherActivity.this, UserXYActivity.class);
                startActivity(intent);
            }
        });
        userBackMessTE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherActivity.this, UserBackMessageActivity.class);
                startActivity(intent);
            }
        });

        // Version info is looked up by a fixed package name; with versionName "1.2" the label
        // reads "V1.2", or "uat环境V1.2" when the first base URL contains "uat".
        PackageInfo packageInfo = fetchApplication().getPackageVersionInfoPackName("com.belroto.xxcBox");
        if (BaseApplication.baseUrlArray[0].contains("uat")) {
            versionNameTE.setText("uat环境V"+packageInfo.versionName);
        }else {
            versionNameTE.setText("V"+packageInfo.versionName);
        }

    }


    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("我的");
        titleBar.setLeftSrc(R.mipmap.icon_logo_back_7);
    }

    /**
     * Draws the cached account: BitmapUtils loads the avatar URL into detailImg and shows a gender
     * picture if loading fails, where any gender other than "male", null included, gets the female
     * picture.
     */
    private void setAccount() {
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        if ("male".equals(userInfo.getGender())) {
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.teacher_male);
        }else{
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.teacher_female);
        }

        bitmapUtils.configDefaultAutoRotation(true);
        bitmapUtils.display(detailImg, userInfo.getAvatar());
        if (userInfo.getName() == null) {
            teacherName.setText("未填写");
        } else if (userInfo.getName().length() >12) {
            teacherName.setText(userInfo.getName().substring(0,12)+"..");
        }else {
            teacherName.setText(userInfo.getName());
        }

        // Logs the name length, with 0 standing for a null name.
        Log.d("MyNAME", "" + (userInfo.getName() == null ? 0 : userInfo.getName().length()));

        // The phone is shown as stored, whereas initInfo shows "未绑定" for a null number.
        teacherPhone.setText(userInfo.getPhone_num());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //个人设置
            case R.id.personalSetTE:
                Intent intent = new Intent(this, TeacherAccountSetActivity.class);
                // Request code 120 is matched in onActivityResult to reload the profile after the
                // settings screen closes.
                startActivityForResult(intent, 120);
                break;
            case R.id.logoutTE:
                logoutDialog();

                break;


            default:
                break;
        }
    }


    private void initInfo() {
        MainService service = new MainService(fetchApplication());
        // The request is asynchronous; only the first entry of the returned list is used for the
        // views and for accountinfo.
        service.getUserInfo(new APIResponse<List<UserInfoEntity>>(this) {
            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);


                // A null or empty list leaves the views as they were, and accountinfo is still
                // cached below with whatever fields earlier calls gave it.
                if (object != null && object.size() > 0) {
                    userinfo.addAll(object);

                    // Without an avatar, the default picture is chosen by gender; a missing gender
                    // gets the female one.
                    if (object.get(0).getAvatar() == null) {
                        if ("male".equals(object.get(0).getGender())) {
                            detailImg.setImageResource(R.mipmap.teacher_male);
                        }else {
                            detailImg.setImageResource(R.mipmap.teacher_female);
                        }

                    } else {
                        // The avatar is downloaded by setIcon on its own thread rather than
                        // through BitmapUtils as in setAccount.
                        avatar = object.get(0).getAvatar();
                        setIcon(avatar);

                        accountinfo.setAvatar(avatar);
                    }
                    if (object.get(0).getPhone_num() == null) {
                        teacherPhone.setText("未绑定");
                    } else {
                        teacherPhone.setText(object.get(0).getPhone_num());
                        accountinfo.setPhone_num(object.get(0).getPhone_num());
                    }
                    if (object.get(0).getName() == null) {
                        teacherName.setText("未填写");
                    } else if(object.get(0).getName().length()>12){
                            teacherName.setText(object.get(0).getName().substring(0,12)+"..");
                            accountinfo.setName(object.get(0).getName());
                    }else {
                        teacherName.setText(object.get(0).getName());
                        accountinfo.setName(object.get(0).getName());
                    }

                    if (object.get(0).getGender() != null) {
                        accountinfo.setGender(object.get(0).getGender());
                    }
                }
                // Cached once the server has answered, so a failed fetch keeps the cached account.
                MyApplication.setUserInfo(accountinfo);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again each time the page returns to the
        // foreground.
        initInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so any return from request 120, including a cancel,
        // triggers a reload.
        switch (requestCode) {
            case 120:
                try {
                    // Waits 200 ms on the calling thread before reloading.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                initInfo();
                Log.d("KMNLL","jkkkk123");
                break;
        }
    }


    /**
     * Only the confirm button leads to logout; cancel, back or a touch outside dismisses the
     * dialog with no effect.
     */
    private void logoutDialog() {
        CustomDialog dialog = new CustomDialog(this, R.style.customNoTitleDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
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

    private void logout() {
        if (MyApplication.getUserInfo() != null) {
            // Fields are blanked on the shared cached object, so any holder of the same reference
            // sees empty name, avatar and phone.
            MyApplication.getUserInfo().setName("");
            MyApplication.getUserInfo().setAvatar("");
            MyApplication.getUserInfo().setPhone_num("");
            Log.d("KMNLL","看了");
        }

        MainService service = new MainService(fetchApplication());
        // The server response is not handled; the local cleanup below runs straight away without
        // waiting for it.
        service.logout(new APIResponse(this) {
        });


        //退出点删除所有未发送的消息内容
        SendMessageActivity.SendMessageDraft draft = new SendMessageActivity.SendMessageDraft();
        // The draft is removed through AccountInfo.deleteDraft using a newly built, empty draft
        // object.
        AccountInfo.deleteDraft(this,draft);
        if (Bimp.bmp.size() != 0) {
            Bimp.bmp.clear();
        }
        if (Bimp.drr.size() != 0) {
            Bimp.drr.clear();
        }
        // Bimp keeps the picked images in static fields, so they would outlive this activity
        // unless reset here.
        Bimp.max = 0;
        FileUtils.deleteDir();
        FileUtils.deleteDir();
        for (int j = 0;j<Bimp.drr.size();j++) {
            FileUtils.delFile(Bimp.drr.get(j));
        }
        // Stored data is wiped before the welcome screen is opened, so the next session starts
        // without the old account.
        fetchApplication().clearROMData();
        fetchApplication().exitActivity();
        Intent intent = new Intent(TeacherActivity.this,WelcomeActivity.class);
        startActivity(intent);
    }



    /**
     * 拨打电话对话框
     */
    private void callPhoneDialog() {

        // Shows the contact number with a dial button; a number that is empty or only whitespace
        // makes the confirm button do nothing.
        CustomDialogPhone dialog = new CustomDialogPhone(this, R.style.customNoTitleDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMyDialogInterface(new MyDialogInterface() {
            @Override
            public void onClickYes() {
                if (phoneNum.trim().length() != 0) {
                    // android.intent.action.CALL places the call directly instead of opening the
                    // dialer, which on Android requires the CALL_PHONE permission.
                    Intent phoneIntent = new Intent("android.intent.action.CALL",
                            Uri.parse("tel:" + phoneNum));
                    //启动
                    startActivity(phoneIntent);
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
        dialog.setMessage("联系我们");
        dialog.setMessagePhone(phoneNum);
        dialog.setOKText("拨打电话");

    }


    /**
     * 设置网络图片
     */
    private void setIcon(final String url) {
        // Downloads the avatar on a plain background thread, decodes the stream into a bitmap and
        // posts it to the UI thread, because views may only be touched there; any exception is
        // printed and the current picture stays.
        new Thread() {
            public void run() {
                super.run();

                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmapIs = BitmapFactory.decodeStream(is);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detailImg.setImageBitmap(bitmapIs);
                        }
                    });

                    // The stream is closed after the runnable is posted, which is fine because the
                    // bitmap was fully decoded beforehand.
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

}
