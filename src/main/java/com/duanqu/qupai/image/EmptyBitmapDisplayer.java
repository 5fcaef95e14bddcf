/*
 * Implements Universal Image Loader's displayer so that it does nothing, and the target ImageAware
 * is never given the loaded bitmap.
 */
package com.duanqu.qupai.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class EmptyBitmapDisplayer implements BitmapDisplayer {
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		
		return;
	}

}
