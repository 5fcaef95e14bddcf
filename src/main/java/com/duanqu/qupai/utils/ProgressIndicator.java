package com.duanqu.qupai.utils;

/**
 * Qupai ProgressIndicator
 *
 *
 */
public interface ProgressIndicator {

    /**
     * Specify a duration for progress computation.
     * @param duration
     */
    public void setDurationLimit(long duration);

    /**
     * 获取进度时长
     */
    public long getDuration();

    public void setProgressListener(ProgressListener listener);

    static interface ProgressListener {
        /**
         *
         * @param pst a percent stamp
         */
        public void onProgress(long pst);

        /**
         * limit was reached, computation stopped.
         */
        public void onLimitReached();
    }
}
