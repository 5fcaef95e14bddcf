/*
 * Runs an auto-advancing, endlessly looping image banner on a ViewPager. reloadBanner fetches
 * banner items from "/hot/banner"; a successful response replaces the items and rebuilds the
 * pages, and failed requests are retried. For two or more items the adapter reports
 * Integer.MAX_VALUE pages and maps each position onto a reused ImageView by modulo. A Handler
 * runnable moves one page forward per duration; start and stop post and remove it. clearBanner
 * shuts the banner for good: it drops the data, sets isClosed and hides the pager, and later
 * responses are ignored.
 */
package com.duanqu.qupai.ui.home;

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

    public final static int ALLOW_CLOSE = 1;
    public final static int ALWAYS_SHOW = 2;

    /**
     * Delay between automatic page advances: 1 * 60 * 1000 = 60,000 ms, which is one minute.
     */
    private long duration = 1 * 60 * 1000;
    /**
     * Shared by every failure and never reset on success, so at most five retries happen over the
     * object's lifetime.
     */
    private int retry = 5;// 重试次数
    private String bannerapiName = "/hot/banner";
    int mInit = -1;

    /**
     * Becomes null after clearBanner; the isClosed checks in the callbacks keep responses from
     * touching it.
     */
    private List<BannerForm> stData = new ArrayList<BannerForm>();
    /**
     * May hold each item's view twice; see initView.
     */
    private List<ImageView> viewList = new ArrayList<ImageView>();

    ViewPager bannerPic;
    private final View.OnClickListener bannerOnClick;
    DisplayImageOptions options;
    private Runnable viewpagerRunnable;
    private Handler handler;
    private boolean isClosed;

    public HomeBanner(ViewPager viewpager, Context mContext) {
        bannerPic = viewpager;
        handler = new Handler();
        bannerOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        // One placeholder drawable covers loading, failure and empty URLs; images are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageForEmptyUri(R.drawable.video_thumbnails_loading_216)
                .showImageOnFail(R.drawable.video_thumbnails_loading_216)
                .showImageOnLoading(R.drawable.video_thumbnails_loading_216)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    private void sendReqData() {
        MicroChannelHttpClient.getWithAuth(bannerapiName, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String responseString) {
                // Responses that arrive after clearBanner are dropped here, since stData is null
                // by then.
                if (!isClosed) {
                    super.onFailure(statusCode, headers, throwable, responseString);
                    Log.d("MicroChannelHttpClient", "----------------banner请求失败-------------------");
                    if (retry > 0) {
                        // Starts a new asynchronous request before the count goes down; with the
                        // initial 5, one failing run makes six requests in total.
                        reloadBanner();
                        retry--;
                    }
                }
            }

            @Override
            public void onSuccess(String content) {
                if (!isClosed) {
                    String result = null;
                    try {
                        result = CommonDefine.checkResponse(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // checkResponse gives null when the response carries no data or could not be
                    // parsed.
                    if (result != null) {
                        Log.d("MicroChannelHttpClient", "----------------banner请求成功-------------------");
                        if (stData != null) {
                            // Results replace the items already shown, so every successful
                            // response shows only its own items.
                            stData.clear();
                            stData.addAll(JSON.parseArray(result, BannerForm.class));
                            showBanner();
                        }
                    } else {
                        Log.d("MicroChannelHttpClient", "----------------banner请求成功,但没有数据-------------------");
                    }
                    super.onSuccess(content);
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
     * 删除当前轮显
     * @return true 表示banner已全部关闭
     **/
    public boolean removeCurrent() {
        // A single remaining item closes the whole banner. Otherwise the page index modulo the
        // item count picks the item to remove: page 7 with 3 items removes index 1.
        int size = stData.size();
        if (size == 1) {
            clearBanner();
            return true;
        }
        int currentItem = bannerPic.getCurrentItem();
        currentItem = currentItem % size;
        stData.remove(currentItem);
        // A new adapter is built so the pager drops pages that showed the removed item.
        showBanner();
        return false;
    }

    public void clearBanner() {
        stData = null;
        isClosed = true;
        stop();
        bannerPic.setVisibility(View.GONE);
    }

    public void reloadBanner() {
        sendReqData();
    }

    private void showBanner() {
        // Must run before the adapter is set, because the adapter reads viewList.
        initView();

        PagerAdapter adapter = new MyAdapter();
        bannerPic.setAdapter(adapter);
        // Creates and posts the runnable only the first time; later calls leave the existing
        // schedule alone.
        initRunnable();

    }

    private void initView() {
        viewList.clear();
        int size = stData.size();
        // ViewPager keeps the current page and its neighbours attached, and a view can have only
        // one parent. With 2 items, a single set [A,B] would need A at pages 0 and 2 at the same
        // time; doubling it to [A,B,A,B] gives three distinct views. With 4 or more items one set
        // is enough, and 1 item is a single page.
        if (size == 2 || size == 3) {
            for (int i = 0; i < 2; i++) {
                fillView();
            }
        } else if (size >= 4 || size == 1) {
            fillView();
        }
    }

    private void fillView() {
        for (BannerForm bf : stData) {
            ImageView v = new ImageView(bannerPic.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(bf.getImgUrl(), v, options);
            v.setScaleType(ImageView.ScaleType.FIT_XY);
            v.setTag(bf);
            v.setOnClickListener(bannerOnClick);
            viewList.add(v);
        }
    }

    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {// 返回一个很大的数,造成循环的假象,这样就会往右滑动
            // With 0 or 1 items the real count is returned, so nothing scrolls. With more, the
            // pager starts at page 0 and only swiping forward goes past the ends.
            return (stData.size() == 1 || stData.size() == 0) ? stData.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so identity is the match.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Uses the same modulo mapping as instantiateItem to find the view attached for this
            // position.
            View viewTwo = viewList.get(position % viewList.size());
            ((ViewPager) container).removeView(viewTwo);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // 利用现有的ImageView对象,利用postion取模,这样就有了无数个Item
            View view = viewList.get(position % viewList.size());
            ((ViewPager) container).addView(view, 0);
            // The view is both the page key and its content.
            return view;
        }
    }

    protected void initRunnable() {
        if (viewpagerRunnable == null) {
            viewpagerRunnable = new Runnable() {

                @Override
                public void run() {
                    // Moves one page forward; the huge page count keeps this from running past the
                    // end.
                    int nowIndex = bannerPic.getCurrentItem();
                    bannerPic.setCurrentItem(nowIndex + 1);
                    if (!isClosed) {
                        // Reposts only while the banner is open, so clearBanner ends the loop.
                        handler.postDelayed(this, duration);
                    }
                }
            };
            // First scheduled advance, one duration after the runnable is created.
            handler.postDelayed(viewpagerRunnable, duration);
        }
    }

    public void start() {
        if (!isClosed) {
            // Resumes the cycle after stop unless the banner has been cleared.
            handler.postDelayed(viewpagerRunnable, duration);
        }
    }

    public void stop() {
        // Removes every pending post of the runnable.
        handler.removeCallbacks(viewpagerRunnable);
    }

}
