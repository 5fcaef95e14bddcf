/*
 * Binds a list of ActionForm entries, read through a CommonAdapterHelper, to timeline message
 * views, and starts auto-play checks as each row is bound. newView inflates a
 * TimelineMessageLayout row, and bindView fills a recycled row from getItem and then passes it to
 * the AutoPlayController. Deleting a row goes back through the helper, which removes the item and
 * signals the change. The request type set at construction is passed into every row and shifts the
 * position given to the controller.
 */
package com.duanqu.qupai.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.NotifyIncreasePlayTime;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.widget.TimelineMessageLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ActionAdapter  extends CommentBaseAdapter implements TimelineMessageLayout.DeleteHelper {
	private int mRequestType;
	private AutoPlayController mController;
	private CommonAdapterHelper mCommonAdapterHelper;
	private NotifyIncreasePlayTime mNotifyIncreasePlayTime;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Shared by the helper's rows: a small placeholder covers empty, failed and loading states,
	 * and RGB_565 uses two bytes per pixel with no alpha, halving bitmap memory.
	 */
	protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.user_icon_loading_small)
			.showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Same caching and decoding as mOptionsCover, but with a video-thumbnail placeholder for
	 * content images.
	 */
	protected DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.video_thumbnails_loading_720)
			.showImageOnFail(R.drawable.video_thumbnails_loading_720)
			.showImageOnLoading(R.drawable.video_thumbnails_loading_720)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	public ActionAdapter(CommonAdapterHelper commonAdapterHelper,AutoPlayController controller,NotifyIncreasePlayTime increasePlayTime,int requestType) {
		this.mRequestType = requestType;
		this.mController = controller;
		this.mCommonAdapterHelper = commonAdapterHelper;
		this.mNotifyIncreasePlayTime = increasePlayTime;
	}
	/**
	 * Always false, whatever view is passed.
	 */
	public boolean isValidType(View convertView) {
		return false;
	}
	
	private View getNewView(View parent) {
		TimelineMessageLayout timelineMeditor = new TimelineMessageLayout(View.inflate(parent.getContext(), R.layout.widget_timeline_message_layout, null));
		View view =  timelineMeditor.getView();
		return view;	
	}

	
	public int getCount() {
		// Counts straight from the helper's list, so the count follows any change the helper makes
		// to it.
		return ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).size();
	}

	public Object getItem(int position) {
		Object object = null;
		int size = ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).size();
		// Lets position equal size through; that lookup throws inside the try, the exception is
		// printed, and null comes back.
		if(position <= size && size != 0){
			try {
				object = ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clamps position into 0..3 to match the four types from getViewTypeCount, e.g. position 7
	 * gives type 3 and -2 gives type 0.
	 */
	public int getItemViewType(int position) {
		if (position < 0)
			position = 0;
		else if (position >= 4)
			position = 3;
		return position;
	}

	public int getViewTypeCount() {
		return 4;
	}

	public View newView(ViewGroup parent) {
		return getNewView(parent);
	}

	/**
	 * Only rows whose tag is a TimelineMessageLayout are filled; any other convertView is left as
	 * it is.
	 */
	public void bindView(int position, View convertView) {
		Object tag = convertView.getTag();
		if ((tag instanceof TimelineMessageLayout)) {
			TimelineMessageLayout meditor = (TimelineMessageLayout) tag;
			ActionForm ac = (ActionForm)getItem(position);
			meditor.setData(ac, position,mImageLoader, mOptionsCover, mOptionsContent,mNotifyIncreasePlayTime,this,mController,mRequestType,0);
			
			// For request type 1 the controller gets position + 1 (row 0 is checked as 1); every
			// other type uses the raw position.
			if(mRequestType == 1){									
				mController.checkNeedAutoPlayWhenInitTest(ac, meditor, position + 1);
			}else {	
				mController.checkNeedAutoPlayWhenInitTest(ac, meditor, position);
			}
		}
	}

	@Override
	public void onDeleteItemView(int position) {
		// Without a helper the delete does nothing; otherwise the item is removed first and the
		// change is signalled after.
		if(mCommonAdapterHelper != null){
			mCommonAdapterHelper.deleteItem(position);
			mCommonAdapterHelper.notifyChange();
		}
		
	}
	@Override
	public void deleteItemOnList(int position) {
		// Only starts the inherited delete animation; the data itself is removed in
		// onDeleteItemView.
		deleteItemAnimation(position);
	}
}
