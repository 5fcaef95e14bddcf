/*
 * Loads bundled assets through AssetManager as a Bitmap, a String or raw bytes. Each loader opens
 * the asset, reads it and closes the stream in a finally block, logging any close failure without
 * rethrowing. Bitmap and byte loaders log an open or read failure and return null. The throwing
 * readString lets IOException reach the caller, while its StringBuilder overload logs the error
 * and appends nothing. Uri and URI overloads turn host plus path into an asset path first.
 */
package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

public class AssetUtil {
    private static final String TAG = "AssetLoader";

    /**
     * Returns null when the asset cannot be opened; BitmapFactory.decodeStream also returns null
     * when the bytes are not a decodable image.
     */
    public static Bitmap loadBitmap(AssetManager assets, String path) {
        InputStream istream;
        try {
            istream = assets.open(path);
        } catch (IOException ex) {
            Log.e(TAG, "failed to open asset: " + path, ex);
            return null;
        }
        try {
            // The finally block closes the stream even if decoding throws.
            return BitmapFactory.decodeStream(istream);
        } finally {
            try {
                istream.close();
            } catch (IOException ex) {
                Log.e(TAG, "failed to close asset: " + path, ex);
            }
        }
    }

    public static Bitmap loadBitmap(Context c, String path) {
        return loadBitmap(c.getAssets(), path);
    }

    public static Bitmap loadBitmap(AssetManager assets, URI uri) {
        return loadBitmap(assets, getPath(uri));
    }

    /**
     * An open failure propagates to the caller; the reader decodes with the platform default
     * charset.
     */
    public static String readString(AssetManager assets, String path) throws IOException {
        InputStream istream;
        istream = assets.open(path); // not to catch any exceptions.
        InputStreamReader reader = new InputStreamReader(istream);
        try {
            return CharStreams.toString(reader);
        } finally {
            try {
                istream.close();
            } catch (IOException ex) {
                Log.e(TAG, "failed to close asset: " + path, ex);
            }
        }
    }

    /**
     * Appends the asset's text to dest; a missing asset is logged and appends nothing.
     */
    public static void readString(AssetManager assets, String path, StringBuilder dest) {
        try {
            dest.append(readString(assets, path));
        } catch (IOException ex) {
            Log.e(TAG, "failed to read asset: " + path, ex);
        }
    }

    /**
     * Reads the whole asset into memory; returns null when opening or reading fails.
     */
    public static byte[] loadData(AssetManager assets, String path) {

        InputStream istream;
        try {
            istream = assets.open(path);
        } catch (IOException ex) {
            Log.e(TAG, "failed to open asset: " + path, ex);
            return null;
        }
        try {
            return ByteStreams.toByteArray(istream);
        } catch (IOException ex) {
            Log.e(TAG, "failed to read asset: " + path, ex);
            return null;
        } finally {
            try {
                istream.close();
            } catch (IOException ex) {
                Log.e(TAG, "failed to close asset: " + path, ex);
            }
        }
    }

    public static String readString(AssetManager assets, Uri uri) throws IOException {
        return readString(assets, getPath(uri));
    }

    public static String getPath(Uri uri) {
        return uri.getHost() + uri.getPath();
    }

    /**
     * Same mapping as the android.net.Uri version, for java.net.URI.
     */
    public static String getPath(URI uri) {
        return uri.getHost() + uri.getPath();
    }
}
