/*
 * Serializable pair of a long id and a long timestamp.
 */
package com.duanqu.qupai.bean;

import java.io.Serializable;

public class DIYOverlaySubmit implements Serializable {
    public long id;
    public long timeStamp;
    private static final long serialVersionUID = 7589618020706456049L;
}
