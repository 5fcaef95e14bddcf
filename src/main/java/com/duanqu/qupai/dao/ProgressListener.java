/*
 * Single callback that receives an integer progress value as loading advances.
 */
package com.duanqu.qupai.dao;

/**
 * 进度条更新接口
 */
public interface ProgressListener {
    void onProgressUpdate(int progress);
}
