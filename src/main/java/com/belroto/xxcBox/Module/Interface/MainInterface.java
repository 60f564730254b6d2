/*
 * Declares the builders of request parameter strings that MainDao implements and MainService
 * appends to, or posts with, WebAPI addresses. Each method only formats its arguments and sends
 * nothing. The paging methods take a page number and a page size.
 */
package com.belroto.xxcBox.Module.Interface;

import java.io.File;

/**
 * 请求参数的拼接：以 "?" 开头的接在 GET 地址后面，其余的是 POST 的 k=v 正文。
 */
public interface MainInterface {

    String loadRequest(int page, int count);

    String message_uuid(String messageUuid_id);

    String articleInfo(String user_id, int page, int count);

    String getNotificationInfoList(int page, int count);

    String getSiXinList(String dialog_index, int page, int count);

    String getSiXinDialogList(int page, int count);

    String loadSubscriberRequest(String uuid, int page, int count);

    String tongJi(String uuid, String message_id, String article_id);

    /**
     * Takes a File rather than strings, so its parameter string is built from the file given.
     */
    String loadMessageRequest(File message_image);

    String tongJiData(String id, String source, String tag);

    /**
     * MainService uses this builder for both getUUIDInfo and isValidUUID.
     */
    String UUIDInfoRequest(String uuid);

    String ClassStudentInfoRequest(String class_id);

    /**
     * MainService uses this as the POST body for both addUUID and deleteUUID.
     */
    String uuidRequest(String uuid);

    String messageTag(String organization_id);

    String getClassInfo(String status);

    String AppVersionInfo(String code, String sign);

    String messageInfoRequest(String uuid, int pages, int pageCount);

    /**
     * MainService documents an empty messageTag_id as no tag filter.
     */
    String messageInfoRequestER(String uuid, String messageTag_id, int pages, int pageCount);

    String hasTalked(String my_userId, String other_userId);

    String getArticleSummary(String user_id);

    String getLastImportantArticleListGroupByOrganization(String user_id);

    String classInfoRequestER(String class_id, String messageTag_id, int pages, int pageCount);

    String hasUnreadSiXin(String user_id, String sender_userId);

    String getUnreadCountByUserIdAndUuid(String user_id, String uuid);

    String getUnreadCountByUuid(String uuid);

    String uploadRequest(String type, String device_token);

    String withdrawMessage(String message_id);

    String submitBack(String content, String contact);

    String submitPost(String user_id, String uuid, String organization_id, String content, String contact, String anonymous);

    String onClassStatus(String class_id, String status);
}
