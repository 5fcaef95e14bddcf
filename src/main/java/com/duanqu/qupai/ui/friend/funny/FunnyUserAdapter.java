/*
 * A list adapter for FunnyUserForm entries. Each row's view is built by a FunnnyItemLayout, which
 * getView takes from the view's tag and hands the item, the image options, the auto-play
 * controller and the TokenClient. Options for avatar, cover, content and blurred images are built
 * in the constructor, and the content options are rebuilt per row whenever the item has content,
 * using that content's background colour. Deleting a row goes through the helper, which removes
 * the item and then signals the change.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.image.GaussianBitmapDisplayer;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.CommentBaseAdapter;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.SquareView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 发现好友适配类
 */
public class FunnyUserAdapter extends CommentBaseAdapter
{
	static class Holder
	{
		private CircularImageView userIcon;
		private TextView userName;
		private LinearLayout follow_layout;

		private ImageView follow_friend_button;
		private FunnyVideoController videoPlayer;

		private SquareView squareView;

		private ImageView msg_unread;

		private TextView signature;
	}

	private Context mContext;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	private TokenClient tokenClient;
	Holder holder = new Holder();
	private DisplayImageOptions mOptionsUserIcon;
	protected DisplayImageOptions mOptionsCover;
	protected DisplayImageOptions mOptionsContent;
	private DisplayImageOptions vagueOptions;
	private FunnyAutoPlayController mController;
	private CommonAdapterHelper commonAdapterHelper;

	public FunnyUserAdapter(Context context, CommonAdapterHelper commonAdapterHelper, FunnyAutoPlayController funnyListPlayController, TokenClient tokenClient)
	{
		// Shows the avatar placeholder while loading and on failure, decodes with RGB_565, and
		// caches in memory and on disk.
		this.mOptionsUserIcon = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.funny_user_avatar_placeholder).showImageOnLoading(R.drawable.funny_user_avatar_placeholder).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// Uses default_people_circle for an empty URI, on failure and while loading. IN_SAMPLE_INT
		// downsamples the decoded image by an integer factor.
		this.mOptionsCover = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_people_circle)
				.showImageOnFail(R.drawable.default_people_circle).showImageOnLoading(R.drawable.default_people_circle).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// These are only the initial content options; getView replaces them for any row whose item
		// has content.
		this.mOptionsContent = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_people_background)
				.showImageOnFail(R.drawable.default_people_background).showImageOnLoading(R.drawable.default_people_background)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		this.commonAdapterHelper = commonAdapterHelper;
		this.mContext = context;
		this.tokenClient = tokenClient;
		this.mController = funnyListPlayController;
		// GaussianBitmapDisplayer blurs the image as it is displayed. EXACTLY scales it to the
		// target view's size.
		this.vagueOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_people_background)
				.showImageOnFail(R.drawable.default_people_background).showImageOnLoading(R.drawable.default_people_background).displayer(new GaussianBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();


	}

	@Override
	public int getCount()
	{
		List<Object> mList = (List<Object>) commonAdapterHelper.getItemList();
		// The size is read from the helper's list on each call, so it follows the list without any
		// caching.
		return mList.size();

	}

	@Override
	public Object getItem(int position)
	{
		List<Object> mList = (List<Object>) commonAdapterHelper.getItemList();
		// position goes straight to List.get, so an out-of-range value throws
		// IndexOutOfBoundsException instead of returning null.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View newView(ViewGroup parent)
	{
		// Returns the given parent unchanged, because getView here inflates and binds rows itself.
		return parent;
	}

	@Override
	public void bindView(int position, View view)
	{

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FunnyUserForm funnyUser = (FunnyUserForm) getItem(position);
		if (convertView == null)
		{

			// The cast below requires the view returned by getView() to carry this
			// FunnnyItemLayout as its tag.
			FunnnyItemLayout itemLayout = new FunnnyItemLayout(FontUtil.applyFontByInflate(parent.getContext(), R.layout.item_fun_list, null, false));
			convertView = itemLayout.getView();
		}
		Object tag = convertView.getTag();

		// For example, getBgColor 0xFF336699 gives argb(127, 0x33, 0x66, 0x99), which is
		// 0x7F336699. Because this replaces the field, a later row with null content reuses the
		// options last built here and not the constructor's.
		if (funnyUser.getContent() != null)
		{
			// placeholder uses the content's background colour at half opacity
			int bgColor = Color.argb(127, Color.red(funnyUser.getContent().getBgColor()), Color.green(funnyUser.getContent().getBgColor()), Color.blue(funnyUser.getContent().getBgColor()));
			mOptionsContent = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(new ColorDrawable(bgColor))
					.showImageOnFail(new ColorDrawable(bgColor)).showImageOnLoading(new ColorDrawable(bgColor)).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		}
		FunnnyItemLayout itemLayout = (FunnnyItemLayout) tag;
		// The recycled view's layout is rebound to the current item with the shared options,
		// controller and TokenClient.
		itemLayout.setData(funnyUser, position, mImageLoader, mOptionsCover, mOptionsContent
				, vagueOptions, mController, tokenClient, 0);

		return convertView;
	}


	@Override
	public void onDeleteItemView(int position)
	{
		// The item is removed from the helper's list before notifyChange, so the refresh sees the
		// shortened list.
		commonAdapterHelper.deleteItem(position);
		commonAdapterHelper.notifyChange();
	}

}
