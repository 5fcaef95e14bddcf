/*
 * Settings for an effect's text or picture content; isImage is true whenever picture is non-null,
 * whatever the text fields hold.
 */
package com.duanqu.qupai.stage.resource;

public
class MVEffectInfo {

    public long textColor;

    public String text;

    public String picture;

    public boolean round;

    public int textAlign;

    public String textFont;

    public int textHeight;

    public int textWidth;

    public int textSize;

    public String animation;

    public String freeze;

    public String serverParam;

    public boolean isImage() {
        return picture != null;
    }

}
