/*
 * Serializable pair of an int isTotal value and a String numberId, read and written through plain
 * accessors.
 */
package com.duanqu.qupai.bean;

import java.io.Serializable;

public class UploadInfoForm implements Serializable{

    /**
     * A fixed serialization id keeps stored instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -1290796749865676226L;
    private int isTotal;
    private String numberId;

    public void setIsTotal(int isTotal) {
        this.isTotal = isTotal;
    }

    public int getIsTotal() {
        return isTotal;
    }

    public void setNumberId(String numberId) {
        this.numberId = numberId;
    }

    public String getNumberId() {
        return numberId;
    }

}
