/*
 * Plain holder for one share request, with unchecked getters and setters, so an unset int reads as
 * 0 and an unset reference as null. SocialWXApi reads it field by field when it builds its WeChat
 * message.
 */
package com.belrovik.app.social;

import android.graphics.Bitmap;

/**
 * What to share: platform (SocialConstants), share type, texts, links and thumbnail; for a mini program its
 * original id, path and type (0 release, 1 test, 2 preview).
 */
public class SocialBean {
    /**
     * SocialWXApi decides the scene and the mini-program branch from the platform argument it is
     * passed, not from this field.
     */
    private int platform;
    private int shareType;
    private String title;
    private String description;
    private String pageUrl;
    private String iconUrl;
    /**
     * In SocialWXApi a non-null pic is sent as the image itself for the image share type, and any
     * non-null pic also becomes the thumbnail.
     */
    private Bitmap pic;
    /**
     * Copied into WXMiniProgramObject.userName when sharing to the mini-program platform.
     */
    private String originId;
    private String path;
    /**
     * Copied unchanged into miniprogramType, with no range check here.
     */
    private int miniType;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Bitmap getPic() {
        return pic;
    }

    public void setPic(Bitmap pic) {
        this.pic = pic;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMiniType() {
        return miniType;
    }

    public void setMiniType(int miniType) {
        this.miniType = miniType;
    }
}
