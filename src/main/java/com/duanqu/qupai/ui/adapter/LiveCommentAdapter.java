/*
 * Shows live comments in a RecyclerView. Each LiveCommentForm is bound to a row with an avatar,
 * the nickname in the comment's own text colour, and the comment text. The adapter keeps the
 * caller's list by reference, so changes made through that list or getLiveCommentList appear only
 * after a notify call. Rows are inflated through a ContextThemeWrapper built from a style
 * resource, which setTheme replaces for rows created afterwards. determineRemove drops a comment
 * that has partly scrolled out of view half a second later, on the main thread.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LiveCommentForm;
import com.duanqu.qupai.ui.interfaces.OnItemCountChangeListener;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.roundimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Timer;

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentAdapter.LiveCommentViewHolder> {
    private static final String TAG = LiveCommentAdapter.class.getSimpleName();
    private Context mContext;
    private ContextThemeWrapper mContextWrapper;
    private List<LiveCommentForm> mCommentFormList;
    /**
     * Avatars show a gray placeholder while loading and the default portrait on failure, and are
     * decoded as RGB_565 and cached in memory and on disk.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .showImageOnLoading(new ColorDrawable(Color.GRAY)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.default_portrait)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
            .build();
    private OnItemCountChangeListener mItemCountChangeListener;
    private OnItemLongClickListener mItemLongClickListener;

    public static class LiveCommentViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivAvatar;
        EmojiconTextView tvNickname;
        EmojiconTextView tvComment;

        public LiveCommentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * resId is the theme or style resource applied to every inflated row. Stable ids are off
     * because getItemId returns the position, which shifts when a comment is removed.
     */
    public LiveCommentAdapter(List<LiveCommentForm> commentForms, Context context, int resId) {
        mContext = context;
        mContextWrapper = new ContextThemeWrapper(context, resId);
        mCommentFormList = commentForms;
        setHasStableIds(false);
    }

    @Override
    public LiveCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the wrapper instead of the parent's context makes the row take the
        // adapter's theme.
        View view = LayoutInflater.from(mContextWrapper).inflate(R.layout.pe_item_live_comment, parent, false);
        LiveCommentViewHolder viewHolder = new LiveCommentViewHolder(view);
        viewHolder.ivAvatar = (RoundedImageView) view.findViewById(R.id.riv_avatar);
        viewHolder.tvComment = (EmojiconTextView) view.findViewById(R.id.tv_comment_content);
        viewHolder.tvNickname = (EmojiconTextView) view.findViewById(R.id.tv_nickname);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final LiveCommentViewHolder holder, final int position) {
        LiveCommentForm liveCommentForm = getItem(position);
        if (liveCommentForm != null) {
            holder.tvNickname.setText(liveCommentForm.getNickname());
            holder.tvNickname.setTextColor(liveCommentForm.getTextColor());
            holder.tvComment.setText(liveCommentForm.getComment());
            ImageLoader.getInstance().displayImage(liveCommentForm.getAvatar(), holder.ivAvatar, mOptionsUserIcon);
            // The listener captures the bind-time position; remove calls notifyDataSetChanged,
            // which rebinds rows so that positions are refreshed. The long press is consumed only
            // when a listener is set.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemLongClickListener != null) {
                        mItemLongClickListener.onItemLongClick(holder, holder.itemView, position);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often, so the listener receives the count on every call,
        // repeated values included, not only when the count changes.
        int itemCount = mCommentFormList == null ? 0 : mCommentFormList.size();
        if (mItemCountChangeListener != null) {
            mItemCountChangeListener.onItemCountChange(itemCount);
        }
        return itemCount;
    }


    public void setOnItemCountChangeListener(OnItemCountChangeListener listener) {
        this.mItemCountChangeListener = listener;
    }

    /**
     * Removes by object rather than by position, so a removal queued earlier still finds the right
     * comment after others have moved. If the comment is already gone, the list is unchanged but
     * is still redrawn.
     */
    private synchronized void remove(LiveCommentForm liveCommentForm) {
        if (mCommentFormList != null) {
            mCommentFormList.remove(liveCommentForm);
            notifyDataSetChanged();
        }
    }

    /**
     * A Timer that also carries the comment form it was created for, readable and replaceable
     * through the accessors.
     */
    public static class CommentTimer extends Timer {
        private LiveCommentForm mCommentForm;

        public CommentTimer(LiveCommentForm commentForm) {
            this.mCommentForm = commentForm;
        }

        public LiveCommentForm getCommentForm() {
            return mCommentForm;
        }

        public void setCommentForm(LiveCommentForm mCommentForm) {
            this.mCommentForm = mCommentForm;
        }
    }

    /**
     * Takes the layout manager's last visible and last completely visible positions. When they
     * differ the last visible row is cut off, and that comment is removed 500 ms later. For
     * example, positions 7 and 6 with 10 comments queue removal of the comment at index 7.
     * Positions 6 and 6 queue nothing, and a last visible position of 10 or more is ignored.
     */
    public synchronized void determineRemove(int lastVisiblePos, int lastCompleteVisiblePos) {
        if (lastCompleteVisiblePos != lastVisiblePos) {
            if (lastVisiblePos < mCommentFormList.size()) {
                // The form is captured now, so the delayed removal targets this comment even if
                // the list shifts before it runs.
                final LiveCommentForm liveCommentForm = mCommentFormList.get(lastVisiblePos);
                // Posting to the main looper keeps the list change and notifyDataSetChanged on the
                // UI thread, whatever thread calls this method.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LiveCommentAdapter.this.remove(liveCommentForm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * Returns null when no list was given; otherwise the list's own bounds check applies.
     */
    public LiveCommentForm getItem(int position) {
        return mCommentFormList == null ? null : mCommentFormList.get(position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(LiveCommentViewHolder holder, View view, int position);
    }

    /**
     * Only rows inflated after this call use the new theme; existing view holders keep the old one
     * until RecyclerView creates new ones.
     */
    public void setTheme(int resId) {
        this.mContextWrapper = new ContextThemeWrapper(mContext, resId);
    }


    public List<LiveCommentForm> getLiveCommentList() {
        return mCommentFormList;
    }


    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }
}
