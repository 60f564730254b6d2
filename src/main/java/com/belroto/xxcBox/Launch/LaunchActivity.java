/*
 * Splash screen that tries an automatic login from stored data and then routes the user. onLogin
 * reads the login type from the "config" preferences and the saved phone and password or WeChat
 * token, and starts the matching login request, or none. Every path ends by starting intentThread,
 * which sleeps waitTime and calls toIntent. toIntent opens the teacher or parent main screen when
 * flag is set, and the guide screen otherwise. flag is set only in the login requests' onSuccess
 * callbacks.
 */
package com.belroto.xxcBox.Launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.message.PushAgent;
import com.belroto.xxcBox.BaseGlobal.BaseActivity.BaseActivity;
import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.Module.Entity.ParentEntity;
import com.belroto.xxcBox.Module.Entity.TeacherEntity;
import com.belroto.xxcBox.Module.Service.LoginService;
import com.belroto.xxcBox.R;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.List;

/**
 * 启动页面
 */
public class LaunchActivity extends BaseActivity {

    /**
     * Delay in milliseconds before intentThread navigates: 2000 when no stored login exists, while
     * onLogin sets it to 0 on every path that sends a login request.
     */
    private long waitTime = 2000;
    private boolean flag = false; // 登录状态
    /**
     * Stored login type, 0 when none is saved; WelcomeActivity saves 3 for its register button and
     * 4 for its login button.
     */
    private int login; // 登录类别
    private SharedPreferences config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_layout);

        config = getSharedPreferences("config", Context.MODE_PRIVATE);

        //推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        PushAgent.sendSoTimeout(this, 600);

        // 登录
        onLogin();
    }

    /**
     * Any returning result, whatever its codes, opens the guide screen before the default handling
     * runs.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 跳转到引导页面
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 登录
    private void onLogin() {
        // 获取本地登录方式
        login = config.getInt("login", 0);

        //获取用户明文登录信息
        String tel = fetchApplication().getSPString(Global.name);
        // The phone and password are checked before the WeChat token, so a stored pair wins when
        // both exist.
        String pwd = fetchApplication().getSPString(Global.passwrod);

        // 获取用户微信登录token
        String weChatToken = fetchApplication().getSPString(Global.weChatToken);

        // 判断是否为明文登录
        if (!Global.isEmpty(tel) && !Global.isEmpty(pwd)) {

            // 不显示等待页面
            waitTime = 0;

            // The stored login type picks the teacher or the parent login endpoint for the same
            // phone and password; with no known type the guide is shown.
            if (login == 3) { // 教师明文登录
                onPlainLoginTE(tel, pwd);

            } else if (login == 4) { // 明文登录
                onPlainLogin(tel, pwd);
            } else {
                // intentThread can be started only once, so each path of onLogin starts it exactly
                // once, either here or in a request's onFinish.
                intentThread.start();
            }

        } else if (!Global.isEmpty(weChatToken)) { // 判断是否为微信登录

            // 不显示等待页面
            waitTime = 0;

            // 执行微信登录
            onWetChatLogin(weChatToken);

        } else {
            // 没有本地登录信息
            // 开启登录线程
            intentThread.start();
        }
    }

    // 执行普通账号密码登录
    private void onPlainLogin(String tel, String pwd) {
        //请求对象
        LoginService service = new LoginService(fetchApplication());
        // flag is set only in onSuccess, while onFinish starts intentThread; toIntent later reads
        // flag to choose the target screen.
        service.onLogin(tel, pwd, new APIResponse<List<ParentEntity>>(this) {

            @Override
            public void onSuccess(List<ParentEntity> object) {
                super.onSuccess(object);

                // 登录成功
                flag = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // 开启登录线程
                intentThread.start();
            }
        });
    }

    // 教师明文登录
    private void onPlainLoginTE(String tel, String pwd) {
        //请求对象
        LoginService service = new LoginService(fetchApplication());
        service.onLoginTE(tel, pwd, new APIResponse<List<TeacherEntity>>(this) {
            @Override
            public void onSuccess(List<TeacherEntity> object) {
                super.onSuccess(object);

                // 登录成功
                flag = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 开启登录线程
                intentThread.start();
            }
        });
    }

    // 执行微信登录
    private void onWetChatLogin(String token) {
        //拼接加密字符串
        String sign = Global.md5(token + "-" + getResources().getString(R.string.signKey));

        // 请求
        LoginService service = new LoginService(fetchApplication());
        // sign is the MD5 of the token, a hyphen and the signKey string resource; for a token
        // "abc" the hashed text is "abc-" followed by that key.
        service.onWetChatFastLogin(token, sign, new APIResponse<Object>(this) {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

                // 登录成功
                flag = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // 开启登录线程
                intentThread.start();
            }
        });
    }

    // 线程
    private Thread intentThread = new Thread(new Runnable() {
        @Override
        public void run() {

            // waitTime is settled by onLogin before any start call, so the sleep here uses its
            // final value, 0 or 2000.
            try {

                // 线程睡眠
                Thread.sleep(waitTime);

                // 跳转
                toIntent();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    // 跳转到相应的页面
    private void toIntent(){

        // 页面跳转
        Intent intent = new Intent();

        // 判断是否登录
        if (flag) {
            if (login == 3) { // 教师登录
                intent.setClass(this, TEMainActivity.class);

            } else if (login == 4) { // 家长登录
                //跳转个人主页
                intent.setClass(this, MainActivity.class);

            }

        } else {
            intent.setClass(this, WelcomeActivity.class);
        }

        // Runs on intentThread, not the main thread; finish after startActivity removes the
        // splash, so Back does not return to it.
        startActivity(intent);

        finish();
    }
}
