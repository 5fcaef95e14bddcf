/*
 * Fills a horizontal RecyclerView with viewer avatars from a list of LiveViewerForm entries,
 * showing at most MAX_COUNT avatars plus one trailing "more" cell when the list is longer.
 * getItemCount caps the count, getItemViewType marks the position past the cap as the "more" cell,
 * and onBindViewHolder either loads the avatar through ImageLoader or sets a fixed icon. Each cell
 * passes clicks, with its position, to the listener set by setOnItemClickListener.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.Interface.OnItemClickListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.LiveViewerForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class LiveViewerHorizontalAdapter extends RecyclerView.Adapter<LiveViewerHorizontalAdapter.ViewHolder> {

    private List<LiveViewerForm> mViewerList;

    private Context mContext;

    /**
     * avatar_default shows while loading and on failure; RGB_565 uses two bytes per pixel instead
     * of four.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.NONE)
            .showImageOnFail(R.drawable.avatar_default)
            .showImageOnLoading(R.drawable.avatar_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private OnItemClickListener mItemClickListener;

    private final static int VIEWTYPE_NORMAL = 0;

    private final static int VIEWTYPE_MORE = 1;

    public static final int MAX_COUNT = 40;

    public LiveViewerHorizontalAdapter(List<LiveViewerForm> viewerList, Context context) {
        mViewerList = viewerList;
        mContext = context;
    }

    public List<LiveViewerForm> getViewerList() {
        return mViewerList;
    }

    /**
     * Only the reference is swapped, so callers must notify the adapter themselves before the view
     * refreshes.
     */
    public void setViewerList(List<LiveViewerForm> viewerList) {
        this.mViewerList = viewerList;
    }

    @Override
    public long getItemId(int position) {
        LiveViewerForm item = getItem(position);
        // Out-of-range positions give -1; the "more" position still has a list entry behind it, so
        // it returns that viewer's uid.
        return item == null ? -1 : item.getUser().getUid();
    }

    @Override
    public LiveViewerHorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share this layout, whose root must be a CircularImageView for the cast
        // and the later binding casts to succeed.
        CircularImageView view = (CircularImageView) FontUtil.applyFontByInflate(mContext, R.layout.live_live_user_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LiveViewerHorizontalAdapter.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEWTYPE_MORE:
                ((CircularImageView) holder.itemView).setImageResource(R.drawable.ic_gopreview);
                break;
            case VIEWTYPE_NORMAL:
                // Null when the list is null or the position is out of range, in which case the
                // cell keeps whatever image it had.
                LiveViewerForm itemForm = getItem(position);
                if(null != itemForm) {
                    ImageLoader.getInstance().displayImage(itemForm.getUser().getAvatar(), new CircularImageViewAware((CircularImageView) holder.itemView), mOptionsUserIcon);
                }
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener != null) {
                    // Reports the position captured at bind time.
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Because getItemCount caps at MAX_COUNT + 1, only position MAX_COUNT can be the "more"
        // cell.
        return position >= MAX_COUNT ? VIEWTYPE_MORE : VIEWTYPE_NORMAL;
    }

    public LiveViewerForm getItem(int position) {
        return mViewerList != null && position >= 0 && position < mViewerList.size() ? mViewerList.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {

        int count = mViewerList == null ? 0 : mViewerList.size();
        // one extra "more" item past the limit
        if(count > MAX_COUNT) {
            // For 55 viewers the count becomes 41: positions 0 to 39 show avatars and position 40
            // the "more" icon; exactly 40 viewers gives no "more" cell.
            count = MAX_COUNT + 1;
        }
        return count;
    }

    /**
     * Holds no extra fields; binding works directly on itemView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
