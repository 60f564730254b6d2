/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk.*), written from this app's
 * calls. It plays the WeChat app of a signed-in user who agrees to every sign-in request: the
 * answer is a one-time code, URL-safe Base64 (no padding) of "openid\nnickname\nnonce", delivered
 * by starting <app package>.wxapi.WXEntryActivity with the answer in its extras, as WeChat does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.nio.charset.Charset;
import java.util.UUID;

public class WXAPIFactory {

    /** The WeChat user signed in on this device (a test may switch users). */
    public static String openId = "wx_openid_demo";
    public static String nickName = "微信用户";

    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_CODE = "wxapi_resp_code";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPI(context);
    }

    private static class WXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        WXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
            appId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // WeChat answers only apps registered with it, and this stand-in knows only sign-in.
            if (appId == null || !(req instanceof SendAuth.Req)) {
                return false;
            }
            String text = openId + "\n" + nickName + "\n" + UUID.randomUUID();
            String code = Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, code);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
