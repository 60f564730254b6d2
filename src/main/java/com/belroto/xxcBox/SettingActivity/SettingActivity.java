/*
 * Drives the settings screen. It shows the account's WeChat nickname and phone number from
 * getUserInfo and lists classes from loadSchoolListData in a ListView sized to fit its rows inside
 * a ScrollView. From here the user can delete a class, switch push notifications, call the contact
 * number, open the agreement and feedback pages, change password or log out. Binding WeChat takes
 * two steps: a tap sends a SendAuth request, and the reply returns through handleIntent, called in
 * onCreate or onNewIntent, to onResp, which signs the code and posts it to LoginService. The data
 * list is shared with ClassAdapter, whose delete taps arrive in onItemClick as positions into that
 * list.
 */
package com.belroto.xxcBox.SettingActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.CustomDialog;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.LoginActivity.BindPhoneActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.Module.Service.MainService;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.Adapter.ClassAdapter;
import com.belroto.xxcBox.SettingActivity.Adapter.UserBackMessageActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserXYActivity;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.InterfaceClass.MyDialogInterface;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：设置页面
 */

public class SettingActivity extends BaseTitleBarActivity
        implements View.OnClickListener, OnItemListener,IWXAPIEventHandler{
    private ScrollView setScrollView;
    private ListView setListView;
    private ImageView showImage;
    private TextViewCustom mAccountTitle, mReplaceTV,userBackMess,userYi;
    /**
     * These are static, so each init overwrites them with the newest screen's views, and every
     * callback below writes to whatever view was assigned last.
     */
    public static TextViewCustom weixinCode;
    public static  TextViewCustom shoujiCode;
    private TextViewCustom mClassTitle;
    private TextViewCustom mLogout;
    private TextViewCustom  communicateNum;
    private ToggleButton togglebuttonPS;
    /**
     * Backing list shared with ClassAdapter. onLoading appends to it, and onDelete removes an
     * entry by the same position the adapter reported.
     */
    private List<UUIDInfoEntity> data = new ArrayList<UUIDInfoEntity>();
    private ClassAdapter adapter;

    /**
     * page and count are passed unchanged to loadSchoolListData, and nothing in this class
     * advances page, so only the first request of 15 is made.
     */
    private int page = 0;
    private int count = 15;

    private PushAgent mPushAgent;
    private SharedPreferences config;

    private SharedPreferences WXBind;
    private IWXAPI api;
    private int id;
    private String wXName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.setting_layout);

        mPushAgent = PushAgent.getInstance(this);
        config = getSharedPreferences("config", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is on disk before onCreate continues. The
        // value 2 is stored each time this screen is created.
        config.edit().putInt("replacePWDPE", 2).commit();

        WXBind = getSharedPreferences("WXBind", Context.MODE_PRIVATE);
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // If this activity was started by a WeChat callback intent, handleIntent routes it to
        // onReq or onResp; other intents are ignored.
        api.handleIntent(getIntent(), this);

        // init must run first, because initUI's callback writes to weixinCode and shoujiCode,
        // which init assigns.
        init();
        initUI();

    }

    /**
     * Fills the two binding labels from the first user entry. A null nickname or phone number
     * shows the unbound text instead. A null or empty result leaves both labels as laid out.
     */
    private void initUI(){
        MainService service = new MainService(fetchApplication());
        service.getUserInfo(new APIResponse<List<UserInfoEntity>>(this) {
            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);
                if (object != null && object.size() > 0) {
                    if (object.get(0).getWeChat_nickName()==null) {
                        weixinCode.setText("未绑定");
                    }else {
                        weixinCode .setText(object.get(0).getWeChat_nickName());
                    }
                    if (object.get(0).getPhone_num()==null) {
                        shoujiCode.setText("未绑定");
                    }else {
                        shoujiCode .setText(object.get(0).getPhone_num());
                    }

                }
            }
        });
    }

    /**
     * Looks up the views, wires the listeners, hides the change-password entry for WeChat-token
     * accounts and starts loading classes. showImage is assigned after the touch listener is set,
     * but that listener only runs on a touch, which comes after init has finished.
     */
    private void init() {
        setScrollView= $.findViewById(R.id.setScrollView);
        communicateNum= $.findViewById(R.id.communicateNum);

        setScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The image shows once the scroll view has moved away from the top and hides again
                // at the top. Returning false lets the ScrollView still handle the touch and
                // scroll.
                if (setScrollView.getScrollY() > 0) {
                    showImage.setVisibility(View.VISIBLE);
                } else {
                    showImage.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mClassTitle = $.findViewById(R.id.classTitle);
        setListView = $.findViewById(R.id.setListView);
        showImage = $.findViewById(R.id.showImg);

        adapter = new ClassAdapter(this, data);
        adapter.setDeleteClick(this);
        setListView.setAdapter(adapter);
        mAccountTitle = $.findViewById(R.id.accountTitle);
        mReplaceTV = $.findViewById(R.id.replaceTV);
        weixinCode= $.findViewById(R.id.WeixinCode);
        shoujiCode= $.findViewById(R.id.ShoujiCode);
        userBackMess = $.findViewById(R.id.userBackMess);    //意见反-馈
        userYi = $.findViewById(R.id.userYi);    //用户协议

        togglebuttonPS= $.findViewById(R.id.togglebuttonPS);
        // 接收推送的第三步判键
        final SharedPreferences messagecheck = getSharedPreferences("Messagecheck", Context.MODE_PRIVATE);// 此门态默认值开
        // A missing key reads as "", which leaves the toggle as laid out. Only the stored value
        // "Messagechecked" turns it off.
        String mss_check = messagecheck.getString("Messagecheck","");
        if (mss_check.equals("Messagechecked")) {
            togglebuttonPS.setChecked(false);
        }
        togglebuttonPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button is already in this state, so the call does not fire the listener
                // again.
                togglebuttonPS.setChecked(isChecked);
                if (isChecked) {
                    new AlertDialog.Builder(SettingActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle("消息提醒")
                            .setMessage("如打开，将接收到系统在通知栏的消息提醒")
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            }).show();
                    mPushAgent.enable();
                    // clear() removes every key in the Messagecheck file, so the next read returns
                    // "" and the toggle stays on.
                    messagecheck.edit().clear().commit(); //接收推送的第一步门态开
                } else {
                    new AlertDialog.Builder(SettingActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle("消息提醒")
                            .setMessage("如关闭，将接收不到系统在通知栏的消息提醒")
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            }).show();
                    // disable() is called only if push is enabled or the device is registered,
                    // which avoids disabling an agent that was never set up.
                    if (mPushAgent.isEnabled() || UmengRegistrar.isRegistered(SettingActivity.this)) {
                        mPushAgent.disable();
                    }
                    messagecheck.edit().putString("Messagecheck","Messagechecked").commit();//接收推送的第二步门态关

                }
            }
        });
        communicateNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = communicateNum.getText().toString();
                // A blank number does nothing. ACTION_CALL dials at once and needs the CALL_PHONE
                // permission.
                if (phoneNum.trim().length() != 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
                }
            }
        });


        //微信bi定事件
        weixinCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 7 under "weinxin" before the auth request. onResp reads it back with a
                // default of 0, but only to log it.
                config.edit().putInt("weinxin",7).commit();
                hideSoftKeyBoard();
                onWetparentBindWeChat();
            }
        });

        shoujiCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, BindPhoneActivity.class));
            }
        });


        userYi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, UserXYActivity.class));
            }
        });


        userBackMess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, UserBackMessageActivity.class));
            }
        });

        mReplaceTV.setOnClickListener(this);
        mLogout = $.findViewById(R.id.logout);
        mLogout.setOnClickListener(this);
        //修改密码问题（如果是开通微信号的人）
        if (!Global.isEmpty(fetchApplication().getSPString(Global.weChatToken))) {
            mReplaceTV.setVisibility(View.GONE);
        }
        // addData only refreshes the adapter on the still-empty list. The actual rows arrive
        // asynchronously in onLoading.
        addData();
        onLoading();
    }
    /**
     * 微信登录-家长绑定微信号
     */
    private void onWetparentBindWeChat() {

        // If WeChat is not installed, only a toast is shown. Otherwise the request asks for the
        // snsapi_userinfo scope, and the result arrives later in onResp.
        if (!api.isWXAppInstalled()) {
            ToastMessage.getInstance().showToast(this, "请先安装微信");
        } else {
            // 发送授权请求
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "carjob_wx_login";
            api.sendReq(req);
            // The WXBinded marker is written when the request is sent, before any reply, so it is
            // set even if the user cancels in WeChat.
            WXBind.edit().putString("WXBind","WXBinded").commit();
            Log.d("MyCode",config.getInt("weinxin",0)+"走了快1");
            Log.d("MyCode","走了快1");
        }

    }

    private void addData() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("设置");
        titleBar.setLeftSrc(R.mipmap.icon_logo_back_7);
    }

    /**
     * 刷新班级信息
     */
    private void onLoading() {
        MainService service = new MainService(fetchApplication());
        service.loadSchoolListData(page,  count, new APIResponse<List<UUIDInfoEntity>>(this) {
            @Override
            public void onSuccess(List<UUIDInfoEntity> object) {
                super.onSuccess(object);
                if (object != null) {
                    data.addAll(object);
                    adapter.notifyDataSetChanged();
                    // The height must be recomputed after each data change, because a ListView
                    // inside a ScrollView would otherwise show only part of its rows.
                    setPullLvHeight(setListView);
                    if(data.size() > 0){
                        mClassTitle.setVisibility(View.VISIBLE);
                        setListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 设置ListView高度
     *
     * @param pull
     */
    private void setPullLvHeight(ListView pull) {
        // Builds every row afresh with a null convertView, measures it with both specs set to 0
        // (UNSPECIFIED), and adds one divider per gap. For example, 3 rows of 100 px with a 2 px
        // divider give 300 + 2 × 2 = 304.
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = totalHeight + pull.getDividerHeight() * (pull.getCount() - 1);
        pull.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Only the logout and replaceTV views are registered with this listener; other ids fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.logout:
                logoutDialog();
                break;
            case R.id.replaceTV:
                Intent intent = new Intent(this, ReplacePWDActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 弹出退出登录的确认windown
     */
    private void logoutDialog() {
        // Confirming runs logout, while cancelling or touching outside only closes the dialog.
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
        dialog.setMessage("您是否确认退出学学看BOX？");
        dialog.setOKText("退出");
    }

    /**
     * 退出登录
     */
    private void logout() {
        MainService service = new MainService(fetchApplication());
        // The logout request is sent, but its result is ignored. Local data is cleared and
        // activities are closed at once, without waiting for the server, before the welcome screen
        // starts.
        service.logout(new APIResponse(this) {
        });
        fetchApplication().clearROMData();
        fetchApplication().exitActivity();
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, final int position) {

        CustomDialog dialog = new CustomDialog(this, R.style.customNoTitleDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMyDialogInterface(new MyDialogInterface() {

            @Override
            public void onClickYes() {
                onDelete(position);
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
        dialog.setMessage("删除该课程后您将不能再查看到孩子在这堂课程中的相关信息哦，是否确认删除？");
        dialog.setOKText("删除");
    }

    /**
     * 网络请求，删除班级信息
     *
     * @param position
     */
    private void onDelete(final int position) {
        MainService service = new MainService(fetchApplication());
        // The uuid is read now, but the same position is removed only when the request succeeds,
        // so data must not change order in between. On success, a broadcast with STATUS
        // mainRefresh is sent, and the title and list hide once the last class is gone.
        service.deleteUUID(data.get(position).getUuid(), new APIResponse(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(SettingActivity.this, "删除成功");
                data.remove(position);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("STATUS", "mainRefresh");
                sendBroadReceiver(intent);
                if (data.size() == 0) {
                    mClassTitle.setVisibility(View.GONE);
                    setListView.setVisibility(View.GONE);
                }
                setPullLvHeight(setListView);
            }
        });
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("MyCode","走了快2");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        Log.d("MyCode","走了快3");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String code;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                code = ((SendAuth.Resp) baseResp).code;
                int id=config.getInt("weinxin",0);
                Log.d("replacePWD1",id+"");
                Log.d("replacePWD1","真lei行");
                onWetparentBindWeChat(code);
                Log.d("MyCode","走了快4");
                break;
        }
    }
    private void onWetparentBindWeChat(String code) {
        // The signature is the MD5 of the code, a dash and the signKey resource. For a code "abc",
        // the hashed text is "abc-" followed by that key.
        String sign = Global.md5(code + "-" + getResources().getString(R.string.signKey));

        // The progress dialog opens in onStart and closes in onFinish.
        final MessageDialog mDialog = new MessageDialog(this, "登录中，请稍后", true, false);
        LoginService service = new LoginService(fetchApplication());
        service.onWetparentBindWeChat(code, sign, new APIResponse<List<UserInfoEntity>>(this) {
            @Override
            public void onStart() {
                super.onStart();
                mDialog.show();
            }

            @Override
            public void onFinish() {
				super.onFinish();
				mDialog.dismiss();
			}

            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);

                ToastMessage.getInstance().showToast(SettingActivity.this, "绑定成功");
                // bindSuccess starts MainActivity and calls finish before the label is updated.
                // finish does not end this method, so the nickname still reaches weixinCode.
                bindSuccess();
                if (object != null && object.size() > 0) {
                    weixinCode.setText(object.get(0).getWeChat_nickName());
                }

            }
        });
    }

    public void bindSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
       finish();
    }

}
