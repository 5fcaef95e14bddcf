/*
 * Inflates the look-more cover layout as a full-size list header and keeps a holder for its
 * layout_look_more container, stored both as the view's tag and in holderCover.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 首页 发现 模型生成管理类
 */
public class HomeLookMoreHeadView
{
    public HomeLookMoreHeadView(Context mContext)
    {
        this.mContext = mContext;
    }

    private Context mContext;
    HolderLookMoreCover holderCover;

    public View getHomeMoreHeadView()
    {
        View view = FontUtil.applyFontByInflate(mContext, R.layout.activity_lookmore_cover, null, false);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // AbsListView params with MATCH_PARENT both ways, as the header is added to a list.
        view.setLayoutParams(lp);
        holderCover = new HolderLookMoreCover(view, mContext);
        view.setTag(holderCover);
        return view;
    }

    /**
     * Holds only the layout_look_more container looked up from the inflated view.
     */
    public class HolderLookMoreCover
    {
        LinearLayout layout_look_more;

        public HolderLookMoreCover(View v, Context context)
        {
            layout_look_more = (LinearLayout) v.findViewById(R.id.layout_look_more);

        }
    }
}
