/*
 * Shows each user in a list as a circular avatar. A recycled view is the CircularImageView itself,
 * and each bind loads the user's avatar into it with daranOptions; the options passed to the
 * constructor are not stored.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SendHSVAdapter extends BaseAdapter {

	private List<SimpleUserForm> mList;
	private Context mContext;
	private ImageLoader mImageloader;

	public SendHSVAdapter(Context context, List<SimpleUserForm> list,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super();
		this.mList = list;
		this.mContext = context;
		this.mImageloader = imageLoader;
	}

	/**
	 * Images are shown unscaled. The small loading icon stands in while loading, for an empty URI
	 * and on failure.
	 */
	private DisplayImageOptions daranOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.NONE)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.showImageForEmptyUri(R.drawable.user_icon_loading_small)
	.showImageOnFail(R.drawable.user_icon_loading_small)
	.showImageOnLoading(R.drawable.user_icon_loading_small)
	.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SimpleUserForm getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircularImageView userPic;
		// Only new views get the 30 dp square size, converted to pixels for the device density;
		// recycled ones keep theirs.
		if (convertView == null) {
			userPic = new CircularImageView(mContext);
			userPic.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext,30), DensityUtil.dip2px(mContext,30)));
		}else {
			userPic = (CircularImageView) convertView;
		}
		SimpleUserForm suf = getItem(position);//得到item
		if(suf != null){
			String icon  = suf.getAvatar();
			// A null or empty avatar falls to the empty-URI placeholder configured in
			// daranOptions.
			mImageloader.displayImage(icon,
					new CircularImageViewAware(userPic),
					daranOptions);
		}
		return userPic;
	}

}
