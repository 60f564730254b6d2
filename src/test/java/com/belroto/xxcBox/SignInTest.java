/*
 * Drives the app's sign-in and logout screens under Robolectric against the test server, from the
 * welcome guide onward. Each test starts the app, types and clicks through the helpers it
 * inherits, follows the screens that open, and then checks toasts, values in the app's shared
 * preferences and records on the server. The private helpers refusals and logout hold the checks
 * shared by the two login screens and by the four logout paths. session reads the cookie the app
 * holds, and known asks the server's whoAmI endpoint about it, so sign-in and sign-out are also
 * confirmed from the server's side. The "login" key of the config preferences holds the role: 3
 * for teacher and 4 for parent.
 */
package com.belroto.xxcBox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.LoginActivity.RegisterActivity;
import com.belroto.xxcBox.LoginActivity.TeacherLoginActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.Module.Entity.AccountInfo;
import com.belroto.xxcBox.MyActivity.ParentSetActivity;
import com.belroto.xxcBox.MyActivity.TeacherActivity;
import com.belroto.xxcBox.SettingActivity.SettingActivity;
import com.belroto.xxcBox.SettingActivity.TESetingActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.Bimp;
import com.belroto.xxcBox.TeacherSendMessageActivity.SendMessageActivity.SendMessageDraft;
import com.belroto.xxcBox.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.loopj.android.http.PersistentCookieStore;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in jobs from the app's start: logins, WeChat, registration, auto-login, logouts. */
public class SignInTest extends AppTest {

    @Test
    public void teacherSignsInWithPhoneAndPassword() {
        // The guide's registerBTN leads to the teacher login; the parent tests use loginBTN
        // instead.
        click(startApp(WelcomeActivity.class), R.id.registerBTN);
        TeacherLoginActivity login = next(TeacherLoginActivity.class);
        // refusals tries four bad inputs and leaves the phone field holding TEACHER, so only the
        // password needs retyping before the successful click.
        refusals(login, R.id.loginTelTE, R.id.loginPWDTE, R.id.loginTE, TEACHER);
        type(login, R.id.loginPWDTE, PASSWORD);
        click(login, R.id.loginTE);
        toast("登录成功");
        next(TEMainActivity.class);
        // Name and password are read back from the app's shared preferences, where a stored login
        // is kept.
        assertEquals(TEACHER, saved(Global.name));
        assertEquals(PASSWORD, saved(Global.passwrod));
    }

    @Test
    public void parentSignsInWithPhoneAndPassword() {
        click(startApp(WelcomeActivity.class), R.id.loginBTN);
        WXEntryActivity login = next(WXEntryActivity.class);
        // The parent screen runs the same four refusals under its own view ids.
        refusals(login, R.id.loginTel, R.id.loginPWD, R.id.login, PARENT);
        type(login, R.id.loginPWD, PASSWORD);
        click(login, R.id.login);
        toast("登录成功");
        next(MainActivity.class);
        assertEquals(PARENT, saved(Global.name));
    }

    /** WeChat answers the running login screen; the token it gets signs in at the next start. */
    @Test
    public void parentSignsInThroughWeChatAndTheNextStartUsesItsToken() {
        click(startApp(WelcomeActivity.class), R.id.loginBTN);
        // The screen is built with a kept controller instead of next, because newIntent below must
        // deliver WeChat's answer to this running instance.
        ActivityController<WXEntryActivity> login = Robolectric.buildActivity(WXEntryActivity.class, nextIntent()).setup();
        click(login.get(), R.id.weChatLogin);
        Intent answer = nextIntent();
        // The WeChat click starts WXEntryActivity again; handing that intent to the running screen
        // through newIntent completes the login.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        login.newIntent(answer);
        toast("登录成功");
        next(MainActivity.class);
        // The server's user record is found by its openid, and the token saved in preferences must
        // equal that record's fast-login token.
        JsonObject user = stored("users", "weChat_openid", "wx_openid_demo");
        assertEquals("微信用户", user.get("weChat_nickName").getAsString());
        assertEquals(user.get("we_chat_fast_login_token").getAsString(), saved(Global.weChatToken));

        // A fresh WXEntryActivity given the same answer again must refuse it with a toast and open
        // no screen.
        show(WXEntryActivity.class, answer);
        toast("微信授权已失效，请重新授权");
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The next start is expected to land on MainActivity, signed in by the saved WeChat token
        // alone.
        startApp(MainActivity.class);
    }

