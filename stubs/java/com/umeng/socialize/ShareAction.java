/*
 * Stand-in for the Umeng social (share) SDK 6.0.x (com.umeng.socialize), written from this app's
 * calls. open() shows a share sheet listing the display list's targets; choosing one shares what
 * the action holds (kept by UMShareAPI) and reports onResult, leaving the sheet reports onCancel.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener[] listeners = new UMShareListener[0];
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].displayName();
        }
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(names, (dialog, which) -> {
                    platform = displayList[which];
                    UMShareAPI.get(activity).shared(this);
                    for (UMShareListener listener : listeners) {
                        listener.onResult(platform);
                    }
                })
                .setOnCancelListener(dialog -> {
                    for (UMShareListener listener : listeners) {
                        listener.onCancel(null);
                    }
                })
                .show();
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
