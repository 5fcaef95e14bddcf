/*
 * Drives the bottom overlay on the broadcaster's themed live page, with beauty, camera switch,
 * theme change and share actions. The beauty and camera buttons act through the recording
 * presenter held by the hosting LiveRecordActivity. A theme change goes through the injected theme
 * presenter with the current live id. The theme id list is read from resources in onCreate and
 * released in onDestroy, so it is only valid between those two calls.
 */
package com.duanqu.qupai.ui.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.component.DaggerLiveThemeRecordComponent;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.modules.LiveThemeRecordModule;
import com.duanqu.qupai.presenter.LiveRecordPresenter;
import com.duanqu.qupai.presenter.LiveThemeRecordPresenter;
import com.duanqu.qupai.ui.dialog.BottomOp;
import com.duanqu.qupai.ui.dialog.ChangeLiveThemeDialog;
import com.duanqu.qupai.ui.dialog.TimelineBottomOpDialog;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;

/**
 * 主题直播主播页的底部操作浮层
 */
public class LiveThemeRecordBottomFragment extends LiveThemeFragment implements
        View.OnClickListener, ChangeLiveThemeDialog.OnThemeChangeListener, LiveThemeRecordView {

    public static final String EXTRA_OVERLAY_ON = "extra_overlay_on";
    public static final String TAG = LiveThemeRecordBottomFragment.class.getName();

    private ImageView mIvCamera;
    private ImageView mIvBeauty;
    private ImageView mIvShare;
    private TypedArray mThemeIds;
    /**
     * Set in onCreate by casting the host, so the fragment must be attached to a
     * LiveRecordActivity.
     */
    private LiveRecordActivity mActivity;
    /**
     * Receives a presenter from the same provider as mLiveThemeRecordPresenter; onThemeChanged
     * uses only the latter.
     */
    protected LiveThemeRecordPresenter getmLiveThemeRecordPresenter;
    private ChangeLiveThemeDialog mThemeSelectDialog;
    protected LiveThemeRecordPresenter mLiveThemeRecordPresenter;

    private int mLiveShineIconId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (LiveRecordActivity) getActivity();
        getArguments();

        // Fills the presenter fields before onThemeChanged can use them; the module is given this
        // fragment as its view.
        DaggerLiveThemeRecordComponent.builder().liveThemeRecordModule(new LiveThemeRecordModule(this))
                .build().inject(this);
        // The returned TypedArray holds resource ids in the order of the theme list array and must
        // be recycled, which onDestroy does.
        mThemeIds = getResources().obtainTypedArray(R.array.live_theme_id_list);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mThemeIds != null) {
            // After recycling, the array can no longer be read, so nothing may use mThemeIds past
            // this point.
            mThemeIds.recycle();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return getThemeInflater(inflater).inflate(R.layout.fragment_live_theme_record_bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadThemeResources();
        // Only the beauty, camera and share buttons get this fragment as click listener here.
        mIvBeauty = (ImageView) view.findViewById(R.id.id_iv_beauty);
        mIvCamera = (ImageView) view.findViewById(R.id.id_iv_camera);
        mIvShare = (ImageView) view.findViewById(R.id.id_iv_share);


        mIvBeauty.setOnClickListener(this);
        mIvCamera.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
    }

    private void loadThemeResources() {
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.liveShineIcon,tv,true);
        mLiveShineIconId = tv.data;
    }

    @Override
    public void onClick(View v) {
        // The recording presenter is read from the host on every click; when it is null, the
        // beauty and camera clicks do nothing.
        LiveRecordPresenter presenter = ((LiveRecordActivity) getActivity()).mRecordPresenter;
        switch (v.getId()) {
            case R.id.id_iv_beauty:
                if (presenter != null) {
                    // The return value of switchBeauty becomes the button's activated state, so
                    // the icon follows what the presenter reports rather than a local toggle.
                    mIvBeauty.setActivated(presenter.switchBeauty());
                }
                break;
            case R.id.id_iv_camera:
                if (presenter != null) {
                    presenter.switchCamera();
                }
                break;
            case R.id.id_iv_change_theme:
                // The theme dialog is created once with the current theme id and then reused,
                // keeping its selection across openings.
                if (mThemeSelectDialog == null) {
                    mThemeSelectDialog = ChangeLiveThemeDialog.newInstance(mThemeId);
                    mThemeSelectDialog.setOnThemeChangeListener(this);
                }
                mThemeSelectDialog.show(getFragmentManager(), ChangeLiveThemeDialog.TAG);
                break;
            case R.id.id_iv_share:
                shareLive();
                break;
        }
    }



    public void switchShineView() {
    }

    @Override
    public void onThemeChanged(int themeId) {
        // Requests the change for the current live, then passes the new id to the dialog so its
        // selection stays in step. mLiveForm must be set, because its id is read without a check.
        mLiveThemeRecordPresenter.changeTheme(mTokenClient,themeId, mLiveForm.getId());
        if (mThemeSelectDialog != null) {
            mThemeSelectDialog.setCurrThemeId(themeId);
        }
    }

    public static LiveThemeRecordBottomFragment newInstance(int themeId, NewLiveForm liveForm) {
        LiveThemeRecordBottomFragment frag = new LiveThemeRecordBottomFragment();
        frag.setArgs(themeId, liveForm);
        return frag;
    }

    private void nextTheme() {
        int index = getIndex(mThemeId);
        if (index == mThemeIds.length() - 1) {
            mThemeId = mThemeIds.getResourceId(0, 0);
        } else {
            mThemeId = mThemeIds.getResourceId(index + 1, 0);
        }
        onThemeChanged(mThemeId);
    }

    private int getIndex(int currThemeId) {
        int index = -1;
        for (int i=0,l=mThemeIds.length();i<l;i++) {
            if (currThemeId == mThemeIds.getResourceId(i,0)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void preTheme() {
        int index = getIndex(mThemeId);
        if (index == 0) {
            mThemeId = mThemeIds.getResourceId(mThemeIds.length() - 1, 0);
        } else {
            mThemeId = mThemeIds.getResourceId(index-1, 0);
        }
        onThemeChanged(mThemeId);
    }




    private BottomEntity bottomEntity=new BottomEntity();
    public class BottomEntity implements BottomOp.BottomOpHelper {
        @Override
        public void deleteListViewItem(Context ctx, int position, int liveId, long pkId) {

        }

        @Override
        public void rePlay() {

        }
    }

    private SinaBindEntry sinaBind = new SinaBindEntry();
    private void shareLive() {
        // The share sheet works as on the playback overlay: a BottomOp built from the live form
        // and host activity supplies the dialog helper and its item list, and any exception is
        // printed instead of ending the page.
        try {
            BottomOp bottomOp = new BottomOp(mTokenClient, null, null, this.mLiveForm, 0, getActivity(), this.bottomEntity, sinaBind, 4);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            TimelineBottomOpDialog bottomOpDialog = TimelineBottomOpDialog.newInstance();
            bottomOpDialog.setmDialogFragmentHelper(bottomOp);
            bottomOpDialog.setmList(bottomOp.mList);
            bottomOpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {}
            });
            bottomOpDialog.show(fragmentManager, "ChannelMoreDialogFragment");
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
