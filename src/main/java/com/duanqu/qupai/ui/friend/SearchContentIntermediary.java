/*
 * Binds content search results to a RecyclerView through the IRecyclerViewIntermediary calls: item
 * count, lookup, holder creation and binding. Each item shows a square cover image and an optional
 * description. Tapping an item opens its detail page, found through the item's cid. The list given
 * to the constructor is kept by reference and read at bind and click time, so changes to it show
 * up after the next refresh.
 */
package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SearchContentForm;
import com.duanqu.qupai.ui.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.SquareView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索内容
 */
public class SearchContentIntermediary implements IRecyclerViewIntermediary {

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Default options, which populateViewHolder overwrites on the first bind.
	 */
	protected DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.video_cover_placeholder)
			.showImageOnFail(R.drawable.video_cover_placeholder)
			.showImageOnLoading(R.drawable.video_cover_placeholder)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	private Context mContext ;

	private List<SearchContentForm> mDataList = new ArrayList<SearchContentForm>();

	public SearchContentIntermediary(Context context,
			List<SearchContentForm> dataList) {
		mContext = context;
		// Keeps the caller's list itself, replacing the empty list set at the field.
		mDataList = dataList;
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup,
			int viewType) {
		View view = FontUtil.applyFontByInflate(mContext,
				R.layout.item_search_content, viewGroup, false);
		ContentHolder holder = new ContentHolder(view);
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Every item uses the same single view type, 0.
		return 0;
	}

	@Override
	public void populateViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {
		ContentHolder holder = (ContentHolder) viewHolder;
		SearchContentForm contentForm = mDataList.get(position);
		// Visibility is set in both branches because holders are reused, so a hidden description
		// must be shown again for an item that has text.
		if(TextUtils.isEmpty(contentForm.getDescription())){
			holder.desc.setVisibility(View.GONE);
		}else{
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(contentForm.getDescription());
		}
		
		// Keeps the item's RGB and fixes alpha at 127 out of 255, so 0xFF3366CC becomes
		// 0x7F3366CC, about half opaque.
		int bgColorWithAlpha=Color.argb(127, Color.red(contentForm.getBgColor()), Color.green(contentForm.getBgColor()), Color.blue(contentForm.getBgColor()));
		// Rebuilt on each bind so that the empty, failed and loading placeholders all use this
		// item's tinted color instead of the drawable.
		mOptionsContent = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(new ColorDrawable(bgColorWithAlpha))
				.showImageOnFail(new ColorDrawable(bgColorWithAlpha))
				.showImageOnLoading(new ColorDrawable(bgColorWithAlpha))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();	
		mImageLoader.displayImage(contentForm.getThumbnailsUrl(),holder.item, mOptionsContent);
		
	}

	/**
	 * The id is just the position, so it does not follow an item when the list changes.
	 */
	@Override
	public int getItemId(int position) {
		return position;
	}

	public final class ContentHolder extends RecyclerView.ViewHolder {
		public SquareView item;
		public EmojiconTextView desc;

		public ContentHolder(View itemView) {
			super(itemView);
			item = (SquareView) itemView.findViewById(R.id.search_item_cover);
			 desc = (EmojiconTextView) itemView
					.findViewById(R.id.search_item_desc);
			// Reads the item at the holder's current layout position when tapped. The
			// constructor's context must be an Activity, because it is cast before opening the
			// detail page.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getLayoutPosition();
					SearchContentForm contentForm = mDataList.get(position);
					TimelineDetailPageActivity.show((Activity) mContext,
							contentForm.getCid(), 3);
				}
			});
		}
	}
}
