/*
 * Supplies the RecyclerView rows for a live show's viewer list through IRecyclerViewIntermediary.
 * The caller sets the viewer list, and getViewHolder inflates one row layout with FontUtil and
 * caches its views. populateViewHolder fills the avatar, name, signature, like count and gender
 * from the LiveViewerForm at each position. A tap on a row is passed, with its position, to the
 * OnItemClickListener given through setOnItemClickListener. All rows share one view type, and
 * getItemId derives each id from the viewer's user id.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.Interface.OnItemClickListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.LiveViewerForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class LiveViewerDialogIntermediary implements IRecyclerViewIntermediary {
    private List<LiveViewerForm> mViewerFormList;
    /**
     * Comes from the constructor rather than the parent view. It is used both to inflate rows and
     * to read string resources.
     */
    private Context mContext;

    /**
     * Avatars show the placeholder while loading and on failure. They decode as RGB_565, which
     * drops alpha and uses half the memory per pixel of ARGB_8888.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()

            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.avatar_placeholder)
            .showImageOnLoading(R.drawable.avatar_placeholder)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true).cacheOnDisk(true)
            .build();

    private OnItemClickListener mItemClickListener;


    public LiveViewerDialogIntermediary(Context context) {
        mContext = context;
    }

    public List<LiveViewerForm> getViewerFormList() {
        return mViewerFormList;
    }

    /**
     * Only replaces the reference. The caller must notify the adapter before the rows redraw.
     */
    public void setViewerFormList(List<LiveViewerForm> viewerFormList) {
        mViewerFormList = viewerFormList;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {

        View view = FontUtil.applyFontByInflate(mContext, R.layout.item_live_viewer, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mIvAvatar = ((CircularImageView) view.findViewById(R.id.cv_viewer_head_dialog));
        viewHolder.mIvPoint1 = ((ImageView) view.findViewById(R.id.iv_point1));
        viewHolder.mIvPoint2 = ((ImageView) view.findViewById(R.id.iv_point2));
        viewHolder.mTvComment1 = ((EmojiconTextView) view.findViewById(R.id.tv_comment1));
        viewHolder.mTvComment2 = ((EmojiconTextView) view.findViewById(R.id.tv_comment2));
        viewHolder.mTvName = ((EmojiconTextView) view.findViewById(R.id.tv_viewer_name));
        viewHolder.mTvLikeNum = ((TextView) view.findViewById(R.id.tv_likeNum));
        viewHolder.mIvGender = ((ImageView) view.findViewById(R.id.iv_gender_icon));
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        LiveViewerForm liveViewerForm = (LiveViewerForm) getItem(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        // Rows with no form or no user are left as they were last bound.
        if (liveViewerForm != null && liveViewerForm.getUser() != null) {

            // The user is non-null here, as checked above, so its fields are read directly.
            SimpleUserForm userForm = liveViewerForm.getUser();
            ImageLoader.getInstance().displayImage(
                    userForm.getAvatar(),
                    new CircularImageViewAware(holder.mIvAvatar),
                    mOptionsUserIcon);

            holder.mTvName.setText(userForm.getNickName());

            // The signature text and its dot marker are shown or hidden together, in both
            // branches, because holders are recycled.
            if (!TextUtils.isEmpty(userForm.getSignature())) {
                holder.mTvComment1.setText(userForm.getSignature());
                holder.mTvComment1.setVisibility(View.VISIBLE);
                holder.mIvPoint1.setVisibility(View.VISIBLE);
            } else {
                holder.mTvComment1.setVisibility(View.GONE);
                holder.mIvPoint1.setVisibility(View.GONE);
            }

            // The like count is turned into text before it goes into the format string.
            holder.mTvLikeNum.setText(String.format(mContext.getString(R.string.live_viewer_like_count),("" + liveViewerForm.getLikeNum())));

            // The position is captured at bind time. mItemClickListener is read on each tap, so a
            // listener set after binding is still called.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mItemClickListener != null)
                        mItemClickListener.onItemClick(v, position);
                }
            });

            holder.mIvGender.setVisibility(View.VISIBLE);
            // Sex 0 has its own icon; every other value shares the second icon.
            if (liveViewerForm.getUser().getSex() == 0) {

                holder.mIvGender.setImageResource(R.drawable.live_viewer_gender_sex0);
            } else {

                holder.mIvGender.setImageResource(R.drawable.live_viewer_gender_other);
            }


        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {

        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemId(int position) {
        LiveViewerForm item = (LiveViewerForm) getItem(position);
        // The user id is a long, and the int cast keeps only its low 32 bits. Rows with no form or
        // no user report -1.
        return item == null || item.getUser() == null ? -1 : (int) item.getUser().getUid();
    }

    @Override
    public int getItemCount() {
        return mViewerFormList == null ? 0 : mViewerFormList.size();
    }

    @Override
    public Object getItem(int position) {

        // A null list or an out-of-range position gives null.
        return mViewerFormList != null && position >= 0 && position < mViewerFormList.size() ?
                mViewerFormList.get(position) : null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CircularImageView mIvAvatar;
        ImageView mIvPoint1;
        ImageView mIvPoint2;
        EmojiconTextView mTvComment1;
        EmojiconTextView mTvComment2;
        EmojiconTextView mTvName;
        ImageView mIvGender;
        TextView mTvLikeNum;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