    @Test
    public void parentRegistersWithAnSmsCode() {
        click(startApp(WelcomeActivity.class), R.id.loginBTN);
        click(next(WXEntryActivity.class), R.id.loginNewUseTV);
        RegisterActivity register = next(RegisterActivity.class);
        String phone = "13700000009";
        type(register, R.id.registerTel, phone);
        click(register, R.id.registerGetCode);
        toast("短信验证码发送成功");
        TextView button = register.findViewById(R.id.registerGetCode);
        // Once the code is sent, the button shows a countdown label and is not clickable.
        assertTrue(button.getText().toString().startsWith("重新获取(") && !button.isClickable());

        // Appending a digit makes the code wrong (a server code of 4821 is typed as 48211), and no
        // user record may be created.
        type(register, R.id.registerCode, server.smsCode(phone) + "1");
        type(register, R.id.registerPWD, "abc123");
        click(register, R.id.register);
        toast("验证码错误");
        assertNull(stored("users", "phone_num", phone));

        // Only the code is retyped; the phone and password fields keep their values from the
        // failed attempt.
        type(register, R.id.registerCode, server.smsCode(phone));
        click(register, R.id.register);
        toast("注册成功");
        next(MainActivity.class);
        assertTrue(register.isFinishing());
        assertEquals("abc123", stored("users", "phone_num", phone).get("password").getAsString());
        assertEquals(phone, saved(Global.name));
        // Registration also signs in: the cookie the app now holds must be a session the server
        // recognises.
        assertTrue(known(session()));
    }

    @Test
    public void startSignsInWithTheStoredPhoneAndPassword() {
        // Both roles are checked in one test, and after each start the held session must be known
        // to the server.
        startSignedIn(3, TEACHER, TEMainActivity.class);
        assertTrue(known(session()));
        startSignedIn(4, PARENT, MainActivity.class);
        assertTrue(known(session()));
    }

    /** A stored login that the server refuses (password, WeChat token) or of no known role leads to the guide. */
    @Test
    public void startWhoseLoginFailsShowsTheGuide() {
        // The stored parent login gets its password overwritten with a wrong one, so the start's
        // auto-login is refused.
        storeLogin(4, PARENT);
        ((BaseApplication) app).addSharedPreferences(Global.passwrod, "654321");
        startApp(WelcomeActivity.class);
        toast("手机号或密码错误");

        ((BaseApplication) app).clearROMData();
        // Only the role and a token unknown to the server are stored, so the start tries the
        // WeChat route and fails.
        config().edit().putInt("login", 4).commit();
        ((BaseApplication) app).addSharedPreferences(Global.weChatToken, "stale-token");
        startApp(WelcomeActivity.class);
        toast("微信登录已失效，请重新登录");

        ((BaseApplication) app).clearROMData();
        // Role 0 is neither teacher nor parent, and the start still has to land on the guide.
        storeLogin(0, PARENT);
        startApp(WelcomeActivity.class);
    }

