package com.duanqu.qupai.vision;

import com.duanqu.qupai.face.VideoAnalyticsTaskSpec;

/**
 * Background face analysis of the video described by getSpec. Results can be queried by timestamp
 * while the task runs.
 */
public interface FaceDetectTask {

    /**
     * Callbacks for the whole task. OnHaveFace can fire many times before OnCompletion.
     */
    interface OnCompletionListener {

        /**
         * 人脸检测结束
         * @param task
         */
        void OnCompletion(FaceDetectTask task);

        /**
         * 检测到人脸
         * 与 {@link OnCompletionListener#OnCompletion(FaceDetectTask)}，该事件总是最先被触发
         * @param task
         */
        void OnHaveFace(FaceDetectTask task);

    }

    /**
     * 获取任务参数
     * @return
     */
    VideoAnalyticsTaskSpec getSpec();

    /**
     * 结束事件
     * @param listener
     */
    void setCompletionListener(OnCompletionListener listener);

    int realize();

    /**
     * Starts the background analysis. Results become visible through haveFace and the get*FaceSet
     * methods as they arrive.
     */
    void start();

    /**
     * 所请求的 timeNano 时间之后是否有人脸数据
     * @param timeNano
     * @return
     */
    boolean haveFace(long timeNano);

    /**
     * 获取指定时间点上的人脸数据
     * @param timeNano
     * @return 返回小于等于指定时间，且与之最接近的数据；如果不存在这样的数据，则返回null
     */
    FaceDetectResult getFrontFaceSet(long timeNano);

    /**
     * 获取指定时间点之后的，时间戳距离最近的一组人脸
     * @param timeNano
     * @return 返回大于等于指定时间，且与之最接近的数据；如果不存在这样的数据，则返回null
     */
    FaceDetectResult getBackFaceSet(long timeNano);

    /**
     * 优雅地取消后台任务
     */
    void stop();

    /**
     * 中止后台任务
     */
    void abort();

    /**
     * 释放资源
     */
    void dispose();
}
