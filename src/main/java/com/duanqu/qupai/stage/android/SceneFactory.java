/*
 * Turns scene asset references into resolved URIs or readable streams, and renders text into PNG
 * files for the scene. Text images go through a text fitter (TextBox for wrapped text, TextLine
 * for a single ellipsized line). getImageAligned and getImage then draw the layout onto a new
 * bitmap, and writeBitmap saves it. The fitters and the Canvas are single fields reused by every
 * call, so text-rendering calls must not overlap.
 */
package com.duanqu.qupai.stage.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.util.Log;

import com.duanqu.qupai.android.graphics.TypefaceCache;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.editor.AssetRepository;
import com.duanqu.qupai.stage.AbstractSceneFactory;
import com.duanqu.qupai.utils.MathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SceneFactory extends AbstractSceneFactory{

    private static final String TAG = "SceneFactory";

	private final TextBox _TextBox = new TextBox();
	private final TextLine _TextLine = new TextLine();
	private final Canvas _Canvas = new Canvas();
    private final Context _Context;
    private final AssetRepository _Repo;

    public SceneFactory(Context context) {
        this(context, null);
    }

	public SceneFactory(Context context, AssetRepository repo) {
		super();
		_Context = context;
        _Repo = repo;
	}

    @Override
    protected String resolveAsset(String uri) {
        final Uri u = Uri.parse(uri);
        String ret = null;
        if (u == null) {
            // resolve asset failed
        } else if (!"qupai-assets".equals(u.getScheme())) {
            ret = uri;
        } else if (_Repo == null) {
            Log.e(TAG, "cannot resolve qupai-assets: " + uri);
        } else {
            VideoEditBean prj =  _Repo.resolveAsset(uri);
            if (prj != null) {
                ret = prj.getContentURIString();
            }
        }
        return ret;
    }

	@Override
	protected InputStream resolveURI(String uri) {
		final Uri u = Uri.parse(uri);
		String path ;
		InputStream in = null;
        if(u==null){
            Log.e(TAG,"failed to parse uri: " + uri);
        }else {
            path = u.getHost() + u.getPath();
            Log.d(TAG,"scheme : " + u.getScheme() + " host : " + u.getHost() + " path : " + u.getPath());
            if ("assets".equals(u.getScheme())) {
                try {
                    in = _Context.getAssets().open(path);

                } catch (Throwable tr) {
                    Log.e(TAG, "failed to open assets: " + uri, tr);
                }
            } else if ("file".equals(u.getScheme())) {
                try {
                    in = new FileInputStream(path);
                } catch (Throwable tr) {
                    Log.e(TAG, "failed to open assets: " + uri, tr);
                }
            }
        }
		return in;
	}

	@Override
	public String writeTextImage(File dir, String name, String text, String font,
			int color, int width, int height) {
		
		// The shared TextBox is reconfigured on each call. The bitmap is recycled once written, so
		// only the file path outlives the call.
		Typeface tf = TypefaceCache.load(_Context, font);
		_TextBox.setSize(width, height);
		_TextBox.setTypeface(tf);
		_TextBox.setTextColor(color);
		
		Layout layout = _TextBox.layout(text);
		Bitmap image = getImageAligned(layout, width, height);
		
		String ret = writeBitmap(dir, name, image);
		
		image.recycle();
		
		return ret;
	}

	@Override
	public String writeTextLineImage(File dir, String name, String text,
			String font, int color, int width, int height) {
		Typeface tf = TypefaceCache.load(_Context, font);
		_TextLine.setSize(width, height);
		_TextLine.setTypeface(tf);
		_TextLine.setTextColor(color);

		Layout layout = _TextLine.layout(text);
		Bitmap image = getImageAligned(layout, width, height);
		String ret = writeBitmap(dir, name, image);
		image.recycle();
		return ret;
	}

	private String writeBitmap(File dir, String name, Bitmap image) {
		File f = new File(dir, String.format("%s.png", name));
		final FileOutputStream fout;
		try {
			fout = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "error writing file", e);
			return null;
		}

		// PNG is lossless, so the quality argument 0 is ignored. A failed close is swallowed, and
		// only the compress result decides between the path and null.
		final boolean succ = image.compress(Bitmap.CompressFormat.PNG, 0, fout);
		try {
			fout.close();
		} catch (IOException e) {

		}
		if (succ) {
			return f.getAbsolutePath();
		} else {
			return null;
		}
	}

	private Bitmap getImageAligned(Layout layout, int w, int h) {
		// The width is adjusted by MathUtil.align2 with 16, and the height is scaled by the same
		// ratio to keep the aspect. With w=100, h=50 and an aligned width of 112, the scale is
		// 1.12 and the height 56.
		final int aligned_w = MathUtil.align2(w, 16);
		final float w_scale = (float)aligned_w / w;
		final int aligned_h = Math.round(h * w_scale);
		return getImage(layout, aligned_w, aligned_h);
	}
	
	private Bitmap getImage(Layout layout, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		_Canvas.setBitmap(bitmap);
		// save and restore keep the shared canvas transform from piling up across calls.
		_Canvas.save();		
		// The layout is scaled to fill the bitmap width, then centred vertically in layout units.
		// A w of 200 over a layout width of 100 gives scale 2; with h=100 and a layout height of
		// 30, y = (50 - 30) / 2 = 10.
		final float scale = (float)w / layout.getWidth();
		_Canvas.scale(scale, scale);
		
		final float y = (h / scale - layout.getHeight()) / 2;
		_Canvas.translate(0, y);
		
		layout.draw(_Canvas);
		
		_Canvas.restore();
		return bitmap;
	}

}
