/*
 * Loads bitmaps for URIs with the assets scheme, the file scheme or no scheme; any other scheme is
 * logged and yields null. Query parameters steer decoding: sample-size becomes
 * BitmapFactory.Options.inSampleSize, and left, top, right and bottom select a region decoded with
 * BitmapRegionDecoder instead of the whole image. Asset and file paths share the same region code,
 * which checks bounds before decoding. Decoders and the asset stream are released after decoding.
 */
package com.duanqu.qupai.stage.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.utils.UriUtil;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader implements BitmapResolver {

    /**
     * Query keys read from the URI as ints through UriUtil.getQueryI, with a default of 1 for the
     * sample size and 0 for each edge.
     */
    public static final String KEY_SAMPLE_SIZE = "sample-size";
    public static final String KEY_LEFT = "left";
    public static final String KEY_RIGHT = "right";
    public static final String KEY_TOP = "top";
    public static final String KEY_BOTTOM = "bottom";
    private static final String SCHEME_ASSETS = "assets";
    private static final String SCHEME_FILE = "file";
    private static final String TAG = "BitmapLoader";
    private final AssetManager _Assets;

    public BitmapLoader(Context context) {
        _Assets = context.getAssets();
    }

    @Override
    public Bitmap resolveBitmap(Uri uri) {
        final String scheme = uri.getScheme();

        Bitmap ret = null;

        if (SCHEME_ASSETS.equals(scheme)) {
            final BitmapFactory.Options opts = parseBitmapOptions(uri);
            final Rect region = parseBitmapRegion(uri);

            ret = readAssetBitmap(uri.getHost(), uri.getPath(), region, opts);
        } else if (SCHEME_FILE.equals(scheme) || TextUtils.isEmpty(scheme)) {
            // A URI without a scheme is treated as a plain file path.
            final BitmapFactory.Options opts = parseBitmapOptions(uri);
            final Rect region = parseBitmapRegion(uri);

            ret = readFileBitmap(uri.getPath(), region, opts);

        } else {
            Log.e(TAG, "no bitmap resolver for " + uri);
            ret = null;
        }

        return ret;
    }

    /**
     * Returns null when the asset cannot be opened; the stream is closed after decoding, and a
     * failing close does not change the result.
     */
    private Bitmap readAssetBitmap(String host, String path, Rect region, BitmapFactory.Options opts) {
        final String uri = host + path;
        final InputStream istream;
        try {
            istream = _Assets.open(uri);
        } catch (IOException e) {

            Log.e(TAG, "asset not found", e);

            return null;
        }

        Bitmap ret;

        if (region == null)
            ret = BitmapFactory.decodeStream(istream, null, opts);
        else
            ret = readRegion(istream, region, opts);

        try {
            istream.close();
        } catch (IOException ignored) {

        }

        return ret;
    }

    private Bitmap readFileBitmap(String path, Rect region, BitmapFactory.Options opts) {
        Bitmap ret;

        // Without a region the whole file is decoded; with one, a region decoder is opened on the
        // path and recycled after use.
        if (region == null) {
            ret = BitmapFactory.decodeFile(path, opts);
        } else {
            final BitmapRegionDecoder decoder;
            try {
                decoder = BitmapRegionDecoder.newInstance(path, false);
            } catch (IOException e) {
                Log.e(TAG, "failed to decode image", e);
                return null;
            }
            ret = readRegion(decoder, region, opts);
            decoder.recycle();
        }
        return ret;
    }

    /**
     * Wraps the stream in a region decoder, hands the bound checks and decoding to the decoder
     * variant, then recycles the decoder; the caller still closes the stream.
     */
    private static Bitmap readRegion(InputStream istream, Rect region, BitmapFactory.Options opts) {
        final BitmapRegionDecoder decoder;
        try {
            decoder = BitmapRegionDecoder.newInstance(istream, false);
        } catch (IOException e) {
            Log.e(TAG, "error decoding image", e);
            return null;
        }

        Bitmap ret = readRegion(decoder, region, opts);

        decoder.recycle();
        return ret;
    }

    /**
     * Logs and returns null for a region whose left or right reaches the image width, or whose top
     * or bottom reaches the image height.
     */
    private static Bitmap readRegion(BitmapRegionDecoder decoder, Rect region, BitmapFactory.Options opts) {
        final int width = decoder.getWidth();
        final int height = decoder.getHeight();
        Bitmap ret;


        if (region.left >= width) {
            Log.e(TAG, "region left out of bound: " + region.left + " vs " + width);
            ret = null;
        } else if (region.right >= width) {
            Log.e(TAG, "region right out of bound: " + region.right + " vs " + width);
            ret = null;
        } else if (region.top >= height) {
            Log.e(TAG, "region top out of bound: " + region.top + " vs " + height);
            ret = null;
        } else if (region.bottom >= height) {
            Log.e(TAG, "region bottom out of bound: " + region.bottom + " vs " + height);
            ret = null;
        } else {
            // A non-positive width or height extends the region to the image edge: left=10, top=20
            // with right and bottom at 0 gives width -10 and height -20, so the region becomes
            // 10,20 to the full width and height.
            if (region.width() <= 0)
                region.right = width;
            if (region.height() <= 0)
                region.bottom = height;

            ret = decoder.decodeRegion(region, opts);
        }

        return ret;
    }

    /**
     * Returns null options when sample-size is absent or 1, so the decoders use their defaults;
     * sample-size=2 decodes at half width and height.
     */
    private static BitmapFactory.Options parseBitmapOptions(Uri uri) {
        final int sample_size = UriUtil.getQueryI(uri, KEY_SAMPLE_SIZE, 1);
        BitmapFactory.Options ret;

        if (sample_size == 1) {
            ret = null;
        } else {
            ret = new BitmapFactory.Options();
            ret.inSampleSize = sample_size;
        }

        return ret;
    }

    /**
     * All four edges at 0, which is also the case when none is given, means no region, and the
     * full image is decoded.
     */
    private static Rect parseBitmapRegion(Uri uri) {
        int l = UriUtil.getQueryI(uri, KEY_LEFT, 0);
        int t = UriUtil.getQueryI(uri, KEY_TOP, 0);
        int r = UriUtil.getQueryI(uri, KEY_RIGHT, 0);
        int b = UriUtil.getQueryI(uri, KEY_BOTTOM, 0);

        if (l == 0 && r == 0 && t == 0 && b == 0)
            return null;

        return new Rect(l, t, r, b);
    }

}
