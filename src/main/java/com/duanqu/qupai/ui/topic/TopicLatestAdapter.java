/*
 * Adapts a growing list of SubstanceForm items into cells of a RecyclerView grid. The base
 * LoadMoreRecycleViewAdapter decides view types: type 0 cells are bound to an item, and type 1
 * cells are left untouched. A cell click goes from the holder to the adapter, which forwards the
 * cell's adapter position to the listener that was registered. Callers fill the list with clear
 * and setData and must call notifyDataSetChanged themselves, because neither method does so.
 */
package com.duanqu.qupai.ui.topic;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.utils.ImageDisplayOptions;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.loadmore.LoadMoreRecycleViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicLatestAdapter extends LoadMoreRecycleViewAdapter<TopicLatestAdapter.VerticalItemHolder> {

    /**
     * Holds the items in display order; getAdapterItemCount reports its size and getItem indexes
     * it directly by adapter position.
     */
    private ArrayList<SubstanceForm> mItems = new ArrayList<SubstanceForm>();
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public void clear() {
        mItems.clear();
    }

    public void setData(List<SubstanceForm> data) {
        // Appends to the current items rather than replacing them, so a full reload needs clear
        // first.
        mItems.addAll(data);
    }

    public SubstanceForm getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(VerticalItemHolder itemHolder, int position) {
        switch (itemHolder.getItemViewType()) {
            case 0:
                SubstanceForm item = getItem(position);
                itemHolder.setData(item);
                break;
            case 1:
                break;
        }
    }

    @Override
    public int getAdapterItemCount() {
        return mItems.size();
    }

    @Override
    public VerticalItemHolder getViewHolder(View view) {
        // Creates a holder with isItem false, so it finds no views and sets no click listener.
        return new VerticalItemHolder(view, TopicLatestAdapter.this, false);
    }

    @Override
    public VerticalItemHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VerticalItemHolder(inflater.inflate(R.layout.item_topic_recommand, parent, false), this, true);
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private void onItemHolderClick(TopicLatestAdapter.VerticalItemHolder itemHolder) {
        if (mOnItemClickListener != null) {
            // The AdapterView argument is always null, so listeners must rely only on the view,
            // the position and the id.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView,itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public static class VerticalItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView userDesc;
        private ImageView thumbnail;
        private CircularImageView userIcon;
        private com.duanqu.qupai.dao.bean.SubstanceForm data;
        private TopicLatestAdapter mAdapter;

        public VerticalItemHolder(View itemView) {
            super(itemView);
            userDesc = (TextView) itemView
                    .findViewById(R.id.tv_item_topic_rcm_topic_desc);
            thumbnail = ((ImageView) itemView
                    .findViewById(R.id.iv_item_topic_rcm_thumb));

        }

        /**
         * Only when isItem is true does the holder look up its three views, keep the adapter and
         * listen for clicks on the whole cell; otherwise those fields stay null.
         */
        public VerticalItemHolder(View itemView, TopicLatestAdapter adapter, boolean isItem) {
            super(itemView);
            if (isItem) {
                itemView.setOnClickListener(this);
                mAdapter = adapter;
                userDesc = (TextView) itemView
                        .findViewById(R.id.tv_item_recommend_content_desc);
                thumbnail = ((ImageView) itemView
                        .findViewById(R.id.iv_item_recommend_cover));
                userIcon = (CircularImageView) itemView.findViewById(R.id.civ_item_recommand_head);
            }
        }

        /**
         * 设置数据
         *
         * @param data
         */
        public void setData(com.duanqu.qupai.dao.bean.SubstanceForm data) {
            // The avatar click listener below reads this field when the click happens, so after a
            // rebind it opens the profile of the item now shown.
            this.data = data;

            //设置头像
            ImageLoader.getInstance().displayImage(data.getSubscriber().getAvatar(), new CircularImageViewAware(userIcon), ImageDisplayOptions.mOptionsCover);
            //设置封面
            ImageLoader.getInstance().displayImage(data.getThumbnailsUrl(), thumbnail, ImageDisplayOptions.mOptionsContent);
            //设置内容
            userDesc.setText(data.getDescription());
            // A new listener replaces the old one on every bind; the cast in it requires the
            // cell's context to be an Activity.
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.show((Activity) itemView.getContext(), VerticalItemHolder.this.data.getSubscriber().getUid());
                }
            });
        }

        public com.duanqu.qupai.dao.bean.SubstanceForm getData() {
            return data;
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }

    /**
     * Declared as an inner class so that getSpanSize can call the enclosing adapter's
     * getItemViewType. With a span count of 2, position p of type 1 returns 2 and any other type
     * returns 1.
     */
    public class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private final GridLayoutManager layoutManager;

        public FooterSpanSizeLookup(GridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        // the footer view type spans the whole row
        @Override
        public int getSpanSize(int position) {
            return getItemViewType(position) == 1 ? layoutManager.getSpanCount() : 1;
        }
    }
}
