/*
 * Stand-in for the Umeng social (share) SDK 6.0.x (com.umeng.socialize), written from this app's
 * calls: the share targets, with the names shown on the share sheet.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博"), QQ("QQ");

    private final String displayName;

    SHARE_MEDIA(String displayName) {
        this.displayName = displayName;
    }

    /** The name on the share sheet. */
    public String displayName() {
        return displayName;
    }
}
