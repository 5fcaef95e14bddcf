/*
 * Wires five FrameLayouts from a given header view to one click handler and forwards each click to
 * a likeTypeClickListener with a type code. getLikeTypeImageView and onClick number the types
 * differently: lookup uses 0 love, 1 kiss, 2 drug, 3 haha and anything else cold, while clicks
 * report love 1, kiss 2, haha 3, cold 4 and drug 5, so a clicked code cannot be passed straight
 * back to the lookup.
 */
package com.duanqu.qupai.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.qupai.R;

public class LikeTypeView implements View.OnClickListener
{
    private FrameLayout loveLayout;
    private FrameLayout kissLayout;
    private FrameLayout coldLayout;
    private FrameLayout drugLayout;
    private FrameLayout hahaLayout;

    /**
     * headView must contain all five ids, or setting a listener on a missing layout throws.
     */
    public LikeTypeView(View headView)
    {
        this.loveLayout = (FrameLayout) headView.findViewById(R.id.love_view_layout);
        loveLayout.setOnClickListener(this);
        this.kissLayout = (FrameLayout) headView.findViewById(R.id.kiss_view_layout);
        kissLayout.setOnClickListener(this);
        this.drugLayout = (FrameLayout) headView.findViewById(R.id.drug_view_layout);
        drugLayout.setOnClickListener(this);
        this.hahaLayout = (FrameLayout) headView.findViewById(R.id.haha_view_layout);
        hahaLayout.setOnClickListener(this);
        this.coldLayout = (FrameLayout) headView.findViewById(R.id.cold_view_layout);
        coldLayout.setOnClickListener(this);


    }

    public View getLikeTypeImageView(int type)
    {
        // Any value outside 0 to 3, including negatives, returns the cold layout.
        return (type == 0 ? loveLayout : (type == 1 ? kissLayout : (type == 2 ? drugLayout : (type == 3 ? hahaLayout : coldLayout))));
    }

    /**
     * INVISIBLE keeps each layout's space in the header, unlike GONE.
     */
    public void setLikeTypeViewInVisiable()
    {
        loveLayout.setVisibility(View.INVISIBLE);
        kissLayout.setVisibility(View.INVISIBLE);
        drugLayout.setVisibility(View.INVISIBLE);
        hahaLayout.setVisibility(View.INVISIBLE);
        coldLayout.setVisibility(View.INVISIBLE);
    }

    public void setListener(likeTypeClickListener listener)
    {
        this.listener = listener;
    }

    public interface likeTypeClickListener
    {
        void OnclickListener(View view, int type);
    }

    private likeTypeClickListener listener;

    @Override
    public void onClick(View v)
    {
        // With no listener set, clicks are dropped.
        if (listener != null)
        {
            if (v.getId() == R.id.love_view_layout)
            {
                listener.OnclickListener(v, 1);
            } else if (v.getId() == R.id.kiss_view_layout)
            {
                listener.OnclickListener(v, 2);
            } else if (v.getId() == R.id.drug_view_layout)
            {
                listener.OnclickListener(v, 5);
            } else if (v.getId() == R.id.haha_view_layout)
            {
                listener.OnclickListener(v, 3);
            } else
            {
                // Any id not matched above, the cold layout included, reports 4.
                listener.OnclickListener(v, 4);
            }
        }
    }
}
