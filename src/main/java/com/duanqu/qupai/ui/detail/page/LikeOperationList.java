/*
 * Shows a row of avatars of users who liked the post identified by mCid, inside a root view that
 * starts hidden. initOperationList fetches the likers when a network is available. The listener
 * appends them to operations, reveals root and builds the row. addLikeOperation and
 * reduceLikeOperation edit the same operations list and the likeNum counter, then rebuild every
 * item view from scratch through initLikeViews. When the entries fill or overflow the available
 * slots, the row ends in a tile that shows likeNum and opens the full like list.
 */
package com.duanqu.qupai.ui.detail.page;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.LikeListSubForm;
import com.duanqu.qupai.dao.bean.LikeTypeSubForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.LikeUserList;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.detail.LikeListActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class LikeOperationList {
    private View root;
    private LinearLayout container;
    /**
     * List backing the row. The loader appends to it, and a new local like is inserted at index 0.
     */
    private List<LikeTypeSubForm> operations = new ArrayList<>();
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true) //设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
            .showImageForEmptyUri(R.drawable.default_avatarsmalism_45) //设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.default_avatarsmalism_45) //设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.drawable.default_avatarsmalism_45) //设置图片在下载期间显示的图片
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示
            .bitmapConfig(Bitmap.Config.ARGB_8888)//设置图片的解码类型
            .build();
    private int likeNum;
    private long mCid;

    /**
     * Root is hidden at once and is made visible only when a load returns at least one entry.
     */
    public LikeOperationList(View root, int likeNum, long mCid) {
        this.root = root;
        container = (LinearLayout) root.findViewById(R.id.ll_like_container);
        this.root.setVisibility(View.GONE);
        this.mCid = mCid;
        this.likeNum = likeNum;
    }

    /**
     * Without a network connection nothing is requested and root stays hidden. The post id goes as
     * the single string parameter, and the results arrive in likeLoadListener.
     */
    public void initOperationList(TokenClient tokenClient) {
        if (CommonDefine.hasNetwork(root.getContext())) {
            LikeUserList userList = new LikeUserList(tokenClient);
            List<Object> parameters = new ArrayList<>();
            parameters.add(String.valueOf(mCid));
            userList.init(likeLoadListener, null, parameters);
            userList.loadData();
        }
    }

    /**
     * Maps a like type code to a badge drawable. Codes 2, 3, 4 and 5 each get their own icon,
     * while 1 and any other value fall back to icon_original.
     */
    private int getLikeTypeViewId(int likeId) {
        int likeDrawableId = R.drawable.icon_original;
        switch (likeId) {
            case 1:
                break;
            case 2:
                likeDrawableId = R.drawable.icon_small_likesmall_35;
                break;
            case 5:
                likeDrawableId = R.drawable.icon_family_35;
                break;
            case 3:
                likeDrawableId = R.drawable.icon_small_fansmall_35;
                break;
            case 4:
                likeDrawableId = R.drawable.icon_small_followsmall_35;
                break;
        }
        return likeDrawableId;
    }

    private void initLikeViews(List<LikeTypeSubForm> operations) {
        // Before the first layout pass getWidth() returns 0, so the width is estimated from the
        // screen width minus 25dp and 32sp.
        int width = container.getWidth();
        if (width == 0) {
            width = MySystemParams.getInstance().screenWidth - DensityUtil.dip2px(25) - DensityUtil.sp2px(32);
        }
        int itemWidth = DensityUtil.dip2px(45);
        // Number of 45dp slots that fit, rounded down. For example, a width of 720px with a 90px
        // slot gives num = 8.
        int num = (int) (width / (float) itemWidth);
        int oNum = operations.size();
        boolean showHail = true;
        // The count tile is used only when the entries fill or overflow the slots. With num 8 and
        // 12 entries, the row shows 7 avatars plus the tile; with 5 entries num > oNum, so all 5
        // are shown with no tile.
        if (num > oNum) {
            showHail = false;
        }
        // Every call rebuilds the row, so the old items and their click listeners are dropped
        // first.
        container.removeAllViews();
        int length;
        if (showHail) {
            // One slot is kept for the count tile. If num is 0, this is -1, the loop is skipped
            // and only the tile is added.
            length = num - 1;
        } else {
            length = oNum;
        }
        for (int i = 0; i < length; i++) {
            LikeTypeSubForm likeOperation = operations.get(i);
            final SubscriberForm user = likeOperation.getSubscriber();
            //头像
            FrameLayout itemLay = new FrameLayout(root.getContext());
            CircularImageView imageView = new CircularImageView(root.getContext());
            ImageLoader.getInstance().displayImage(user.getAvatar(),
                    new CircularImageViewAware(imageView), mOptions);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(35), DensityUtil.dip2px(35));
            layoutParams.gravity = Gravity.RIGHT;
            itemLay.addView(imageView, layoutParams);
            //点赞icon
            ImageView iconImageView = new ImageView(root.getContext());
            iconImageView.setImageResource(getLikeTypeViewId(likeOperation.getLikeType()));
            iconImageView.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            itemLay.addView(iconImageView, layoutParams2);
            //添加到容器里
            LinearLayout.LayoutParams itemParams;
            // In tile mode, items share the width equally by weight with the tile. Otherwise each
            // item wraps its content and sits 10dp from the previous one.
            if (showHail) {
                itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            } else {
                itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.leftMargin = DensityUtil.dip2px(10);
            }
            container.addView(itemLay, itemParams);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengTrackingAgent.getInstance(root.getContext())
                            .sendEvent("detail_like_avatar");
                    // Requires root's context to be a BaseActivity, or the cast throws.
                    ProfileActivity.show((BaseActivity) root.getContext(), user.getUid());
                }
            });
        }
        if (showHail) {
            // Inflated with no parent, so the layout's own root params are not applied; the
            // weighted params below take their place.
            View itemLay = View.inflate(container.getContext(), R.layout.item_last_like_icon, null);
            TextView textView = (TextView) itemLay.findViewById(R.id.tv_like_more);
            // likeNum starts from the constructor value. Add and reduce calls keep it current.
            textView.setText(String.valueOf(likeNum));
            itemLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击进入视频点赞列表
                    UmengTrackingAgent.getInstance(root.getContext())
                            .sendEvent("detail_like_list");
                    LikeListActivity.show(root.getContext(), mCid);
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            container.addView(itemLay, layoutParams);
        }

    }

    private final LoadListenner likeLoadListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType type) {
            // Only a non-empty result shows the row; an empty one leaves root as it was. Results
            // are appended, so entries already added locally stay ahead of them.
            LikeListSubForm loadData = (LikeListSubForm) data;
            if (loadData.getData().size() != 0) {
                root.setVisibility(View.VISIBLE);
                operations.addAll(loadData.getData());
                initLikeViews(operations);
            }
        }

        // Load errors are ignored, so a failed fetch leaves the row unchanged.
        @Override
        public void onLoadError(int errorCode, Object message, DataLoader.LoadType type) {

        }
    };

    /**
     * For a new like, the user is put at the front and the count rises by one. Otherwise the
     * existing entry for this user with oldType is switched to likeType, and the row is rebuilt
     * only when that changes something.
     */
    public void addLikeOperation(SubscriberForm user, int likeType, int oldType, boolean isNewLike) {
        if (isNewLike) {
            LikeTypeSubForm operation = new LikeTypeSubForm();
            operation.setSubscriber(user);
            operation.setLikeType(likeType);
            operations.add(0, operation);
            likeNum++;
        } else {
            LikeTypeSubForm olOperation = new LikeTypeSubForm();
            olOperation.setSubscriber(user);
            olOperation.setLikeType(oldType);
            // Matching relies on LikeTypeSubForm.equals. The probe is built from the user and
            // oldType, so that entry must already be in the list. Otherwise index is -1 and
            // nothing changes.
            int index = operations.indexOf(olOperation);
            if (index < 0) {
                return;
            }
            // The type is unchanged, so there is nothing to redraw; return before the rebuild.
            if (operations.get(index).getLikeType() == likeType) {
                return;
            }
            operations.get(index).setLikeType(likeType);
        }
        initLikeViews(operations);
    }

    /**
     * Removes the first entry equal to a probe built from user and oldLikeType. likeNum goes down
     * by one whether or not a matching entry was found.
     */
    public void reduceLikeOperation(SubscriberForm user, int oldLikeType) {
        LikeTypeSubForm operation = new LikeTypeSubForm();
        operation.setSubscriber(user);
        operation.setLikeType(oldLikeType);
        operations.remove(operation);
        likeNum--;
        initLikeViews(operations);
    }

    /**
     * True only after a load returned entries, since onLoadEnd is the only place root is made
     * visible.
     */
    public boolean isLikeOperationShow() {
        return root.getVisibility() == View.VISIBLE;
    }
}
