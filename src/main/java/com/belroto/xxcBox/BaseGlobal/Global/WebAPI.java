/*
 * Holds the relative request paths of the server's JSON endpoints as public static strings, next
 * to one WebAPI instance that getInstance returns. The paths are grouped by resource prefix, such
 * as /user, /message, /siXin, /article, /notification and /weChat. Where an action exists for both
 * roles, one field holds the /user/parent/ path and a second field holds the /user/teacher/ path.
 */
package com.belroto.xxcBox.BaseGlobal.Global;

import com.lorsalin.framelibs.Global.Other.BaseWebAPI;

public class WebAPI extends BaseWebAPI {
	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares this
	 * one object.
	 */
	private static final WebAPI webAPI = new WebAPI();

	public static WebAPI getInstance() {
		return webAPI;
	}
	/**
	 * Every path starts with '/' and ends in .json. The fields are public static and not final, so
	 * any code can overwrite one, and every later reader then gets the new path.
	 */
	public static String login = "/user/parent/login.json";//家长登录
	public static String uplodeAvatar = "/user/parent/editProfile.json";//家长编辑资料
	/**
	 * Teacher counterpart of uplodeAvatar: the same editProfile action under /user/teacher/.
	 */
	public static String uplodeAvatarTeacher = "/user/teacher/editProfile.json";
	public static String sendMessage = "/message/sendMessage.json";//老师发消息功能接口
	public static String isUuidManager = "/user/uuid/isUuidManager.json";//判断是否为管理者接口
	/**
	 * deleteUuid and deleteUUID, further down, differ only in letter case and hold different
	 * paths: removeUuidRelation here and delUuidRelation there.
	 */
	public static String deleteUuid = "/user/uuid/removeUuidRelation.json";//移除uuid对用户的绑定接口
	public static String setUuidManager = "/user/uuid/setUuidManager.json";//设置管理者接口
	/**
	 * Each field ending in TE holds the /user/teacher/ path for the action whose parent path is in
	 * the field of the same name without TE: login and loginTE, forgetPWD and forgetPWDTE,
	 * replacePWD and replacePWDTE.
	 */
	public static String loginTE = "/user/teacher/login.json";//老师登录
	public static String requestCode = "/sms/requestCode.json";//发送sms验证码
	public static String forgetPWD = "/user/parent/findPassword.json";//家长忘记密码
	public static String forgetPWDTE = "/user/teacher/findPassword.json";
	public static String register = "/user/parent/register.json";//注册
    public static String replacePWD = "/user/parent/changePassword.json";//替换密码
	public static String subscriberList = "/user/uuid/getUuidSubscriberList.json";//获取uuid的关注者列表
	public static String tongJiData = "/tongji/message.json";//消息统计
	public static String ImageList = "/file/uploadMessageImage.json";//上传消息图片
	public static String readSiXin = "/siXin/readSiXin.json";
	public static String replacePWDTE = "/user/teacher/changePassword.json";
	public static String getSiXinList  = "/siXin/getSiXinDialogDetail.json";//私信会话详情
	public static String getSiXinDialogList = "/siXin/getSiXinDialogList.json";//私信会话列表
	public static String article = "/article/getArticleInfoList.json";//获取文章列表
	public static String getNotificationInfoList = "/notification/getNotificationInfoList.json";//获取所有通知信息
	public static String schoolList = "/user/uuid/getUuidRelationList.json";//获取所有相关学校身份信息
	public static String tongJi = "/tongji/click.json";//统计
	public static String message_uuid = "/message/readMessage.json";//阅读消息
	public static String wetChatLogin = "/weChat/weChatAppLogin.json";//微信登录
	public static String getMessageTag = "/config/getOrganizationMessageTag.json";
	public static String getAppVersionInfo = "/config/getAppVersionInfo.json";
	/**
	 * onClassStatus holds the class editProfile path; the read of classes together with their
	 * status is classInfo.
	 */
	public static String onClassStatus = "/class/editProfile.json";
	public static String submitFeedback = "/user/feedback/submitFeedback.json";//问题反馈
	public static String submitPost = "/postbox/submitPost.json";//意见箱
	public static String sendSiXin = "/siXin/sendSiXin.json";//发送私信
	public static String withdrawMessage = "/message/withdrawMessage.json";//消息撤回接口
	public static String bindRegister = "/user/parent/bindPhone.json";//家长绑定手机号
	public static String userInfo = "/user/whoAmI.json";//获取当前用户信息
    public static String getNotificationSummary = "/notification/getNotificationSummary.json";//获取通知数量接口
	public static String articleInfo = "/article/teacher/tips.json";//小贴士接口
	public static String classInfo = "/class/getClassWithStatus.json";//获取班级及状态
	public static String parentBindWeChat = "/weChat/parentBindWeChat.json";//家长绑定微信
	public static String uuidInfo = "/user/uuid/getUuidInfo.json";//获取uuid信息
	public static String classStudentInfo = "/class/getClassStudents.json";//老师获得班级的学生信息
	public static String addUUID = "/user/uuid/addUuidRelation.json";//添加用户到 uuid关系表
    public static String isValidUUID = "/user/uuid/isValidUuid.json";//判断uuid是否有效
    public static String deleteUUID = "/user/uuid/delUuidRelation.json";//删除uuidRelation组
    public static String wetChatFastLogin = "/weChat/weChatAppFastLogin.json";//微信快速登录
    public static String logout = "/user/logout.json";//退出登录
	public static String hasUnreadSiXin = "/siXin/getUnreadCountWithSenderUserId.json";
	public static String getUnreadCountByUserIdAndUuid = "/article/getUnreadCountByUserIdAndUuid.json";
	public static String getUnreadCountByUuid = "/message/getUnreadCountByUuid.json";//获取接口未读消息总数
	public static String hasTalked = "/siXin/getDialogInfo.json";
	public static String unreadState = "/user/unreadState.json";
	public static String getArticleSummary = "/article/getArticleSummary.json";//小贴士请求总数
	public static String getLastImportantArticleListGroupByOrganization = "/article/getLastImportantArticleListGroupByOrganization.json";//按机构获取最新重要文章
	/**
	 * messageInfo points at the V2 message list. classDetailInfo, the last field, lists one
	 * class's messages from the same /message/ group.
	 */
	public static String messageInfo = "/message/getMessageInfoListV2.json";
	public static String deviceToken = "/user/sign/updateDeviceToken.json";//更新通道标识
	public static String classDetailInfo = "/message/getClassMessageInfoList.json";
}
