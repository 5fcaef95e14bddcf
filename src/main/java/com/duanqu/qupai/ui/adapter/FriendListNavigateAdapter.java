/*
 * Adapter for a list of navigation rows, each described by a HeaderBody with background, icon,
 * title, optional avatar and an unread dot. onBindViewHolder first resets the dot, then passes
 * indicatorData to the row's IndicatorDelegate if any, picks a color or drawable background, and
 * either loads the avatar or hides it. Load results flow back through MyImageLoadingListener,
 * which shows the avatar and activates the icon only on success. A click clears the row's
 * indicator data and avatar URL before calling the row's ItemClickListener.
 */
package com.duanqu.qupai.ui.adapter;

import com.duanqu.qupai.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.UnreadIndicatorMediator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FriendListNavigateAdapter extends
        RecyclerView.Adapter<FriendListNavigateAdapter.NavigateViewHolder> {

    /**
     * Avatar images are cached in memory and on disk and stretched to the target size; no
     * placeholder images are configured.
     */
    private DisplayImageOptions mAvatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    private Context mContext;
    /**
     * Kept by reference; getItemCount and getItem read it at each call, and a null list counts as
     * empty.
     */
    private List<HeaderBody> mHeaderBodies;

    public FriendListNavigateAdapter(Context context,
                                     List<HeaderBody> headerBodies) {
        mContext = context;
        mHeaderBodies = headerBodies;
    }

    @Override
    public NavigateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, as RecyclerView requires; the holder wraps the
        // unread-dot view in an UnreadIndicatorMediator.
        View rootView = FontUtil.applyFontByInflate(mContext,
                R.layout.item_friend_list_navigate, parent, false);
        ImageView ivIcon = (ImageView) rootView
                .findViewById(R.id.friend_navigate_icon); // 图标
        View indicatorView = rootView.findViewById(R.id.friend_navigate_unread_dot);// 未读消息红点
        TextView tvTitle = (TextView) rootView.findViewById(R.id.friend_navigate_title); // 标题
        ViewGroup layoutParent = (ViewGroup) rootView
                .findViewById(R.id.friend_navigate_container); // 父容器
        CircularImageView ivAvatar = (CircularImageView) rootView
                .findViewById(R.id.friend_item_avatar);// 头像
        NavigateViewHolder viewHolder = new NavigateViewHolder(rootView,
                ivIcon, indicatorView, tvTitle, ivAvatar, layoutParent);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final NavigateViewHolder holder,
                                 final int position) {
        final HeaderBody headerBody = getItem(position);
        if (headerBody == null) {
            return;
        }
        // Resetting background and count before the delegate runs keeps a recycled holder from
        // showing the previous row's unread dot.
        holder.unreadIndicator
            .setBackground(R.drawable.friend_navigate_item_background);
        holder.unreadIndicator.setCount(false);
        // Rows without a delegate keep the dot off; the delegate receives indicatorData, which is
        // null after a click on this row.
        if (headerBody.indicatorDelegate != null) {
           headerBody.indicatorDelegate.newInfoIndicator(headerBody.indicatorData,holder);
        }

        // isColor decides how bgResId is read: as a color resource applied with
        // setBackgroundColor, or as a drawable resource.
        if (headerBody.isColor()) {
            holder.itemView.setBackgroundColor(mContext.getResources()
                    .getColor(headerBody.getBgResId()));
        } else {
            holder.itemView.setBackgroundResource(headerBody.getBgResId());
        }
        holder.mTvTitle.setText(headerBody.getTitle());
        holder.mIvIcon.setImageResource(headerBody.iconId);
        // With a URL, the avatar's visibility and the icon's activated state are left to
        // MyImageLoadingListener once the load ends; without one they are reset here so a recycled
        // row does not keep a stale avatar.
        if (!TextUtils.isEmpty(headerBody.avatarUrl)) {
            ImageLoader.getInstance().displayImage(headerBody.avatarUrl,
                    new CircularImageViewAware(holder.mIvAvatar), mAvatarOptions,
                    new MyImageLoadingListener(holder.mIvIcon, holder.mIvAvatar));
        }else{
            holder.mIvIcon.setActivated(false);
            holder.mIvAvatar.setVisibility(View.INVISIBLE);
        }
        // The listener and position are captured at bind time, so a click reports the position
        // from the last bind of this holder.
        final ItemClickListener clickListener = headerBody.getClickListener();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the model fields makes the next bind pass null data to the delegate and
                // skip the avatar load; the dot is also hidden at once.
                headerBody.setIndicatorData(null);
                holder.unreadIndicator.setCount(false);
                headerBody.setAvatarUrl(null);
                if (clickListener != null) {
                    clickListener.onItemClick(holder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHeaderBodies == null ? 0 : mHeaderBodies.size();
    }

    /**
     * Returns null for a null list or a position outside 0..size-1 instead of throwing.
     */
    protected HeaderBody getItem(int position) {
        return mHeaderBodies != null
                && position <= mHeaderBodies.size() - 1 && position >= 0 ? mHeaderBodies
                .get(position) : null;
    }

    /**
     * Holds the icon and avatar views of one holder; success shows the avatar and activates the
     * icon, while failure and cancellation hide the avatar and deactivate the icon.
     */
    private class MyImageLoadingListener implements ImageLoadingListener {

        private ImageView mIvIcon;
        private CircularImageView mIvAvatar;

        public MyImageLoadingListener(ImageView mIvIcon, CircularImageView ivAvatar) {
            this.mIvIcon = mIvIcon;
            this.mIvAvatar = ivAvatar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            mIvAvatar.setVisibility(View.INVISIBLE);
            mIvIcon.setActivated(false);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
            mIvAvatar.setVisibility(View.VISIBLE);
            mIvIcon.setActivated(true);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            mIvAvatar.setVisibility(View.INVISIBLE);
            mIvIcon.setActivated(false);
        }
    }

    public static class NavigateViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvIcon;
        public TextView mTvTitle;
        public ViewGroup mLayoutParent;
        public CircularImageView mIvAvatar;
        public UnreadIndicatorMediator unreadIndicator;

        /**
         * Child views come in from onCreateViewHolder; only the raw indicator view is wrapped, in
         * a new UnreadIndicatorMediator.
         */
        public NavigateViewHolder(View itemView, ImageView ivIcon,
                                  View indicatorView, TextView tvTitle,
                                  CircularImageView ivAvatar, ViewGroup layoutParent) {
            super(itemView);
            mIvIcon = ivIcon;
            mTvTitle = tvTitle;
            mLayoutParent = layoutParent;
            mIvAvatar = ivAvatar;
		    unreadIndicator = new UnreadIndicatorMediator(
						indicatorView);
        }
    }

    /**
     * Gets the clicked holder and the adapter position captured when it was bound.
     */
    public interface ItemClickListener {
        void onItemClick(NavigateViewHolder holder, int position);
    }

    /**
     * Per-row model; avatarUrl is not a constructor argument, so it stays null, and no avatar is
     * loaded, until setAvatarUrl is called.
     */
    public static class HeaderBody {

        /**
         * When true, bgResId names a color resource; otherwise a drawable.
         */
        private boolean isColor;
        // 背景
        private int bgResId;
        // 是否有未读消息
        private boolean hasNewMsg;

        /**
         * Drawable resource set on the row's icon view on each bind.
         */
        private int iconId;
        // 标题
        private String title;

        private String avatarUrl;

        /**
         * Called on each bind with indicatorData and the holder, so it can set the holder's unread
         * dot.
         */
        private IndicatorDelegate indicatorDelegate;
        private Object indicatorData;

        private ItemClickListener clickListener;

        public interface IndicatorDelegate {
            void newInfoIndicator(Object data,FriendListNavigateAdapter.NavigateViewHolder holder);
        }

        public HeaderBody(int bgResId, int iconId,
                          boolean hasNewMsg, String title,boolean isColor,
                          Object indicatorData,
                          ItemClickListener clickListener,
                          IndicatorDelegate indicatorDelegate) {
            this.bgResId = bgResId;
            this.hasNewMsg = hasNewMsg;
            this.title = title;
            this.isColor = isColor;
            this.clickListener = clickListener;
            this.indicatorData = indicatorData;
            this.indicatorDelegate = indicatorDelegate;
            this.iconId = iconId;
        }

        public boolean isColor() {
            return isColor;
        }

        public void setIsColor(boolean isColor) {
            this.isColor = isColor;
        }

        public boolean isHasNewMsg() {
            return hasNewMsg;
        }

        public void setHasNewMsg(boolean hasNewMsg) {
            this.hasNewMsg = hasNewMsg;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getBgResId() {
            return bgResId;
        }

        public void setBgResId(int bgResId) {
            this.bgResId = bgResId;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public Object getIndicatorData() {
            return indicatorData;
        }

        public void setIndicatorData(Object indicatorData) {
            this.indicatorData = indicatorData;
        }

        public IndicatorDelegate getIndicatorDelegate() {
            return indicatorDelegate;
        }

        public void setIndicatorDelegate(IndicatorDelegate indicatorDelegate) {
            this.indicatorDelegate = indicatorDelegate;
        }

        public ItemClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
