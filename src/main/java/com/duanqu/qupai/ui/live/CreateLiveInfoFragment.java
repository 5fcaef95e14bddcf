/*
 * Builds the screen where a user sets a new live broadcast's title, cover image, audience (public
 * or friends only), location and share targets, then either starts the live at once or passes the
 * same data to CreateHeraldInfoFragment. onViewCreated wires the widgets and starts a network and
 * bit-rate check; that check enables the start button or has mHandler show a network tip popup.
 * Clicking start turns the fields into form parameters for NewLiveLoader, and its callbacks
 * onLoadEnd and onLoadError report back here and to LiveRecordActivity. A global-layout listener
 * on the root view compares the visible bottom edge with the first one seen, and switches between
 * a compact layout and a full layout while the keyboard is open.
 */
package com.duanqu.qupai.ui.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.LiveInterruptForm;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.NewLiveLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.dialog.MessageDialog;
import com.duanqu.qupai.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.release.QupaiReleasePoiActivity;
import com.duanqu.qupai.ui.utils.PicSelectDialogUtils;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.LiveBitRateSelector;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.RoundSquareView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener for every button and clickable layout, and as the LoadListenner for
 * the create request. The host activity is cast to BaseActivity in onViewCreated, and to
 * LiveRecordActivity on the create, herald and trailer paths, so the fragment must be hosted by
 * such an activity.
 */
public class CreateLiveInfoFragment extends Fragment implements View.OnClickListener, LoadListenner{
    public static final String TAG = "CreateLiveInfoFragment";
    /**
     * The what codes that mHandler reacts to. A show is posted with a 500 ms delay, and
     * showNetWorkPopup queues the dismiss 6000 ms later.
     */
    private static final int MSG_NETWORK_TIP_SHOW = 16;
    private static final int MSG_NETWORK_TIP_DISMISS = 17;
    /**
     * Titles longer than this are cut back by the watcher in setTitleMaxLength.
     */
    private static final int TEXT_CREATE_MAX_LENGTH = 36;
    /**
     * Sent as the "status" parameter of the create request.
     */
    private static final int STATUS_LIVE = 1;
    /**
     * These are the two values secretFlag takes, and it is sent as "limit". The field's default of
     * 0 matches OPEN_FLAG before setSecretLayout(0) runs.
     */
    private static final int OPEN_FLAG = 0;//公开
    private static final int ONLY_FRIENDS_FLAG = 1;//只对好友
    /**
     * Request code for the location picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION = 32;
    private TokenClient mTokenClient;

    private NewLiveLoader mNewLiveLoader;

    private EditText titleTxt;
    private PopupWindow mPopupWindow;
    private MessageSingleDialog mTrailerDialog;
    /**
     * Written only by setSecretLayout, so the icon and text shown always match the value that gets
     * submitted.
     */
    private int secretFlag;

    /**
     * Set to the placeholder text in setLocationLayout, then replaced by the location listener or
     * by a location picker result. Both the request parameters and LiveCreateInfo read it.
     */
    private String desc;
    private float latitude;
    private float longitude;
    /**
     * Set by onStop when a show message was still queued. onStart then posts it again with the
     * same 500 ms delay, so the tip is not lost while the screen is hidden.
     */
    private boolean mNetworkTipPending;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * fragment. That lets background callbacks post tip messages and have them run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_TIP_SHOW:
                    showNetWorkPopup();
                    break;
                case MSG_NETWORK_TIP_DISMISS:
                    // The dismiss may arrive after onStop already closed the popup, or before one
                    // was ever built, hence the null and showing checks.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private LinearLayout coverBgLayout;
    private FrameLayout coverLayout;
    private RoundSquareView coverView;
    private LinearLayout shareLayout;
    private LinearLayout secretLayout;
    private LinearLayout buttonLayout;
    private View rootLayout;
    /**
     * MIN_VALUE marks "not measured yet". The first layout pass stores the visible bottom edge
     * here as the reference for later passes.
     */
    private int rootBottom = Integer.MIN_VALUE;


    private ImageView secretImg;
    private TextView secretTxt;
    private TextView locationTxt;

