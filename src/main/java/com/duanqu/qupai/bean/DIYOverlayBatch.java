package com.duanqu.qupai.bean;

/**
 * One batch (group) of pasters in a category, and whether it is newly recommended.
 */
public class DIYOverlayBatch {

    public int batchId;
    public int isNewRecommend;
}
