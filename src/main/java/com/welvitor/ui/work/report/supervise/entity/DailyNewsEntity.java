package com.welvitor.ui.work.report.supervise.entity;

/**
 * One public opinion item of a paper: title and the address of its page.
 */
public class DailyNewsEntity {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
