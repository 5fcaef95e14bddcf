/*
 * Shows the list of topics fetched by a SubjectLoader. onCreate builds the views, shows the
 * waiting bar and starts the load; onLoadEnd or onLoadError hides the bar and either fills the
 * list through ImageAdapter or reveals the no-data view. Tapping a topic opens TagActivity for a
 * result, and one specific result is passed back to whoever opened this screen. Rows are sized
 * from width and height, which onCreate computes after starting the load and which getView reads
 * when it inflates rows.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.SubjectForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.SubjectLoader;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 话题(专题)列表界面
 * 
 */
public class AllTopicActivity extends BaseActivity implements DataLoader.LoadListenner {
	private ListView listview;
	private FrameLayout mParentLayout;
	private View mNoDataView;
	/**
	 * Pixel size of each row image, set in onCreate from the screen width.
	 */
	private int width;
	private int height;
	private FrameLayout mWaitingBar;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	DataLoader mLoader;
	/**
	 * No scaling, RGB_565 bitmaps, one placeholder for an empty URI, a failure and loading, cached
	 * in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(
					R.drawable.video_thumbnails_loading_216)
			.showImageOnFail(R.drawable.video_thumbnails_loading_216)
			.showImageOnLoading(R.drawable.video_thumbnails_loading_216)
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * Uses request code 65283 so the caller can recognise the topic that onActivityResult here
	 * forwards back.
	 */
	public static void showForResult(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, AllTopicActivity.class);
		context.startActivityForResult(intent, 65283);
	}

	/**
	 * Started without a request code, so a result set by this screen does not reach the caller's
	 * onActivityResult.
	 */
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AllTopicActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Shows the up arrow; taps on it arrive in onOptionsItemSelected as android.R.id.home.
	 */
	private void initActionBar() {
		ActionBar mActionBar = getActionBar();

		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_alltopic);
		initActionBar();

		listview = (ListView) findViewById(R.id.listView);
		mParentLayout = (FrameLayout) findViewById(R.id.parentLayout);
		// Created hidden and added to the parent frame so showNoData can later reveal it over the
		// list.
		mNoDataView = NoDataViewUtil.getNoDataView(this, null,
				R.string.no_video);
		mNoDataView.setVisibility(View.GONE);
		mParentLayout.addView(mNoDataView);

		mWaitingBar = (FrameLayout) findViewById(R.id.waitingBar);

		// Rows with an empty title do nothing. The explain URL and inner param are passed only
		// when the URL has non-space text, so a URL of two spaces trims to empty and takes the
		// two-argument form.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SubjectForm sf = (SubjectForm)parent.getItemAtPosition(position);
				if(sf!=null){
					String title = sf.getTitle();
					String inner = sf.getExplainUrl();
					String param = sf.getInnerParam();
					if(!TextUtils.isEmpty(title)){
						if(TextUtils.isEmpty(inner) || TextUtils.isEmpty(inner.trim())){
							TagActivity.showForResult(AllTopicActivity.this, sf.getTitle(), 6);
						}else{
							TagActivity.showForResult(AllTopicActivity.this, sf.getTitle(), 6, inner, param);
						}
					}
				}
			}
		});

		initSubjectData();

		MySystemParams systemparams = MySystemParams.getInstance();
		// The margin is 6dp in pixels and the height keeps a 680:200 ratio, e.g. a 1080px screen
		// with an 18px margin gives width 1062 and height 212400/680 = 312 after integer division.
		int screenWidth = systemparams.screenWidth
				- DensityUtil.dip2px(systemparams.scale, 6.0F);
		width = screenWidth;
		height = width * 200 / 680;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Up finishes this screen and returns true; other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finishActivity();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void finishActivity() {
		this.finish();
	}

	/**
	 * 初始化话题数据
	 */
	private void initSubjectData() {
		// The waiting bar is shown before reload so the load callbacks can hide it; init receives
		// this activity, which implements DataLoader.LoadListenner.
		mLoader = new SubjectLoader(QupaiApplication.getTokenManager(this));
		ShowWaiting();
		mLoader.init(this, null, null);
		mLoader.reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将选择结果返回给调用方
		if (requestCode == 120 && resultCode == 40) {
			this.setResult(RESULT_OK, data);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadEnd(Object data, Object pageInfo, int operation) {
		CancelWaiting();
		List<SubjectForm> list = (List<SubjectForm>) data;
		// A null list shows the no-data view, while an empty non-null list gets an adapter with
		// zero rows and leaves the no-data view hidden.
		if (list == null) {
			showNoData();
		} else {
			ImageAdapter adapter = new ImageAdapter(list);
			listview.setAdapter(adapter);
		}
		
	}

	@Override
	public void onLoadError(Object data, int code, int operation) {
		// The toast text is picked by the operation code; the waiting bar is then hidden and the
		// no-data view shown.
		ToastUtil.showToast(this, operation);
		CancelWaiting();
	    showNoData();
	}

	/**
	 * Nothing to do here because ShowWaiting already ran before reload.
	 */
	@Override
	public void onLoadStart(int operation) {

	}

	public void CancelWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.GONE);
		}
	}

	private void ShowWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.VISIBLE);
		}
	}

	private void showNoData() {
		if (mParentLayout != null && mNoDataView != null) {
			mNoDataView.setVisibility(View.VISIBLE);
			// Moves the view above the list inside mParentLayout so it is not covered.
			mNoDataView.bringToFront();
		}
	}

	/**
	 * Adapter over the loaded topics; a null list gives zero rows and null items.
	 */
	class ImageAdapter extends BaseAdapter {
		private List<SubjectForm> list;

		public ImageAdapter(List<SubjectForm> sfs) {
			list = sfs;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			Holder holder = null;

			// New rows are inflated, sized once to width and height, and keep their views in a
			// Holder tag; recycled rows reuse that Holder.
			if (convertView == null) {
				v = View.inflate(parent.getContext(),
						R.layout.list_item_alltopic, null);

				holder = new Holder();
				holder.image = (ImageView) v.findViewById(R.id.alltopic_image);
				holder.image.getLayoutParams().width = width;
				holder.image.getLayoutParams().height = height;
				holder.subscript = (ImageView) v.findViewById(R.id.subscript);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (Holder) v.getTag();
			}
			SubjectForm sf = (SubjectForm) getItem(position);
			// The corner badge is shown only when getIsOngoing() returns 1.
			holder.subscript.setVisibility(sf.getIsOngoing()==1?View.VISIBLE:View.GONE);
			String imageurl = sf.getImgUrl();
			// The image loads into the row using the placeholders and caching set in options.
			mImageLoader.displayImage(imageurl, holder.image, options);
			return v;
		}

	}



	/**
	 * Caches a row's two image views so getView avoids repeated findViewById calls.
	 */
	static class Holder {
		ImageView image;
		ImageView subscript;
	}

}
