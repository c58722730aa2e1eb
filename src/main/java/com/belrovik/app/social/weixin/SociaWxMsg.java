package com.belrovik.app.social.weixin;

import com.belrovik.app.social.SocialBaseData;

/**
 * WeChat's answer: the auth code of a login, and the state or message it hands back.
 */
public class SociaWxMsg extends SocialBaseData {
    private String authCode;
    private String state;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
