/*
 * Composes a fixed 640×1137 share image on a white card: a square cover picture at the top, a
 * circular shadowed avatar overlapping its lower edge, the nickname below it, a QR code encoding
 * the share URL, and a logo-plus-tip line at the bottom. The constructor computes every target
 * rectangle once. generateWXQShareThumbnailUrl loads the images synchronously through ImageLoader
 * and draws them back to front onto one shared Canvas. It then stores the result in ImageLoader's
 * memory cache under a key derived from the cover URL. Each drawn bitmap, the supplied logo
 * included, is recycled right after drawing.
 */
package com.duanqu.qupai.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;

import com.duanqu.qupai.utils.EncodingHandler;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class WXQShareThumb2 {

    /**
     * Shared drawing surface with no bitmap until generateWXQShareThumbnailUrl binds the output to
     * it, so the draw helpers only work after that step.
     */
    private final Canvas canvas = new Canvas();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Cover image URL; it is also the result when any image step fails, and the base of the cache
     * key on success.
     */
    private final String thumbnail;
    private final String avatar;
    private final String shareUrl;
    private final String nickName;
    private final String tip;
    private final Bitmap tip_logo;

    private final int width;//分享图最终宽
    private final int height;//分享图最终高

    private final Rect frame;

    private final int QRCWidth;//二维码宽度，正方形
    private final Rect QRRect;

    private final int thumbnailWidth;//缩略图展示宽度，正方形
    private final Rect thumbnailRect;

    private final int AVATARWidth;//作者头像缩略图宽度，正方形
    private final Rect avatarRect;

    public WXQShareThumb2(String thumbnail, String avatar, String shareUrl, String userName, String tip, Bitmap logo) {
        this.thumbnail = thumbnail;
        this.avatar = avatar;
        this.shareUrl = shareUrl;
        this.nickName = userName;
        this.tip = tip;
        this.tip_logo = logo;

        //尺寸写死
        float scaleWidth = 9;//宽屏
        float scaleHeight = 16;//宽屏
        width = 640;
        // 640 / 9 * 16 is 1137.77 in float math, truncated to 1137.
        height = (int) (width / scaleWidth * scaleHeight);

        //分享图的frame
        frame = new Rect(10, 10, width - 20, height - 20);

        //二维码
        QRCWidth = 200;
        int desc_size = 34;
        int QRBottomMargin = 40;
        int descriptionBottomMargin = 30;
        // Reserves at least two lines of 34-pixel text below the QR code, so the margin becomes
        // 68.
        descriptionBottomMargin = Math.max(desc_size * 2, descriptionBottomMargin);
        int centerX = frame.centerX();
        // Bottom-anchored: 1137 - (100 + 40 + 68) puts the QR center at y 929, giving the square
        // 215..415 by 829..1029.
        int centerY = height - (QRCWidth / 2 + QRBottomMargin + descriptionBottomMargin);
        int len = QRCWidth / 2;
        QRRect = new Rect(centerX - len, centerY - len, centerX + len, centerY + len);

        //缩略图
        thumbnailWidth = 570;
        int thumbnailTopMargin = 30;
        // A 570-pixel cover starting 30 from the top gives the rectangle 30..600 on both axes.
        centerY = thumbnailWidth / 2 + thumbnailTopMargin;
        len = thumbnailWidth / 2;
        thumbnailRect = new Rect(centerX - len, centerY - len, centerX + len, centerY + len);

        //头像
        AVATARWidth = 156;
        // The avatar is centered on the cover's bottom edge (y 600), so its 156-pixel square spans
        // 522..678 and overlaps the cover; it must be drawn after the cover to sit on top.
        centerY = thumbnailWidth + thumbnailTopMargin;
        len = AVATARWidth / 2;
        avatarRect = new Rect(centerX - len, centerY - len, centerX + len, centerY + len);
    }

    public String generateWXQShareThumbnailUrl() {
        String url;
        // Loads avatar, then QR code, then cover; the first null result stops the chain and the
        // plain cover URL is returned instead of a composite.
        Bitmap avatarBitmap = loadBitmapAndDefineSizeByUrl(avatar, AVATARWidth, AVATARWidth, true);

        if (avatarBitmap == null) {
            url = thumbnail;
        } else {
            Bitmap QRCBitmap = generateQRCodeBitmap();

            if (QRCBitmap == null) {
                url = thumbnail;
            } else {
                Bitmap thumbnailBitmap = loadBitmapAndDefineSizeByUrl(thumbnail, thumbnailWidth, thumbnailWidth, false);

                if (thumbnailBitmap == null) {
                    url = thumbnail;
                } else {
                    // ARGB_8888 keeps the alpha needed for the avatar's transparent corners and
                    // the shadows.
                    Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(dest);

                    //绘制白色背景和带阴影的分割线
                    drawBackgroundAndFrame();

                    //画缩略图
                    drawBitmapByLocation(thumbnailBitmap, thumbnailRect);

                    //画二维码
                    drawBitmapByLocation(QRCBitmap, QRRect);

                    //画头像
                    drawBitmapByLocation(avatarBitmap, avatarRect);

                    //显示描述
                    drawDescription();

                    //提示语
                    drawTip();

                    //缓存到内存
                    url = MemoryCacheUtils.generateKey(thumbnail, new ImageSize(width, height));
                    ImageLoader.getInstance().getMemoryCache().put(url, dest);
                }
            }
        }

        return url;
    }

    private void recycleBitmap(Bitmap bmp) {
        bmp.recycle();
    }

    private Bitmap generateQRCodeBitmap() {
        Bitmap bmp;
        try {
            // A WriterException from the encoder is logged and turned into null, which the caller
            // treats as failure.
            bmp = EncodingHandler.createQRCode(shareUrl, QRCWidth);
        } catch (WriterException e) {
            e.printStackTrace();
            bmp = null;
        }
        return bmp;
    }

    /**
     * Blocks the calling thread; power-of-two sampling means the decoded size need not equal
     * dstW×dstH, which is fine because drawing into a rectangle rescales it.
     */
    private Bitmap loadBitmapAndDefineSizeByUrl(String url, int dstW, int dstH, boolean needProcessToCircular) {
        DisplayImageOptions options;
        if (needProcessToCircular) {
            options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            return processBitmapToCircular(bitmap);
                        }
                    })
                    .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
        }
        return ImageLoader.getInstance().loadImageSync(url, new ImageSize(dstW, dstH), options);
    }

    //生成圆形头像图
    private Bitmap processBitmapToCircular(Bitmap bitmap) {
        int shadowWidth = 6;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The output grows by the 6-pixel shadow width so the blurred shadow has room to render.
        Bitmap output = Bitmap.createBitmap(w + shadowWidth, h + shadowWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(shadowWidth, 0, 0, Color.parseColor("#b3000000"));
        RectF rectF = new RectF(shadowWidth, shadowWidth, w - shadowWidth, h - shadowWidth);
        // First pass: a white disc of radius w/2 with a soft dark shadow, forming the rim and
        // shadow around the photo.
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), w / 2, paint);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shrinks the photo by 16 pixels overall and shifts it by 6*7/3 = 14; for a 156-pixel
        // decode the scale is 140/156 and the photo covers 14..154.
        float scale = (float) (w - 16) / w;
        matrix.setScale(scale, scale);
        matrix.postTranslate(shadowWidth * 7 / 3, shadowWidth * 7 / 3);
        bitmapShader.setLocalMatrix(matrix);
        // The shadow is cleared so only the outer disc casts one.
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setShader(bitmapShader);
        // Second pass fills a smaller disc (radius 74 for w = 156) with the shifted photo, leaving
        // a thin white rim from the first disc visible.
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), (w - 8) / 2, paint);
        recycleBitmap(bitmap);
        return output;
    }

    //白色背景和带阴影的分割线
    private void drawBackgroundAndFrame() {
        canvas.drawColor(Color.WHITE);

        paint.setColor(Color.WHITE);
        // A blur of 13 offset by 5,5 draws the card's soft edge onto the white background.
        paint.setShadowLayer(13, 5, 5, Color.parseColor("#26000000"));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(frame, paint);
    }

    private void drawBitmapByLocation(Bitmap bitmap, Rect rect) {
        // Scales the whole source into rect, then recycles it, so a bitmap passed here must not be
        // used again.
        canvas.drawBitmap(bitmap, null, rect, null);
        recycleBitmap(bitmap);
    }

    private void drawDescription() {
        if (!TextUtils.isEmpty(nickName)) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(46);
            int textWidth = (int) textPaint.measureText(nickName);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Adding |ascent| to 698 puts the glyph tops near y 698, 20 pixels below the avatar's
            // bottom at 678.
            int top = (int) Math.abs(fontMetrics.ascent) + 698;
            // Centers the text inside the card: left = (610 - textWidth) / 2 + 10.
            int left = (int) ((frame.width() - textWidth) / 2f) + frame.left;
            canvas.drawText(nickName, left, top, textPaint);
        }
    }

    private void drawTip() {
        textPaint.setColor(Color.parseColor("#CECECE"));
        textPaint.setTextSize(34);
        int textWidth = (int) textPaint.measureText(tip);
        int logoWidth = 40;
        int logoOffset = 10;
        // 1137 - 10 - 34 - 40 = 1053, so the 40-pixel logo occupies y 1053..1093.
        int logoTop = height - frame.top - 34 - logoWidth;
        // Logo, a 10-pixel gap and the tip text are centered together as one group across the
        // card.
        int logoLeft = (int) ((frame.width() - (textWidth + logoWidth + logoOffset)) / 2f) + frame.left;
        canvas.drawBitmap(tip_logo, null, new RectF(logoLeft, logoTop, logoLeft + logoWidth, logoTop + logoWidth), null);
        // The caller-supplied logo is recycled here, so it serves one rendering.
        recycleBitmap(tip_logo);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline sits 44 pixels above the image bottom, raised by the descent so descenders
        // stay clear.
        int top = height - 44 - (int) Math.abs(fontMetrics.descent);
        int left = logoLeft + logoWidth + logoOffset;
        canvas.drawText(tip, left, top, textPaint);
    }
}
