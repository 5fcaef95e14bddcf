/*
 * Feeds list rows from an item list owned by a CommonAdapterHelper. It keeps no list of its own,
 * so the count and the items always reflect the helper's current list. getView binds each
 * SubstanceForm to the TimelineMessageLayout kept in the row's tag, passing three image option
 * sets; one of them is rebuilt per row from the item's background colour. As the rows' delete
 * helper, it removes items through the helper or filters the shared list in place, then asks the
 * helper to redraw.
 */
package com.duanqu.qupai.ui.topic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.image.GaussianBitmapDisplayer;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.CommentBaseAdapter;
import com.duanqu.qupai.ui.home.AutoPlayController;
import com.duanqu.qupai.ui.home.TimelineMessageLayout;
import com.duanqu.qupai.ui.home.TimelineMessageLayout.DeleteHelper;
import com.duanqu.qupai.ui.home.TimelineMessageLayout.DeleteUserListHelper;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;

public class TopicVideoAdapter extends CommentBaseAdapter  implements DeleteHelper, DeleteUserListHelper{
	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Cover images use one placeholder for the empty, failed and loading states, and are cached in
	 * memory and on disk.
	 */
	protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.test)
			.showImageOnFail(R.drawable.test)
			.showImageOnLoading(R.drawable.test)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	
	/**
	 * getView replaces this value before every bind, so this initial set is never passed to a row.
	 */
	protected DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.homepage_vague_background1)
			.showImageOnFail(R.drawable.homepage_vague_background1)
			.showImageOnLoading(R.drawable.homepage_vague_background1)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	
	/**
	 * Blurred backgrounds go through the Gaussian displayer and are scaled exactly to the target
	 * size.
	 */
	private DisplayImageOptions vagueOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.homepage_vague_background1)
			.showImageOnFail(R.drawable.homepage_vague_background1)
			.showImageOnLoading(R.drawable.homepage_vague_background1)
			.displayer(new GaussianBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	
	private OnClickListener listener;
	private LikeModel mLikeModel;
	private TokenClient tokenClient;
	private SinaBindEntry sinaBind;
	private AutoPlayController mController;
	private CommonAdapterHelper mCommonAdapterHelper;

	public TopicVideoAdapter(CommonAdapterHelper commonAdapterHelper,AutoPlayController controller,TokenClient tokenClient,LikeModel model
			,SinaBindEntry sinaBind
			) {
		mLikeModel = model;
		this.tokenClient = tokenClient;
		this.sinaBind = sinaBind;
		mController = controller;
		this.mCommonAdapterHelper = commonAdapterHelper;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View newView(ViewGroup parent) {
		return null;
	}

	@Override
	public void bindView(int position, View view) {
		
	}

	@Override
	public int getCount() {
		// The helper's list must be an ArrayList, or this cast throws.
		return ((ArrayList<Object>)mCommonAdapterHelper.getItemList()).size();
	}

	/**
	 * Positions at or past the size return null. A negative position reaches get, whose exception
	 * is caught and printed, and null is returned. For example, with size 3, position 3 or -1 both
	 * yield null.
	 */
	@Override
	public Object getItem(int position) {
		Object obj = null;
		int size = ((ArrayList<Object>)mCommonAdapterHelper.getItemList()).size();
		if (position >= size || size == 0) {
			return obj;	
		}
		try {
			obj = ((ArrayList<Object>)mCommonAdapterHelper.getItemList()).get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		Log.d("getView",""+getItemViewType(position));
		// New and recycled rows alike must carry their TimelineMessageLayout as the view tag,
		// which is read just below.
		if (view == null) {
			TimelineMessageLayout timelineMeditor = new TimelineMessageLayout(
					FontUtil.applyFontByInflate(parent.getContext(),
							R.layout.info_messagelayout, null, false));
			view = timelineMeditor.getView();
			timelineMeditor.setmLikeModel(mLikeModel);
			timelineMeditor.setSinaBind(sinaBind);
			Log.d("getNewView", "SubstanceForm");

		} 

		final TimelineMessageLayout meditor = (TimelineMessageLayout) view
				.getTag();

		// The position must hold a SubstanceForm, because its colour is read straight away.
		final SubstanceForm sf = (SubstanceForm) getItem(position);
		// Keeps the item's RGB at alpha 0x7f, about half opacity. For example, 0xFF3366CC becomes
		// 0x7F3366CC and fills the content placeholders.
		int alphaBgcolor = Color.argb(0x7f, Color.red(sf.getBgColor()), Color.green(sf.getBgColor()), Color.blue(sf.getBgColor()));
		
		mOptionsContent = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageForEmptyUri(new ColorDrawable(alphaBgcolor))
		.showImageOnFail(new ColorDrawable(alphaBgcolor))
		.showImageOnLoading(new ColorDrawable(alphaBgcolor))
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		meditor.setData(sf, position, 0,
				mImageLoader, mOptionsCover, mOptionsContent, vagueOptions,this,mController,tokenClient,1,true);
		meditor.setmDeleteUserListHelper(this);

		meditor.setOnClickListener(listener);
		// Each bind lets the controller decide whether this row should start playing; it receives
		// the position plus one.
		mController.checkNeedAutoPlayWhenInitTest(meditor,position+1);
		return view;
	}






	/**
	 * Deletes through the helper and then redraws; without a helper, nothing happens.
	 */
	@Override
	public void onDeleteItemView(int position) {
		if(mCommonAdapterHelper != null) {
			mCommonAdapterHelper.deleteItem(position);
			mCommonAdapterHelper.notifyChange();
		}
	
	}

	@Override
	public void replaceItemOnList(int position, IndexForm content) {

	}

	/**
	 * Hands the removal to the base class's deleteItemAnimation.
	 */
	@Override
	public void deleteItemOnList(int position) {
		deleteItemAnimation(position);
		return;
	}

	/**
	 * Removes every SubstanceForm whose subscriber uid matches and keeps every other entry.
	 * Iterator.remove avoids a concurrent modification error. For example, [A uid 5, B uid 7, C
	 * uid 5] with uid 5 leaves [B].
	 */
	@Override
	public void deleteUserOnList(long uid) {
		ArrayList<Object> list = (ArrayList<Object>)mCommonAdapterHelper.getItemList();
		 for(Iterator iterator = list.iterator(); iterator.hasNext();){
			 Object obj = iterator.next();
	            if(obj instanceof SubstanceForm ){
	                if(uid == ((SubstanceForm) obj).getSubscriber().getUid()){
	                    iterator.remove();
	                }
	            }
		 }
		 mCommonAdapterHelper.notifyChange();
	}
}
