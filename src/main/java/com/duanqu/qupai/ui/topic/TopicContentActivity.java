/*
 * Shows a topic page opened either by name or by id. onCreate only binds views. The topic data is
 * requested by fetchTopicInfo, which bindComplete triggers, and its listener builds the tab
 * titles, the pager adapter and the owner header from the returned TopicInfo. The CONTENT array
 * sets the tab count: one "latest" tab, plus a "recommend" tab when hotData is true. The adapter
 * maps pager positions to fragments created with the topic id. The menu starts video recording
 * tagged with the topic, and leaving the page returns result 160 to the caller.
 */
package com.duanqu.qupai.ui.topic;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.bean.TopicInfo;
import com.duanqu.qupai.dao.http.loader.TopicUserInfo;
import com.duanqu.qupai.provider.SyncRecommendResources;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.utils.ImageDisplayOptions;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.PagerSlidingTabStripInvite;
import com.duanqu.qupai.widget.dragtoplayout.DragTopLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicContentActivity extends BaseActivity {

    // 查看话题内容
    public static final String KEY_TOPIC = "topic";
    /**
     * Key for a long topic id; KEY_TOPIC above carries a topic name instead, and only one is set
     * per launch.
     */
    public static final String KEY_TID = "tid";

    // 发布到话题
    public static final String TOPIC_PUBLISH = "topic_tag";

    private NoticeForm noticeForm;

    private TopicTabAdapter adapter;

    private DragTopLayout dragLayout;

    private LinearLayout topicUserLayout;

    private PagerSlidingTabStripInvite indicator;

    private TopicInfo info;

    private ViewPager pager;

    TopicUserInfo loader;
    /**
     * True once the info request has answered with either success or error; fetchTopicInfo uses it
     * to decide whether a cancelled load must be sent again.
     */
    private boolean isInfoAnswered;

    public void shouldIntercept(boolean intercept) {
        // dragLayout is assigned in onCreate, so this must only be called after that.
        dragLayout.setTouchMode(intercept);
    }

    public static void show(Activity context, String topic) {
        // Both overloads start with request code 200, and finishActivity sets result 160 for the
        // caller.
        Intent intent = new Intent();
        intent.putExtra(KEY_TOPIC, topic);
        intent.setClass(context, TopicContentActivity.class);
        context.startActivityForResult(intent, 200);

    }

    public static void show(Activity context, long tid) {
        Intent intent = new Intent();
        intent.putExtra(KEY_TID, tid);
        intent.setClass(context, TopicContentActivity.class);
        context.startActivityForResult(intent, 200);

    }

    /**
     * Tab descriptors indexed by TAB_TOPIC_LATEST and TAB_TOPIC_RECOMMEND; the array stays null
     * until initTabTitle runs, and the adapter reads its length.
     */
    private TopicItem CONTENT[];
    private TokenClient mTokenClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.aty_topic);
        mTokenClient = getTokenClient();
        initActionBar();
        dragLayout = (DragTopLayout) findViewById(R.id.topic_drag_layout);
        topicUserLayout = (LinearLayout) findViewById(R.id.topic_user_info_layout);
        // Turns off over-dragging of the top layout; the tabs and pager get their content later,
        // in initTopicUserLayout.
        dragLayout.setOverDrag(false);
        
        indicator = (PagerSlidingTabStripInvite) findViewById(R.id.sliding_tabs);
        pager = (ViewPager) findViewById(R.id.view_pager);
        indicator.setShouldExpand(true);
    }

    class TopicItem {
        public String name;
        public int resId;

        /**
         * initTabTitle always passes -1 as the id; only the name is read, by getPageTitle.
         */
        public TopicItem(String name, int id) {
            this.name = name;
            resId = id;
        }
    }

    private void initTopicUserLayout(TopicInfo info) {
        this.info = info;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.format("#%s#", info.topic));
        }
        // CONTENT must be built before the adapter is attached, because getCount and getPageTitle
        // read it.
        initTabTitle(info.hotData);
        adapter = new TopicTabAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // A limit equal to the tab count keeps every tab's fragment alive, whether there are one
        // or two.
        pager.setOffscreenPageLimit(CONTENT.length);



        // With hotData the strip is shown and the pager opens on the recommend tab; otherwise
        // there is only the latest tab and the strip is hidden.
        if (info.hotData) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(pager);
            pager.setCurrentItem(TopicContentActivity.TAB_TOPIC_RECOMMEND);
        } else {
            indicator.setVisibility(View.GONE);
        }

        pager.setOffscreenPageLimit(CONTENT.length);
        // A topic with no positive owner uid returns here, hiding the header, so neither the
        // page-change tracking nor the header views are set up.
        if (info.uid <= 0) {
            topicUserLayout.setVisibility(View.GONE);
            return;
        }
        topicUserLayout.setVisibility(View.VISIBLE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every position other than TAB_TOPIC_RECOMMEND counts as the latest
                // tab.
                if (position == TAB_TOPIC_RECOMMEND) {
                    UmengTrackingAgent.getInstance(TopicContentActivity.this).sendEvent("topic_recommend");
                } else {
                    UmengTrackingAgent.getInstance(TopicContentActivity.this).sendEvent("topic_new");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        CircularImageView userIcon = (CircularImageView) topicUserLayout.findViewById(R.id.topic_user_icon);
        ImageView gender = (ImageView) topicUserLayout.findViewById(R.id.user_sex);
        TextView userName = (TextView) topicUserLayout.findViewById(R.id.topic_user_nickname);
        TextView topicDesc = (TextView) topicUserLayout.findViewById(R.id.topic_desc);
        ImageLoader.getInstance().displayImage(
                info.avatar,
                new CircularImageViewAware(userIcon),
                ImageDisplayOptions.mOptionsCover);
        // A negative gender disables the icon; otherwise the icon is activated only for gender 1.
        if (info.gender < 0) {
            gender.setEnabled(false);
        } else {
            gender.setEnabled(true);
            gender.setActivated(info.gender == 1);
        }
        userName.setText(info.nickName);
        topicDesc.setText(info.description);
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(TopicContentActivity.this).sendEvent("topic_host");
                // Reads the uid from the info field set at the top of this method, not from a
                // captured local.
                ProfileActivity.show(TopicContentActivity.this, TopicContentActivity.this.info.uid);
            }
        });
    }

    /**
     * Both callbacks mark the request answered; a null result hides the header and builds no tabs.
     */
    LoadListenner topicInfoListener = new LoadListenner() {

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            isInfoAnswered = true;
        }

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            isInfoAnswered = true;
            if (data != null) {
                TopicInfo info = (TopicInfo) data;
                initTopicUserLayout(info);
            } else {
                topicUserLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A non-null loader blocks further loads, except that a load cancelled by onStop() before it
     * answered is sent again. The tid defaults to
     * -1 when the topic was opened by name, and the topic is null when opened by tid.
     */
    private void fetchTopicInfo() {
        if (loader == null) {
            loader = new TopicUserInfo(getTokenClient());
            List<Object> args = new ArrayList<Object>();
            // The loader expects tid first and topic name second.
            args.add(getIntent().getLongExtra(KEY_TID, -1));
            args.add(getIntent().getStringExtra(KEY_TOPIC));

            loader.init(topicInfoListener, null, args);
            loader.loadData();
        } else if (!isInfoAnswered) {
            loader.loadData();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onStop() {
        super.onStop();
        if (loader != null) {
            // The loader is cancelled but kept, so a later fetchTopicInfo reuses it instead of
            // building a new one.
            loader.cancel();
        }
    }

    class TopicTabAdapter extends FragmentPagerAdapter {

        /**
         * Holds instantiated pages keyed by position, so getFragment can reach a live fragment.
         */
        private Map<Integer, Object> tabs = new HashMap<Integer, Object>();

        public TopicTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            // Records the object the base class returns, whether it was newly created or restored
            // by the FragmentManager.
            tabs.put(position, obj);
            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount equals CONTENT.length, so the modulo leaves the position unchanged; for
            // example, position 1 of 2 gives 1.
            int pos = position % CONTENT.length;
            Fragment fragment = initFragments(pos);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int pos = position % CONTENT.length;
            // Removes the entry under the same key that instantiateItem stored, which keeps the
            // map matching the live pages.
            tabs.remove(pos);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public long getItemId(int position){
            return position % CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length].name;
        }

        public Fragment getFragment(int key){
            // Returns null for a tab that is not instantiated, or when the topic has no recommend
            // tab.
            return (Fragment)tabs.get(key);
        }
    }

    public void setCurrentItem(int positon) {
        // pager is assigned in onCreate; before the adapter is set the call has no page to select.
        pager.setCurrentItem(positon);
    }

    /**
     * These two values are both CONTENT indexes and pager positions, and initFragments switches on
     * them.
     */
    public static final int TAB_TOPIC_LATEST = 0;

    public static final int TAB_TOPIC_RECOMMEND = 1;

    private void initTabTitle(boolean hasRecommend) {
        TopicItem sms = new TopicItem(getResources().getString(R.string.home_sms), -1);
        if (hasRecommend) {
            CONTENT = new TopicItem[2];
            TopicItem notice = new TopicItem(getResources().getString(R.string.home_notice), -1);
            CONTENT[TAB_TOPIC_RECOMMEND] = notice;
        } else {
            CONTENT = new TopicItem[1];
        }
        // The latest tab is always placed at index 0; with hotData, the recommend tab sits at
        // index 1.
        CONTENT[TAB_TOPIC_LATEST] = sms;

    }

    private Fragment initFragments(int pos) {
        Fragment fragment = null;
        switch (pos) {
            case TAB_TOPIC_LATEST:
                // Both fragment kinds are built from info.id, so info must be set before the
                // adapter asks for items.
                fragment = TopicLatestFragment.newInstance(info.id);
                break;
            case TAB_TOPIC_RECOMMEND:
                fragment = TopicRecommendFragment.newInstance(info.id);
                break;
        }
        return fragment;
    }

    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home finishes with result 160 and skips super; other items, including publish, still
            // reach super.
            finishActivity();
        } else {
            if (id == R.id.action_profile_publish) {
                startRecordActivity(null);
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void startRecordActivity(Intent result) {
        UmengTrackingAgent.getInstance(this).sendEvent("topic_record");
        // The only call in this class passes null, so no project URI is set.
        Uri uri = (result == null ? null : result.getData());
        Intent publish = new Intent(this, QupaiReleaseActivity.class);
        // When topic info has loaded, the release screen receives the topic wrapped as "#name#"
        // under TOPIC_PUBLISH.
        if (info != null) {
            publish.putExtra(TOPIC_PUBLISH, String.format("#%s#", info.topic));
        }
        VideoSessionRequests.videoRequest()
                .setProjectUri(uri)
                .setNextIntent(publish)
                .startForResult(this, 65288);
        new SyncRecommendResources(this).startUpdateTaskIfNecessary();
    }

    private void finishActivity() {
        // Sets result 160 before finishing so that the caller's onActivityResult for request 200
        // receives it.
        setResult(160);
        finish();
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);

    }

    /**
     * Back goes through onBackPressed, which finishes with result 160. Other keys reach super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 来自详情页的数据需要处理回调
        if (requestCode == 15 && adapter != null) {
            // Request 15 results go to the recommend fragment only if it exists and is
            // instantiated.
            TopicRecommendFragment f = (TopicRecommendFragment) adapter.getFragment(TAB_TOPIC_RECOMMEND);
            if (f != null) {
                f.handlerBackFromDetailPage(data);
            }
        }

    }

    @Override
    public void bindComplete() {
        super.bindComplete();
        // Topic data is first requested here, not in onCreate, so it waits for the base class to
        // finish binding.
        fetchTopicInfo();
    }

    @Override
    public void onBackPressed() {
        boolean backHome = getIntent().getBooleanExtra("NOTIFY_HOME", false);
        // The NOTIFY_HOME extra makes back open the home activity first; the result is set before
        // super finishes the activity.
        if (backHome) {
            QupaiActivity.startActivity(getApplicationContext());
        }
        finishActivity();
        super.onBackPressed();
    }
}
