/*
 * Shows one round avatar per SimpleUserForm in a list passed in at construction; the list is held
 * by reference and there is no setter. Each getView call inflates a fresh row and ignores
 * convertView. Avatar strings containing certain substrings get a bundled drawable, other
 * non-empty strings are loaded through ImageLoader, and empty ones show the placeholder.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CheckSecretAdapter extends BaseAdapter {

	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private List<SimpleUserForm> mList;
	private Context mContext;

	public CheckSecretAdapter(Context context, List<SimpleUserForm> list) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// mList must be non-null, since its size is read without a check.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so no view or Holder is reused across positions.
		View view =FontUtil.applyFontByInflate(mContext, R.layout.list_item_check_secret_operation_, null,false);
		Holder holder = new Holder();
		holder.user_icon = (CircularImageView) view
				.findViewById(R.id.detail_user);
		SimpleUserForm suf = (SimpleUserForm) getItem(position);
		String icon = suf.getAvatar();
		// The "wx" check comes first, so a string containing both substrings shows the first
		// drawable. A null avatar falls through to the placeholder.
		if(icon!=null&&icon.contains("wx")){
			holder.user_icon.setImageResource(R.drawable.release_wx_se);
		}else if(icon!=null&&icon.contains("lw")){
			holder.user_icon.setImageResource(R.drawable.release_lw_se);
		}else{
			if (!TextUtils.isEmpty(icon)) {
				mImageLoader.displayImage(icon,
						new CircularImageViewAware(holder.user_icon), options);
			} else {
				holder.user_icon
						.setImageResource(R.drawable.user_icon_loading_small);
			}
		}
		return view;
	}

	static class Holder {
		CircularImageView user_icon;
	}
}
