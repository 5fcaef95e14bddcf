/*
 * Holds a watermark picture's width and height, set through setPictureSize, next to corner codes 1
 * and 2 and fixed margins of 14.
 */
package com.duanqu.qupai.stage.resource;

public
class Watermark {

    public final static String TAG = "Watermark";

    public final static int RIGHTTOP = 1;

    public final static int RIGHTBOTTOM = 2;

    public final static int MarginWidth = 14;

    public final static int MarginHeight = 14;

    /**
     * Both sizes stay 0 until setPictureSize is called.
     */
    private int _PictureWidth;//图片的宽度

    private int _PictureHeight;//图片的高度

    public
    void setPictureSize(int width, int height) {
        _PictureWidth = width;
        _PictureHeight = height;
    }

    public
    int getPictureWidth() {
        return _PictureWidth;
    }

    public
    int getPictureHeight() {
        return _PictureHeight;
    }

}
