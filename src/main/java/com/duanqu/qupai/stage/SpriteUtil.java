package com.duanqu.qupai.stage;

import android.text.Layout;
import android.view.Gravity;

import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Text;
import com.duanqu.qupai.stage.asset.ATextSprite;
import com.duanqu.qupai.stage.asset.BitmapSprite;
import com.duanqu.qupai.stage.asset.TextBoxSprite;
import com.duanqu.qupai.stage.asset.TextLineSprite;
import com.duanqu.qupai.stage.resource.SpriteUriCodec;

/**
 * Builds the sprite URIs that the stage turns into bitmaps when it renders a scene.
 */
class SpriteUtil {

    static String encodeImage(String src, int w, int h, boolean round) {
        final BitmapSprite s = new BitmapSprite();
        s.src = src;
        s.round = round;
        s.width = w;
        s.height = h;
        return SpriteUriCodec.encode(s).toString();
    }

    static String encodeTextLine(Text text, String font_family, int w, int h) {
        final TextLineSprite s = new TextLineSprite();
        setText(s, text, font_family, w, h);
        return SpriteUriCodec.encode(s).toString();
    }

    /**
     * A font the user picked (fontId) wins over the overlay's own font.
     */
    static String encodeTextBox(DIYOverlayDescriptor text, String font_family, int w, int h) {
        final TextBoxSprite s = new TextBoxSprite();
        setText(s, text, text.fontId > 0 ? Long.toString(text.fontId) : font_family, w, h);
        return SpriteUriCodec.encode(s).toString();
    }

    private static void setText(ATextSprite s, Text text, String font_family, int w, int h) {
        s.text = text.text;
        s.fontFamily = font_family;
        s.textColor = text.textColor;
        s.textStrokeColor = text.textStrokeColor;
        s.textAlignment = toAlignment(text.textAlignment);
        s.width = w;
        s.height = h;
    }

    /**
     * textAlignment holds horizontal gravity bits.
     */
    private static Layout.Alignment toAlignment(int gravity) {
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                return Layout.Alignment.ALIGN_NORMAL;
            case Gravity.RIGHT:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_CENTER;
        }
    }
}
