/*
 * Text sprite tagged TEXT_BOX; it adds nothing beyond the shared text fields.
 */
package com.duanqu.qupai.stage.asset;

public final
class TextBoxSprite extends ATextSprite {
    public TextBoxSprite() { super(Kind.TEXT_BOX); }

}
