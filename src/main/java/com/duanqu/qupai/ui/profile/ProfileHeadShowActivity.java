/*
 * Shows one image from a URL on its own screen and closes when the image is tapped. show packs the
 * URL into a nested Bundle under "bundle". onCreate then sets the layout, unpacks the URL and
 * hands it to the shared ImageLoader with the display options below.
 */
package com.duanqu.qupai.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ProfileHeadShowActivity extends Activity {
	public ImageLoader 	mImageLoader = ImageLoader.getInstance();
	private String img_url ;

	private ImageView head_img ;
	/**
	 * Caches in memory and on disk, and shows default_head while loading, on failure or for an
	 * empty URL. IN_SAMPLE_INT downsamples by an integer factor, and ARGB_8888 keeps full colour
	 * depth.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.showImageForEmptyUri(R.drawable.default_head)
									.showImageOnFail(R.drawable.default_head)
									.showImageOnLoading(R.drawable.default_head)
									.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
									.bitmapConfig(Bitmap.Config.ARGB_8888)
									.build();

	@SuppressLint("NewApi")
	public static void show(Activity mActivity ,String url ){
		Intent intent = new Intent();
		intent.setClass(mActivity, ProfileHeadShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("img_url", url);
		intent.putExtra("bundle",bundle);
		mActivity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.activity_profile_head_show);
		getIntentData();
		init();
	}
	private void getIntentData() {
		// The URL sits inside a nested Bundle, so it is read with getBundleExtra rather than as a
		// direct string extra. Both keys must match the ones used in show.
		Bundle b = getIntent().getBundleExtra("bundle");
		img_url =b.getString("img_url");
	}
	private void init() {
		head_img = (ImageView) findViewById(R.id.head_img);
		mImageLoader.displayImage(img_url,head_img,mOptionsUserIcon);
		head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
