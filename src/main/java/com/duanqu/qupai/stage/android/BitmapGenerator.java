/*
 * Turns sprite URIs into bitmaps. resolveBitmap decodes the URI with SpriteUriCodec and dispatches
 * on the sprite kind. Bitmap sprites load their source image through the AssetResolver and scale
 * it into a new bitmap of the sprite size, optionally cut to a circle. Text sprites configure one
 * of two long-lived outline text drawables and draw it through a single shared Canvas. Because the
 * canvas and drawables are reused, each call overwrites the state left by the previous one.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.stage.TypefaceConfig;
import com.duanqu.qupai.stage.asset.ATextSprite;
import com.duanqu.qupai.stage.asset.BitmapSprite;
import com.duanqu.qupai.stage.asset.Sprite;
import com.duanqu.qupai.stage.asset.TextBoxSprite;
import com.duanqu.qupai.stage.asset.TextLineSprite;
import com.duanqu.qupai.stage.resource.SpriteUriCodec;
import com.duanqu.qupai.utils.MathUtil;

public class BitmapGenerator implements BitmapResolver {

    private final             Canvas _Canvas;
    private final AssetResolver _Resolver;
    private final TextBoxDrawable _TextBox;
    private final TextLineDrawable _TextLine;

    public BitmapGenerator(AssetResolver resolver) {
        _Canvas = new Canvas();
        _TextBox = new TextBoxDrawable();
        _TextLine = new TextLineDrawable();
        _Resolver = resolver;
    }

    /**
     * Returns null for any scheme other than sprite and for sprite kinds outside the three handled
     * cases.
     */
    @Override
    public Bitmap resolveBitmap(Uri uri) {
        Bitmap ret = null;
        if("sprite".equals(uri.getScheme())) {
            final Sprite s = SpriteUriCodec.decode(uri);
            switch (s.kind) {
                case BITMAP:
                    ret = rasterizeBitmap((BitmapSprite)s);
                    break;
                case TEXT_BOX:
                    ret = rasterizeTextBox((TextBoxSprite)s);
                    break;
                case TEXT_LINE:
                    ret = rasterizeTextLine((TextLineSprite)s);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    //region rasterizeBitmap

    private Bitmap rasterizeBitmap(BitmapSprite s) {
        return rasterize(s.src, s.width, s.height, s.round);
    }

    //endregion rasterizeBitmap

    //region rasterizeTextBox

    private Bitmap rasterizeTextBox(TextBoxSprite s) {
        // The StaticLayout returned by layout() is not kept here, and setSize in configureLayout
        // has already emptied the drawable's cached layout, so draw builds the layout it actually
        // paints with.
        configureLayout(_TextBox, s);
        _TextBox.layout();

        return getImageAligned(_TextBox, s.width, s.height);
    }

    private Bitmap rasterizeTextLine(TextLineSprite s) {
        configureLayout(_TextLine, s);
        _TextLine.layout();
        return getImageAligned(_TextLine, s.width, s.height);
    }
    /**
     * Stroke join is fixed to ROUND for every text sprite; setSize and setText drop the cached
     * layout, while colors and paint settings apply at the next draw.
     */
    private void configureLayout(OutlineTextDrawable drawable, ATextSprite s) {
        final TypefaceConfig conf = _Resolver.resolveTypeface(s.fontFamily);

        drawable.setSize(s.width, s.height);

        drawable.setText(s.text);
        drawable.setFillColor(s.textColor);
        drawable.setAlignment(s.textAlignment);
        drawable.setStrokeColor(s.textStrokeColor);
        drawable.setStrokeJoin(Paint.Join.ROUND);
        drawable.setTypeface(conf.typeface);
        drawable.setFakeBoldText(conf.fakeBold);
    }
    //endregion rasterizeTextBox

    //region layout

    private Bitmap getImageAligned(Drawable drawable, int w, int h) {
        // The width goes through MathUtil.align2 with 16 and the height is scaled by the same
        // ratio to keep the aspect; if the aligned width came back as 208 for w=200, then h=100
        // gives scale 1.04 and height 104.
        final int aligned_w = MathUtil.align2(w, 16);
        final float scale = (float)aligned_w / w;
        final int aligned_h = Math.round(h * scale);

        return rasterize(drawable, aligned_w, aligned_h);
    }

    //endregion layout

    //region rasterize

    private Bitmap rasterize(Drawable drawable, int w, int h) {
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        _Canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, w, h);

        // Save and restore keep any transform the drawable leaves on the shared canvas from
        // reaching the next call.
        int saveCount = _Canvas.save();
        drawable.draw(_Canvas);
        _Canvas.restoreToCount(saveCount);

        return bitmap;
    }

    private Bitmap rasterize(String src, int w, int h, boolean round) {

        // The source bitmap from the resolver is recycled at the end of this method, so this
        // method takes ownership of it.
        final Bitmap bitmap = _Resolver.resolveBitmap(src);

        final Bitmap bmnew = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bmnew);

        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        if(round){
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();

            // The shader scale maps the source onto w by h, e.g. a 200 by 200 source at w=h=100
            // scales by 0.5; the circle below has radius w/2 and is centered in the bitmap.
            matrix.setScale(w*1.0f/bitmap.getWidth(), h*1.0f/bitmap.getHeight());

            shader.setLocalMatrix(matrix);

            paint.setShader(shader);
            canvas.drawCircle(w/2.0f, h/2.0f, w/2.0f, paint);

        }else {

            canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
        }
        bitmap.recycle();
        return bmnew;
    }

    //endregion rasterize
}
