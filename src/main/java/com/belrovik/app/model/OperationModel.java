package com.belrovik.app.model;

/**
 * One operation entry of a goods item, as the video list shows it.
 */
public class OperationModel {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
