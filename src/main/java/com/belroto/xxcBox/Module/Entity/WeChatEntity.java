/*
 * Reply to the WeChat login call, carrying a token of the kind that onWetChatFastLogin sends.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class WeChatEntity extends AbstractBaseEntity {

    private String we_chat_fast_login_token;

    public String getWe_chat_fast_login_token() {
        return we_chat_fast_login_token;
    }
}