    private Button heraldBtn;
    private Button liveBtn;


    // 创建新直播的参数
    private File mCoverFile;
    /**
     * Share choices reported by ThirdPlatBindHelper. wbSelect is independent of the others, while
     * the listener keeps at most one of groupSelect, wtSelect and qzSelect true.
     */
    private boolean wbSelect;
    private boolean groupSelect;
    private boolean wtSelect;
    private boolean qzSelect;

    private PicSelectDialogUtils picDialog ;
    private ThirdPlatBindHelper platBindHelper;
    private LiveShareMeditor shareMeditor;

    private LocationMeditor meditor;
    private SinaBindEntry sinaBind;


    /**
     * Registered in initResizeView and removed by removeViewTreeObserver. Example: the first pass
     * records bottom 1920; a later pass with bottom 1100 picks the compact layout, and a pass back
     * at 1920 picks the full one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r =new Rect();
            rootLayout.getGlobalVisibleRect(r);
            // A bottom edge equal to or greater than the reference counts as keyboard closed. Both
            // resize methods check the current rules first, so repeated passes in the same state
            // change nothing.
            if(rootBottom == Integer.MIN_VALUE) {
                rootBottom = r.bottom;
            }else if(r.bottom < rootBottom) {
                //键盘弹出
                resizeSmallLayout();
            }else {
                //键盘收起
                resizeBigLayout();
            }

        }
    };

    /**
     * No arguments are set, so sinaBind must come from setSinaBindEntry before the view is
     * created, because setShareLayout hands it to ThirdPlatBindHelper.
     */
    public static CreateLiveInfoFragment newInstance() {
        CreateLiveInfoFragment fragment = new CreateLiveInfoFragment();

        return fragment;
    }

    public void setSinaBindEntry(SinaBindEntry sinaBindEntry) {
        this.sinaBind = sinaBindEntry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before posting, so a tip held back by onStop is shown only once.
        if (mNetworkTipPending) {
            mNetworkTipPending = false;
            mHandler.sendEmptyMessageDelayed(MSG_NETWORK_TIP_SHOW, 500);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_create_liveinfo, container, false);
        // Runs before onViewCreated, so the cover click handler and the keyboard listener exist
        // before the rest of the widgets are wired.
        initResizeView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The token client is kept for NewLiveLoader, which createNewLive builds lazily on the
        // first start.
        mTokenClient = ((BaseActivity)getActivity()).getTokenClient();

        titleTxt = (EditText) view.findViewById(R.id.ed_live_title);
        coverView = (RoundSquareView) view.findViewById(R.id.iv_create_live_cover);
        secretImg = (ImageView) view.findViewById(R.id.img_live_secret);
        secretTxt = (TextView) view.findViewById(R.id.txt_live_secret);
        locationTxt = (TextView) view.findViewById(R.id.tv_live_location);

        heraldBtn = (Button) view.findViewById(R.id.btn_to_herald);
        liveBtn = (Button) view.findViewById(R.id.btn_live_start);

        heraldBtn.setOnClickListener(this);
        liveBtn.setOnClickListener(this);
        locationTxt.setOnClickListener(this);

        LinearLayout authorityLayout = (LinearLayout) view.findViewById(R.id.rl_create_live_authority);
        authorityLayout.setOnClickListener(this);

        Button cancelBtn = (Button) view.findViewById(R.id.btn_create_cancel);
        cancelBtn.setOnClickListener(this);

        //网络状态
        getNetWorkState();
        //权限设置
        setSecretLayout(0);
        //位置
        setLocationLayout();
        //分享
        setShareLayout(view);
        //标题长度
        setTitleMaxLength();
    }

