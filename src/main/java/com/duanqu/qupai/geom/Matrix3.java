package com.duanqu.qupai.geom;

public final class Matrix3 {

    /**
     * Orthogonal scale in the direction of x-axis.
     */
    public static final int SCALE_X = 0;
    /**
     * Orthogonal scale in the direction of y-axis.
     */
    public static final int SCALE_Y = 4;
    /**
     * Orthogonal translation in the direction of x-axis.
     */
    public static final int TRANS_X = 2;
    /**
     * Orthogonal translation in the direction of y-axis.
     */
    public static final int TRANS_Y = 5;
    /**
     * Skew along x-axis.
     */
    public static final int SKEW_X = 3;
    /**
     * Skew along y-axis.
     */
    public static final int SKEW_Y = 1;

    /**
     * Nine entries addressed by the index constants above: scales at 0 and 4, translations at 2
     * and 5. Indexes 6–8 have no named constant.
     */
    public final float[] values = new float[9];


}
