/*
 * Adapts a profile's list of posts for a list view in one of two modes, chosen by isGirdView. In
 * timeline mode each row is a TimelineMessageLayout bound to one SubstanceForm. In grid mode the
 * flat item list is sliced into pairs, and each row shows up to two thumbnails with their
 * descriptions. getCount, getItem, getItemId and getView all read the flag on every call, so they
 * switch mode together. Recycled rows from the other mode are recognised by their tag and inflated
 * again rather than reused. The item list itself is owned by CommonAdapterHelper, which both reads
 * and deletions go through.
 */
package com.duanqu.qupai.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.home.AutoPlayController;
import com.duanqu.qupai.ui.home.TimelineMessageLayout;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.SquareView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ProfileTimelineAdapter extends CommentBaseAdapter implements TimelineMessageLayout.DeleteHelper{

	/**
	 * Owns the flat item list. Counts, item lookups and deletions all go through it, so this
	 * adapter keeps no copy of its own.
	 */
	private CommonAdapterHelper mCommonAdapterHelper;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Passed unchanged to every timeline row as its cover options. It shows the default drawable
	 * while loading, on failure and for an empty URI.
	 */
	protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.ic_mine_qupai_default)
			.showImageOnFail(R.drawable.ic_mine_qupai_default)
			.showImageOnLoading(R.drawable.ic_mine_qupai_default)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

	/**
	 * Overwritten on every bind with options whose placeholder is tinted by that item's background
	 * color, so this initial placeholder is not what bound rows end up using.
	 */
	protected DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.ic_index_content_loading_bg)
			.showImageOnFail(R.drawable.ic_index_content_loading_bg)
			.showImageOnLoading(R.drawable.ic_index_content_loading_bg)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

	protected DisplayImageOptions mOptionsContentSecond = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.ic_index_content_loading_bg)
			.showImageOnFail(R.drawable.ic_index_content_loading_bg)
			.showImageOnLoading(R.drawable.ic_index_content_loading_bg)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

	/**
	 * FLAG_GIRD is written into Holder.flag for each grid row.
	 */
	public static final int FLAG_GIRD = 1;
	public static final int FLAG_DEFAULT = 2;

	/**
	 * Read on every adapter query. Setting it changes the count and what each position means at
	 * once.
	 */
	private boolean isGirdView = false;
	private TokenClient tokenClient;
	private LikeModel mLikeModel;
	private SinaBindEntry sinaBind;
	private AutoPlayController mController;


	public ProfileTimelineAdapter(CommonAdapterHelper commonAdapterHelper,
								  AutoPlayController controller,
								  TokenClient tokenClient,
								  LikeModel likeModel, SinaBindEntry sinaBind) {
		this.tokenClient=tokenClient;
		this.mLikeModel=likeModel;
		this.sinaBind=sinaBind;
		this.mController=controller;
		this.mCommonAdapterHelper=commonAdapterHelper;
	}

	public boolean isGirdView() {
		return isGirdView;
	}

	public void setGirdView(boolean isGirdView) {
		this.isGirdView = isGirdView;
	}




	/**
	 * Inflates a timeline row and hands it the like model and Sina binding. getView and
	 * bindCreateView treat a view as a timeline row only when its tag is a TimelineMessageLayout;
	 * for any other tag, bindCreateView binds nothing.
	 */
	private View getNewView(View parent) {

		final TimelineMessageLayout timelineMeditor = new TimelineMessageLayout(FontUtil.applyFontByInflate(parent.getContext(), R.layout.edit_list_item_timeline, null, false));
		final View view = timelineMeditor.getView();
		timelineMeditor.setmLikeModel(mLikeModel);
		timelineMeditor.setSinaBind(sinaBind);
		return view;
	}

	/**
	 * Inflates a grid row and caches its child views in a Holder set as the tag, so later binds on
	 * the recycled view skip the findViewById lookups.
	 */
	private View getGirdView(View parent) {
		View view=FontUtil.applyFontByInflate(parent.getContext(), R.layout.edit_list_item_timeline_fragment, null, false);
		Holder mHolder=new Holder();
		mHolder.flag=FLAG_GIRD;
		mHolder.gird_view_first=(SquareView)view.findViewById(R.id.gird_view_first);
		mHolder.gird_view_second=(SquareView)view.findViewById(R.id.gird_view_second);
		mHolder.action_title_left=(EmojiconTextView) view.findViewById(R.id.action_title_left);
		mHolder.action_title_right=(EmojiconTextView) view.findViewById(R.id.action_title_right);
		mHolder.black_bg_gird =(FrameLayout) view.findViewById(R.id.black_bg_gird);
		mHolder.img_gird_record =(ImageView) view.findViewById(R.id.img_gird_record);
		mHolder.fragment_left=(FrameLayout)view.findViewById(R.id.fragment_left);
		mHolder.fragment_right=(FrameLayout)view.findViewById(R.id.fragment_right);
		view.setTag(mHolder);
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A recycled timeline row cannot serve as a grid row, so it is replaced. Any other
		// recycled view is assumed to carry a Holder tag.
		if(isGirdView)
		{
			Log.d("DetailPageAdapter", "comment view是否为空：" + (view == null));
			if (view == null) {
				view = getGirdView(viewGroup);
			} else {
				Object obj = view.getTag();
				if (obj instanceof TimelineMessageLayout) {
					view = getGirdView(viewGroup);
				}
			}

			bindGirdView(position, view);
		}else{
			Log.d("DetailPageAdapter", "like view是否为空：" + (view == null));
			if (view == null) {
				view = getNewView(viewGroup);
			} else {
				Object obj = view.getTag();
				// An empty branch means the timeline row is reused as is. Anything else, such as a
				// grid row with a Holder tag, is replaced by a freshly inflated timeline row.
				if (obj instanceof TimelineMessageLayout) {
				} else {
					view = getNewView(viewGroup);
				}

			}
			bindCreateView(position, view);
		}
		return view;
	}



	/**
	 * position is a pair index, so pair p holds flat items 2p and 2p+1. With 5 items the pairs are
	 * [0,1], [2,3] and [4], and row 2 takes the one-item branch.
	 */
	public void bindGirdView(final int position, final View view) {
		final List<Object> smallForm=(List<Object>) getItem(position);
		Holder mHolder=(Holder)view.getTag();
		// Null when position is past the last pair; the row is then left as it was.
		if (smallForm == null | mHolder == null) {
			return;
		}
		if (smallForm.size() == 1) {
			// Placeholder color is the item's RGB at alpha 127, about half opacity. For example,
			// bgColor 0xFF3366CC gives 0x7F3366CC.
			int bgAlphaColor = Color.argb(127, Color.red(((SubstanceForm) smallForm.get(0)).getBgColor()),
					Color.green(((SubstanceForm) smallForm.get(0)).getBgColor()),
					Color.blue(((SubstanceForm) smallForm.get(0)).getBgColor()));
			// Options are rebuilt for each image so every thumbnail's placeholder matches its own
			// item's color. The result is stored in the shared field.
			mOptionsContent = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageForEmptyUri(new ColorDrawable(bgAlphaColor))
					.showImageOnFail(new ColorDrawable(bgAlphaColor))
					.showImageOnLoading(new ColorDrawable(bgAlphaColor))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
			mImageLoader.displayImage(((SubstanceForm) smallForm.get(0)).getThumbnailsUrl(), mHolder.gird_view_first, mOptionsContent);
			if(TextUtils.isEmpty(((SubstanceForm) smallForm.get(0)).getDescription()))
			{
				mHolder.action_title_left.setVisibility(View.GONE);
			}else{
				mHolder.action_title_left.setVisibility(View.VISIBLE);
			}
			// The text is set even when empty, so a reused row does not keep the previous item's
			// description.
			mHolder.action_title_left.setText(((SubstanceForm) smallForm.get(0)).getDescription());
			// INVISIBLE, rather than GONE, keeps the right cell occupying its space in the layout
			// while hiding it.
			mHolder.black_bg_gird.setVisibility(View.INVISIBLE);
			mHolder.img_gird_record.setVisibility(View.GONE);
			mHolder.fragment_right.setVisibility(View.INVISIBLE);
		} else if (smallForm.size() == 2) {
			Log.d("bindGirdView","SubstanceForm:" + ((SubstanceForm) smallForm.get(0)).getThumbnailsUrl());
			Log.d("bindGirdView","gird_view_first:" + mHolder);
			int bgAlphaColor0 = Color.argb(127, Color.red(((SubstanceForm) smallForm.get(0)).getBgColor()),
					Color.green(((SubstanceForm) smallForm.get(0)).getBgColor()),
					Color.blue(((SubstanceForm) smallForm.get(0)).getBgColor()));
			mOptionsContent = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageForEmptyUri(new ColorDrawable(bgAlphaColor0))
					.showImageOnFail(new ColorDrawable(bgAlphaColor0))
					.showImageOnLoading(new ColorDrawable(bgAlphaColor0))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
			mImageLoader.displayImage(((SubstanceForm) smallForm.get(0)).getThumbnailsUrl(), mHolder.gird_view_first, mOptionsContent);

			// The second item gets its own tinted placeholder, derived the same way from its own
			// bgColor.
			int bgAlphaColor1 = Color.argb(127, Color.red(((SubstanceForm) smallForm.get(1)).getBgColor()),
					Color.green(((SubstanceForm) smallForm.get(1)).getBgColor()),
					Color.blue(((SubstanceForm) smallForm.get(1)).getBgColor()));
			mOptionsContent = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageForEmptyUri(new ColorDrawable(bgAlphaColor1))
					.showImageOnFail(new ColorDrawable(bgAlphaColor1))
					.showImageOnLoading(new ColorDrawable(bgAlphaColor1))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
			mImageLoader.displayImage(((SubstanceForm) smallForm.get(1)).getThumbnailsUrl(), mHolder.gird_view_second, mOptionsContent);
			mHolder.action_title_left.setText(((SubstanceForm) smallForm.get(0)).getDescription());
			mHolder.action_title_right.setText(((SubstanceForm) smallForm.get(1)).getDescription());

			if(TextUtils.isEmpty(((SubstanceForm) smallForm.get(0)).getDescription()))
			{
				mHolder.action_title_left.setVisibility(View.GONE);
			}else{
				mHolder.action_title_left.setVisibility(View.VISIBLE);
			}

			if(TextUtils.isEmpty(((SubstanceForm) smallForm.get(1)).getDescription()))
			{
				mHolder.action_title_right.setVisibility(View.GONE);
			}else{
				mHolder.action_title_right.setVisibility(View.VISIBLE);
			}

			// These views may have been hidden by an earlier one-item bind of this recycled row,
			// so they are made visible again.
			mHolder.black_bg_gird.setVisibility(View.VISIBLE);
			mHolder.img_gird_record.setVisibility(View.VISIBLE);
			mHolder.fragment_right.setVisibility(View.VISIBLE);
		}
		// Listeners are replaced on every bind, because rows are recycled. The detail page gets
		// the flat index: row 3 opens index 6 on the left and 7 on the right.
		mHolder.gird_view_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimelineDetailPageActivity.show(((BaseActivity) view.getContext()),(SubstanceForm) smallForm.get(0), 1,position * 2, 1,  0);

			}
		});
		mHolder.gird_view_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A one-item row has no element 1, so calling get(1) would throw.
				if(smallForm.size()==2)
				{
					TimelineDetailPageActivity.show(((BaseActivity) view.getContext()),(SubstanceForm) smallForm.get(1), 1,position * 2+ 1, 1,  0);
				}
			}
		});
	}

	/**
	 * Rows are bound from getView instead, through bindGirdView or bindCreateView.
	 */
	@Override
	public void bindView(int position, View view) {

	}


	/**
	 * Builds placeholder options from the item's color and passes the form, its position and the
	 * shared loaders to the row. It then asks the controller about autoplay, passing position+1.
	 */
	private void bindCreateView(int position, View view) {
		Object obj = view.getTag();
		if (obj instanceof TimelineMessageLayout) {
			final TimelineMessageLayout meditor = (TimelineMessageLayout) obj;
			SubstanceForm sf = (SubstanceForm) getItem(position);
			int bgAlphaColor = Color.argb(127, Color.red(sf.getBgColor()),
					Color.green(sf.getBgColor()),
					Color.blue(sf.getBgColor()));
			mOptionsContent = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageForEmptyUri(new ColorDrawable(bgAlphaColor))
					.showImageOnFail(new ColorDrawable(bgAlphaColor))
					.showImageOnLoading(new ColorDrawable(bgAlphaColor))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
			meditor.setData(sf, position, 0, mImageLoader, mOptionsCover, mOptionsContent,null,this,mController,tokenClient,0,false);
			mController.checkNeedAutoPlayWhenInitTest(meditor,position+1);

		}
	}



	/**
	 * Grid mode counts pairs, which is the item count divided by two, rounded up: 5 items give 3
	 * rows and 0 items give 0.
	 */
	@Override
	public int getCount() {
		if(isGirdView)
		{
			return  getlist((ArrayList<Object>) mCommonAdapterHelper.getItemList()).size();
		}else{
			return ((ArrayList) mCommonAdapterHelper.getItemList()).size();
		}
	}


	/**
	 * Slices data into consecutive runs of at most two, ending with a shorter run when the size is
	 * odd. Size 5 yields [0,2), [2,4) and [4,5); an empty list skips the loop and returns an empty
	 * list. subList returns views backed by data, not copies, and the whole split is rebuilt on
	 * each call.
	 */
	private List<List<Object>> getlist(List<Object> data) {
		//split data to small  List
		List<List<Object>> smallList = new ArrayList<List<Object>>();
		int size = data.size();
		// items per grid row
		int countPerSmallList = 2;

		int countNum = 0;
		int byIndex = 0;
		while (countNum != size) {
			int toIndex =byIndex + countPerSmallList;
			// Clamps the last slice so an odd count ends with a one-element run instead of reading
			// past the end.
			if (toIndex >= size) {
				toIndex = size;
			}

			List<Object> sms = data.subList(byIndex, toIndex);
			smallList.add(sms);
			countNum = toIndex;
			byIndex = countNum;
		}
		return smallList;
	}




	/**
	 * Returns a List of one or two forms in grid mode, or a single element in timeline mode. It
	 * returns null when position is past the end. A negative position makes get throw; the
	 * exception is caught and null is returned.
	 */
	@SuppressWarnings("unchecked")

	@Override
	public Object getItem(int position) {
		if(isGirdView)
		{
			int pointSize = getlist((ArrayList<Object>) mCommonAdapterHelper.getItemList()).size();
			if (position >= pointSize || pointSize == 0) {
				return null;
			}
			try {
				return getlist((ArrayList<Object>) mCommonAdapterHelper.getItemList()).get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			int size = ((ArrayList) mCommonAdapterHelper.getItemList()).size();
			if (position >= size || size == 0) {
				return null;
			}

			try {
				return ((ArrayList) mCommonAdapterHelper.getItemList()).get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Grid rows use their position as id. Timeline rows use the form's cid, which throws if
	 * getItem returned null.
	 */
	@Override
	public long getItemId(int position) {
			return isGirdView?position:((SubstanceForm) getItem(position)).getCid();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Clamps position into 0..3, so the first three rows each get their own type and every later
	 * row shares type 3. This range matches getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < 0) {
			position = 0;
		}
		if (position >=4) {
			position = 3;
		}
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	public boolean isValidType(View view) {
		return false;
	}

	/**
	 * Always builds a timeline row, whatever the current mode.
	 */
	@Override
	public View newView(ViewGroup parent) {

		return getNewView(parent);
	}


	/**
	 * The item is removed before notifying, so the redraw already sees the shortened list.
	 */
	@Override
	public void onDeleteItemView(int position) {
		mCommonAdapterHelper.deleteItem(position);
		mCommonAdapterHelper.notifyChange();
	}

	@Override
	public void replaceItemOnList(int position, IndexForm form) {

	}

	@Override
	public void deleteItemOnList(int position) {
		deleteItemAnimation(position);
	}
	/**
	 * Cached child views of one grid row, stored as that row's tag. The left-side fields show the
	 * pair's first form and the right-side fields show its second.
	 */
	public final class Holder {
		public FrameLayout  black_bg_gird;
		public SquareView gird_view_first;
		public SquareView	gird_view_second;
		public EmojiconTextView  action_title_left,action_title_right;
		public ImageView img_gird_record;
		public FrameLayout fragment_left,fragment_right;
		public int flag;
	}


}
