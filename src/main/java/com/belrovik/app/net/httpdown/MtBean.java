package com.belrovik.app.net.httpdown;

/**
 * One file to download: its url, the path it is saved to, its result (MtConstant) and caller data.
 */
public class MtBean {
    private String url;
    private String path;
    private int result;
    private Object info;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }
}
