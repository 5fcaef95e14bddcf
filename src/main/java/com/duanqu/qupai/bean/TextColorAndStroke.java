/*
 * Text colour settings held as an int colour, a stroke flag and an int stroke colour.
 */
package com.duanqu.qupai.bean;

public class TextColorAndStroke {
    public int color;
    /**
     * 是否只有描边
     */
    public boolean isStroke;
    /**
     * 描边颜色
     */
    public int strokeColor;
}
