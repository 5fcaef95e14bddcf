/*
 * RecyclerView adapter for the topic grid. Each row shows one topic inside the
 * topic_recommend_item format string. setData swaps in the caller's list by reference, and the
 * caller must then call notifyDataSetChanged, as the activity does. The click listener is handed
 * to each TopicRecommendHolder when it is created, so it should be set before the grid first lays
 * out.
 */
package com.duanqu.qupai.ui.release;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.bean.TopicRecommendForm;
import com.duanqu.qupai.common.R;

import java.util.ArrayList;
import java.util.List;

public class TopicRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<TopicRecommendForm> topicList;

    public TopicRecommendAdapter(Context context){
        mContext = context;
        topicList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setData(List<TopicRecommendForm> list){this.topicList = list;}

    public interface TopicOnItemClickListener{
        void onItemClick(View v, int position);
    }

    private TopicOnItemClickListener mListener;

    public void setListener(TopicOnItemClickListener listener){
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_topic_recommend_holder, parent, false);
        RecyclerView.ViewHolder holder = new TopicRecommendHolder(itemView, mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicRecommendHolder topicHolder = (TopicRecommendHolder) holder;
        // The format string takes the topic as its only argument.
        topicHolder.mTopicTxt.setText(String.format(mContext.getResources().getString(R.string.topic_recommend_item), topicList.get(position).getTopic()));
    }
}
