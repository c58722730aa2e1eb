/*
 * Data holder pairing a UserBaseInfo with a JWT string. Both are exposed through plain getters and
 * setters with no checks.
 */
package com.belrovik.app.beans;

public class AccountBean {
    private UserBaseInfo baseInfo;
    private String jwt;

    public UserBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(UserBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }
}
