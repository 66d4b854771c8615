package com.welvitor.ui.home.monitor.entity;

/**
 * One snapshot image of a video camera.
 */
public class MonitorImageEntity {

    private String imgId;
    private String remotePath;
    private String thumbPath;
    private String createTime;
    private boolean selected;

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
