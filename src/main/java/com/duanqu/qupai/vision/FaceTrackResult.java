/*
 * Decodes face data from a ByteBuffer filled by the native tracker or read back from a saved file.
 * Each face takes 148 bytes: a 4-byte int ID followed by 18 points, each an x float and a y float.
 * The static getters turn a face index and a point id into absolute byte offsets. get(ix) reduces
 * the eye corners and lip points to three Face key points. The static buffer helpers size and
 * check data for a given face count.
 */
package com.duanqu.qupai.vision;

import com.duanqu.qupai.face.Face;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 人脸识别结果
 */
class FaceTrackResult extends FaceDetectResult {
    /**
     * 每张人脸数据的字节数
     */
    final static int FACE_DATA_SIZE = (1 + (2*18)) * 4;

    /**
     * 最大人脸数量
     */
    public final static int MAX_FACE_COUNT = 16;

    /**
     * 关键点
     */
// LEFT EYE
    /**
     * 左眼-左点
     */
    public static final int EYE_LL = 4;
    /**
     * 左眼-右点
     */
    public static final int EYE_LR = 5;
// RIGHT EYE
    /**
     * 右眼-左点
     */
    public static final int EYE_RL = 6;
    /**
     * 右眼-右点
     */
    public static final int EYE_RR = 7;
// LIP
    /**
     * 嘴-上点
     */
    public static final int LIP_T = 13;
    /**
     * 嘴-下点
     */
    public static final int LIP_B = 14;

    /**
     * Number of points per face: the 18 that, with the ID slot, make up FACE_DATA_SIZE.
     */
    public static final int FACE_OUT_KEY_PT_NUM = 18;

    /**
     * Only the first _FaceCount face slots hold real data; the buffer may be sized for more.
     */
    final private int _FaceCount;
    final private ByteBuffer _Data;
    final private int _Width, _Height;

    public FaceTrackResult(int face_count, ByteBuffer data, int width, int height) {
        _FaceCount = face_count;
        _Data = data;
        _Width = width;
        _Height = height;
    }

    /**
     * Bytes that hold real faces, e.g. 296 for two faces.
     */
    int getDataSize() {
        return getCapacity(_FaceCount);
    }

    byte[] getData() {
        // Position and limit are moved so exactly the leading face bytes are copied. Afterwards
        // the limit stays at that size, and absolute reads past it would throw.
        final byte[] data = new byte[getDataSize()];
        ((Buffer) _Data).position(0);
        ((Buffer) _Data).limit(data.length);
        _Data.get(data);
        return data;
    }

    public int getWidth() {
        return _Width;
    }

    public int getHeight() {
        return _Height;
    }

    public int getFaceCount() {
        return _FaceCount;
    }

    /**
     * 读取 x, y 坐标
     * @param ix 表示第几张人脸
     * @return
     */
    public Face get(int ix) {

        // ix must be below getFaceCount(). Each eye key point is the midpoint of its two corner
        // points, e.g. corners at x 100 and 120 give 110.
        float eye_ll_x = getX(_Data, ix, EYE_LL);
        float eye_ll_y = getY(_Data, ix, EYE_LL);
        float eye_lr_x = getX(_Data, ix, EYE_LR);
        float eye_lr_y = getY(_Data, ix, EYE_LR);

        float eye_rr_x = getX(_Data, ix, EYE_RR);
        float eye_rr_y = getY(_Data, ix, EYE_RR);
        float eye_rl_x = getX(_Data, ix, EYE_RL);
        float eye_rl_y = getY(_Data, ix, EYE_RL);

        float eye_l_x = (eye_ll_x + eye_lr_x) / 2;
        float eye_l_y = (eye_ll_y + eye_lr_y) / 2;

        float eye_r_x = (eye_rr_x + eye_rl_x) / 2;
        float eye_r_y = (eye_rr_y + eye_rl_y) / 2;

        float lip_t_x = getX(_Data, ix, LIP_T);
        float lip_t_y = getY(_Data, ix, LIP_T);
        float lip_b_x = getX(_Data, ix, LIP_B);
        float lip_b_y = getY(_Data, ix, LIP_B);

        // The mouth point is the midpoint of the top and bottom lip points.
        float mouth_x = (lip_t_x + lip_b_x) / 2;
        float mouth_y = (lip_t_y + lip_b_y) / 2;

        Face f = new Face();
        f.width = _Width;
        f.height = _Height;
        f.id = getID(_Data, ix);
        // keyPoint holds x,y pairs in the order left eye, right eye, mouth.
        f.keyPoint[0] = eye_l_x;
        f.keyPoint[1] = eye_l_y;
        f.keyPoint[2] = eye_r_x;
        f.keyPoint[3] = eye_r_y;
        f.keyPoint[4] = mouth_x;
        f.keyPoint[5] = mouth_y;

        return f;
    }

