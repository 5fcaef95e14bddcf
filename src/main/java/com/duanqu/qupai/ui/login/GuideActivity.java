/*
 * Runs a four-page intro pager and then sends the user onward. The adapter builds or reuses the
 * four GuidePageFragment instances and stores them in static fields. The page-change listener and
 * the startup runnable use those fields to give each page its background and foreground drawables
 * and to log an intro event. The mask button opens the home activity when a saved user record can
 * be read, otherwise the login activity, and then finishes. The back button is shown only when the
 * launching intent carries an action.
 */
package com.duanqu.qupai.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.guide.GuidePageFragment;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Guide Page
 *
 */
public class GuideActivity extends FragmentActivity {

    /**
     * Shared between the activity and the static adapter. setPageData assigns them, so it must run
     * before the listener or the posted runnable dereferences them.
     */
    private static GuidePageFragment firstFragment;
    private static GuidePageFragment secondFragment;
    private static GuidePageFragment thirdFragment;
    private static GuidePageFragment fourthFragment;
    private Button _MaskBtn;
    private ViewPager _Pager;
    private GuidePageAdapter _PagerAdapter;
    private RadioGroup _PageSelector;
    /**
     * Null when the launching intent has no action, which hides the back button.
     */
    private String action;

    private View.OnClickListener _EndButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(GuideActivity.this, "enter");
            // The result of reading the saved user-info file picks the target: the home screen
            // when it is non-null, login otherwise.
            Object savedUser = SerializeObject.ReadSetting(new File(
                    FileUtil.getDEFAULT_SAVE_USERINFO_PATH(GuideActivity.this)));
            if (savedUser != null) {
                startActivity(new Intent(GuideActivity.this, QupaiActivity.class));
                GuideActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                startActivity(new Intent(GuideActivity.this, QupaiLoginActivity.class));
                GuideActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            // Finishing removes the guide from the back stack, so pressing back on the next screen
            // does not return here.
            GuideActivity.this.finish();
        }
    };

    private final ViewPager.OnPageChangeListener _OnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stays -1 for any position past the fourth page; RadioGroup.check(-1) clears the
            // indicator.
            int checkId = -1;
            switch (position) {
                case 0:
                    checkId = R.id.guide_step_1;
                    // Each page gets its images when it is selected, not when the adapter builds
                    // it; the first page, shown at start unselected, gets them from onCreate.
                    firstFragment.setData(R.drawable.guide_1_bg, R.drawable.guide_1_img);
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("intro1");
                    break;
                case 1:
                    checkId = R.id.guide_step_2;
                    secondFragment.setData(R.drawable.guide_2_bg, R.drawable.guide_2_img);
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("intro2");
                    break;
                case 2:
                    checkId = R.id.guide_step_3;
                    thirdFragment.setData(R.drawable.guide_3_bg, R.drawable.guide_3_img);
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("intro3");
                    break;
                case 3:
                    checkId = R.id.guide_step_4;
                    fourthFragment.setData(R.drawable.guide_4_bg, R.drawable.guide_4_img);
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("intro4");
                    break;
            }
            _PageSelector.check(checkId);
        }
    };

    private final View.OnClickListener _BackButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GuideActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_guide);
        // Keeps the display awake while the intro is on screen.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _Pager = (ViewPager) findViewById(R.id.guide_page);
        _MaskBtn = (Button) findViewById(R.id.the_last_page_mask_btn);
        _MaskBtn.setOnClickListener(_EndButtonOnClickListener);
        _PagerAdapter = new GuidePageAdapter(getSupportFragmentManager());
        // Must run before setAdapter, so that the pager finds its pages in _List and the four
        // static fields are set before any page event fires.
        _PagerAdapter.setPageData();
        _Pager.setAdapter(_PagerAdapter);
        _Pager.setOnPageChangeListener(_OnPageChangeListener);
        _PageSelector = (RadioGroup) findViewById(R.id.guide_page_selector);
        View btn_back = findViewById(R.id.base_head_back);
        btn_back.setOnClickListener(_BackButtonOnClickListener);
        action = getIntent().getAction();
        if (action == null) {
            btn_back.setVisibility(View.GONE);
        }
        // ViewPager does not call onPageSelected for the initial page, so the first event and
        // indicator check are done here by hand, and the first page takes its images once the
        // pager has built its view.
        UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("intro1");
        _PageSelector.check(R.id.guide_step_1);
        _Pager.post(new Runnable() {
            @Override
            public void run() {
                // The view can still be null if the pager has not yet created the first page;
                // setData is then skipped, and the page is filled only when it is selected again.
                if (firstFragment.getView() != null) {
                    firstFragment.setData(R.drawable.guide_1_bg, R.drawable.guide_1_img);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Paired with the MobclickAgent.onResume call, so each pause reported to analytics matches
        // a resume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private static class GuidePageAdapter extends FragmentPagerAdapter {

        /**
         * Holds the four pages in order, and its size is the page count.
         */
        private ArrayList<Fragment> _List = new ArrayList<Fragment>();
        private FragmentManager _Fm;

        public GuidePageAdapter(FragmentManager fm) {
            super(fm);
            _Fm = fm;
        }

        public void setPageData() {
            firstFragment = getPage(0);
            secondFragment = getPage(1);
            thirdFragment = getPage(2);
            fourthFragment = getPage(3);
            _List.add(firstFragment);
            _List.add(secondFragment);
            _List.add(thirdFragment);
            _List.add(fourthFragment);
        }

        /**
         * A recreated activity's pager shows the pages its fragment manager restored (tagged by
         * the pager), so those are taken in place of new ones.
         */
        private GuidePageFragment getPage(int position) {
            // Matches the tag FragmentPagerAdapter gives the fragments it adds, because getItemId
            // defaults to the position. For example, page 2 is looked up as
            // android:switcher:<guide_page id>:2.
            Fragment restored = _Fm.findFragmentByTag("android:switcher:" + R.id.guide_page + ":" + position);
            return restored != null ? (GuidePageFragment) restored : new GuidePageFragment();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with the page's tag is
            // attached, so a restored page is reattached rather than added twice.
            return _List.get(position);
        }

        @Override
        public int getCount() {
            return _List.size();
        }

    }

}
