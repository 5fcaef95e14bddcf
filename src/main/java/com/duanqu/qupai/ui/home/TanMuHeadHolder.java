/*
 * Holds a barrage header row whose text view forwards its clicks to the listener given at
 * construction. If that listener is null, clicks are ignored.
 */
package com.duanqu.qupai.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.R;

public class TanMuHeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View.OnClickListener mEmptyListener;

    public TextView mHeadText;

    public TanMuHeadHolder(View itemView,View.OnClickListener listener) {
        super(itemView);
        mEmptyListener = listener;
        mHeadText = (TextView) itemView.findViewById(R.id.tanmu_headview_text);
        mHeadText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (mEmptyListener != null){
            mEmptyListener.onClick(v);
        }
    }
}
