/*
 * Base for text sprites: adds text, font hint, fill and stroke colors and alignment to the sprite
 * size.
 */
package com.duanqu.qupai.stage.asset;

import android.text.Layout;

public
abstract class ATextSprite extends Sprite {

    public String text;

    /** font name hint */
    public String fontFamily;

    public int textColor;

    public int textStrokeColor;

    public Layout.Alignment textAlignment;

    protected ATextSprite(Kind _kind) { super(_kind); }

}
