/*
 * Holds the int status and the untyped content of a translation reply; the caller decides how to
 * read the content.
 */
package com.belrovik.app.net.resp;

/**
 * Reply of JpApi's translation request.
 */
public class CibaTranslation {
    private int status;
    private Object content;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
