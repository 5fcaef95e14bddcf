/*
 * Text sprite tagged TEXT_LINE; it adds nothing beyond the shared text fields.
 */
package com.duanqu.qupai.stage.asset;

public final
class TextLineSprite extends ATextSprite {

    public TextLineSprite() { super(Kind.TEXT_LINE); }

}
