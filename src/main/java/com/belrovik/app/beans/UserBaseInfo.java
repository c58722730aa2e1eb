package com.belrovik.app.beans;

/**
 * The user part of the page's account info.
 */
public class UserBaseInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
