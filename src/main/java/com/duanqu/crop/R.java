package com.duanqu.crop;

public final class R {
    public static final class styleable {
        public static final int[] CropOverlayView;
        public static final int CropOverlayView_guideLines = 0;
        public static final int CropOverlayView_marginSide = 2;
        public static final int CropOverlayView_marginTop = 1;
        public static final int CropOverlayView_maxwidth = 4;
        public static final int CropOverlayView_minwidth = 3;

        static {
            CropOverlayView = new int[]{2130772383, 2130772384, 2130772385, 2130772386, 2130772387};
        }
    }
}
