/*
 * Feeds timeline entries (ActionForm) from a CommonAdapterHelper into rows built around
 * TimelineMessageLayout, using CommentBaseAdapter's newView and bindView split. newView inflates
 * the layout and wraps it. bindView passes the entry, image options, play-count notifier and
 * AutoPlayController to that wrapper, then asks the controller whether to start playback. As a
 * DeleteHelper it removes entries from the helper and refreshes, or runs the inherited delete
 * animation.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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

/**
 * 时间线适配器类
 */
public class ProfileTimelineAdapter extends CommentBaseAdapter implements TimelineMessageLayout.DeleteHelper {
	private CommonAdapterHelper mCommonAdapterHelper;
    private LayoutInflater mInflater;
    private int mRequestType;
    private AutoPlayController mController;
    private NotifyIncreasePlayTime mNotifyPlayTime;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * The two option sets differ only in their placeholder image; both cache in memory and on disk
     * and decode as RGB_565 with IN_SAMPLE_INT scaling.
     */
    protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.user_icon_loading_small)//
            .showImageOnFail(R.drawable.user_icon_loading_small)//
            .showImageOnLoading(R.drawable.user_icon_loading_small)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
            .bitmapConfig(Bitmap.Config.RGB_565)//
            .build();

    protected DisplayImageOptions mOptionsOrgPic = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.video_thumbnails_loading_720)
            .showImageOnFail(R.drawable.video_thumbnails_loading_720)
            .showImageOnLoading(R.drawable.video_thumbnails_loading_720)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
            .bitmapConfig(Bitmap.Config.RGB_565)//
            .build();


    public ProfileTimelineAdapter(Context context, CommonAdapterHelper commonAdapterHelper,
                                  AutoPlayController controller,NotifyIncreasePlayTime notifyIncreasePlayTime,int requestType){
        mInflater = LayoutInflater.from(context);
        mRequestType = requestType;
        mController = controller;
        mCommonAdapterHelper = commonAdapterHelper;
        mNotifyPlayTime = notifyIncreasePlayTime;

    }
	/**
	 * 创建新视图
	 */
    private View getNewView(View convertView, LayoutInflater inflater) {
        // The convertView argument is not used; each call inflates and wraps a new layout.
        TimelineMessageLayout timelineMeditor = new TimelineMessageLayout(inflater.inflate(R.layout.widget_timeline_message_layout, null));
        View view = timelineMeditor.getView();
        return view;
    }

    @Override
    public void bindView(int position, View view) {
        Object obj = view.getTag();
        // Only a view whose tag is a TimelineMessageLayout is bound; any other view is left
        // untouched.
        if (obj instanceof TimelineMessageLayout){
            TimelineMessageLayout meditor = (TimelineMessageLayout) obj;
            ActionForm ac = (ActionForm) getItem(position);
            meditor.setData(ac, position, mImageLoader, mOptionsCover, mOptionsOrgPic, mNotifyPlayTime,this, mController, mRequestType,1);
            // With request type 1 the controller gets position + 1, so row 0 is reported as 1.
            // Other request types pass the row position unchanged.
            if (mRequestType == 1) {
                mController.checkNeedAutoPlayWhenInitTest(ac, meditor,position + 1);
            }else {
                mController.checkNeedAutoPlayWhenInitTest(ac, meditor,position);
            }
        }
    }

    public boolean isValidType(View view) {
        return false;
    }

    public void moveToScreen(int current) {

    }


    @Override
    public void onDeleteItemView(int ItemPosition) {
        // Without a helper the delete request is ignored; otherwise the entry is removed and the
        // helper is told to refresh.
        if (mCommonAdapterHelper != null){
            mCommonAdapterHelper.deleteItem(ItemPosition);
            mCommonAdapterHelper.notifyChange();
        }
    }

    @Override
    public View newView(ViewGroup parent) {

        return getNewView(parent,mInflater);
    }

    @Override
    public void deleteItemOnList(int position) {
            deleteItemAnimation(position);
    }

    @Override
    public int getViewTypeCount(){
        final int COUNT = 4;
        return  COUNT;
    }

    @Override
    public int getItemViewType(int ItemPosition) {
        // Positions are clamped to 0..3 to match the four view types: rows 0, 1 and 2 each get
        // their own type and every row from 3 on shares type 3. For example, row 7 gives 3 and -1
        // gives 0.
        final int TYPE = 4;
        if (ItemPosition < 0) {
            ItemPosition = 0;
        }else if (ItemPosition >= TYPE) {
            ItemPosition = TYPE-1;
        }
        return  ItemPosition;
    }

    public int getCount() {
        // Assumes the helper returns an ArrayList; any other List type would fail this cast.
        int size = ((ArrayList<Object>)mCommonAdapterHelper.getItemList()).size();
        return  size;
    }

    public Object getItem(int position) {
        int size = ((ArrayList<Object>)mCommonAdapterHelper.getItemList()).size();
        // Positions above the size return null early. A position equal to the size, or a negative
        // one, reaches get, whose IndexOutOfBoundsException is caught, so it also returns null.
        // With 5 items, both 5 and 6 yield null.
        if (position > size)
            return null;
        try {
            return ((ArrayList<Object>)mCommonAdapterHelper.getItemList()).get(position);
        }
        catch(Exception e){
        }
        return  null;
    }

    public long getItemId(int position) {
            return position;
    }
}
