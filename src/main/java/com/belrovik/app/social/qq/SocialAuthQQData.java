/*
 * Plain holder for the openid and access token of a login result, with unchecked getters and
 * setters on top of SocialBaseData; unset values read as null.
 */
package com.belrovik.app.social.qq;

import com.belrovik.app.social.SocialBaseData;

/**
 * QQ login data: the user's openid and access token.
 */
public class SocialAuthQQData extends SocialBaseData {
    private String openid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
