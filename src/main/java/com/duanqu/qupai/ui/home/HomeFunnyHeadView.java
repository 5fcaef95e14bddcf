/*
 * Builds the "funny" header row for the home list and later updates its thumbnail and user avatar.
 * getFriendsHeadView inflates the layout, fills a HolderFriendsCover with its views, sets a fixed
 * icon and title, and stores the holder both as the view's tag and in holderCover. The two show
 * methods act on that holder, so they must be called after getFriendsHeadView, and each new call
 * to it switches them to the newest header.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.utils.ImageDisplayOptions;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.RoundSquareView;
import com.duanqu.qupai.widget.internal.ViewCompat;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页header 模型生成管理类
 */
public class HomeFunnyHeadView
{
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    public HomeFunnyHeadView(Context mContext)
    {
        this.mContext = mContext;
    }

    private Context mContext;

    /**
     * Holder of the most recently built header; null until getFriendsHeadView runs.
     */
    HolderFriendsCover holderCover;

    public View getFriendsHeadView()
    {
        View view = FontUtil.applyFontByInflate(mContext, R.layout.home_head_view, null, false);
        // AbsListView params because the header is placed inside a list.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        holderCover = new HolderFriendsCover(view, mContext);
        holderCover.img_friends_icon.setImageResource(R.drawable.data_guoguanmoshi);
        holderCover.tv_friends_type.setText(R.string.home_head_view_funny_title);
        ViewCompat.setPreventCornerOverlap(holderCover.card);
        // The holder is also kept as the tag so list code can get it back from the view.
        view.setTag(holderCover);
        return view;
    }


    /**
     * The avatar is loaded only when it will be visible, through CircularImageViewAware with the
     * cover options; the visibility is applied in every case, so GONE or INVISIBLE hides it
     * without loading.
     */
    public void showFunnyNewUser(String url, int visibility) {
        if (visibility == View.VISIBLE) {
            mImageLoader.displayImage(url, new CircularImageViewAware(holderCover.userIcon),
                    ImageDisplayOptions.mOptionsCover);
        }
        holderCover.userIcon.setVisibility(visibility);
    }

    /**
     * Same pattern as the avatar, loading into iv_funny_user with the content options.
     */
    public void showFunnyThumbnail(String url, int visibility) {
        if (visibility == View.VISIBLE) {
            mImageLoader.displayImage(url,
                    holderCover.iv_funny_user, ImageDisplayOptions.mOptionsContent);
        }
        holderCover.iv_funny_user.setVisibility(visibility);
    }

    /**
     * Caches lookups of the header's child views so the show methods need not search the layout
     * again.
     */
    public class HolderFriendsCover
    {
        LinearLayout layout_friends_type;
        TextView tv_friends_type;
        ImageView img_friends_icon;
        RoundSquareView iv_funny_user;
        CircularImageView userIcon;
        CardView card;

        public HolderFriendsCover(View view, Context context)
        {
            layout_friends_type = (LinearLayout) view.findViewById(R.id.layout_friends_type);
            card = (CardView) view.findViewById(R.id.card);
            tv_friends_type = (TextView) view.findViewById(R.id.tv_friends_type);
            img_friends_icon = (ImageView) view.findViewById(R.id.img_friends_icon);
            iv_funny_user = (RoundSquareView) view.findViewById(R.id.iv_funny_user);
            userIcon = (CircularImageView) view.findViewById(R.id.iv_funny_user_icon);
        }


    }


}
