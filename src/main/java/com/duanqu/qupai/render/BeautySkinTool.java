/*
 * Maps a beauty progress value, in buckets of 16, to a palette level from 1 to 7 and a blur level
 * from 1 to 4.
 */
package com.duanqu.qupai.render;

public class BeautySkinTool {


    private static final int[] mBlurRadius2Level = new int[] {1, 1, 2, 3, 3, 3, 4};

    // get gauss blur level from progress
    public static int getBeautyRadius(int progress) {
        int radiusProgress = progress / 16;

        radiusProgress = radiusProgress > 6 ? 6 : radiusProgress;
        // Progress 80 falls in bucket 5 and gives 3; progress of 96 or more gives 4, and anything
        // below 16, including negative values, gives 1.
        radiusProgress = radiusProgress > 6 ? mBlurRadius2Level[6] : radiusProgress < 0 ? mBlurRadius2Level[0] : mBlurRadius2Level[radiusProgress];

        return radiusProgress;
    }

    // get smooth level from progress
    public static int getBeautyLevel(int progress) {
        int level = progress / 16 + 1;

        level = level < 1 ? 1 : level > 7 ? 7 : level;

        return level;
    }
}
