/*
 * Screen for binding a phone number with an SMS code, shown under a title bar. The user enters a
 * number and requests a code, which starts a countdown on the code button. The user then enters
 * the code and taps bind, which sends both to LoginService and closes the screen on success. Both
 * actions hide the keyboard and check input before any request. The skip button closes the screen.
 */
package com.belroto.xxcBox.LoginActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.ClearEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.EditTextCustom;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TimeCount;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

public class BindPhoneActivity extends BaseTitleBarActivity implements View.OnClickListener {


    private ClearEditText registerTelBind;    //注册控件
    private TextViewCustom bindphone;
    private EditTextCustom registerCodebind;
    private TextViewCustom registerGetCodeBind;
    private TextViewCustom jumpBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUi looks up views in the layout set here, so it must follow this call.
        setContentViewFun(R.layout.activity_bind_phone);
        initUi();
        Log.d("MyTile", "绑定1");
    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("绑定");
        Log.d("MyTile", "绑定2");
    }

    @Override
    public MyApplication fetchApplication() {
        return super.fetchApplication();
    }


    private void initUi() {
        registerCodebind = $.findViewById(R.id.registerCodebind);
        registerTelBind = $.findViewById(R.id.registerTelBind);
        jumpBind = $.findViewById(R.id.jumpBind);
        // The skip, bind and get-code buttons all route to onClick below, told apart by view id.
        jumpBind.setOnClickListener(this);
        bindphone = $.findViewById(R.id.bindphone);
        bindphone.setOnClickListener(this);
        registerGetCodeBind = $.findViewById(R.id.registerGetCodeBind);
        registerGetCodeBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("MyTile", "绑定3");
        switch (v.getId()) {
            case R.id.registerGetCodeBind: // 获取验证码按钮
                hideSoftKeyBoard();
                onFetchCode();
                break;
            case R.id.bindphone: // 绑定按钮
                hideSoftKeyBoard();
                onBindRegister();
                break;

            case R.id.jumpBind: // 跳过
                finish();
                break;
        }
    }

    /**
     * 获取短信校验码
     */
    private void onFetchCode() {
        //获取电话号码
        String tel = registerTelBind.getText().toString();

        //验证输入信息
        if (Global.isEmpty(tel)) { //手机号没输入
            // Validation stops at the first failing check, the empty number and then its format
            // via Global.isMobileNO, and shows that check's toast without sending a request.
            ToastMessage
                    .getInstance()
                    .showToast(this, getString(R.string.telNoEmpty));
        } else if (!Global.isMobileNO(tel)) { //手机号不正确
            ToastMessage
                    .getInstance()
                    .showToast(this, getString(R.string.noTel));

        } else {
            //请求对象
            LoginService service = new LoginService(fetchApplication());
            Log.d("MyTile", "绑定成功3");
            //验证码定时器
            final TimeCount timeCount = new TimeCount(registerGetCodeBind, registerGetCodeBind.getText
                    ().toString());

            //执行获取验证码
            service.onFetchCode(tel, 3, new APIResponse<String>(this) {

                // The TimeCount above gets the code button and its current label, but it starts
                // only here, when the request begins.
                @Override
                public void onStart() {
                    super.onStart();
                    timeCount.start(); // 开始记时
                    Log.d("MyTile", "绑定成功4");

                }

                @Override
                public void onSuccess(String object) {
                    super.onSuccess(object);

                    // 验证码发送成功
                    ToastMessage
                            .getInstance()
                            .showToast(BindPhoneActivity.this, "短信验证码发送成功");
                }

                @Override
                public void onFailure(String message) {
                    // On failure the countdown is cancelled and onFinish is called directly, so
                    // the timer's end handling runs now instead of after the full countdown.
                    super.onFailure(message);

                    // 验证码发送失败，取消倒计时
                    timeCount.cancel();
                    timeCount.onFinish();
                    Log.d("MyTile", "绑定成功5");

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Checks the phone as onFetchCode does and then the code for emptiness before sending the bind
     * request; the code's length and format are not checked here.
     */
    private void onBindRegister() {
        //获取电话号码和验证码
        String tel = registerTelBind.getText().toString();
        String code = registerCodebind.getText().toString();

        //验证输入信息
        if (Global.isEmpty(tel)) { //手机号没输入
            ToastMessage
                    .getInstance()
                    .showToast(this, getString(R.string.telNoEmpty));
        } else if (!Global.isMobileNO(tel)) { //手机号不正确
            ToastMessage
                    .getInstance()
                    .showToast(this, getString(R.string.noTel));
        } else if (Global.isEmpty(code)) {
            ToastMessage
                    .getInstance()
                    .showToast(this, getString(R.string.codeNoEmpty));
        } else {
            //请求对象
            LoginService service = new LoginService(fetchApplication());
            Log.d("MyTile", "绑定成功6");

            //执行绑定
            service.onBindRegister(tel, code, new APIResponse(this) {

                // The response type is raw, so onSuccess receives an untyped Object, and its
                // content is not read.
                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);

                    // 绑定成功
                    ToastMessage
                            .getInstance()
                            .showToast(BindPhoneActivity.this, "绑定成功");
                    // The screen closes only on success; on failure it stays open with both inputs
                    // kept, so the user can try again.
                    BindPhoneActivity.this.finish();
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);

                    //绑定失败
                    ToastMessage
                            .getInstance()
                            .showToast(BindPhoneActivity.this, "绑定失败");
                }
            });
        }
    }

}
