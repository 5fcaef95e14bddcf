package com.duanqu.qupai.vision;

import com.duanqu.qupai.face.Face;

/**
 * The faces found in one frame, stamped with timeNano. Valid indexes for get run from 0 to
 * getFaceCount() - 1.
 */
abstract public class FaceDetectResult {

    /**
     * 时间戳(纳秒)
     */
    public long timeNano;

    /**
     * 人脸数量
     * @return 大于等于0
     */
    abstract public int getFaceCount();

    /**
     * 访问指定序号的人脸
     * @param ix 索引
     * @return 人脸数据
     */
    abstract public Face get(int ix);

    /**
     * 根据人脸ID查找人脸序号
     * @param id_
     * @return 如果找不到，则返回-1
     */
    abstract public int findFaceByID(int id_);

}
