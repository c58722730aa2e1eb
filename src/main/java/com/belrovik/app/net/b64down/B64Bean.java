package com.belrovik.app.net.b64down;

/**
 * One base64 resource of the page: its jp:// url, its id, the file it is saved to, and its result.
 */
public class B64Bean {
    private String url;
    private String id;
    private String path;
    private int result;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
