/*
 * Lets the user schedule a future live broadcast: a title, an optional cover image, a visibility
 * flag, share targets and a start time within the next 24 hours, then submits them through
 * NewLiveLoader. onViewCreated binds the views, seeds state from the "LiveCreateInfo" argument,
 * fills in a default start time and caps the title length. The picker callbacks keep
 * startHour/startMinute and the derived start string and timestamp up to date;
 * generalNewLiveParameters reads them when the create button is pressed. The loader reports back
 * through onLoadEnd or onLoadError, which either finish the activity and start sharing or
 * re-enable the button. Cancel replaces this fragment with CreateLiveInfoFragment.
 */
package com.duanqu.qupai.ui.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.NewLiveLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.dialog.MessageDialog;
import com.duanqu.qupai.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.utils.PicSelectDialogUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.RoundSquareView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateHeraldInfoFragment extends Fragment implements View.OnClickListener,LoadListenner{

    public static final String TAG = "CreateHeraldInfoFragment";

    /**
     * Title length limit enforced as the user types by the watcher set up in setTitleMaxLength.
     */
    private static final int TEXT_CREATE_MAX_LENGTH = 36;
    /**
     * Sent as the "status" request parameter.
     */
    private static final int STATUS_HERALD = 0;
    /**
     * OPEN_FLAG and ONLY_FRIENDS_FLAG are the two values secretFlag toggles between; it is sent as
     * "limit".
     */
    private static final int OPEN_FLAG = 0;
    private static final int ONLY_FRIENDS_FLAG = 1;

    private LinearLayout coverBgLayout;
    private LinearLayout secretLayout;
    private LinearLayout timePickLayout;
    private TimePicker mTimePicker;
    private TextView mStartTimeTxt;
    private TextView mTimeTxt;
    private TextView mTimePickBtn;
    private EditText mDescTxt;
    private ImageView secretImg;
    private TextView secretTxt;
    private RoundSquareView coverView;
    private Button heraldBtn;

    private PicSelectDialogUtils picDialog;
    private MessageSingleDialog mTipsDialog;
    private TokenClient mTokenClient;
    private NewLiveLoader mNewLiveLoader;
    private LiveShareMeditor shareMeditor;
    private ThirdPlatBindHelper platBindHelper;
    private SinaBindEntry sinaBind;

    /**
     * Start time as "yyyy-MM-dd HH:mm:ss" and as epoch milliseconds, both written only by
     * getSettingTime and sent as "startTime" and "startTimestamp".
     */
    private String heraldStartTime;
    private long heraldStartTimestamp;
    /**
     * Location text, latitude and longitude are copied from the LiveCreateInfo argument and passed
     * through unchanged into the request.
     */
    private String desc;
    private File mCoverFile;
    private float latitude;
    private float longitude;
    /**
     * Chosen start time of day; both zero is treated by setDefaultTime as not yet chosen.
     */
    private int startHour;
    private int startMinute;
    /**
     * Last countdown passed to getSettingTime.
     */
    private int hourDiff;
    private int minuteDiff;

    /**
     * Share toggles for weibo, group, wechat and qzone; the last three are kept mutually exclusive
     * by the listener in setShareLayout.
     */
    private boolean wbSelect;
    private boolean groupSelect;
    private boolean wtSelect;
    private boolean qzSelect;
    private int secretFlag;//0 ：公开；1：好友

    /**
     * Receives the photo chosen through picDialog; on success the file is kept for upload and the
     * placeholder layout is swapped for the image view.
     */
    private PicSelectDialogUtils.OnPhotoSelectedListener picListener = new PicSelectDialogUtils.OnPhotoSelectedListener() {

        @Override
        public void onPhotoSelectSuccess(File mPhotoFile, Bitmap mBitmap) {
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
     * Callers are expected to set an arguments bundle, since setLiveCreateInfo reads it in
     * onViewCreated.
     */
    public static CreateHeraldInfoFragment newInstance() {
        return new CreateHeraldInfoFragment();
    }

    /**
     * Must be called before the view is created, because setShareLayout hands sinaBind to
     * ThirdPlatBindHelper.
     */
    public void setSinaBindEntry(SinaBindEntry sinaBindEntry){
        sinaBind = sinaBindEntry;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = FontUtil.applyFontByInflate(getActivity(),
                R.layout.activity_create_herald_info , container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {

        super.onViewCreated(view ,savedInstanceState);

        // The host activity has to be a BaseActivity; its TokenClient is later given to
        // NewLiveLoader.
        mTokenClient = ((BaseActivity)getActivity()).getTokenClient();
        coverBgLayout = (LinearLayout) view.findViewById(R.id.id_layout_cover_bg);
        secretLayout = (LinearLayout) view.findViewById(R.id.id_layout_secret);
        timePickLayout = (LinearLayout) view.findViewById(R.id.id_layout_time_pick);
        mTimePicker = (TimePicker)view.findViewById(R.id.id_time_picker);
        mStartTimeTxt = (TextView)view.findViewById(R.id.id_text_start_time);
        mTimeTxt = (TextView)view.findViewById(R.id.id_text_time);
        mTimePickBtn = (TextView)view.findViewById(R.id.id_text_time_pick);
        mDescTxt = (EditText) view.findViewById(R.id.id_edit_desc);
        secretImg = (ImageView) view.findViewById(R.id.id_image_secret);
        secretTxt = (TextView)view.findViewById(R.id.id_text_secret);
        coverView = (RoundSquareView)view.findViewById(R.id.id_imageview_cover);

        heraldBtn = (Button)view.findViewById(R.id.id_btn_create_herald);
        Button cancelBtn = (Button)view.findViewById(R.id.id_btn_cancel_create);

        heraldBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        coverBgLayout.setOnClickListener(this);
        secretLayout.setOnClickListener(this);
        mStartTimeTxt.setOnClickListener(this);
        mTimePickBtn.setOnClickListener(this);
        // setTimeLayout runs setDefaultTime here, so heraldStartTime and heraldStartTimestamp hold
        // a value even if the user never opens the picker.
        setLiveCreateInfo(view);
        setTimeLayout();
        setTitleMaxLength();
    }

    /**
     * Watches the title for text over 36 characters, which can arrive by typing or pasting.
     */
    private void setTitleMaxLength() {
        mDescTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mDescTxt.getText();
                int len = editable.length();

                // Truncating calls setText, which fires this watcher again; the new text has
                // exactly 36 characters, so the second call does nothing and there is no loop.
                if(len > TEXT_CREATE_MAX_LENGTH)
                {
                    ToastUtil.showToastCanCancel(getActivity(),
                            getResources().getString(R.string.text_live_create_title_max_length),
                            0, Gravity.CENTER);
                    // The cursor position is read before setText resets it, then clamped to the
                    // shortened text; for example, pasting to 40 characters with the cursor at 40
                    // moves it to 36.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, TEXT_CREATE_MAX_LENGTH);
                    mDescTxt.setText(newStr);
                    editable = mDescTxt.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if(selEndIndex > newLen)
                    {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the picker in place of the start-time label and recomputes the countdown from the
     * current clock.
     */
    private void startTimeTextClick() {
        mStartTimeTxt.setVisibility(View.GONE);
        timePickLayout.setVisibility(View.VISIBLE);
        setDefaultTime();
    }

    /**
     * Confirms the picker: hides it and writes the kept startHour/startMinute into the label that
     * isUserInfoComplete checks.
     */
    private void timePickBtnClick() {
        mStartTimeTxt.setVisibility(View.VISIBLE);
        timePickLayout.setVisibility(View.GONE);

        mStartTimeTxt.setText(String.format(getActivity().getResources().
                        getString(R.string.text_herald_start_time),
                startHour, startMinute));
    }

    /**
     * Sets the picker to the stored start time, or to now plus 30 minutes when none is stored, and
     * shows how long remains until then.
     */
    private void setDefaultTime() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        int heraldHour = 0;
        int heraldMin = 0;
        int hourDiffTime = 0;
        int minuteDiffTime = 0;

        // Default case, for example at 14:45: 45 + 30 = 75 is at least 60, so the time becomes
        // 15:15; at 23:50 the hour wraps to 0 and the result is 00:20. The countdown is always 0 h
        // 30 min.
        if(startHour == 0 && startMinute == 0){
            hourDiffTime = 0;
            minuteDiffTime = 30;
            if((minute + 30) >= 60) {
                heraldHour = hour + 1;
                if(heraldHour > 23)
                    heraldHour = 0;
                heraldMin = minute - 30;
            }
            else {
                heraldHour = hour;
                heraldMin = minute + 30;
            }
        }
        else {

            heraldHour = startHour;
            heraldMin = startMinute;

            // A start hour earlier than now means the next day. Now 20:40 and start 08:10 gives
            // (23 − 20) + 8 = 11 h and 10 + 60 − 40 = 30 min; now 20:10 and start 08:40 gives 12 h
            // 30 min.
            if(heraldHour < hour){
                if(heraldMin < minute){
                    hourDiffTime = (23 - hour) + heraldHour;
                    minuteDiffTime = heraldMin + 60 - minute;
                }
                else {
                    hourDiffTime = (24 - hour) + heraldHour;
                    minuteDiffTime = heraldMin - minute;
                }
            }
            else {
                // Same or later hour, but fewer minutes, borrows an hour. Now 10:50 and start
                // 12:20 gives 1 h 30 min; the same hour, 10:20, is read as tomorrow, giving 23 h
                // 30 min.
                if(heraldMin < minute){
                    hourDiffTime = heraldHour > hour ? heraldHour - hour - 1 : 23;
                    minuteDiffTime = heraldMin + 60 - minute;
                }
                else {
                    hourDiffTime = heraldHour - hour;
                    minuteDiffTime = heraldMin - minute;
                }
            }
        }

        startHour = heraldHour;
        startMinute = heraldMin;

        // After setTimeLayout has attached its listener, these setters can trigger onTimeChanged,
        // which recomputes the same countdown through setHeraldCountDown.
        mTimePicker.setCurrentHour(heraldHour);
        mTimePicker.setCurrentMinute(heraldMin);

        // Under one hour, the minutes-only string is used.
        if(hourDiffTime == 0){
            mTimeTxt.setText(String.format(getActivity().getResources().
                    getString(R.string.text_herald_time_max_minute), minuteDiffTime));
        }
        else {
            mTimeTxt.setText(String.format(getActivity().getResources().
                    getString(R.string.text_herald_time_max), hourDiffTime, minuteDiffTime));
        }
        getSettingTime(hourDiffTime, minuteDiffTime);
    }

    /**
     * setDefaultTime runs before the listener is attached, so the first picker setup does not go
     * through setHeraldCountDown.
     */
    private void setTimeLayout() {

        setDefaultTime();

        mTimePicker.setEnabled(true);
        mTimePicker.setIs24HourView(true);

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                startHour = hourOfDay;
                startMinute = minute;
                setHeraldCountDown(hourOfDay, minute);
            }
        });
    }

    /**
     * Hours and minutes from now until the next occurrence of hour:minute, from 0 h 0 min up to 23
     * h 59 min. For example, now 22:50 and target 01:10: (24 − 22) + 1 = 3 h, then 60 − 50 + 10 =
     * 20 min with one hour borrowed, giving 2 h 20 min.
     */
    private void setHeraldCountDown(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        int curHour = c.get(Calendar.HOUR_OF_DAY);
        int curMinute = c.get(Calendar.MINUTE);

        int difHour = 0;
        int difMin = 0;

        if(curHour > hour) {
            difHour = (24 - curHour) + hour;
        }
        else {
            difHour = hour - curHour;
        }
        if (curMinute > minute) {
            difMin = 60 - curMinute + minute;
            // When the hour difference is already 0 and the minutes are behind, as with now 10:50
            // and target 10:20, the target is tomorrow, so the borrow gives 23 h 30 min.
            if(difHour > 0)
                difHour = difHour - 1;
            else difHour = 23;
        }
        else {
            difMin = minute - curMinute;
        }

        if(difHour == 0){
            mTimeTxt.setText(String.format(getActivity().getResources().
                    getString(R.string.text_herald_time_max_minute), difMin));
        }
        else {
            mTimeTxt.setText(String.format(getActivity().getResources().
                    getString(R.string.text_herald_time_max), difHour, difMin));
        }
        getSettingTime(difHour , difMin);
    }

    /**
     * Turns a countdown into the absolute start time. The seconds of the current time carry over,
     * because the offset is added to the current millisecond.
     */
    private void getSettingTime(int hour, int minute) {
        hourDiff = hour;
        minuteDiff = minute;

        // Computed in int before widening; the largest input, 23 h 59 min, is 86,340,000 ms, which
        // fits. For example, 3 h 20 min gives 12,000,000.
        long plusTime = ((hour * 60 * 60) + (minute * 60)) * 1000;
        long currentTime = System.currentTimeMillis();
        heraldStartTimestamp = currentTime + plusTime;

        Date startDate = new Date(heraldStartTimestamp);
        // Formatted in the device's default time zone.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        heraldStartTime = sdf.format(startDate);
    }

    private void setLiveCreateInfo(View view) {

        // Reads the Serializable that the caller put under "LiveCreateInfo". If that entry is
        // absent, every field keeps its default: no cover, public, nothing shared, no location.
        LiveCreateInfo info = (LiveCreateInfo)getArguments().getSerializable("LiveCreateInfo");
        if(info != null){
            mDescTxt.setText(info.getmTitle());

            File coverFile = info.getmCoverFile();
            if(coverFile != null) {
                mCoverFile = coverFile;
                String filePath = coverFile.getAbsolutePath();
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                coverBgLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                coverView.setImageBitmap(bm);
            }

            // setSecretLayout receives the flag as stored; any value other than OPEN_FLAG shows
            // the "only myself" state.
            setSecretLayout(info.getmSecret());

            wbSelect = info.isWeiboState();
            groupSelect = info.isGroupState();
            wtSelect = info.isWechatState();
            qzSelect = info.isQzoneState();
            //第三方权限控制
            setShareLayout(info, view);
            desc = info.getmLocation();
            latitude = info.getmLatitude();
            longitude = info.getmLongitude();
        }
    }

    /**
     * Stores the visibility flag and updates its icon and label to match.
     */
    private void setSecretLayout(int flag) {

        secretFlag = flag;
        if(secretFlag == OPEN_FLAG) {
            secretImg.setImageResource(R.drawable.icon_open);
            secretTxt.setText(R.string.text_secret_open);
        }
        else {
            secretImg.setImageResource(R.drawable.icon_only_myself);
            secretTxt.setText(R.string.text_secret_only_myself);
        }
    }

    /**
     * Builds the share helper and the third-party bind helper, and mirrors each toggle change back
     * into the four share booleans.
     */
    private void setShareLayout(LiveCreateInfo info, View view) {

        shareMeditor = new LiveShareMeditor(getActivity());

        platBindHelper = new ThirdPlatBindHelper((BaseActivity) getActivity(), view, sinaBind, false);
        platBindHelper.setThirdPlatState(info.isWeiboState(), info.isGroupState(), info.isWechatState(), info.isQzoneState());
        platBindHelper.setThirdStateListener(new ThirdPlatBindHelper.ThirdPlatStateListener() {
            @Override
            public void setThirdState(int plat, boolean state) {
                // Platform 1 toggles on its own. Turning on 3, 4 or any other code clears the
                // other two of group, wechat and qzone, so at most one of them stays set.
                if (plat == 1) {
                    wbSelect = state;
                } else if (plat == 3) {
                    if (state) {
                        groupSelect = true;
                        wtSelect = false;
                        qzSelect = false;
                    } else
                        groupSelect = false;
                } else if (plat == 4) {
                    if (state) {
                        wtSelect = true;
                        groupSelect = false;
                        qzSelect = false;
                    } else
                        wtSelect = false;
                } else {
                    if (state) {
                        qzSelect = true;
                        groupSelect = false;
                        wtSelect = false;
                    } else
                        qzSelect = false;
                }
            }
        });

        platBindHelper.setShareLayout();
    }
    /**
     * Builds a new picker dialog on every tap; results arrive through onActivityResult and
     * picListener.
     */
    private void setCoverLayout() {
        picDialog = new PicSelectDialogUtils(this, picListener);
        picDialog.showDialog();
    }
    /**
     * A missing cover file is logged, the button is re-enabled and the generic failure message is
     * shown.
     */
    private void createNewHerald(){
        // The loader is created once and reused, so onStop cancels the same instance.
        if (mNewLiveLoader == null){
            mNewLiveLoader = new NewLiveLoader(mTokenClient );
        }
        // The parameters are built before the request, from the state at the moment of the tap.
        final List<NameValuePair> params = generalNewLiveParameters();
        try {
            mNewLiveLoader.initRequest(this, null, params , mCoverFile);
            mNewLiveLoader.loadData();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            heraldBtn.setEnabled(true);
            ToastUtil.showToast(getActivity(), R.string.text_sysnc_failed);
        }
    }
    /**
     * Non-null data is taken as a NewLiveForm; null data counts as a failure and re-enables the
     * button.
     */
    @Override
    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

        if(data != null) {

            if(platBindHelper != null) {
                // Called only after a herald has been created.
                platBindHelper.setFirstCreatePref();
            }

            NewLiveForm form = (NewLiveForm)data;
            ToastUtil.showToast(getActivity(), R.string.text_herald_success);

            // The activity is finished before sharing starts, so sharing runs with the data from
            // the server's reply and the stored start time.
            getActivity().finish();

            // For example, with wechat selected, isShareByUser returns 4 and the share starts for
            // that platform; weibo alone returns -1, so no share starts here.
            if(isShareByUser() > 0){
                shareMeditor.init(isShareByUser(), form.getLiveDesc(), form.getThumbnailUrl(),
                        form.getShareUrl(), 1, startHour, startMinute);
            }
        }
        else {
            heraldBtn.setEnabled(true);
            ToastUtil.showToast(getActivity(), R.string.text_sysnc_failed);
        }
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        // Error 40002 has its own message about an illegal title; every other error code shows the
        // generic failure toast.
        heraldBtn.setEnabled(true);

        if(errorCode == 40002){
            ToastUtil.showToast(getActivity() ,R.string.text_illegal_title);
        }
        else
            ToastUtil.showToast(getActivity() ,R.string.text_sysnc_failed);
    }

    /**
     * Builds the create request. If the title is empty, the field's hint is sent instead.
     */
    private List<NameValuePair> generalNewLiveParameters(){

        List<NameValuePair> params = new ArrayList<>();

        String title;
        if(TextUtils.isEmpty(mDescTxt.getText().toString()))
            title = mDescTxt.getHint().toString();
        else
            title = mDescTxt.getText().toString();

        params.add(new BasicNameValuePair("liveDesc", title));
        params.add(new BasicNameValuePair("limit" , ""+secretFlag));

        //分享标识1,1,1,1：微博，班级，微信朋友圈，qq空间
        StringBuffer shareFlg = new StringBuffer();

        if(wbSelect)
            shareFlg.append("1");
        else  shareFlg.append("0");

        if(groupSelect)
            shareFlg.append("1");
        else  shareFlg.append("0");

        if(wtSelect)
            shareFlg.append("1");
        else  shareFlg.append("0");

        if(qzSelect)
            shareFlg.append("1");
        else  shareFlg.append("0");

        params.add(new BasicNameValuePair("shareFlag", shareFlg.toString()));
        params.add(new BasicNameValuePair("startTime", heraldStartTime));
        params.add(new BasicNameValuePair("startTimestamp", ""+heraldStartTimestamp));
        params.add(new BasicNameValuePair("location", desc));
        params.add(new BasicNameValuePair("latilude", ""+latitude));
        params.add(new BasicNameValuePair("longitude", ""+longitude));
        params.add(new BasicNameValuePair("status", ""+STATUS_HERALD));

        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The dialog may not exist yet when a result comes back, for example after the fragment
        // was recreated, so a new one is made to hand the result to picListener.
        if(picDialog == null ){
            picDialog = new PicSelectDialogUtils(this, picListener);
        }

        picDialog.onActivityResult(requestCode, resultCode, data);

        // Sina single sign-on results come through this same callback and are passed to its
        // handler when one exists.
        if(platBindHelper != null && platBindHelper.sinaBind!= null &&
                platBindHelper.sinaBind.mSsoHandler != null)
        {
            platBindHelper.sinaBind.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Picks one platform code to share to, in the order group (3), wechat (4), qzone (2), or -1
     * when none is set; weibo is not considered.
     */
    private int isShareByUser(){

        int res = -1;

        if(groupSelect)
            res = 3;
        else if(wtSelect)
            res = 4;
        else if(qzSelect)
            res = 2;
        else
            res = -1;

        return res;
    }

    /**
     * Replaces the herald container with a new CreateLiveInfoFragment under the tag
     * "CreateLiveInfoFragment"; an exception from the commit is ignored.
     */
    private void backToLiveFragment() {

        Fragment LiveInfoFragment = CreateLiveInfoFragment.newInstance();
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();

        if (!LiveInfoFragment.isAdded()) {
            try {
                ft.replace(R.id.id_fragment_herald_create, LiveInfoFragment, "CreateLiveInfoFragment");
                ft.commit();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Checks the title first, then the start-time label, and shows a dialog for the first one that
     * is empty.
     */
    private boolean isUserInfoComplete(){

        boolean res = true;
        if(TextUtils.isEmpty(mDescTxt.getText().toString())) {
            showHeraldInfoDialog(R.string.dialog_please_input_title);
            res = false;
        }
        else if(TextUtils.isEmpty(mStartTimeTxt.getText())){
            showHeraldInfoDialog(R.string.dialog_please_choice_time);
            res = false;
        }
        return res;
    }
    /**
     * Shows a one-button dialog whose button only dismisses it.
     */
    private void showHeraldInfoDialog( int msgId ) {
        mTipsDialog = new MessageSingleDialog.Builder()
                .setMessage(getActivity().getString(msgId))
                .setPositiveText(getActivity().getString(R.string.text_btn_know))
                .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int buttonType) {
                        mTipsDialog.dismiss();
                    }
                })
                .build();
        mTipsDialog.show(getActivity().getSupportFragmentManager(), TAG + MessageDialog.class.getName());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Each tap flips between public and friends-only.
            case R.id.id_layout_secret:

                if (secretFlag == OPEN_FLAG)
                    setSecretLayout(ONLY_FRIENDS_FLAG);
                else setSecretLayout(OPEN_FLAG);

                break;
            case R.id.id_layout_cover_bg:
                setCoverLayout();
                break;
            case R.id.id_btn_create_herald:
                // The button is disabled before the request, so repeated taps send only one
                // request until a failed create re-enables it.
                if (isUserInfoComplete() && heraldBtn.isEnabled()) {
                    heraldBtn.setEnabled(false);
                    createNewHerald();
                }
                break;

            case R.id.id_text_start_time:
                startTimeTextClick();
                break;
            case R.id.id_text_time_pick:
                timePickBtnClick();
                break;
            case R.id.id_btn_cancel_create:
                backToLiveFragment();
                break;
        }
    }
    @Override
    public void onStop() {
        super.onStop();

        // Cancels any request still in flight when the fragment stops.
        if(mNewLiveLoader != null)
            mNewLiveLoader.cancel();
    }
}
