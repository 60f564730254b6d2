/*
 * Serves as the login screen for phone and password and also receives callbacks from the WeChat
 * SDK, which calls onReq and onResp on the api field. onCreate reads the "UmengSh" and "WXBind"
 * preference files; unless the screen closes, it passes its intent to api.handleIntent, and
 * onNewIntent does the same for later intents. A successful onResp reads the "weinxin" number from
 * config: 8, set by the WeChat button, starts a WeChat login, and 7 starts a bind. Both WeChat
 * calls sign the auth code with an MD5 before calling LoginService, and onDestroy clears both flag
 * files.
 */
package com.belroto.xxcBox.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseTitleBarActivity;
import com.belroto.xxcBox.BaseGlobal.CustomControl.ClearEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.PassWordEditText;
import com.belroto.xxcBox.BaseGlobal.CustomControl.TextViewCustom;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.LoginActivity.ForgetPWDActivity;
import com.belroto.xxcBox.LoginActivity.RegisterActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Entity.WeChatEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.MyActivity.AccountSetActivity;
import com.belroto.xxcBox.R;
import com.belroto.xxcBox.SettingActivity.SettingActivity;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.CustomControl.MessageDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.List;

/**
 * @描述: 用于微信第三方登录回调，均使用此处作为接口回调
 */
