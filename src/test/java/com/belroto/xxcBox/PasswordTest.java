/*
 * Covers password and phone-binding flows for both roles under Robolectric. The forgotten-password
 * tests open the role's login screen from the welcome screen. They run reset on its 忘记密码 link and
 * then signIn with that screen's own field ids, so reset must come before signIn. The
 * change-password tests reach ReplacePWDActivity from each role's settings and share change. The
 * bind test tries a wrong SMS code first. Codes are read back with server.smsCode, and results are
 * checked by toasts and by the server's stored user rows.
 */
package com.belroto.xxcBox;

import android.app.Activity;

import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.LoginActivity.BindPhoneActivity;
import com.belroto.xxcBox.LoginActivity.ForgetPWDActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.LoginActivity.TeacherLoginActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.SettingActivity.SettingActivity;
import com.belroto.xxcBox.SettingActivity.TESetingActivity;
import com.belroto.xxcBox.wxapi.WXEntryActivity;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Password and phone jobs: forgotten password for both roles, change password, bind phone. */
public class PasswordTest extends AppTest {
    /**
     * Differs from PASSWORD, so signIn can show that the old password is refused and this one
     * accepted.
     */
    private static final String NEW = "new-pw-9";

    @Test
    public void teacherResetsAForgottenPassword() {
        // On the welcome screen, registerBTN leads to the teacher's login and loginBTN to the
        // parent's.
        click(startApp(WelcomeActivity.class), R.id.registerBTN);
        TeacherLoginActivity login = next(TeacherLoginActivity.class);
        reset(login, R.id.loginForgetTE, TEACHER);
        // The teacher login's own ids for phone, password and button.
        signIn(login, R.id.loginTelTE, R.id.loginPWDTE, R.id.loginTE, TEACHER);
        next(TEMainActivity.class);
    }

    @Test
    public void parentResetsAForgottenPassword() {
        click(startApp(WelcomeActivity.class), R.id.loginBTN);
        // The parent's login screen is WXEntryActivity.
        WXEntryActivity login = next(WXEntryActivity.class);
        reset(login, R.id.loginForgetTV, PARENT);
        signIn(login, R.id.loginTel, R.id.loginPWD, R.id.login, PARENT);
        next(MainActivity.class);
    }

    /** Afterwards the next start asks to sign in again (the guide) instead of staying on the splash. */
    @Test
    public void teacherChangesPasswordAndTheNextStartShowsTheGuide() {
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        click(home, R.id.s_link3);
        click(next(TESetingActivity.class), R.id.replaceTVTE);
        change(TEACHER);
        startApp(WelcomeActivity.class);
    }

    @Test
    public void parentChangesPassword() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        click(home, R.id.s_link3);
        click(next(SettingActivity.class), R.id.replaceTV);
        change(PARENT);
    }

    @Test
    public void parentBindsAPhoneWithAnSmsCode() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        click(home, R.id.s_link3);
        click(next(SettingActivity.class), R.id.ShoujiCode);
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        // The number to bind; afterwards it must replace the stored phone_num of user 3.
        String phone = "13700000008";
        type(bind, R.id.registerTelBind, phone);
        click(bind, R.id.registerGetCodeBind);
        toast("短信验证码发送成功");
        // One appended digit makes the code wrong, so the first bind is refused.
        type(bind, R.id.registerCodebind, server.smsCode(phone) + "1");
        click(bind, R.id.bindphone);
        toast("绑定失败");
        // The exact code the server issued for this phone binds it.
        type(bind, R.id.registerCodebind, server.smsCode(phone));
        click(bind, R.id.bindphone);
        toast("绑定成功");
        assertTrue(bind.isFinishing());
        // The server's user row now holds the bound number.
        assertEquals(phone, stored("users", "user_id", "3").get("phone_num").getAsString());
    }

    /** 忘记密码 from a login screen: SMS code and a new password. */
    private void reset(Activity login, int link, String phone) {
        click(login, link);
        ForgetPWDActivity forget = next(ForgetPWDActivity.class);
        type(forget, R.id.forgetTel, phone);
        // The code is sent by the server, and server.smsCode reads back the one it issued for this
        // phone.
        click(forget, R.id.forgetGetCode);
        toast("短信验证码发送成功");
        type(forget, R.id.forgetCode, server.smsCode(phone));
        type(forget, R.id.forgetPWD, NEW);
        // The screen finishes on success, which returns to the login screen where signIn carries
        // on.
        click(forget, R.id.forgetOK);
        toast("密码已修改，请重新登录");
        assertTrue(forget.isFinishing());
    }

    /** Back on the login screen the old password is refused and the new one signs in. */
    private void signIn(Activity login, int tel, int pwd, int button, String phone) {
        type(login, tel, phone);
        // PASSWORD is the password before the reset, so this sign-in must fail.
        type(login, pwd, PASSWORD);
        click(login, button);
        toast("手机号或密码错误");
        type(login, pwd, NEW);
        click(login, button);
        toast("登录成功");
    }

    /** 修改密码: a wrong old password is refused; then the server keeps the new one and the stored login is gone. */
    private void change(String phone) {
        ReplacePWDActivity replace = next(ReplacePWDActivity.class);
        // An old password that is not the current one, so the first change is refused.
        type(replace, R.id.oldPWd, "654321");
        type(replace, R.id.newPWD, NEW);
        click(replace, R.id.replace);
        toast("原密码错误");
        type(replace, R.id.oldPWd, PASSWORD);
        click(replace, R.id.replace);
        toast("密码修改成功");
        assertTrue(replace.isFinishing());
        // The user row is looked up by phone number, so the helper serves both roles.
        assertEquals(NEW, stored("users", "phone_num", phone).get("password").getAsString());
        // The preference stored under Global.passwrod must be emptied by the change.
        assertEquals("", ((BaseApplication) app).getSPString(Global.passwrod));
    }
}