    @Test
    public void parentLogsOutFromMyTab() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        home.findViewById(R.id.s_tab3).performClick();
        click(home, R.id.my_set);
        logout(home, next(ParentSetActivity.class), R.id.logout);
        // After logout, a new start lands on the guide again because the stored login is gone.
        startApp(WelcomeActivity.class);
    }

    @Test
    public void parentLogsOutFromSettings() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        click(home, R.id.s_link3);
        logout(home, next(SettingActivity.class), R.id.logout);
    }

    /** This logout also drops the unsent message kept as a draft, with its pictures. */
    @Test
    public void teacherLogsOutFromPersonalCenter() {
        // A picked picture path and a saved draft that refers to it are set up before signing in,
        // so the logout can be seen clearing both.
        Bimp.drr.add(new File(app.getCacheDir(), "picked.jpg").getPath());
        AccountInfo.saveMaopaoDraft(app, new SendMessageDraft("课堂通知", "张小明", "", "明天带画笔", "1", "1",
                "XC1001", Bimp.drr));
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        click(home, R.id.s_link2);
        logout(home, next(TeacherActivity.class), R.id.logoutTE);
        assertNull(AccountInfo.loadMaopaoDraft(app));
        assertTrue(Bimp.drr.isEmpty());
    }

    @Test
    public void teacherLogsOutFromSettings() {
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        click(home, R.id.s_link3);
        logout(home, next(TESetingActivity.class), R.id.logoutTET);
    }

    /** Empty phone, not a mobile number, empty password, wrong password: a message each and no login. */
    private void refusals(Activity login, int tel, int pwd, int button, String phone) {
        // Each row is phone, password and expected toast; the second phone has ten digits, one
        // short of a mobile number, and the last row is refused by the server.
        String[][] cases = {{"", PASSWORD, app.getString(R.string.telNoEmpty)},
                {"1380000000", PASSWORD, app.getString(R.string.noTel)},
                {phone, "", app.getString(R.string.pwdNoEmpty)}, {phone, "654321", "手机号或密码错误"}};
        for (String[] c : cases) {
            type(login, tel, c[0]);
            type(login, pwd, c[1]);
            click(login, button);
            toast(c[2]);
            // peekNextStartedActivity leaves the queue untouched; null means no screen opened, and
            // the saved name stays empty.
            assertNull(shadowOf(app).peekNextStartedActivity());
            assertEquals("", saved(Global.name));
        }
    }

    /** Confirms the logout: the server ends the session, the stored login goes, every screen closes, the guide shows. */
    private void logout(Activity home, Activity screen, int button) {
        // The session is read before the click so that the server can still be asked about this
        // value after the app clears its own state.
        String session = session();
        // HTTP threads that start late, as on a busy device: the call must not wait for them to read the session.
        BaseApplication.fetchHttpClient().setThreadPool(new ThreadPoolExecutor(0, 99, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // beforeExecute cannot throw checked exceptions, so the interrupt is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        click(screen, button);
        click(dialog().findViewById(R.id.dialogOK));
        // These checks run right after the confirmation, before the delayed HTTP threads have run,
        // so the UI must not wait for them.
        next(WelcomeActivity.class);
        assertTrue(home.isFinishing() && screen.isFinishing());
        assertEquals("", saved(Global.name));
        // A default of 0 means the check passes whether the role was removed or set to 0.
        assertEquals(0, config().getInt("login", 0));
        // The server side is polled, since ending the session follows the delayed request by at
        // least 500 ms.
        until("the server to end the session", () -> !known(session));
    }

    private SharedPreferences config() {
        return app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private String saved(String key) {
        // A missing key reads as "", which the empty-name assertions rely on.
        return ((BaseApplication) app).getSPString(key);
    }

    /** The session cookie the app holds. */
    private String session() {
        // The cookies persisted for the app are read; the first one named XXC_SESSION is used, and
        // if there is none the test fails.
        for (Cookie cookie : new PersistentCookieStore(app).getCookies()) {
            if (cookie.getName().equals("XXC_SESSION")) return cookie.getValue();
        }
        throw new AssertionError("no session");
    }

    /** Whether the server still takes the session as signed in. */
    private boolean known(String session) {
        try {
            // The cookie is sent as a header directly rather than through the app's store, so the
            // answer reflects only the server's state.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/user/whoAmI.json").openConnection();
            c.setRequestProperty("Cookie", "XXC_SESSION=" + session);
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter makes Scanner return the whole body as one token, and a body
                // containing "code":0 counts as signed in.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"code\":0");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
