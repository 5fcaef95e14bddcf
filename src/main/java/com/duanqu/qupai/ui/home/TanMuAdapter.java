package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.Interface.TanMuItemClickListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the comment overlay (TanMuControler): entry 0 is the empty head that lets the first row
 * come in from the bottom, reactions (actions 1 to 5) show the user with the reaction's icon,
 * the description, comments and replies show as text in the video's colours.
 * Type 1 is the scrolling list: while started it repeats its entries without end (positions are
 * taken modulo the entries); type 2 shows its entries once.
 */
public class TanMuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEAD = 0;
    private static final int VIEW_LIKE = 1;
    private static final int VIEW_TEXT = 2;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<TanMuBean> mData = new ArrayList<>();
    private int mAdapterType;
    private boolean mLoop;
    private int mBgColor;
    private int mFontColor;
    private int mTextSize;
    private TanMuItemClickListener mItemListener;
    private View.OnClickListener mEmptyListener;

    public TanMuAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<TanMuBean> data) {
        mData = data;
    }

    public void setAdapterType(int type) {
        mAdapterType = type;
    }

    public void setColor(int bgColor, int fontColor) {
        mBgColor = bgColor;
        mFontColor = fontColor;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTanMuOnItemListener(TanMuItemClickListener listener) {
        mItemListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mEmptyListener = listener;
    }

    public void onStart() {
        if (mAdapterType == 1 && !mLoop) {
            mLoop = true;
            notifyDataSetChanged();
        }
    }

    public void onPause() {
    }

    public void onStop() {
        if (mLoop) {
            mLoop = false;
            notifyDataSetChanged();
        }
    }

    private TanMuBean getItem(int position) {
        return mData.get(position % mData.size());
    }

    @Override
    public int getItemCount() {
        if (mData.isEmpty()) {
            return 0;
        }
        return mLoop ? Integer.MAX_VALUE : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position % mData.size() == 0) {
            return VIEW_HEAD;
        }
        int action = getItem(position).getAction();
        return action >= TanMuBean.ACTION_TYPE_LIKE && action <= TanMuBean.ACTION_TYPE_CHIYAO ? VIEW_LIKE : VIEW_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_HEAD:
                return new TanMuHeadHolder(FontUtil.applyFontByInflate(mContext, R.layout.item_tanmu_head, parent, false), mEmptyListener);
            case VIEW_LIKE:
                return new TanMuImageHolder(FontUtil.applyFontByInflate(mContext, R.layout.item_tanmu_like, parent, false), mItemListener, mEmptyListener);
            default:
                return new TanMuTextHolder(FontUtil.applyFontByInflate(mContext, R.layout.item_tanmu_text, parent, false), mItemListener, mEmptyListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TanMuBean bean = getItem(position);
        if (holder instanceof TanMuImageHolder) {
            TanMuImageHolder h = (TanMuImageHolder) holder;
            h.mLikeImage.setImageResource(likeIcon(bean.getAction()));
            h.mUserText.setText(bean.getNickName());
            h.mUserText.setTextColor(mFontColor);
        } else if (holder instanceof TanMuTextHolder) {
            TanMuTextHolder h = (TanMuTextHolder) holder;
            h.mCommentText.setText(text(bean));
            h.mCommentText.setTextColor(mFontColor);
            h.mCommentText.setBackgroundColor(mBgColor);
            if (mTextSize > 0) {
                h.mCommentText.setTextSize(mTextSize);
            }
        }
    }

    private String text(TanMuBean bean) {
        if (bean.getAction() == TanMuBean.ACTION_TYPE_REPLY && !TextUtils.isEmpty(bean.getRecNickName())) {
            return mContext.getString(R.string.tanmu_reply_text, bean.getNickName(), bean.getRecNickName(), bean.getText());
        }
        return mContext.getString(R.string.tanmu_comment_text, bean.getNickName(), bean.getText());
    }

    private static int likeIcon(int action) {
        switch (action) {
            case TanMuBean.ACTION_TYPE_REDMOUTH:
                return R.drawable.detail_video_kiss_slected_new;
            case TanMuBean.ACTION_TYPE_HAHA:
                return R.drawable.detail_video_haha_slected_new;
            case TanMuBean.ACTION_TYPE_COLD:
                return R.drawable.detail_video_cold_slected_new;
            case TanMuBean.ACTION_TYPE_CHIYAO:
                return R.drawable.detail_video_drug_slected_new;
            default:
                return R.drawable.detail_video_love_slected_new;
        }
    }
}
