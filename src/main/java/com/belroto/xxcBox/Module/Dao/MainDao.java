/*
 * Each public method turns its arguments into one parameter string and returns it. No method reads
 * a field or depends on an earlier call, so they can be called in any order. The only shared
 * helper is encode, which submitBack and submitPost use for free text. Each method that takes a
 * page and a count puts offset and then limit last. tongJi and messageInfoRequestER choose which
 * keys to emit by testing string arguments for emptiness, and loadSubscriberRequest and
 * messageInfoRequestER also write a debug line through android.util.Log.
 */
package com.belroto.xxcBox.Module.Dao;

import android.util.Log;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Module.Interface.MainInterface;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds request parameter strings only; nothing is sent from here. Results that start with "?" go
 * after a URL, and the others are bare key=value pairs. Values are concatenated as given, so a
 * null argument appears as the text "null"; the texts a user writes (content, contact) are
 * URL-encoded.
 */
public class MainDao extends BaseDao implements MainInterface {

    /**
     * Keeps the given application in the field inherited from BaseDao.
     */
    public MainDao(MyApplication myApplication) {
        this.myApplication = myApplication;
    }

    /** A value URL-encoded as UTF-8, as a form body needs it; null gives "null". */
    private static String encode(String value) {
        // For example "a b&c" becomes "a+b%26c": URLEncoder turns a space into "+" and reserved
        // characters into percent escapes of their UTF-8 bytes, so an "&" or "=" typed by a user
        // cannot split into extra pairs.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page value is sent unchanged as offset, for example page 2 and count 10 give
     * "?offset=2&limit=10".
     */
    @Override
    public String loadRequest(int page, int count) {
        String getData = "?";
        getData = getData + "offset=" + page + "&";
        getData = getData + "limit=" + count;
        return getData;
    }

    @Override
    public String message_uuid(String messageUuid_id) {
        return "messageUuid_id=" + messageUuid_id;
    }

    /**
     * user_id comes first, right after "?", for example ("u1", 0, 20) gives
     * "?user_id=u1&offset=0&limit=20"; user_id is appended without encoding.
     */
    @Override
    public String articleInfo(String user_id, int page, int count) {
        String getData = "?";
        getData = getData + "user_id=" + user_id;
        getData = getData + "&offset=" + page;
        getData = getData + "&limit=" + count;
        return getData;
    }

    /**
     * Builds exactly the same string as loadRequest for the same page and count.
     */
    @Override
    public String getNotificationInfoList(int page, int count) {
        String getData = "?";
        getData = getData + "offset=" + page + "&";
        getData = getData + "limit=" + count;
        return getData;
    }

    /**
     * dialog_index leads and is appended as given, followed by offset and limit as in articleInfo.
     */
    @Override
    public String getSiXinList(String dialog_index, int page, int count) {
        String getData = "?";
        getData = getData + "dialog_index=" + dialog_index;
        getData = getData + "&offset=" + page;
        getData = getData + "&limit=" + count;
        return getData;
    }

    /**
     * Builds exactly the same string as loadRequest for the same page and count.
     */
    @Override
    public String getSiXinDialogList(int page, int count) {
        String getData = "?";
        getData = getData + "offset=" + page + "&";
        getData = getData + "limit=" + count;
        return getData;
    }

    /**
     * Same shape as articleInfo with uuid as the leading key.
     */
    @Override
    public String loadSubscriberRequest(String uuid, int page, int count) {
        String getData = "?";
        getData = getData + "uuid=" + uuid;
        getData = getData + "&offset=" + page;
        getData = getData + "&limit=" + count;
        // The uuid value is written into the device log at debug level on every call.
        Log.d("KiaoLLL", "走了" + uuid);
        return getData;
    }

    /**
     * Only the first non-empty argument is added, tested in the order uuid, message_id,
     * article_id; if all three are empty the result is just "?".
     */
    @Override
    public String tongJi(String uuid, String message_id, String article_id) {
        String getData = "?";
        // equals is called on each argument the chain reaches, so a null there throws
        // NullPointerException, and a later argument is only read when every earlier one is empty.
        if (!uuid.equals("")) {
            getData = getData + "uuid=" + uuid;
        } else if (!message_id.equals("")) {
            getData = getData + "&message_id=" + message_id;
        } else if (!article_id.equals("")) {
            getData = getData + "&article_id=" + article_id;
        }
        return getData;
    }

    /**
     * Concatenating a File uses its toString, which is its path, so the result carries the path
     * text and not the file's contents; a null file gives "message_image=null".
     */
    @Override
    public String loadMessageRequest(File message_image) {
        return "message_image=" + message_image;
    }

    /**
     * Keys always appear in the order id, source, tag, each appended as given.
     */
    @Override
    public String tongJiData(String id, String source, String tag) {
        String upData = "?";
        upData = upData + "id=" + id;
        upData = upData + "&source=" + source;
        upData = upData + "&tag=" + tag;
        return upData;
    }

    @Override
    public String UUIDInfoRequest(String uuid) {
        String getData = "?";
        getData = getData + "uuid=" + uuid;
        return getData;
    }

    /**
     * One key after "?", as in UUIDInfoRequest, messageTag and getClassInfo.
     */
    @Override
    public String ClassStudentInfoRequest(String class_id) {
        String getData = "?";
        getData = getData + "class_id=" + class_id;
        return getData;
    }

    /**
     * Bare pair with no leading "?", as withdrawMessage and message_uuid also return.
     */
    @Override
    public String uuidRequest(String uuid) {
        return "uuid=" + uuid;
    }

    @Override
    public String messageTag(String organization_id) {
        String getData = "?";
        getData = getData + "organization_id=" + organization_id;
        return getData;
    }

    @Override
    public String getClassInfo(String status) {
        String getData = "?";
        getData = getData + "status=" + status;
        return getData;
    }

    /**
     * For example ("12", "ab") gives "?code=12&sign=ab"; both values are appended unencoded.
     */
    @Override
    public String AppVersionInfo(String code, String sign) {
        String getData = "?";
        getData = getData + "code=" + code + "&";
        getData = getData + "sign=" + sign;
        return getData;
    }

    /**
     * Gives the same string that messageInfoRequestER gives when its messageTag_id is empty.
     */
    @Override
    public String messageInfoRequest(String uuid, int pages, int pageCount) {
        String getData = "?";
        getData = getData + "uuid=" + uuid;
        getData = getData + "&offset=" + pages;
        getData = getData + "&limit=" + pageCount;
        return getData;
    }

    /**
     * An empty messageTag_id drops that key; otherwise it sits between uuid and offset. A null
     * messageTag_id throws NullPointerException at equals.
     */
    @Override
    public String messageInfoRequestER(String uuid, String messageTag_id, int pages, int pageCount) {
        String getData;
        if (messageTag_id.equals("")) {
            getData = "?";
            getData = getData + "uuid=" + uuid;
            getData = getData + "&offset=" + pages;
            getData = getData + "&limit=" + pageCount;
            // Both branches log the same fixed text, so the log does not show which branch ran.
            Log.d("KiaoLLL", "走了y");
        } else {
            getData = "?";
            getData = getData + "uuid=" + uuid;
            getData = getData + "&messageTag_id=" + messageTag_id;
            getData = getData + "&offset=" + pages;
            getData = getData + "&limit=" + pageCount;
            Log.d("KiaoLLL", "走了y");
        }
        return getData;
    }

    @Override
    public String hasTalked(String my_userId, String other_userId) {
        String getData = "?";
        getData = getData + "my_userId=" + my_userId;
        getData = getData + "&other_userId=" + other_userId;
        return getData;
    }

    @Override
    public String getArticleSummary(String user_id) {
        String getData = "?";
        getData = getData + "user_id=" + user_id;
        return getData;
    }

    @Override
    public String getLastImportantArticleListGroupByOrganization(String user_id) {
        String getData = "?";
        getData = getData + "user_id=" + user_id;
        return getData;
    }

    /**
     * Unlike messageInfoRequestER, messageTag_id is always included, so ("c1", "", 0, 10) gives
     * "?class_id=c1&messageTag_id=&offset=0&limit=10".
     */
    @Override
    public String classInfoRequestER(String class_id, String messageTag_id, int pages, int pageCount) {
        String getData = "?";
        getData = getData + "class_id=" + class_id;
        getData = getData + "&messageTag_id=" + messageTag_id;
        getData = getData + "&offset=" + pages;
        getData = getData + "&limit=" + pageCount;
        return getData;
    }

    @Override
    public String hasUnreadSiXin(String user_id, String sender_userId) {
        String getData = "?";
        getData = getData + "user_id=" + user_id;
        getData = getData + "&sender_userId=" + sender_userId;
        return getData;
    }

    @Override
    public String getUnreadCountByUserIdAndUuid(String user_id, String uuid) {
        String getData = "?";
        getData = getData + "user_id=" + user_id;
        getData = getData + "&uuid=" + uuid;
        return getData;
    }

    @Override
    public String getUnreadCountByUuid(String uuid) {
        String getData = "?";
        getData = getData + "uuid=" + uuid;
        return getData;
    }

    /**
     * Body pairs with no "?"; the type argument is sent under the key device_type.
     */
    @Override
    public String uploadRequest(String type, String device_token) {
        String upData = "";
        upData = upData + "device_type=" + type;
        upData = upData + "&device_token=" + device_token;
        return upData;
    }

    @Override
    public String withdrawMessage(String message_id) {
        return "message_id=" + message_id;
    }

    /**
     * Both values pass through encode, so a null contact becomes "contact=null" and a space
     * becomes "+".
     */
    @Override
    public String submitBack(String content, String contact) {
        String upData = "";
        upData = upData + "content=" + encode(content);
        upData = upData + "&contact=" + encode(contact);
        return upData;
    }

    /**
     * Only content and contact are encoded; user_id, uuid, organization_id and anonymous are
     * appended as given, in this fixed order.
     */
    @Override
    public String submitPost(String user_id, String uuid, String organization_id, String content, String contact, String anonymous) {
        String upData = "";
        upData = upData + "user_id=" + user_id;
        upData = upData + "&uuid=" + uuid;
        upData = upData + "&organization_id=" + organization_id;
        upData = upData + "&content=" + encode(content);
        upData = upData + "&contact=" + encode(contact);
        upData = upData + "&anonymous=" + anonymous;
        return upData;
    }

    /**
     * Body pairs with no "?", class_id first and then status.
     */
    @Override
    public String onClassStatus(String class_id, String status) {
        String upData = "";
        upData = upData + "class_id=" + class_id;
        upData = upData + "&status=" + status;
        return upData;
    }
}
