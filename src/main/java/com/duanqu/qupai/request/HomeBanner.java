/*
 * Drives an auto-scrolling banner carousel. It fetches banner entries from /hot/banner, builds
 * ImageViews for them and shows them in a ViewPager; with more than one entry, the adapter reports
 * a huge count so paging wraps around. A Handler advances the pager one page every duration
 * milliseconds until the banner is closed. A tap is routed by the banner's type to a web page,
 * invite page, tag, profile, search, topic screen or a pager switch in the hosting QupaiActivity.
 * stData holds the current entries and viewList their views; clearBanner nulls stData and sets
 * isClosed, after which responses and the scroll timer stop acting.
 */
package com.duanqu.qupai.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.AllTopicActivity;
import com.duanqu.qupai.activity.InviteWebViewActivitys;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.activity.SearchActivity;
import com.duanqu.qupai.activity.TagActivity;
import com.duanqu.qupai.ui.web.WebContainerActivity;
import com.duanqu.qupai.bean.BannerForm;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class HomeBanner {

    /**
     * Auto-scroll interval in milliseconds: 60 * 1000 = 60 s per page.
     */
    private long duration = 60 * 1000;
    /**
     * Set only by clearBanner; once true, HTTP callbacks are ignored and the scroll runnable stops
     * rescheduling itself.
     */
    private boolean isClosed;
    /**
     * Counts the re-sends still allowed after failures; it is only decremented, so at most 5
     * re-sends happen over the object's lifetime.
     */
    private int retry = 5;
    private Runnable viewpagerRunnable;
    private String bannerapiName = "/hot/banner";
    int mInit = -1;
    private final View.OnClickListener bannerOnClick;
    private List<BannerForm> stData = new ArrayList<BannerForm>();
    private List<ImageView> viewList = new ArrayList<ImageView>();

    public final static int ALLOW_CLOSE = 1;
    /** 可一直显示 */
    public final static int ALWAYS_SHOW = 2;


    ViewPager bannerPic;

    DisplayImageOptions options;

    private Handler handler;

    public HomeBanner(ViewPager view, final Context mContext) {
        bannerPic = view;
        handler = new Handler();
        bannerOnClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the view for 300 ms ignores rapid repeated taps, so the target screen
                // isn't opened twice.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
                // The tag is the BannerForm attached in fillView; innerUrl carries the target for
                // the type. Unknown types do nothing.
                Object obj = v.getTag();
                if (obj != null) {
                    BannerForm bf = (BannerForm) obj;
                    String type = bf.getBannerType();
                    if ("wap".equals(type)) {
                        WebContainerActivity.startActivity(mContext, bf.getInnerUrl());
                    } else if ("invite".equals(type)) {
                        InviteWebViewActivitys.show(mContext);
                    } else if ("tag".equals(type)) {
                        // These branches cast the Context, so they require the banner to be built
                        // with an Activity, and with a QupaiActivity for the pager switches.
                        TagActivity.showForResult((Activity) mContext, bf.getInnerUrl(), 2);
                    } else if ("hot_talent".equals(type)) {
                        ((QupaiActivity) mContext).switchToSelectedPager(1, 1);
                    } else if ("hot_content".equals(type)) {
                        ((QupaiActivity) mContext).switchToSelectedPager(1, 0);
                    } else if ("user".equals(type)) {
                        // innerUrl must parse as a long here; otherwise parseLong throws
                        // NumberFormatException inside the click handler.
                        ProfileActivitys.show(mContext, Long.parseLong(bf.getInnerUrl()), "");
                    } else if ("channel".equals(type)) {
                        ((QupaiActivity) mContext).switchToSelectedPager(1, 2);
                    } else if ("search_key".equals(type)) {
                        SearchActivity.show(mContext, bf.getInnerUrl());
                    } else if("topic_index".equals(type)){
                        AllTopicActivity.show(mContext);
                    }else if("topic_list".equals(type)){
                        TagActivity.showTopicTorResult((Activity) mContext, bf.getInnerUrl(), 6);
                    }
                }
            }
        };
        // Shared image options: stretched to fill, ARGB_8888 colour, one placeholder for empty,
        // failed and pending images, cached in memory and on disk.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageForEmptyUri(R.drawable.video_thumbnails_loading_216)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.video_thumbnails_loading_216)// 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.drawable.video_thumbnails_loading_216).cacheInMemory(true).cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .build();
    }

    private void sendReqData() {

        MicroChannelHttpClient.getWithAuth(bannerapiName, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                // Each failure while the banner is open sends the request again until retry
                // reaches 0; starting from 5, a run of failures triggers up to five re-sends.
                if (!isClosed) {
                    super.onFailure(statusCode, headers, error, content);
                    Log.d("MicroChannelHttpClient", "----------------banner请求失败-------------------");
                    if (retry > 0) {
                        reloadBanner();
                        retry--;
                    }
                }
            }

            @Override
            public void onSuccess(String s) {
                if (!isClosed) {
                    String s1 = null;
                    try {
                        // A JSONException from checkResponse leaves s1 null, which follows the
                        // same path as a response with no data.
                        s1 = CommonDefine.checkResponse(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (s1 != null) {
                        Log.d("MicroChannelHttpClient", "----------------banner请求成功-------------------");
                        // stData is null once cleared. New results replace the existing
                        // entries.
                        if (stData != null) {
                            stData.clear();
                            stData.addAll(JSON.parseArray(s1, BannerForm.class));
                            showBanner();
                        }
                    } else {
                        Log.d("MicroChannelHttpClient", "----------------banner请求成功,但没有数据-------------------");
                    }
                    super.onSuccess(s);
                }
            }

            @Override
            public void onStart() {
                Log.d("MicroChannelHttpClient", "----------------banner请求开始-------------------");
                super.onStart();
            }
        });

    }

    /**
     * 移除当前显示的
     *
     */
    public boolean removeCurrent(){
        // Returns true when the last entry is removed and the whole banner is closed; otherwise it
        // drops the entry on the current page and rebuilds. The pager position is taken modulo the
        // entry count because the adapter's count is virtual: position 7 with 3 entries removes
        // entry 7 % 3 = 1, which matches view 7 % 6 = 1 in the doubled view list.
        boolean flag = false;
        int size = stData.size();
        if (size == 1) {
            clearBanner();
            flag = true;
        } else {
            int index = bannerPic.getCurrentItem();
            index = index % size;
            stData.remove(index);
            showBanner();
            flag = false;
        }
        return flag;
    }

    public void clearBanner() {
        // Nulling stData, rather than clearing it, is what makes a late onSuccess skip the update.
        stData = null;
        isClosed = true;
        stop();
        bannerPic.setVisibility(View.GONE);
    }

    public void reloadBanner() {
        sendReqData();
    }

    /**
     * Each refresh rebuilds all views and installs a new adapter; initRunnable starts the timer
     * only on the first call.
     */
    private void showBanner() {
        initView();
        PagerAdapter adapter = new MyAdapter();
        bannerPic.setAdapter(adapter);
        initRunnable();
    }

    /**
     * 2 or 3 entries are filled twice, giving 4 or 6 views; 1 or 4+ entries are filled once; with
     * 0 entries viewList stays empty and the adapter count is 0.
     */
    private void initView() {
        viewList.clear();
        int size = stData.size();
        if (size == 2 || size == 3) {
            for (int i = 0; i < 2; i++) {
                fillView();
            }
        } else if(size >= 4 || size == 1){
            fillView();
        }
    }

    /**
     * Appends one view per entry in order, so a second call repeats the whole sequence. Each
     * view's tag is its BannerForm, which the click listener reads back.
     */
    private void fillView() {
        for (BannerForm bf : stData) {
            ImageView image = new ImageView(bannerPic.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(bf.getImgUrl(), image, options);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setTag(bf);
            image.setOnClickListener(bannerOnClick);
            viewList.add(image);
        }
    }

    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero or one entry gives the real count, so a single banner doesn't swipe; otherwise
            // Integer.MAX_VALUE pages let the pager keep moving forward, mapped onto views by
            // modulo.
            return (stData.size() == 1 || stData.size() == 0 ) ? stData.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Uses the same modulo mapping as instantiateItem, so the view removed for a position
            // is the one that was added for it.
            View view = viewList.get(position % viewList.size());
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The returned view itself is the key that isViewFromObject compares against.
            View view = viewList.get(position % viewList.size());
            ((ViewPager) container).addView(view, 0);
            return view;
        }

    }

    /**
     * Creates and schedules the tick only once; later showBanner calls keep the existing schedule.
     */
    protected void initRunnable() {
        if (viewpagerRunnable == null) {
            viewpagerRunnable = new Runnable() {

                @Override
                public void run() {
                    int nowIndex = bannerPic.getCurrentItem();
                    // Moving past the last built view still works because positions wrap onto
                    // views by modulo.
                    bannerPic.setCurrentItem(nowIndex + 1);
                    if (!isClosed)
                        handler.postDelayed(this, duration);
                }
            };
            handler.postDelayed(viewpagerRunnable, duration);
        }
    }

    /**
     * Resumes auto-scroll after stop, but only while the banner is not closed.
     */
    public void start() {
        if (!isClosed)
            handler.postDelayed(viewpagerRunnable, duration);
    }

    /**
     * Removes pending ticks; clearBanner calls this so no further page changes occur.
     */
    public void stop() {
        handler.removeCallbacks(viewpagerRunnable);
    }

}
