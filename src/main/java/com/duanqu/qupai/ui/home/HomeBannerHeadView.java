/*
 * Loads the home banner list through BannerLoader and shows the first entry's image in the given
 * ImageView, stretched to screen width. reloadBanner starts a request; a non-empty result replaces
 * stData and displays item 0, while an empty or null result calls clearBanner, which drops the
 * data, marks the banner closed, notifies the RemoveBannerListener and hides the image. Once
 * isClosed is set, later results and errors are ignored. bannerOnClick reads a BannerForm from the
 * clicked view's tag to open its jump URL.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BannerForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.BannerLoader;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Banner
 */
public class HomeBannerHeadView
{
    /**
     * banner被关闭
     */
    public boolean isClosed;
    private long duration = 6000;
    private RemoveBannerListener listener;
    public static final int ALLOW_CLOSE = 1;
    public static final int ALWAYS_SHOW = 2;
    DisplayImageOptions options;
    /**
     * Banner失败重试次数
     */
    private int retry = 5;

    int mInit = -1;

    /**
     * 数据容器
     */
    private List<BannerForm> stData = new ArrayList<BannerForm>();
    private Handler handler;




    ImageView imgBanner;
    View root;

    /**
     * Disables the clicked view for 300ms so a double tap opens one page; if its tag holds a
     * BannerForm with a non-empty jump URL, logs a home_banner event carrying the banner id and
     * opens the URL through TransitActivity.
     */
    private final View.OnClickListener bannerOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 300);

            final Object o = v.getTag();
            if (o != null) {
                // The tag must be a BannerForm, otherwise this cast throws.
                BannerForm bf = (BannerForm) o;
                String innerUrl = bf.getJumpUrl();
                if (!TextUtils.isEmpty(innerUrl)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("bannerid", "" + bf.getId());
                    MobclickAgent.onEvent(mContext, "home_banner", map);
                    // The stored context is cast to BaseActivity, so the banner must belong to
                    // such an activity.
                    TransitActivity.show((BaseActivity) mContext,
                            innerUrl, false, TransitActivity.setRequestCode(innerUrl));
                }

            }
        }
    };
    private Context mContext;

    public HomeBannerHeadView(final View root, ImageView t, Context context) {
        this.root = root;
        this.imgBanner = t;
        this.mContext = context;
        handler = new Handler();

        // Images are stretched in ARGB_8888, use one placeholder for empty, failed and loading
        // states, and skip memory and disk caching, so every load fetches again.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageForEmptyUri(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_loading)
                .showImageOnLoading(R.drawable.image_loading)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        float of_width = bitmap.getWidth();
                        float of_height = bitmap.getHeight();
                        float sw = root.getResources().getDisplayMetrics().widthPixels;
                        // Height keeps the bitmap's aspect at full screen width; a 720x240 bitmap
                        // on a 1080px screen gets 1080/720*240 = 360px.
                        int h = (int) ((sw / of_width) * of_height);
                        // LinearLayout params, so the banner image must sit directly inside a
                        // LinearLayout.
                        imageAware.getWrappedView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                        imageAware.setImageBitmap(bitmap);
                    }
                }).cacheInMemory(false).cacheOnDisk(false).build();

    }


    /**
     * 发送请求
     */
    private void sendReqData(TokenClient tc) {

        BannerLoader mLoader = new BannerLoader(tc);
        mLoader.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorcode, Object data, DataLoader.LoadType loadType) {
                // A failure only counts retry down, stopping at zero, while the banner is still
                // open.
                if(!isClosed){
                if (retry > 0) {
                    retry--;
                }
                }
            }

            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {
                if(!isClosed){
                if (data != null) {
                    Log.d("MicroChannelHttpClient", "----------------banner请求成功-------------------");
                    // stData is null after clearBanner, hence this guard.
                    if (stData != null) {
                        // Unchecked cast; the loader is expected to deliver a List of BannerForm.
                        List<BannerForm> datalist = (List<BannerForm>) data;
                        if (datalist != null && datalist.size() != 0) {
                            // Replaces the previous entries rather than appending, so a reload
                            // never shows stale items.
                            stData.clear();
                            stData.addAll(datalist);
                            showBanner();
                        } else {
                            clearBanner();
                        }
                    }
                } else {
                    Log.d("MicroChannelHttpClient", "----------------banner请求成功,但没有数据-------------------");
                    clearBanner();
                }
                }
            }
        }, null, null);
        // RELOAD asks the loader for fresh data on each call to reloadBanner.
        mLoader.loadData(DataLoader.LoadType.RELOAD);


    }

    public void clearBanner() {
        // After this the list is null; isClosed makes the load callbacks skip showBanner, so
        // initView is never reached with a null list through them.
        stData = null;
        isClosed=true;
        if(listener!=null)
        listener.removeBanner();
        this.imgBanner.setVisibility(View.GONE);

    }


    public void setListener(RemoveBannerListener l) {
        this.listener = l;
    }

    public interface RemoveBannerListener {
        void removeBanner();
    }


    public void reloadBanner(TokenClient tc) {
        sendReqData(tc);
    }


    /**
     * Requires a non-empty stData, since only its first entry is read.
     */
    public void showBanner() {
        initView();
    }

    private void initView() {
        ImageLoader.getInstance().displayImage(stData.get(0).getImgUrl(), imgBanner,options);

    }

}
