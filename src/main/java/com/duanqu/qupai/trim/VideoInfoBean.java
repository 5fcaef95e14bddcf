package com.duanqu.qupai.trim;

import java.io.Serializable;

/**
 * A video or picture of the device's media store, as the importer lists it.
 */
public class VideoInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filePath;
    private String title;
    private String mimeType;
    private int origId;
    private long addTime;
    /** milliseconds */
    private long duration;
    private boolean isSquare;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getOrigId() {
        return origId;
    }

    public void setOrigId(int origId) {
        this.origId = origId;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSquare() {
        return isSquare;
    }

    public void setIsSquare(boolean isSquare) {
        this.isSquare = isSquare;
    }
}
