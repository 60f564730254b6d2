/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk.*), written from this app's
 * calls: the sign-in ("auth") request and WeChat's answer carrying the one-time code.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
