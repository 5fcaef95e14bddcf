/*
 * Backs the home timeline list: rows come from the list held by a CommonAdapterHelper, and each
 * row's IndexForm type picks one of four layouts: video (0 or 4), banner (1), nearby (2) or funny
 * (3). getView builds a row wrapper once per recycled view and keeps it as the view tag. On every
 * bind it reads the wrapper back and passes it the row's data along with the shared like, token,
 * share and autoplay helpers. The first video row bound after each reset may start playing at
 * once, and notifyDataSetChanged clears that mark. Deletions and replacements reported by video
 * rows edit the helper's list in place and then ask the helper to refresh.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.bean.BannerForm;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.IndexFunnyForm;
import com.duanqu.qupai.dao.bean.IndexNearForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.image.GaussianBitmapDisplayer;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.CommentBaseAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.ui.utils.ImageDisplayOptions;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.internal.ViewCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class VideoIndexAdapter extends CommentBaseAdapter implements TimelineMessageLayout.DeleteHelper, TimelineMessageLayout.DeleteUserListHelper {

    /**
     * Passed unchanged to each video row's setData; nothing in this class assigns it, so it keeps
     * its default of 0.
     */
    private int hideCount;

    /**
     * Reported by getViewTypeCount; ListView recycles views per type index, so every value
     * getItemViewType returns must lie in 0..5.
     */
    private static int INDEX_MAX_TYPE = 6;
    /**
     * Holds the most recently created banner holder; getView does not read it and takes each
     * banner's holder from that view's tag instead.
     */
    HolderCover holderCover;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * -1 means no video row has been chosen as the initial autoplay row since the last reset.
     */
    private int mPlayPositionWhenInit = -1;//开始时的播放位置
    /**
     * Banner options show the same error drawable while loading, on failure and for an empty URL,
     * so a banner row never shows blank.
     */
    protected DisplayImageOptions mOptionsBanner = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_error_banner)
            .showImageOnFail(R.drawable.default_error_banner)
            .showImageOnLoading(R.drawable.default_error_banner)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new BitmapDisplayer() {
                // 让banner自适应铺满宽度
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware,
                                    LoadedFrom loadedFrom) {
                    // Scales the bitmap to the screen width and keeps its aspect ratio, e.g. a
                    // 750x300 bitmap on a 1080-pixel-wide screen gives h = 1080 / 750 * 300 = 432.
                    float width = bitmap.getWidth();
                    float height = bitmap.getHeight();
                    // Reads mContext, which getView sets, so this displayer only works after the
                    // first getView call.
                    float sw = mContext.getResources()
                            .getDisplayMetrics().widthPixels;
                    int h = (int) (sw / width * height);
                    View view = imageAware.getWrappedView();
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, h));
                    imageAware.setImageBitmap(bitmap);
                }
            }).bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Set from the parent on every getView call; the banner displayer and the banner click handler
     * both use it.
     */
    private Context mContext;
    private View.OnClickListener listener;

    private DisplayImageOptions vagueOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_error_banner)
            .showImageOnFail(R.drawable.default_error_banner)
            .showImageOnLoading(R.drawable.default_error_banner)
            .displayer(new RoundedBitmapDisplayer(8) {
                // Options keep only one displayer, so this one blurs the picture and then shows it
                // with rounded corners.
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    super.display(GaussianBitmapDisplayer.blur(bitmap), imageAware, loadedFrom);
                }
            })
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    /**
     * Handed to every video row; the adapter only passes these helpers along and never calls them.
     */
    private LikeModel mLikeModel;//点赞模块
    private TokenClient tokenClient;//token
    private SinaBindEntry sinaBind;//新浪微博通道
    private ListViewAutoPlayScrollHelper mController;//列表滑动自动播放控制

    private CommonAdapterHelper mCommonAdapterHelper;

    /**
     * Puts back -1 so that the next video row bound in getView can claim the initial autoplay.
     */
    public void clearPalyPositionWhenInit() {
        mPlayPositionWhenInit = -1;
    }

    /**
     * The item list itself stays in commonAdapterHelper, so the adapter keeps no copy and always
     * reads the current list.
     */
    public VideoIndexAdapter(CommonAdapterHelper commonAdapterHelper, ListViewAutoPlayScrollHelper controller, TokenClient tokenClient, LikeModel
            likeModel, SinaBindEntry sinaBind, Handler mHandler) {
        super();
        mLikeModel = likeModel;
        this.tokenClient = tokenClient;
        this.sinaBind = sinaBind;
        this.mController = controller;
        this.mCommonAdapterHelper = commonAdapterHelper;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Left empty because getView both builds and binds each row.
     */
    @Override
    public void bindView(int position, View view) {

    }

    @Override
    public int getCount() {
        // The count is read live from the helper's list, so edits made there appear after the next
        // refresh.
        int size = ((ArrayList) mCommonAdapterHelper.getItemList()).size();
        return size;
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the index is past the end or the list is empty, e.g. size 3 and i = 3
        // gives null; a negative index throws inside get, the exception is caught, and null is
        // returned as well.
        int size = ((ArrayList) mCommonAdapterHelper.getItemList()).size();
        Object obj = null;
        if (i < size && size != 0) {
            try {
                obj = ((ArrayList) mCommonAdapterHelper.getItemList()).get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }


    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change whenever rows are removed or replaced.
        return position;
    }

    // type：1：banner，2：附近，3：娱乐，0和4：视频
    @Override
    public int getItemViewType(int position) {
        // A row whose item is null is treated as type 0, a video row.
        int type;
        if (getItem(position) != null) {
            IndexForm indexForm = (IndexForm) getItem(position);
            type = indexForm.getType();
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Six slots cover the type values 0 through 5.
        return INDEX_MAX_TYPE;//有多少个类型
    }

    @Override
    public View newView(ViewGroup parent) {
        // Returns null; getView creates every row itself.
        return null;
    }

    // type：1：banner，2：附近，3：娱乐，0和4：视频
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view always comes from the same type slot, so its tag already holds the
        // wrapper for that type; a new view is built only when none is passed in.
        Log.d("getView", "" + getItemViewType(position));
        // Refreshed on each call so the banner displayer and click handler use the context of the
        // list currently showing.
        mContext = parent.getContext();
        if (view == null) {
            if (getItemViewType(position) == 0
                    || getItemViewType(position) == 4) {// 视频
                TimelineMessageLayout timelineMeditor = new TimelineMessageLayout(
                        FontUtil.applyFontByInflate(parent.getContext(),
                                R.layout.layout_square_meditor, null, false));
                // The wrapper's constructor is expected to store itself as the root view's tag,
                // since the binding code below casts view.getTag() back to the wrapper.
                view = timelineMeditor.getView();
                timelineMeditor.setmLikeModel(mLikeModel);
                timelineMeditor.setSinaBind(sinaBind);
                Log.d("getNewView", "SubstanceForm");
            } else if (getItemViewType(position) == 1) {// banner
                // getCoverView stores a HolderCover as the tag, which the banner binding below
                // reads back.
                view = getCoverView(parent.getContext());
            } else if (getItemViewType(position) == 3) {// 娱乐
                TimelineFunnyLayout timelineFunnyLayout = new TimelineFunnyLayout(
                        FontUtil.applyFontByInflate(parent.getContext(),
                                R.layout.layout_popular_funny, null, false));
                view = timelineFunnyLayout.getView();
            } else if (getItemViewType(position) == 2) {// 附近
                TimelineNearLayout timelineNearLayout = new TimelineNearLayout(
                        FontUtil.applyFontByInflate(parent.getContext(),
                                R.layout.layout_popular_near, null, false));
                view = timelineNearLayout.getView();
            }

        }

        // Only banner rows use a HolderCover; for other types holder stays null.
        HolderCover holder = null;
        if (getItemViewType(position) == 1) {
            holder = (HolderCover) view.getTag();
        }
        if (getItemViewType(position) == 0
                || getItemViewType(position) == 4) {// 视频
            // The tag of a video row is the TimelineMessageLayout created when the view was first
            // built.
            Object obj = view.getTag();
            TimelineMessageLayout meditor = (TimelineMessageLayout) obj;
            SubstanceForm sf = (SubstanceForm) ((IndexForm) getItem(position))
                    .getData();
            // Keeps the row's colour and sets alpha to 127, about half opacity, e.g. bgColor
            // 0xFF336699 becomes argb(127, 0x33, 0x66, 0x99), which is used as the placeholder
            // while the content image loads.
            int bgColorWithAlpha = Color.argb(
                    127,
                    Color.red(sf.getBgColor()),
                    Color.green(sf.getBgColor()),
                    Color.blue(sf.getBgColor()));
            // Built fresh on every bind because the placeholder colour differs per item.
            DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(new ColorDrawable(bgColorWithAlpha))
                    .showImageOnFail(new ColorDrawable(bgColorWithAlpha))
                    .showImageOnLoading(new ColorDrawable(bgColorWithAlpha))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).build();
            // Passes this adapter as the delete helper, the autoplay controller and the token
            // client, so the row can start playback and report deletions back here.
            meditor.setData(sf, position, hideCount, mImageLoader,
                    ImageDisplayOptions.mOptionsCover, mOptionsContent,
                    vagueOptions, this, mController, tokenClient, 0, true);
            // Also registers this adapter for deletions of every post by one user, which are
            // handled in deleteUserOnList.
            meditor.setmDeleteUserListHelper(this);
            meditor.setOnClickListener(listener);
            Log.d("PLAY",
                    "home notify data change : " + position + " : "
                            + sf.getType());


            //记录开始播放的位置
            if (mPlayPositionWhenInit == -1) {
                // Claims this position as the first video bound since the last reset; the block is
                // skipped until notifyDataSetChanged or clearPalyPositionWhenInit puts -1 back, so
                // at most one row per reset can autostart, and only if the row allows it.
                mPlayPositionWhenInit = position;
                if (meditor.isAllowIgnorePlay()) {
                    //可以出发播放
                    meditor.start();
                }
            }

        } else if (getItemViewType(position) == 1) {// banner
            // The BannerForm is final so the click listener below can keep using this row's
            // banner.
            final BannerForm banner = (BannerForm) ((IndexForm) getItem(position))
                    .getData();
            // Loads through mOptionsBanner, whose displayer also resizes the ImageView to the
            // screen-width height.
            ImageLoader.getInstance().displayImage(banner.getImgUrl(),
                    holder.imgBanner, mOptionsBanner);
            // 点击事件
            holder.imgBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String innerUrl = banner.getJumpUrl();
                    // An empty or null jump URL makes the click do nothing, with no analytics
                    // event.
                    if (!TextUtils.isEmpty(innerUrl)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("bannerid", "" + banner.getId());
                        // Logs the click as the "home_banner" event, with the banner id as a
                        // string parameter.
                        MobclickAgent.onEvent(mContext, "home_banner", map);

                        // Casts mContext to BaseActivity, so the list must be hosted by a
                        // BaseActivity or the click throws.
                        TransitActivity.show((BaseActivity) mContext, innerUrl, false,
                                TransitActivity.setRequestCode(innerUrl));
                    }
                }
            });
        } else if (getItemViewType(position) == 3) {// 娱乐
            Object obj = view.getTag();
            // A funny row's IndexForm wraps an IndexFunnyForm, and its tag holds the
            // TimelineFunnyLayout.
            IndexFunnyForm indexFunnyForm = (IndexFunnyForm) ((IndexForm) getItem(position))
                    .getData();
            TimelineFunnyLayout timelineFunnyLayout = (TimelineFunnyLayout) obj;
            timelineFunnyLayout.setData(indexFunnyForm, mImageLoader,
                    ImageDisplayOptions.mOptionsCover,
                    ImageDisplayOptions.mOptionsContent);
        } else if (getItemViewType(position) == 2) {// 附近
            Object obj = view.getTag();
            // A nearby row's IndexForm wraps an IndexNearForm, and only its inner list is handed
            // to the layout.
            IndexNearForm indexNearForm = (IndexNearForm) ((IndexForm) getItem(position))
                    .getData();
            TimelineNearLayout timelineNearLayout = (TimelineNearLayout) obj;
            timelineNearLayout.setData(indexNearForm.getList(), mImageLoader,
                    ImageDisplayOptions.mOptionsCover,
                    ImageDisplayOptions.mOptionsContent);
        }
        return view;
    }

    /**
     * 列表Item删除监听
     */
    @Override
    public void onDeleteItemView(int position) {
        // With no helper attached the delete is ignored; otherwise the item is removed from the
        // helper's list first and the refresh follows.
        if (mCommonAdapterHelper != null) {
            //删除
            mCommonAdapterHelper.deleteItem(position);
            //刷新
            mCommonAdapterHelper.notifyChange();
        }
    }

    /**
     * 列表Item删除监听
     */
    @Override
    public void deleteItemOnList(int position) {
        // Hands the removal to deleteItemAnimation in the base adapter.
        deleteItemAnimation(position);
    }

    /**
     * 列表item替换
     */
    @Override
    public void replaceItemOnList(int position, IndexForm mNewForm) {
        // Does nothing when no helper is attached.
        if (mCommonAdapterHelper != null) {
            ArrayList<Object> sfList = (ArrayList) mCommonAdapterHelper.getItemList();
            //替换
            if (sfList.size() > position) {
                // A position at or past the end is ignored, but the refresh below still runs.
                sfList.set(position, mNewForm);
            }
            //刷新
            mCommonAdapterHelper.notifyChange();
        }
    }

    /**
     * 删除同一个用户发的所有帖子的Item
     */
    @Override
    public void deleteUserOnList(long uid) {
        // The two printed timestamps bracket the removal loop.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(df.format(new Date()));
        ArrayList<Object> list = (ArrayList) mCommonAdapterHelper.getItemList();
        // Removes through the iterator so the list can shrink while it is being walked without a
        // ConcurrentModificationException.
        for (Iterator<Object> userList = list.iterator(); userList.hasNext(); ) {
            Object obj = userList.next();
            if (obj instanceof IndexForm) {
                // Only video posts are checked; banner, nearby and funny rows are always kept.
                if (((IndexForm) obj).getData() instanceof SubstanceForm) {
                    if (uid == ((SubstanceForm) ((IndexForm) obj).getData()).getSubscriber().getUid()) {
                        userList.remove();
                    }
                }
            }
        }

        System.out.println(df.format(new Date()));
        //刷新
        mCommonAdapterHelper.notifyChange();
    }

    /**
     * Holds the banner row's image and card so getView can bind a recycled banner view without
     * looking the views up again.
     */
    public class HolderCover {
        ImageView imgBanner;
        CardView card;

        public HolderCover(View view, Context context) {
            imgBanner = (ImageView) view.findViewById(R.id.id_iv_item_new);
            card = (CardView) view.findViewById(R.id.layout_card);
            // Applies the card's corner-overlap setting through the local compatibility helper.
            ViewCompat.setPreventCornerOverlap(card);
            view.setTag(this);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        //重置播放位置
        clearPalyPositionWhenInit();
        // The play mark is reset before the refresh so that the getView calls the refresh causes
        // can pick a new autoplay row.
        super.notifyDataSetChanged();
    }

    public View getCoverView(Context context) {
        // Inflated with a null parent, so the list sets the root's layout params when it adds the
        // row.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_cover, null);
        holderCover = new HolderCover(view, context);
        view.setTag(holderCover);
        return view;
    }
}
