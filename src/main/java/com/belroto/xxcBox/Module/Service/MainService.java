/*
 * Wraps each business call as one WebAPI request. For GET calls the string that a MainDao builder
 * returns is appended to the address; for POST calls that string is sent as the body. The caller's
 * APIResponse goes straight to WebAPI, so each result, typed per call, comes back through it, and
 * this class keeps no state besides the builder. getUserInfo and getNotificationSummary use the
 * bare address with no parameters, and logout posts an empty body.
 */
package com.belroto.xxcBox.Module.Service;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.BaseGlobal.Global.WebAPI;
import com.belroto.xxcBox.Module.Dao.MainDao;
import com.belroto.xxcBox.Module.Entity.AppVersionInfoEntity;
import com.belroto.xxcBox.Module.Entity.ArticleInfoEntity;
import com.belroto.xxcBox.Module.Entity.ArticleSummaryEntity;
import com.belroto.xxcBox.Module.Entity.ClassInfoEntity;
import com.belroto.xxcBox.Module.Entity.ClassMessageInfoEntity;
import com.belroto.xxcBox.Module.Entity.ClassStudentInfoEntity;
import com.belroto.xxcBox.Module.Entity.MessageInfoEntity;
import com.belroto.xxcBox.Module.Entity.Message_tagEntity;
import com.belroto.xxcBox.Module.Entity.NotificationInfoEntity;
import com.belroto.xxcBox.Module.Entity.NotificationSummaryEntity;
import com.belroto.xxcBox.Module.Entity.SiXinDialogInfoEntity;
import com.belroto.xxcBox.Module.Entity.SiXinInfoEntity;
import com.belroto.xxcBox.Module.Entity.Tongji_click_logsEntity;
import com.belroto.xxcBox.Module.Entity.UUIDInfoEntity;
import com.belroto.xxcBox.Module.Entity.UserInfoEntity;
import com.belroto.xxcBox.Module.Entity.UuidSubscriberInfoEntity;
import com.lorsalin.framelibs.Global.WebAPI.APIResponse;

import java.util.List;

/**
 * 业务接口：地址取自 WebAPI，参数由 MainDao 拼接（"?..." 走 GET，"k=v" 走 POST）。
 */
public class MainService extends BaseService {

    /**
     * Builds every parameter string used below; it is created once, in the constructor, from the
     * same application.
     */
    private MainDao mainDao;

    public MainService(MyApplication myApplication) {
        this.myApplication = myApplication;
        // The builder is set only here and never replaced, so every request method depends on
        // construction having run first.
        this.mainDao = new MainDao(myApplication);
    }

    // 当前登录用户
    public void getUserInfo(APIResponse<List<UserInfoEntity>> response) {
        // A GET with no parameter string, whose reply is typed as a list.
        WebAPI.getInstance().get(WebAPI.userInfo, response);
    }

    // 家长关注的全部课程（课程码）
    public void loadSchoolListData(int page, int count, APIResponse<List<UUIDInfoEntity>> response) {
        // The builder result is concatenated directly, so it must carry its own leading "?"; if it
        // returned "?page=1&count=10", the URL would be schoolList followed by that string.
        WebAPI.getInstance().get(WebAPI.schoolList + mainDao.loadRequest(page, count), response);
    }

    public void getClassInfo(String status, APIResponse<List<ClassInfoEntity>> response) {
        WebAPI.getInstance().get(WebAPI.classInfo + mainDao.getClassInfo(status), response);
    }

    public void onClassStatus(String class_id, String status, APIResponse<?> response) {
        // POST: the builder's k=v string is the body, with no "?" in front.
        WebAPI.getInstance().post(WebAPI.onClassStatus, mainDao.onClassStatus(class_id, status), response);
    }

    public void getClassStudentInfo(String class_id, APIResponse<List<ClassStudentInfoEntity>> response) {
        // A GET whose only builder input is the class id.
        WebAPI.getInstance().get(WebAPI.classStudentInfo + mainDao.ClassStudentInfoRequest(class_id), response);
    }

    public void getMessageTag(String organization_id, APIResponse<List<Message_tagEntity>> response) {
        WebAPI.getInstance().get(WebAPI.getMessageTag + mainDao.messageTag(organization_id), response);
    }

    // 家长端：一个课程码的消息，messageTag_id 为空时不过滤
    public void onLoadMessageInfoER(String uuid, String messageTag_id, int pages, int pageCount,
                                    APIResponse<List<MessageInfoEntity>> response) {
        WebAPI.getInstance().get(WebAPI.messageInfo + mainDao.messageInfoRequestER(uuid, messageTag_id, pages, pageCount), response);
    }

    // 老师端：一个班级发出的历史消息
    public void onLoadClassInfoER(String class_id, String messageTag_id, int pages, int pageCount,
                                  APIResponse<List<ClassMessageInfoEntity>> response) {
        // Same tag and paging arguments as onLoadMessageInfoER, but keyed by class_id instead of
        // course code, and typed as ClassMessageInfoEntity rows.
        WebAPI.getInstance().get(WebAPI.classDetailInfo + mainDao.classInfoRequestER(class_id, messageTag_id, pages, pageCount), response);
    }

