/*
 * Plain mutable holder of six string share fields, each with a getter and setter and no checks.
 * VideoModel carries one instance as its share info.
 */
package com.belrovik.app.model;

public class ShareInfoModel {
    /**
     * Every field starts as null and keeps whatever value was last set; nothing here validates or
     * derives values.
     */
    private String appChannel;
    private String code;
    private String duanShiPinWenAn;
    private String shortUrl;
    private String tbGoodsShareTemplate;
    private String tkl;

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDuanShiPinWenAn() {
        return duanShiPinWenAn;
    }

    public void setDuanShiPinWenAn(String duanShiPinWenAn) {
        this.duanShiPinWenAn = duanShiPinWenAn;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getTbGoodsShareTemplate() {
        return tbGoodsShareTemplate;
    }

    public void setTbGoodsShareTemplate(String tbGoodsShareTemplate) {
        this.tbGoodsShareTemplate = tbGoodsShareTemplate;
    }

    public String getTkl() {
        return tkl;
    }

    public void setTkl(String tkl) {
        this.tkl = tkl;
    }
}