    /**
     * 检查当前的网络状态
     */
    private void getNetWorkState() {
        // With a network, the start button's state is left to the asynchronous bit-rate selection.
        // Without one, both buttons are disabled at once and the tip is queued.
        if (MobileUtil.isNetWorkEnable(getActivity())) {
            LiveBitRateSelector.selectBitRate(getActivity(), new LiveBitRateSelector.OnSelectingBitRate() {
                @Override
                public void onFinishSelectBitRate(int rate) {
                    // A rate of zero or less leaves the start button as it was. Only a positive
                    // rate enables it and sets its start text.
                    if (rate > 0) {
                        // The selector's callbacks may run off the main thread, so widget changes
                        // go through runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                liveBtn.setEnabled(true);
                                liveBtn.setActivated(false);
                                liveBtn.setText(R.string.create_live_start_text);
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable th) {
                    // On error only the start button is disabled; the herald button is left as it
                    // is.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveBtn.setEnabled(false);
                            liveBtn.setActivated(true);

                        }
                    });

                    // Posting to mHandler needs no thread switch, since the message runs on the
                    // handler's own looper.
                    mHandler.sendEmptyMessageDelayed(MSG_NETWORK_TIP_SHOW, 500);
                }
            });
        } else {
            liveBtn.setEnabled(false);
            liveBtn.setActivated(true);

            heraldBtn.setEnabled(false);
            heraldBtn.setActivated(true);
            mHandler.sendEmptyMessageDelayed(MSG_NETWORK_TIP_SHOW, 500);
        }
    }

    /**
     * Builds a new popup on every show and replaces mPopupWindow. It is 50 dp high, full width,
     * anchored 18 dp below the top of the view with id rele, and closed by the dismiss message
     * queued at the end.
     */
    private void showNetWorkPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater
                .inflate(R.layout.layout_network_popup, null);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Not focusable, so the popup does not take input away from the title field.
        mPopupWindow.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setAnimationStyle(R.style.popup_sharlive_feed);
        int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources()
                .getDisplayMetrics());
        mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.rele),
                Gravity.TOP, 0, offsetY);
        mHandler.sendEmptyMessageDelayed(MSG_NETWORK_TIP_DISMISS, 6000);
    }

    private void setTitleMaxLength() {
        titleTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting text that brings the title to 40 chars with the cursor at 40
                // cuts it to the first 36 and moves the cursor to 36. The setText call fires this
                // watcher again, but 36 is not over the limit, so it stops there.
                int selEndIndex;
                Editable editable = titleTxt.getText();
                int len = editable.length();

                if (len > TEXT_CREATE_MAX_LENGTH) {
                    ToastUtil.showToastCanCancel(getActivity(), getResources().getString(R.string.toast_text_max),
                            Toast.LENGTH_SHORT, Gravity.CENTER);
                    // The selection end is read before setText, because replacing the text resets
                    // the cursor. It is then clamped to the new length.
                    selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, TEXT_CREATE_MAX_LENGTH);
                    titleTxt.setText(newStr);
                    editable = titleTxt.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setShareLayout(View view) {
        shareMeditor = new LiveShareMeditor(getActivity());
        platBindHelper = new ThirdPlatBindHelper((BaseActivity) getActivity(), view, sinaBind, true);
        platBindHelper.setThirdStateListener(new ThirdPlatBindHelper.ThirdPlatStateListener() {
            @Override
            public void setThirdState(int plat, boolean state) {
                // Platform code 1 sets wbSelect alone. Codes 3 and 4, and any other code, each
                // turn on one of groupSelect, wtSelect and qzSelect and clear the other two.
                // Turning one off leaves the rest unchanged.
                if(plat == 1) {
                    wbSelect = state;
                }else if(plat == 3) {
                    if(state) {
                        groupSelect = true;
                        wtSelect = false;
                        qzSelect = false;
                    }else {
                        groupSelect = false;
                    }
                }else if(plat == 4) {
                    if(state) {
                        wtSelect = true;
                        groupSelect = false;
                        qzSelect = false;
                    }else {
                        wtSelect = false;
                    }

                }else {
                    if(state) {
                        qzSelect = true;
                        groupSelect = false;
                        wtSelect = false;
                    }else {
                        qzSelect = false;
                    }

                }
            }
        });

        // Called after the listener is attached, so any state the helper reports while setting up
        // the layout reaches the flags.
        platBindHelper.setShareLayout();
    }

    /**
     * Stores the flag and updates the icon and label to match. Any value other than OPEN_FLAG
     * shows the friends-only look.
     */
    private void setSecretLayout(int flag) {
        secretFlag = flag;
        if (flag == OPEN_FLAG) {
            secretImg.setImageResource(R.drawable.live_open);
            secretTxt.setText(R.string.txt_create_live_secret_open);
        } else {
            secretImg.setImageResource(R.drawable.live_only_friends);
            secretTxt.setText(R.string.txt_create_live_secret_friends);
        }
    }

    private void setLocationLayout() {
        // The placeholder is stored before the listener is attached, so a create request made
        // before the first location callback still sends a description.
        desc = getString(R.string.unknow_location);
        meditor = new LocationMeditor();
        meditor.setLocationListener(new LocationMeditor.LocationListener() {
            @Override
            public void locationInfo(String location, float geoLat, float geoLng) {
                // A null location falls back to the placeholder, but the coordinates passed with
                // it are still copied.
                if(location == null) {
                    locationTxt.setText(R.string.unknow_location);
                    desc = getString(R.string.unknow_location);
                }else {
                    locationTxt.setText(location);
                    desc = location;
                }
                latitude = geoLat;
                longitude = geoLng;
            }
        });
        // Location updates started here are stopped through meditor.onStop in onStop.
        meditor.initLocation(getActivity());
    }
    /**
     * Finds the blocks that the two resize methods move, then adds the keyboard listener to the
     * root view. Each new view adds its own registration.
     */
    private void initResizeView(View view) {
        coverLayout = (FrameLayout) view.findViewById(R.id.rlt_select_cover);
        coverBgLayout = (LinearLayout) view.findViewById(R.id.llt_cover_bg);
        shareLayout = (LinearLayout) view.findViewById(R.id.llt_share);
        secretLayout = (LinearLayout) view.findViewById(R.id.rlt_create_live_authority);
        buttonLayout = (LinearLayout) view.findViewById(R.id.llt_bottom_temp);

        coverLayout.setOnClickListener(this);

        rootLayout = view.findViewById(R.id.rle);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Public, and also called by createNewHerald before this fragment's view is replaced.
     */
    public void removeViewTreeObserver() {
        // API level 16 renamed the removal method, so older devices use the deprecated name.
        if(Build.VERSION.SDK_INT < 16) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }else {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }


    private void setCoverLayout() {
        // A new dialog is made on each tap, and its picture results come back through
        // onActivityResult.
        picDialog=new PicSelectDialogUtils(this,picListener);
        picDialog.showDialog();
    }

    private PicSelectDialogUtils.OnPhotoSelectedListener picListener = new PicSelectDialogUtils.OnPhotoSelectedListener() {
        @Override
        public void onPhotoSelectSuccess(File mPhotoFile, Bitmap mBitmap) {
            // The file is kept for the upload in createNewLive and for LiveCreateInfo; the bitmap
            // is only for display.
            mCoverFile = mPhotoFile;
            coverView.setImageBitmap(mBitmap);
            BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath());
            coverView.setVisibility(View.VISIBLE);
            coverBgLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPhotoSelectFailed() {
        }
    };

    /**
     * Acts only while shareLayout still has CENTER_HORIZONTAL, which marks the full layout, so it
     * switches once per keyboard opening. addRule with 0 clears a rule. The authority block moves
     * beside the share block, aligned to its top, and the cover and button margins shrink to 33 dp
     * and 5 dp.
     */
    private void resizeSmallLayout() {
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
        if (lp2.getRules()[RelativeLayout.CENTER_HORIZONTAL] != 0) {
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp2.topMargin = DataUtils.dip2px(getActivity(), 50);
            shareLayout.setLayoutParams(lp2);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
            lp1.topMargin = DataUtils.dip2px(getActivity(), 33);
            coverLayout.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) secretLayout.getLayoutParams();
            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp3.addRule(RelativeLayout.BELOW, R.id.rlt_select_cover);
            lp3.addRule(RelativeLayout.RIGHT_OF, R.id.llt_share);
            lp3.addRule(RelativeLayout.ALIGN_TOP, R.id.llt_share);
            lp3.topMargin = 0;
            lp3.leftMargin = DataUtils.dip2px(getActivity(), 5);
            lp3.rightMargin = DataUtils.dip2px(getActivity(), 12);
            secretLayout.setLayoutParams(lp3);

            FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
            lp4.bottomMargin = DataUtils.dip2px(getActivity(), 5);
            buttonLayout.setLayoutParams(lp4);


        }
    }

    /**
     * The reverse of resizeSmallLayout. It acts only when shareLayout lacks CENTER_HORIZONTAL. It
     * clears the side-by-side rules, centres both blocks, and places the authority block below the
     * share block rather than below the cover. Margins go back to 45, 100, 28 and 23 dp.
     */
    private void resizeBigLayout() {
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
        if (lp2.getRules()[RelativeLayout.CENTER_HORIZONTAL] == 0) {
            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp2.topMargin = DataUtils.dip2px(getActivity(), 45);
            shareLayout.setLayoutParams(lp2);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
            lp1.topMargin = DataUtils.dip2px(getActivity(), 100);
            coverLayout.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) secretLayout.getLayoutParams();
            lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp3.addRule(RelativeLayout.ALIGN_TOP, 0);
            lp3.addRule(RelativeLayout.RIGHT_OF, 0);

            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp3.addRule(RelativeLayout.BELOW, R.id.llt_share);
            lp3.topMargin = DataUtils.dip2px(getActivity(), 28);

            lp3.leftMargin = DataUtils.dip2px(getActivity(), 45);
            lp3.rightMargin = DataUtils.dip2px(getActivity(), 45);

            secretLayout.setLayoutParams(lp3);

            FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
            lp4.bottomMargin = DataUtils.dip2px(getActivity(), 23);
            buttonLayout.setLayoutParams(lp4);


        }
    }

    /**
     * Copies the current form state into a LiveCreateInfo, which createNewHerald stores with
     * putSerializable.
     */
    private LiveCreateInfo getLiveCreateInfo() {
        LiveCreateInfo info = new LiveCreateInfo();
        info.setmTitle(titleTxt.getText().toString());
        info.setmCoverFile(mCoverFile);
        info.setWeiboState(wbSelect);
        info.setGroupState(groupSelect);
        info.setWechatState(wtSelect);
        info.setQzoneState(qzSelect);
        info.setmSecret(secretFlag);
        info.setmLocation(desc);
        info.setmLatitude(latitude);
        info.setmLongitude(longitude);
        return info;
    }

    /**
     * Takes off the layout listener first, because this fragment's view is replaced and the resize
     * methods must not act on it any longer.
     */
    private void createNewHerald() {
        removeViewTreeObserver();
        CreateHeraldInfoFragment heraldInfoFragment = CreateHeraldInfoFragment.newInstance();
        heraldInfoFragment.setSinaBindEntry(sinaBind);
        FragmentManager ma = getFragmentManager();
        FragmentTransaction ft = ma.beginTransaction();
        // A fresh instance is never added, so this check passes for the newly built fragment.
        if (!heraldInfoFragment.isAdded()) {
            try {
                Bundle bundle = new Bundle();
                LiveCreateInfo info = getLiveCreateInfo();
                bundle.putSerializable("LiveCreateInfo", info);
                heraldInfoFragment.setArguments(bundle);
                // The replace uses the live_info_container id, so the host layout must contain
                // that container.
                ft.replace(R.id.live_info_container, heraldInfoFragment, "CreateHeraldInfoFragment");
                ft.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The loader is built once and reused for later attempts. onStop cancels it.
     */
    private void createNewLive() {
        if (mNewLiveLoader == null) {
            mNewLiveLoader = new NewLiveLoader(mTokenClient);
        }
        List<NameValuePair> params = generalNewLiveParameters();
        try {
            mNewLiveLoader.initRequest(this, null, params, mCoverFile);
            mNewLiveLoader.loadData();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            liveBtn.setEnabled(true);
            ToastUtil.showToast(getActivity(), R.string.start_live_fail);
        }
    }


    @Override
    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
        // Non-null data means the live was created, and it is always a NewLiveForm here. Null data
        // re-enables the start button and shows the failure toast.
        if (data != null) {
            // The helper records the first-create preference only after a successful create.
            if (platBindHelper != null) {
                platBindHelper.setFirstCreatePref();
            }
            final NewLiveForm form = (NewLiveForm) data;

            ToastUtil.showToast(getActivity(), R.string.start_live_success);
            // isShareByUser returns a positive code when one of the group, wt or qz targets is
            // chosen. That code goes to shareMeditor along with the form's description, thumbnail
            // and share URL, and the activity gets false. With no such target it gets true.
            if(isShareByUser() > 0) {
                shareMeditor.init(isShareByUser(), form.getLiveDesc(), form.getThumbnailUrl(), form.getShareUrl(), 0, 0, 0);
                ((LiveRecordActivity)getActivity()).onNewLiveCreateSuccess(form, false);
            }else {
                ((LiveRecordActivity) getActivity()).onNewLiveCreateSuccess(form, true);
            }
        }else {
            liveBtn.setEnabled(true);
            ToastUtil.showToast(getActivity(), R.string.start_live_fail);
        }
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        // Same recovery as a null result in onLoadEnd.
        liveBtn.setEnabled(true);
        ToastUtil.showToast(getActivity(), R.string.start_live_fail);
    }

    /**
     * The share flag is four characters in the order wb, group, wt, qz. Example: wbSelect and
     * wtSelect set gives "1010". Numbers go out as decimal strings, so secretFlag 1 gives "1" and
     * latitude 30.5f gives "30.5".
     */
    private List<NameValuePair> generalNewLiveParameters() {
        List<NameValuePair> params = new ArrayList<>();
        String title;
        // Both branches send the title as typed; an empty field sends an empty string.
        if (TextUtils.isEmpty(titleTxt.getText().toString())) {
            title = "";
        } else {
            title = titleTxt.getText().toString();
        }
        params.add(new BasicNameValuePair("liveDesc", title));

        params.add(new BasicNameValuePair("limit", "" + secretFlag));

        StringBuffer shareFlg = new StringBuffer();
        if(wbSelect) {
            shareFlg.append("1");
        }else {
            shareFlg.append("0");
        }
        if(groupSelect) {
            shareFlg.append("1");
        }else {
            shareFlg.append("0");
        }if(wtSelect) {
            shareFlg.append("1");
        }else {
            shareFlg.append("0");
        }
        if(qzSelect) {
            shareFlg.append("1");
        }else {
            shareFlg.append("0");
        }
        params.add(new BasicNameValuePair("shareFlag", shareFlg.toString()));
        params.add(new BasicNameValuePair("startTime", getCurrTime()));
        params.add(new BasicNameValuePair("location", desc));
        params.add(new BasicNameValuePair("latilude", "" + latitude));
        params.add(new BasicNameValuePair("longitude", "" + longitude));
        params.add(new BasicNameValuePair("status", "" + STATUS_LIVE));
        return params;
    }

    /**
     * Formats the current moment in the device's default time zone.
     */
    private String getCurrTime() {
        Date currTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(currTime);
    }

    /**
     * Maps the one chosen target to a share code: groupSelect gives 3, wtSelect gives 4, qzSelect
     * gives 2, and none gives -1. The else-if order only matters if more than one flag were set.
     */
    private int isShareByUser() {
        int res = -1;
        if(groupSelect) {
            res = 3;
        }else if(wtSelect) {
            res = 4;
        }else if(qzSelect) {
            res = 2;
        }
        return res;
    }

    /**
     * True only when the activity's continue form exists and carries a trailer. That sends the
     * herald click to the trailer dialog instead of a new herald.
     */
    private boolean getIsHeraldCreate() {
        boolean res = false;
        LiveRecordActivity liveRecordActivity = (LiveRecordActivity) getActivity();

        LiveInterruptForm form = liveRecordActivity.getContinueForm();
        if (form != null && form.getTrailer() != null) {
            res = true;
        }

        return res;
    }

    private void showLiveTrailerDialog() {
        // Built once on first use and reused on later clicks.
        if (mTrailerDialog == null) {
            mTrailerDialog = new MessageSingleDialog.Builder()
                    .setMessage(getActivity().getString(R.string.get_live_trailer_text))
                    .setPositiveText(getActivity().getString(R.string.iknow_text))
                    .setPositiveButtonListener(mTrailerListener)
                    .build();
        }
        mTrailerDialog.show(getActivity().getSupportFragmentManager(), TAG + MessageDialog.class.getName());
    }

    private MessageSingleDialog.OnButtonClickListener mTrailerListener = new MessageSingleDialog.OnButtonClickListener() {
        @Override
        public void onButtonClick(View v, int buttonType) {
            // Button type 0 closes the dialog, opens LiveListActivity and finishes the host
            // activity. Any other type is ignored.
            switch (buttonType) {
                case 0:
                    mTrailerDialog.dismiss();
                    Intent in = new Intent(getActivity(), LiveListActivity.class);
                    startActivity(in);
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picDialog may be null here, for example when no cover selection was started in this
        // instance. One is made so the result can still be forwarded.
        if (picDialog == null) {
            picDialog = new PicSelectDialogUtils(this, picListener);
        }
        // The location picker answers with result code 100 or 200. Any other code leaves the
        // current location as it was.
        if(requestCode == REQUEST_CODE_LOCATION) {
            // Code 100 resets to the placeholder text with both coordinates set to 999.
            if (resultCode == 100) {
                desc = getString(R.string.unknow_location);
                latitude = 999;
                longitude = 999;
                locationTxt.setText(R.string.unknow_location);
            }else if(resultCode == 200) {
                // Code 200 reads the chosen place from the extras. A missing coordinate defaults
                // to 999.
                desc = data.getStringExtra("curLocation");
                latitude = data.getFloatExtra("currentGeoLat", 999);
                longitude = data.getFloatExtra("currentGeoLng", 999);
                locationTxt.setText(desc);
            }
        }
        // Every result is forwarded, including the location one, so the picture dialog must ignore
        // request codes it did not start.
        picDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_cancel:
                getActivity().finish();
                break;
            case R.id.rlt_select_cover:
                setCoverLayout();
                break;
            case R.id.rl_create_live_authority:
                // Each tap flips between the two audience settings.
                if (secretFlag == OPEN_FLAG) {
                    setSecretLayout(ONLY_FRIENDS_FLAG);
                } else {
                    setSecretLayout(OPEN_FLAG);
                }
                break;
            case R.id.tv_live_location:
                Intent poiIntent = new Intent(getActivity(), QupaiReleasePoiActivity.class);
                startActivityForResult(poiIntent, REQUEST_CODE_LOCATION);
                break;
            case R.id.btn_live_start:
                // The button is disabled before the request to block a double submit. A failed
                // create turns it back on.
                if(liveBtn.isEnabled()) {
                    liveBtn.setEnabled(false);
                    createNewLive();
                }
                break;
            case R.id.btn_to_herald:
                // The button is disabled first so it cannot be pressed twice. The activity's
                // continue task is cancelled before the trailer check reads its continue form.
                if(heraldBtn.isEnabled()) {
                    heraldBtn.setEnabled(false);
                    ((LiveRecordActivity)getActivity()).cancelLiveContinueTask();
                    if(getIsHeraldCreate()) {
                        showLiveTrailerDialog();
                    } else {
                        createNewHerald();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels a pending create request, stops location updates, hides the
        // tip, drops its pending dismissal and holds back a pending show until the screen starts again.
        if (mNewLiveLoader != null) {
            mNewLiveLoader.cancel();
        }

        if(meditor != null) {
            meditor.onStop();
        }
        // Closes the popup directly, because the dismiss message queued for it is removed just
        // below.
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_NETWORK_TIP_DISMISS);
            if (mHandler.hasMessages(MSG_NETWORK_TIP_SHOW)) {
                mNetworkTipPending = true;
                mHandler.removeMessages(MSG_NETWORK_TIP_SHOW);
            }
        }
    }
}