    public void hasTalked(String my_userId, String other_userId, APIResponse<List<SiXinDialogInfoEntity>> response) {
        WebAPI.getInstance().get(WebAPI.hasTalked + mainDao.hasTalked(my_userId, other_userId), response);
    }

    public void getSiXinDialogList(int page, int count, APIResponse<List<SiXinDialogInfoEntity>> response) {
        // A paged GET with no key other than page and count.
        WebAPI.getInstance().get(WebAPI.getSiXinDialogList + mainDao.getSiXinDialogList(page, count), response);
    }

    public void getSiXinList(String dialog_index, int page, int count, APIResponse<List<SiXinInfoEntity>> response) {
        WebAPI.getInstance().get(WebAPI.getSiXinList + mainDao.getSiXinList(dialog_index, page, count), response);
    }

    public void getNotificationInfoList(int page, int count, APIResponse<List<NotificationInfoEntity>> response) {
        // A paged GET, like the private message dialog list.
        WebAPI.getInstance().get(WebAPI.getNotificationInfoList + mainDao.getNotificationInfoList(page, count), response);
    }

    public void getNotificationSummary(APIResponse<List<NotificationSummaryEntity>> response) {
        WebAPI.getInstance().get(WebAPI.getNotificationSummary, response);
    }

    public void getArticleSummary(String user_id, APIResponse<List<ArticleSummaryEntity>> response) {
        WebAPI.getInstance().get(WebAPI.getArticleSummary + mainDao.getArticleSummary(user_id), response);
    }

    // 校园广播列表
    public void articleInfo(String user_id, int page, int count, APIResponse<List<ArticleInfoEntity>> response) {
        WebAPI.getInstance().get(WebAPI.articleInfo + mainDao.articleInfo(user_id, page, count), response);
    }

    public void getLastImportantArticleListGroupByOrganization(String user_id, APIResponse<List<ArticleInfoEntity>> response) {
        WebAPI.getInstance().get(WebAPI.getLastImportantArticleListGroupByOrganization
                + mainDao.getLastImportantArticleListGroupByOrganization(user_id), response);
    }

    public void getAppVersionInfo(String code, String sign, APIResponse<List<AppVersionInfoEntity>> response) {
        // code and sign are passed to the builder unchanged; this class computes no signature.
        WebAPI.getInstance().get(WebAPI.getAppVersionInfo + mainDao.AppVersionInfo(code, sign), response);
    }

    public void getUUIDInfo(String uuid, APIResponse<List<UUIDInfoEntity>> response) {
        WebAPI.getInstance().get(WebAPI.uuidInfo + mainDao.UUIDInfoRequest(uuid), response);
    }

    public void isValidUUID(String uuid, APIResponse<String> response) {
        // Same builder as getUUIDInfo, sent to a different address, with the reply typed as a
        // plain String rather than a list.
        WebAPI.getInstance().get(WebAPI.isValidUUID + mainDao.UUIDInfoRequest(uuid), response);
    }

    public void addUUID(String uuid, APIResponse<String> response) {
        // addUUID and deleteUUID share uuidRequest, so the two bodies differ only in the address
        // they are posted to.
        WebAPI.getInstance().post(WebAPI.addUUID, mainDao.uuidRequest(uuid), response);
    }

    // 删除当前用户与课程码的关系
    public void deleteUUID(String uuid, APIResponse<?> response) {
        WebAPI.getInstance().post(WebAPI.deleteUUID, mainDao.uuidRequest(uuid), response);
    }

    public void loadSubscriberListData(String uuid, int page, int count, APIResponse<List<UuidSubscriberInfoEntity>> response) {
        WebAPI.getInstance().get(WebAPI.subscriberList + mainDao.loadSubscriberRequest(uuid, page, count), response);
    }

    public void tongJi(String uuid, String message_id, String article_id, APIResponse<List<Tongji_click_logsEntity>> response) {
        // A GET that passes message_id and article_id to the builder whatever their values and
        // leaves their handling to it.
        WebAPI.getInstance().get(WebAPI.tongJi + mainDao.tongJi(uuid, message_id, article_id), response);
    }

    // 消息统计：tag 为 "see" 时记一次查看
    public void tongJiData(String id, String source, String tag, APIResponse<?> response) {
        WebAPI.getInstance().get(WebAPI.tongJiData + mainDao.tongJiData(id, source, tag), response);
    }

    public void onUploadDeviceToken(String device_type, String device_token, APIResponse<?> response) {
        // Despite the builder's name, this sends the device type and token as a POST body.
        WebAPI.getInstance().post(WebAPI.deviceToken, mainDao.uploadRequest(device_type, device_token), response);
    }

    public void withdrawMessage(String message_id, APIResponse<?> response) {
        // A POST whose builder takes only the message id.
        WebAPI.getInstance().post(WebAPI.withdrawMessage, mainDao.withdrawMessage(message_id), response);
    }

    public void onSubmitBack(String content, String contact, APIResponse<?> response) {
        WebAPI.getInstance().post(WebAPI.submitFeedback, mainDao.submitBack(content, contact), response);
    }

    public void logout(APIResponse<?> response) {
        // Posts "" as the body because the call takes no parameters; the reply is untyped.
        WebAPI.getInstance().post(WebAPI.logout, "", response);
    }
}
