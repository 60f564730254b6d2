/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk.*), written from this app's
 * calls: the base type of the requests an app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
