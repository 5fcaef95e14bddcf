package com.duanqu.qupai.android.widget;

public final class R {
    public static final class styleable {
        public static final int[] qupai_AspectRatioLayout;
        public static final int qupai_AspectRatioLayout_qupai_originalHeight = 1;
        public static final int qupai_AspectRatioLayout_qupai_originalWidth = 0;
        public static final int[] qupai_AspectRatioLayout_Layout;
        public static final int qupai_AspectRatioLayout_Layout_android_layout_gravity = 0;
        public static final int qupai_AspectRatioLayout_Layout_android_layout_height = 2;
        public static final int qupai_AspectRatioLayout_Layout_android_layout_marginBottom = 6;
        public static final int qupai_AspectRatioLayout_Layout_android_layout_marginLeft = 3;
        public static final int qupai_AspectRatioLayout_Layout_android_layout_marginRight = 5;
        public static final int qupai_AspectRatioLayout_Layout_android_layout_marginTop = 4;
        public static final int qupai_AspectRatioLayout_Layout_android_layout_width = 1;

        static {
            qupai_AspectRatioLayout = new int[]{ 2130772599, 2130772600 };
            qupai_AspectRatioLayout_Layout = new int[]{
                android.R.attr.layout_gravity,
                android.R.attr.layout_width,
                android.R.attr.layout_height,
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight,
                android.R.attr.layout_marginBottom
            };
        }
    }
}
