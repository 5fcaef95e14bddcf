/*
 * Adapter showing one round avatar for each SimpleUserForm in the list it is given, which it keeps
 * by reference. Each avatar string is matched against two fixed markers first. Any other non-empty
 * value is loaded as an image URL, and a missing one shows the default icon.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CheckSecretAdapter extends BaseAdapter {

	private List<SimpleUserForm> mList;
	private Context mContext;
	 public ImageLoader mImageLoader=ImageLoader.getInstance();
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public CheckSecretAdapter(Context mContext, List<SimpleUserForm> mList) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null.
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

		// A fresh row is inflated on every call and convertView is ignored, so no rows are reused
		// and the Holder lives only for this call.
		convertView = View.inflate(mContext, R.layout.list_item_check_secret_operation_, null);
		Holder holder = new Holder();
		holder.user_icon = (CircularImageView) convertView.findViewById(R.id.detail_user);
		SimpleUserForm suf=(SimpleUserForm) getItem(position);
		String icon=suf.getAvatar();
		// Order matters: "wx" and then "lw" are matched as substrings anywhere in the string, and
		// only strings containing neither reach the image loader.
		if (icon != null && icon.contains("wx")) {
			holder.user_icon.setImageResource(R.drawable.release_wx_se);
		} else if (icon != null && icon.contains("lw")) {
			holder.user_icon.setImageResource(R.drawable.release_lw_se);
		} else if(!TextUtils.isEmpty(icon)){
		
			mImageLoader.displayImage(icon, new CircularImageViewAware(holder.user_icon), options);
		}else{
			holder.user_icon.setImageResource(R.drawable.user_icon_loading_small);
		}
			
		return convertView;
	}

	static class Holder {
		CircularImageView user_icon;
		
	}
}
