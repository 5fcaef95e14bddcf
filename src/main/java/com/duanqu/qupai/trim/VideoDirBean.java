package com.duanqu.qupai.trim;

import java.io.Serializable;

/**
 * A folder of the device that holds media the importer lists.
 */
public class VideoDirBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dirPath;
    private String dirName;
    private int fileCount;

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }
}
