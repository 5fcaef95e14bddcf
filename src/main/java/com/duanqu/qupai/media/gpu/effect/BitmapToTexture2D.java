/*
 * Lazily turns a shared bitmap into a GPU texture: evaluation uploads the bitmap through the
 * resource manager, releases the bitmap and stores the texture as buffer and resource 0.
 */
package com.duanqu.qupai.media.gpu.effect;

import com.duanqu.qupai.media.ShareableBitmap;
import com.duanqu.qupai.media.gpu.LazySample;
import com.duanqu.qupai.media.gpu.ResourceManager;
import com.duanqu.qupai.media.gpu.Texture2D;

public class BitmapToTexture2D extends LazySample {

	public final int width;
	public final int height;

	private final ResourceManager _ResourceManager;

	private ShareableBitmap _Bitmap;

	public BitmapToTexture2D(ResourceManager res, ShareableBitmap bitmap) {
		super(1);
		this._ResourceManager = res;
		this._Bitmap = bitmap;

		// The size is captured up front, so callers can size outputs before evaluation.
		this.width =_Bitmap.getData().getWidth();
		this.height = bitmap.getData().getHeight();
	}

	@Override
	protected void onEvaluate() {
		Texture2D texture2D =_ResourceManager.newTexture(_Bitmap.getData());

		_Bitmap.release();
		_Bitmap = null;

		setBuffer(0, texture2D);
		setResource(0, texture2D);
	}
}
