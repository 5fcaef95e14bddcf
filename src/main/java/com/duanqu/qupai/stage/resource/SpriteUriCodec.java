package com.duanqu.qupai.stage.resource;

import android.graphics.Color;
import android.net.Uri;
import android.text.Layout;

import com.duanqu.qupai.stage.asset.ATextSprite;
import com.duanqu.qupai.stage.asset.BitmapSprite;
import com.duanqu.qupai.stage.asset.Sprite;
import com.duanqu.qupai.stage.asset.TextBoxSprite;
import com.duanqu.qupai.stage.asset.TextLineSprite;
import com.duanqu.qupai.utils.UriUtil;

public
class SpriteUriCodec {

    public static final String SCHEME = "sprite";

    //========================sprite decode========================
    public static final String MODE_BITMAP    = "bitmap";

    public static final String MODE_TEXT_LINE = "text-line";

    public static final String MODE_TEXT_BOX  = "text-box";

    /**
     * The host holds the mode written by encode; the scheme is not checked, and an unknown or
     * absent host throws IllegalArgumentException.
     */
    public static Sprite decode(Uri uri) {
        final String mode = uri.getHost();

        if(MODE_BITMAP.equals(mode)) {
            return decodeBitmapSprite(uri);

        } else if(MODE_TEXT_BOX.equals(mode)) {
            return decodeTextBoxSprite(uri);

        } else if(MODE_TEXT_LINE.equals(mode)) {
            return decodeTextLineSprite(uri);

        } else {
            throw new IllegalArgumentException("invalid sprite uri: " + uri);
        }
    }

    //========================text box========================
    public static Uri encode(TextBoxSprite s) {
        return encodeTextSprite(s)
                .authority(MODE_TEXT_BOX)
                .build();
    }

    private static TextBoxSprite decodeTextBoxSprite(Uri uri) {
        final TextBoxSprite s = new TextBoxSprite();
        decodeTextSprite(uri, s);
        return s;
    }

    //========================text line========================
    public static Uri encode(TextLineSprite s) {
        return encodeTextSprite(s)
                .authority(MODE_TEXT_LINE)
                .build();
    }

    private static TextLineSprite decodeTextLineSprite(Uri uri) {
        final TextLineSprite s = new TextLineSprite();
        decodeTextSprite(uri, s);
        return s;
    }

    //========================bitmap========================
    public static Uri encode(BitmapSprite s) {
        // Bitmap parameters follow the shared size parameters; round is written as "true" or
        // "false".
        return encodeSprite(s)
                .authority(MODE_BITMAP)
                .appendQueryParameter(KEY_SRC, s.src)
                .appendQueryParameter(KEY_ROUND, Boolean.toString(s.round))
                .build();
    }

    private static BitmapSprite decodeBitmapSprite(Uri uri) {
        final BitmapSprite s = new BitmapSprite();
        SpriteUriCodec.decodeSprite(uri, s);
        s.src = uri.getQueryParameter(KEY_SRC);
        // round falls back to false when the parameter is absent.
        s.round = UriUtil.getQueryB(uri, KEY_ROUND, false);
        return s;
    }

    //========================text sprite========================
    public static final String KEY_TEXT       = "text";

    public static final String KEY_FONT_FAMILTY = "font-family";

    public static final String KEY_TEXT_COLOR  = "color";

    public static final String KEY_TEXT_STROKE_COLOR = "text-stroke-color";

    public static final String KEY_TEXT_ALIGNEMNT = "text-align";
    /**
     * Colors are written as signed decimal ints, so opaque black becomes -16777216; alignment uses
     * the enum's toString, and the caller still sets the authority.
     */
    private static Uri.Builder encodeTextSprite(ATextSprite s) {
        return encodeSprite(s)
                .appendQueryParameter(KEY_TEXT, s.text)
                .appendQueryParameter(KEY_FONT_FAMILTY, s.fontFamily)
                .appendQueryParameter(KEY_TEXT_COLOR, Integer.toString(s.textColor))
                .appendQueryParameter(KEY_TEXT_STROKE_COLOR, Integer.toString(s.textStrokeColor))
                .appendQueryParameter(KEY_TEXT_ALIGNEMNT, s.textAlignment.toString());
    }

    private static void decodeTextSprite(Uri uri, ATextSprite s) {
        decodeSprite(uri, s);
        s.text       = uri.getQueryParameter(KEY_TEXT);
        s.fontFamily    = uri.getQueryParameter(KEY_FONT_FAMILTY);
        // Decode defaults: black text, transparent stroke and centered alignment when a key is
        // missing.
        s.textColor  = UriUtil.getQueryI(uri, KEY_TEXT_COLOR, Color.BLACK);
        s.textStrokeColor = UriUtil.getQueryI(uri,KEY_TEXT_STROKE_COLOR,Color.TRANSPARENT);
        s.textAlignment = UriUtil.getQueryE(uri, KEY_TEXT_ALIGNEMNT, Layout.Alignment.ALIGN_CENTER);
    }



    //========================sprite========================
    public static final String KEY_WIDTH      = "width";

    public static final String KEY_HEIGHT     = "height";

    public static final String KEY_SRC        = "src";

    public static final String KEY_ROUND      = "round";

    /**
     * Width and height fall back to 0 when absent.
     */
    private static void decodeSprite(Uri uri, Sprite s) {
        s.width  = UriUtil.getQueryI(uri, SpriteUriCodec.KEY_WIDTH,  0);
        s.height = UriUtil.getQueryI(uri, SpriteUriCodec.KEY_HEIGHT, 0);
    }

    /**
     * Only scheme and size go in here; callers add authority and type-specific parameters before
     * build.
     */
    private static Uri.Builder encodeSprite(Sprite s) {
        return new Uri.Builder()
                .scheme(SCHEME)
                .appendQueryParameter(KEY_WIDTH, Integer.toString(s.width))
                .appendQueryParameter(KEY_HEIGHT, Integer.toString(s.height));
    }

}
