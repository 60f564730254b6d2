/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk.*), written from this app's
 * calls: receives what WeChat hands back to the app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
