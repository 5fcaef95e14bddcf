package com.duanqu.qupai.vision;

import com.duanqu.qupai.face.FaceTemplate;

/**
 * 预分析数据文件访问接口
 */
abstract public class FaceDetectDataAdapter {

    /**
     * 检测指定视频文件，是否已有预分析结果
     * @param videofile 视频文件路径
     * @return 如果存在分析结果文件，则返回 true，否则返回 false
     */
    abstract public boolean isDetected(String videofile);

    /**
     * 读取指定视频文件的人脸追踪模板。
     * @param videofile 视频文件路径
     * @return 如果文件不存在或者读取失败，则返回 null
     */
    abstract public FaceTemplate readFaceTemplate(String videofile);

    /**
     * Where the analysis result for videofile is kept. The same path is what isDetected and
     * readFaceTemplate look for.
     */
    abstract public String getOutputPath(String videofile);

}
