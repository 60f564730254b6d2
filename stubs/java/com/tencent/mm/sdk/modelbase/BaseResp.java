/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk.*), written from this app's
 * calls: the base type of WeChat's answers, with their result codes.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
}