public class WXEntryActivity extends BaseTitleBarActivity implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * SDK handle created and registered in onCreate and unregistered in onDestroy; every WeChat
     * request and callback goes through it.
     */
    private IWXAPI api;
    private TextViewCustom mLogin,mWeChatLogin;
    /**
     * Auth code taken from the last successful SendAuth response in onResp.
     */
    private String code;

    private String umengShare;//判断微信进行分享还是微信第三方登录
    /**
     * config holds the "fogetPWD" and "weinxin" numbers, UmengSh the sharing flag read into
     * umengShare, and WXBind the bind flag; onDestroy clears the last two.
     */
    private SharedPreferences config,UmengSh,WXBind;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.login_layout);
        config = getSharedPreferences("config", MODE_PRIVATE);
        Log.d("MyCode", "全部ll");
        // Sets "fogetPWD" to 2 in config each time the screen is created, as onClick does before
        // opening the forgot-password screen.
        config.edit().putInt("fogetPWD", 2).commit();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        UmengSh = getSharedPreferences("UmengSh", MODE_PRIVATE);
        WXBind=getSharedPreferences("WXBind",MODE_PRIVATE);
        // umengShare is read before the intent goes to the SDK because onResp compares it again; a
        // missing key gives "", which matches neither check.
        umengShare = UmengSh.getString("UmengShare", "");


        if(WXBind.getString("WXBind","").equals("WXBinded")){
            // finish() does not return, so the sharing check below still runs in the same call.
            finish();
        }

        if (umengShare.equals("UmengHared")) {
            //友盟分享，所以获取数据进行分享，关闭界面
            finish();
        } else {
            // Hands the launching intent to the SDK, which dispatches it to onReq or onResp on
            // this activity.
            api.handleIntent(getIntent(), this);
        }


    }

    @Override
    protected void initTitleBar(CustomTitleBarBackControl titleBar) {
        titleBar.setTitleText("登录");
    }

    private ClearEditText mLoginTel;
    private PassWordEditText mLoginPWD;
    private TextView mLoginForgetTV, mLoginNewUseTV;

    private void initView() {
        mLoginTel = $.findViewById(R.id.loginTel);
        mLoginPWD = $.findViewById(R.id.loginPWD);
        mLoginPWD.setHint("密码");
        mLoginForgetTV = $.findViewById(R.id.loginForgetTV);
        mLoginForgetTV.setOnClickListener(this);
        mLoginNewUseTV = $.findViewById(R.id.loginNewUseTV);
        mLoginNewUseTV.setOnClickListener(this);
        mLogin = $.findViewById(R.id.login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                // Hides the keyboard first so it is closed before validation toasts or the
                // progress dialog appear.
                onLogin();
            }
        });
        mWeChatLogin=$.findViewById(R.id.weChatLogin);
        mWeChatLogin.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                    onWeChatLogin();
                      // Stores 8 under "weinxin" so a later successful onResp runs the login
                      // branch instead of binding.
                      config.edit().putInt("weinxin", 8).commit();
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hideSoftKeyBoard();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.loginForgetTV:
                config.edit().putInt("fogetPWD", 2).commit();
                intent.setClass(this, ForgetPWDActivity.class);
                // Request code 1110 is the one onActivityResult checks; the register screen is
                // started without a result.
                startActivityForResult(intent, 1110);
                break;
            case R.id.loginNewUseTV:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1110) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK return from the 1110 request shows this toast; any other result
                // is ignored.
                ToastMessage.getInstance().showToast(this, "注册成功，请直接登录");
            }
        }
    }


    private void onLogin() {
        String tel = mLoginTel.getText().toString();
        String pwd = mLoginPWD.getText().toString();
        // Checks run in order, empty phone, phone format, then empty password, and only the first
        // failure is shown; the service is called only when all pass.
        if (Global.isEmpty(tel)) {
            ToastMessage.getInstance().showToast(this, getString(R.string.telNoEmpty));
        } else if (!Global.isMobileNO(tel)) {
            ToastMessage.getInstance().showToast(this, getString(R.string.noTel));
        } else if (Global.isEmpty(pwd)) {
            ToastMessage.getInstance().showToast(this, getString(R.string.pwdNoEmpty));
        } else {
            onLoginService(tel, pwd);
        }
    }


    private void onLoginService(final String tel, final String pwd) {
        LoginService service = new LoginService(fetchApplication());
        // The dialog is shown before the request starts and closed in onFinish.
        final MessageDialog mDialog = new MessageDialog(this, "登录中，请稍后", true, false);
        mDialog.show();
        service.onLogin(tel, pwd, new APIResponse(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(WXEntryActivity.this, "登录成功");
                //登录信息添加
                fetchApplication().addSharedPreferences(Global.name, tel);
                fetchApplication().addSharedPreferences(Global.passwrod, pwd);
                loginSuccess();
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();
            }
        });

    }

    private void loginSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Closes this screen so Back from the main screen does not return to the login form.
        finish();
    }

    private void onWeChatLogin() {
        // Without the WeChat app no auth request is sent, so no onResp for it will arrive.
        if (!api.isWXAppInstalled()) {
            ToastMessage.getInstance().showToast(this, "请先安装微信");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "carjob_wx_login";
            // Sends the request with scope "snsapi_userinfo" and a fixed state string; the result
            // comes back through handleIntent to onResp.
            api.sendReq(req);
            Log.d("MyCode","走了快11");
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("MyCode","走了快2");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so later getIntent calls see the newest one before
        // it goes to the SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
        Log.d("MyCode","走了快3");
    }


    @Override
    public void onResp(BaseResp baseResp) {

        // Only ERR_OK does any work; denied, failed, unsupported and cancelled responses are
        // dropped without a message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            case BaseResp.ErrCode.ERR_COMM:
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (!umengShare.equals("UmengHared")) {
                    // The cast assumes the response belongs to a SendAuth request.
                    code = ((SendAuth.Resp) baseResp).code;

                    // Defaults to 0 when "weinxin" was never stored, and then neither branch runs,
                    // so the code goes unused.
                    int id = config.getInt("weinxin", 0);
                    Log.d("replacePWD1", id + "");
                    Log.d("replacePWD1", "真lei行");
                    if (id == 7) {
                        onWetparentBindWeChat(code); //绑定微信

                    } else if (id == 8) {
                        onWetChatLogin(code); //微信登录
                    }
                    Log.d("MyCode","走了快4");
                }

                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            default:
                break;
        }


    }

    /**
     * 第三方登录
     * @param code  微信code
     */
    private void onWetChatLogin(String code) {
        // The sign is the MD5 of the code, a hyphen and the signKey string resource; for code
        // "abc" the hashed input is "abc-" followed by the key.
        String sign = Global.md5(code + "-" + getResources().getString(R.string.signKey));

         // Created here but shown only in onStart, when the request begins.
         final MessageDialog mDialog=new MessageDialog(this,"登录中，请稍后",true,false);

        LoginService service = new LoginService(fetchApplication());
        service.onWetChatLogin(code, sign, new APIResponse<List<WeChatEntity>>(this) {

            @Override
            public void onStart() {
                super.onStart();
                mDialog.show();
            }

            @Override
            public void onSuccess(List<WeChatEntity> object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(WXEntryActivity.this, "登录成功");
                loginSuccess(); //跳转到主页面
                if (object != null && object.size() > 0) {
                    // Only the first entity's fast-login token is saved; a null or empty list
                    // leaves any saved token unchanged.
                    fetchApplication().addSharedPreferences(Global.weChatToken, object.get(0).getWe_chat_fast_login_token());

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mDialog.dismiss();
            }
        });
    }


    /**
     * 绑定微信
     * @param code  微信code
     */
    private void onWetparentBindWeChat(String code) {
        // Same signing as onWetChatLogin: MD5 of the code, a hyphen and the signKey resource.
        String sign = Global.md5(code + "-" + getResources().getString(R.string.signKey));
        LoginService service = new LoginService(fetchApplication());
        service.onWetparentBindWeChat(code, sign,new APIResponse<List<UserInfoEntity>>(this) {

           @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(List<UserInfoEntity> object) {
                super.onSuccess(object);
                ToastMessage.getInstance().showToast(WXEntryActivity.this, "绑定成功");
                // Only the first entity's nickname is used, and only when the list has at least
                // one entry.
                if (object != null && object.size() > 0) {

                   // the label of the screen that asked (profile or settings); one never opened has none
                   if (AccountSetActivity.weixin_name != null) AccountSetActivity.weixin_name.setText(object.get(0).getWeChat_nickName());
                   if (SettingActivity.weixinCode != null) SettingActivity.weixinCode.setText(object.get(0).getWeChat_nickName());
                    Log.d("MyCode", object.get(0).getWeChat_nickName());



                }
                Log.d("MyCode", "kk124");


            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }



        @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both flag files at destroy means the next start of this screen sees neither the
        // sharing flag nor the bind flag unless they are written again.
        UmengSh.edit().clear().commit();
        WXBind.edit().clear().commit();
        api.unregisterApp();
    }
}
