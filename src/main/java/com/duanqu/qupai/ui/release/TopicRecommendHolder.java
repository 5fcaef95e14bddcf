package com.duanqu.qupai.ui.release;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * One cell of the recommended topics: the topic text; a tap reports the cell's position.
 */
public class TopicRecommendHolder extends RecyclerView.ViewHolder {

    public TextView mTopicTxt;

    public TopicRecommendHolder(View itemView, final TopicRecommendAdapter.TopicOnItemClickListener listener) {
        super(itemView);
        mTopicTxt = (TextView) itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }
}
