/*
 * Sends the account, verification code, WeChat, profile, messaging, course-code manager and
 * private message calls straight to WebAPI, building each parameter string itself with params.
 * Every call except isUuidManager is a POST whose body is that string; isUuidManager is a GET with
 * the string placed after "?". Each method returns at once, and the result arrives through the
 * APIResponse passed in.
 */
package com.belroto.xxcBox.Module.Service;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.BaseGlobal.Global.WebAPI;
import com.belroto.xxcBox.Module.Entity.ParentEntity;
import com.belroto.xxcBox.Module.Entity.SiXinAccountEntity;
import com.belroto.xxcBox.Module.Entity.TeacherEntity;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Entity.WeChatEntity;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 账号、验证码、微信、资料、发消息、课程关注与私信的接口。MainDao 没有这些参数的拼接，
 * 所以这里自己拼 "k=v&k=v"，值按 UTF-8 做 URL 编码；值为 null 的参数不发送。
 */
public class LoginService extends BaseService {

    /**
     * Stores the application in the field inherited from BaseService; none of the methods below
     * read it.
     */
    public LoginService(MyApplication myApplication) {
        this.myApplication = myApplication;
    }

    // 参数依次为 名, 值, 名, 值 ...
    private static String params(String... kv) {
        StringBuilder sb = new StringBuilder();
        // Walks name/value pairs, and i + 1 < kv.length drops a trailing name that has no value,
        // so ("a", "1", "b") yields "a=1".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // A null value skips its pair entirely, which is how editProfile leaves a field
            // unchanged; an empty string is still sent, as "name=".
            if (kv[i + 1] == null) {
                continue;
            }
            // Adds & only between emitted pairs, so skipped nulls leave no leading or doubled
            // separator; when every value is null the result is "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Only values are encoded and names are appended as given, so ("name", "a b&c")
                // gives name=a+b%26c.
                sb.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every JVM must support, so this only turns the checked
                // exception into an unchecked one.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    public void onLogin(String tel, String pwd, APIResponse<List<ParentEntity>> response) {
        WebAPI.getInstance().post(WebAPI.login, params("phone_num", tel, "password", pwd), response);
    }

    public void onLoginTE(String tel, String pwd, APIResponse<List<TeacherEntity>> response) {
        WebAPI.getInstance().post(WebAPI.loginTE, params("phone_num", tel, "password", pwd), response);
    }

    // type：1 注册，2 找回密码，3 绑定手机
    public void onFetchCode(String tel, int type, APIResponse<String> response) {
        // The int is sent as decimal text, so 2 becomes type=2.
        WebAPI.getInstance().post(WebAPI.requestCode, params("phone_num", tel, "type", String.valueOf(type)), response);
    }

    public void onRegister(String tel, String code, String pwd, APIResponse<String> response) {
        WebAPI.getInstance().post(WebAPI.register, params("phone_num", tel, "code", code, "password", pwd), response);
    }

    public void onForgetPWD(String tel, String code, String pwd, APIResponse<String> response) {
        WebAPI.getInstance().post(WebAPI.forgetPWD, params("phone_num", tel, "code", code, "password", pwd), response);
    }

    public void onForgetPWDTE(String tel, String code, String pwd, APIResponse<String> response) {
        WebAPI.getInstance().post(WebAPI.forgetPWDTE, params("phone_num", tel, "code", code, "password", pwd), response);
    }

    public void onReplace(String oldPwd, String newPwd, APIResponse<?> response) {
        WebAPI.getInstance().post(WebAPI.replacePWD, params("old_password", oldPwd, "new_password", newPwd), response);
    }

    public void onReplaceTE(String oldPwd, String newPwd, APIResponse<?> response) {
        WebAPI.getInstance().post(WebAPI.replacePWDTE, params("old_password", oldPwd, "new_password", newPwd), response);
    }

    public void onBindRegister(String tel, String code, APIResponse<?> response) {
        WebAPI.getInstance().post(WebAPI.bindRegister, params("phone_num", tel, "code", code), response);
    }

    // sign = md5(code + "-" + signKey)
    public void onWetChatLogin(String code, String sign, APIResponse<List<WeChatEntity>> response) {
        WebAPI.getInstance().post(WebAPI.wetChatLogin, params("code", code, "sign", sign), response);
    }

    // sign = md5(token + "-" + signKey)
    public void onWetChatFastLogin(String token, String sign, APIResponse<Object> response) {
        WebAPI.getInstance().post(WebAPI.wetChatFastLogin, params("token", token, "sign", sign), response);
    }

    public void onWetparentBindWeChat(String code, String sign, APIResponse<List<UserInfoEntity>> response) {
        WebAPI.getInstance().post(WebAPI.parentBindWeChat, params("code", code, "sign", sign), response);
    }

    // 参数为 null 表示不修改
    public void editProfile(String name, String avatar, String gender, APIResponse<Object> response) {
        // Because params omits nulls, editProfile(null, url, null, r) posts only avatar= followed
        // by the encoded url.
        WebAPI.getInstance().post(WebAPI.uplodeAvatar, params("name", name, "avatar", avatar, "gender", gender), response);
    }

    public void editProfileTeacher(String name, String avatar, String gender, APIResponse<?> response) {
        WebAPI.getInstance().post(WebAPI.uplodeAvatarTeacher, params("name", name, "avatar", avatar, "gender", gender), response);
    }

    // image_list、uuid_list 以逗号分隔；select_time 为 "yyyy-MM-dd HH:mm" 或空
    public void sendMessage(String content, String image_list, String messageTag_id, String uuid_list,
                            String select_time, APIResponse<?> response) {
        // The commas in the lists are encoded as %2C in the body; an empty select_time is still
        // sent, and only null omits it.
        WebAPI.getInstance().post(WebAPI.sendMessage, params("content", content, "image_list", image_list,
                "messageTag_id", messageTag_id, "uuid_list", uuid_list, "select_time", select_time), response);
    }

    // 当前用户是否管理该课程码（调用方的 user_id 为 null，不发送）
    public void isUuidManager(String user_id, String uuid, APIResponse<?> response) {
        // With user_id null the URL becomes isUuidManager + "?uuid=..." followed by the encoded
        // code, so the parameter is simply absent from the query.
        WebAPI.getInstance().get(WebAPI.isUuidManager + "?" + params("user_id", user_id, "uuid", uuid), response);
    }

    public void ondeleteUuid(String user_id, String uuid, APIResponse<?> response) {
        // Unlike MainService.deleteUUID, this call also names the user whose relation to the
        // course code is removed.
        WebAPI.getInstance().post(WebAPI.deleteUuid, params("user_id", user_id, "uuid", uuid), response);
    }

    public void setUuidManager(String user_id, String uuid, APIResponse<?> response) {
        WebAPI.getInstance().post(WebAPI.setUuidManager, params("user_id", user_id, "uuid", uuid), response);
    }

    public void readSiXin(String dialog_index, APIResponse<?> response) {
        WebAPI.getInstance().post(WebAPI.readSiXin, params("dialog_index", dialog_index), response);
    }

    public void sendSiXin(String receiver_userId, String content, String sent_time,
                          APIResponse<List<SiXinAccountEntity>> response) {
        // sent_time is passed through exactly as the caller formats it.
        WebAPI.getInstance().post(WebAPI.sendSiXin, params("receiver_userId", receiver_userId, "content", content,
                "sent_time", sent_time), response);
    }
}
