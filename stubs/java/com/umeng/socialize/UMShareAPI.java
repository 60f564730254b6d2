/*
 * Stand-in for the Umeng social (share) SDK 6.0.x (com.umeng.socialize), written from this app's
 * calls: the share service. No share app is installed, so a share ends on the share sheet itself;
 * the service keeps the last one.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    private ShareAction lastShare;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    void shared(ShareAction action) {
        lastShare = action;
    }

    /** The last thing shared, or null. */
    public ShareAction getLastShare() {
        return lastShare;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shares are done on the share sheet, never in another activity: no result comes back here.
    }
}
