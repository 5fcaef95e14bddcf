/*
 * Feeds a home-screen list with either talent entries or hot video entries, picked once by the
 * request type given at construction. Items are read from the CommonAdapterHelper's list on each
 * call, so count and contents follow the helper's current data. newView inflates the layout for
 * the mode and stores a Holder as the view's tag, and bindView reads that tag back to fill the
 * image, a count and a text line from the item at the position. Both modes share one Holder class
 * and one set of image options.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.ContentForm;
import com.duanqu.qupai.bean.TalentForm;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 首页: 热门视屏和 达人
 */
public class HotTopAdapter extends CommentBaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private CommonAdapterHelper commonAdapterHelper;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Images are stretched to exactly fill the view, decoded as RGB_565 (2 bytes per pixel),
	 * cached in memory and on disc, and show the same loading thumbnail while loading, on failure
	 * and for an empty URI.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.showImageForEmptyUri(R.drawable.video_thumbnails_loading_216)
	.showImageOnFail(R.drawable.video_thumbnails_loading_216)
	.showImageOnLoading(R.drawable.video_thumbnails_loading_216)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();  
	/**
	 * Drives every row: 1 selects the talent layout and binding, 0 the hot layout and binding; any
	 * other value makes newView return null and bindView do nothing.
	 */
	private int mRequestType;
	
	public HotTopAdapter(Context context,CommonAdapterHelper commonAdapterHelper,int requestType) {
		super();
		this.commonAdapterHelper=commonAdapterHelper;
		this.mRequestType = requestType;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is fetched from the helper on every call rather than kept in a field, through
		// an unchecked cast to List<Object>.
		List<Object> list=(List<Object>) commonAdapterHelper.getItemList();
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		List<Object> list=(List<Object>) commonAdapterHelper.getItemList();
		return list.get(position);
	}

	// 1: 达人, 0: 热门
	@Override
	public View newView(ViewGroup parent) {
		if(mRequestType == 1){
			return getDaranView(parent);
		}else if(mRequestType == 0){
			return getHotView(parent);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void bindView(int position, View convertView) {
		if(mRequestType == 1){
			bindDaranView(position, convertView);
		}else if(mRequestType == 0){
			bindHotView(position, convertView);
		}
		
	}

	@Override
	public void onDeleteItemView(int position) {
		
	}

	private void bindDaranView(int position, View convertView) {
		TalentForm tf = (TalentForm)getItem(position);
		// The Holder tag comes from getDaranView, so the row must have been created by newView in
		// talent mode; a view without that tag would fail here.
		Holder holder = (Holder)convertView.getTag();
		if(tf != null){
			String thumbnail = tf.getAvatar();
			mImageLoader.displayImage(thumbnail, holder.itemimage, options);
			// Counts are turned into text by concatenating with an empty string; in the talent
			// layout itemtext is the itemfollowtimes view, so it shows the fans count.
			holder.itemplaytimes.setText(""+tf.getContentCount());
			holder.itemtext.setText(""+tf.getFansCount());
		}
	}
	
	private void bindHotView(int position, View convertView) {
		ActionForm af = (ActionForm)getItem(position);
		Holder holder = (Holder)convertView.getTag();
		if(af != null){
			ContentForm cf = af.getContent();
			if(cf != null){
				String thumbnail = cf.getThumbnailsUrl();
				mImageLoader.displayImage(thumbnail, holder.itemimage, options);
				holder.itemplaytimes.setText(""+cf.getShowTimes());
				String title = cf.getDescription();
				// When the video has no description the row falls back to the acting user's
				// nickname; a non-empty description is passed through filterEmoji first.
				if(TextUtils.isEmpty(title)){
					holder.itemtext.setText(af.getActionUser().getNickName());
				}else {
					holder.itemtext.setText(CommonDefine.filterEmoji(title));
				}
			}
		}
	}
	
	private View getHotView(ViewGroup parent){
		// No parent is passed to inflate, so the root's layout size from the XML is not applied;
		// the row height is set explicitly below.
		View convertView = mInflater.inflate(R.layout.list_item_top_hot_back, null);
		Holder holder = new Holder();
		// Row height is a third of the screen width minus a 5f margin converted by dip2px; for
		// example a 1080-pixel screen with dip2px returning 15 gives 360 - 15 = 345 pixels.
		int screenwidth = ((QupaiApplication)mContext.getApplicationContext()).getmMySystemParams().screenWidth;
		holder.itemparent = (RelativeLayout)convertView.findViewById(R.id.itemparent);
		// The -1 width is MATCH_PARENT, so the row spans the list's full width.
		holder.itemparent.setLayoutParams(new LinearLayout.LayoutParams(-1, (screenwidth/3)- DensityUtil.dip2px(mContext, 5f)));
		holder.itemimage = (ImageView)convertView.findViewById(R.id.itemImage);
		holder.itemtext = (TextView)convertView.findViewById(R.id.itemText);
		holder.itemplaytimes = (TextView)convertView.findViewById(R.id.itemplaytimes);
		convertView.setTag(holder);
		return convertView;
	}
	private View getDaranView(ViewGroup parent){
		View convertView = mInflater.inflate(R.layout.list_item_top_daran_back, null);
		Holder holder = new Holder();
		int screenwidth = ((QupaiApplication)mContext.getApplicationContext()).getmMySystemParams().screenWidth;
		holder.itemimage = (ImageView)convertView.findViewById(R.id.itemImage);
		// Here the image itself takes the width-derived height, and itemparent stays null in this
		// Holder.
		holder.itemimage.setLayoutParams(new RelativeLayout.LayoutParams(-1, (screenwidth/3)-DensityUtil.dip2px(mContext, 5f)));
		holder.itemtext = (TextView)convertView.findViewById(R.id.itemfollowtimes);
		holder.itemplaytimes = (TextView)convertView.findViewById(R.id.itemplaytimes);
		convertView.setTag(holder);
		return convertView;
	}
	
	static class Holder{
		ImageView itemimage;
		TextView  itemtext;
		TextView  itemplaytimes;
		RelativeLayout itemparent;
	}

}
