/*
 * Holds remote app configuration: a splash URL, ID strings, an auth URL and callback, a
 * TbAuthScripts pair of a regex and a script, and RegexFilters holding two string lists. Every
 * member is a plain getter or setter with no validation, so unset fields stay null.
 */
package com.belrovik.app.beans;

import java.util.List;

public class AppConfigBean {
    private String splashUrl;//启动页url地址
    private String wxAppId;
    private String taokeID;
    private String tbAuthUrl;
    private String tbAuthCallback;

    /**
     * A regex paired with a script string, both stored as given.
     */
    private TbAuthScripts tbAuthScripts;
    /**
     * Two pattern lists, either of which may be null.
     */
    private RegexFilters filters;

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getTaokeID() {
        return taokeID;
    }

    public void setTaokeID(String taokeID) {
        this.taokeID = taokeID;
    }

    public String getTbAuthUrl() {
        return tbAuthUrl;
    }

    public void setTbAuthUrl(String tbAuthUrl) {
        this.tbAuthUrl = tbAuthUrl;
    }

    public String getTbAuthCallback() {
        return tbAuthCallback;
    }

    public void setTbAuthCallback(String tbAuthCallback) {
        this.tbAuthCallback = tbAuthCallback;
    }

    public TbAuthScripts getTbAuthScripts() {
        return tbAuthScripts;
    }

    public void setTbAuthScripts(TbAuthScripts tbAuthScripts) {
        this.tbAuthScripts = tbAuthScripts;
    }

    public RegexFilters getFilters() {
        return filters;
    }

    public void setFilters(RegexFilters filters) {
        this.filters = filters;
    }



    @Override
    public String toString() {
        // Prints only the splash URL, auth URL, callback and scripts; wxAppId, taokeID and filters
        // are left out.
        return "AppConfigBean{" +
                "splashUrl='" + splashUrl + '\'' +
                ", tbAuthUrl='" + tbAuthUrl + '\'' +
                ", tbAuthCallback='" + tbAuthCallback + '\'' +
                ", tbAuthScripts=" + tbAuthScripts +
                '\'' +
                '}';
    }

    /**
     * Plain pair of a regex string and a script string; toString prints both fields in quotes.
     */
    public static class TbAuthScripts {
        private String regex;
        private String script;

        public String getRegex() {
            return regex;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public String getScript() {
            return script;
        }

        public void setScript(String script) {
            this.script = script;
        }

        @Override
        public String toString() {
            return "TbAuthScripts{" +
                    "regex='" + regex + '\'' +
                    ", script='" + script + '\'' +
                    '}';
        }
    }

    /**
     * The getters return the stored list instances themselves, so callers who change a list change
     * the bean.
     */
    public static class RegexFilters {
        private List<String> tbDetail;
        private List<String> jdDetail;


        public List<String> getTbDetail() {
            return tbDetail;
        }

        public void setTbDetail(List<String> tbDetail) {
            this.tbDetail = tbDetail;
        }

        public List<String> getJdDetail() {
            return jdDetail;
        }

        public void setJdDetail(List<String> jdDetail) {
            this.jdDetail = jdDetail;
        }
    }

}
