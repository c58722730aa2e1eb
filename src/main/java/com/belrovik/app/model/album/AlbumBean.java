/*
 * A plain getter/setter bean for one image in a save batch. It carries the batch index, the source
 * url, a temp path, the destination path and an int status.
 */
package com.belrovik.app.model.album;

/**
 * One image of a save batch: where it comes from, where it goes, and its save status (AlbumConstants).
 */
public class AlbumBean {
    private int index;
    private String url;
    private String destPath;
    private String tempPath;
    /**
     * Holds 0, Java's int default, until setStatus is called; the meaning of each value is defined
     * in AlbumConstants.
     */
    private int status;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