    @Override
    public int findFaceByID(int id_) {

        // Returns the first matching slot, or -1 when no face matches, which includes a face count
        // of zero.
        for(int i = 0; i < _FaceCount; ++i) {

            if(getID(_Data, i) == id_) {

                return i;
            }
        }

        return -1;
    }

    /**
     * Points start after the 4-byte ID and take 8 bytes each, x first and then y.
     */
    final private static int POINT_OFFSET = 4;
    final private static int POINT_SIZE = 8;

    /**
     * X 坐标在该点对应数据中的偏移量
     */
    final private static int POINT_X_OFFSET = 4;
    /**
     * Y 坐标在该点对应数据中的偏移量
     */
    final private static int POINT_Y_OFFSET = 8;

    public static int getID(final ByteBuffer data, int ix) {
        // The ID is the first int of the face's 148-byte block.
        return data.getInt(ix * FACE_DATA_SIZE);
    }

    /**
     * 读取 x 坐标
     * @param data 人脸识别结果
     * @param ix 指定人脸
     * @param point_id 指定关键点，必须是 {@link #EYE_LL}、{@link #EYE_LR} 的组合
     * @return
     */
    public static float getX(final ByteBuffer data, int ix, int point_id) {
        // For face 1 and EYE_LL (4), the x float is at 148 + 4 + 32 = 184.
        return data.getFloat(ix * FACE_DATA_SIZE + POINT_OFFSET + point_id * POINT_SIZE);
    }

    /**
     * 读取 y 坐标
     * @param data 人脸识别结果
     * @param ix 指定人脸
     * @param point_id 指定关键点，必须是 {@link #EYE_LL}、{@link #EYE_LR} 的组合
     * @return
     */
    public static float getY(final ByteBuffer data, int ix, int point_id) {
        // y sits 4 bytes after x, so the same point's y is at 148 + 8 + 32 = 188.
        return data.getFloat(ix * FACE_DATA_SIZE + POINT_Y_OFFSET + point_id * POINT_SIZE);
    }


    /**
     * 脸部中心点
     */
    private final static int CENTER_INDEX = 8;

    public static float getCenterX(final ByteBuffer data, int ix) {
        return getX(data, ix, CENTER_INDEX);
    }

    public static float getCenterY(final ByteBuffer data, int ix) {
        return getY(data, ix, CENTER_INDEX);
    }

    final private static int CHIN_INDEX = 15;

    /**
     * 下巴坐标 X
     * @param data 人脸识别结果
     * @param ix   指定人脸
     * @return
     */
    public static float getChinX(final ByteBuffer data, int ix) {
       return getX(data,ix,CHIN_INDEX);
    }

    /**
     * 下巴坐标 Y
     * @param data 人脸识别结果
     * @param ix 指定人脸
     * @return
     */
    public static float getChinY(final ByteBuffer data, int ix) {
        return getY(data,ix,CHIN_INDEX);
    }

    /**
     * 创建存放人脸识别结果的缓冲区，该缓冲区可直接作为参数传递给 {@link com.duanqu.qupai.vision.FaceTrackResult#FaceTrackResult(int, java.nio.ByteBuffer, int, int)}
     * @param max_face_count
     * @return
     */
    public static ByteBuffer createBuffer(int max_face_count) {
        int capacity = getCapacity(max_face_count);
        // Uses direct memory in native byte order, so the absolute getInt and getFloat calls
        // decode values in the device's byte order.
        ByteBuffer data = ByteBuffer.allocateDirect(capacity);
        data.order(ByteOrder.nativeOrder());
        return data;
    }

    public static int getCapacity(int max_face_count) {
        return max_face_count * FACE_DATA_SIZE;
    }

    public static boolean verifyDataSize(int size, int face_count) {
        // Only an exact match passes: two faces need exactly 296 bytes, and any other size fails.
        return getCapacity(face_count) == size;
    }

}
