/*
 * Runs a profile editing screen for the nickname, signature, gender, avatar, tags and a personal
 * video. onCreate reads a SubscriberDetailForm from the starting intent, fills the views from it,
 * and keeps local copies that later saves update. A new avatar comes back from ImageCropActivity
 * through onActivityResult and showCroppedImage, then goes to saveInfo. A recorded video comes
 * back the same way and goes to SaveMeVideoDialog, after which loadUser refreshes the video
 * fields. When no token manager exists yet, the isNeedUpLoad and isNeedUploadUserVideo flags defer
 * that work to bindComplete, and isUpdate decides whether finishActivity hands a result back to
 * the caller.
 */
package com.duanqu.qupai.ui.profile;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.PublisherComponent;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.http.loader.ProfileEditUserLoader;
import com.duanqu.qupai.dao.http.loader.UserCenterLoader;
import com.duanqu.qupai.dao.http.loader.UserVideoDelete;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.crop.ImageCropActivity;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.dialog.SaveMeVideoDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.login.NewTagChooserActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconEditText;
import com.duanqu.qupai.widget.TypefaceSpan;
import com.duanqu.qupai.widget.WaitingProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the focus, touch and radio-group listener interfaces itself, so each of those
 * callbacks switches on the view id or the checked id to find out which control fired.
 */
public class PersonalEditInfoActivity extends BaseActivity implements
        OnFocusChangeListener, OnTouchListener,
        android.widget.RadioGroup.OnCheckedChangeListener {
    /**
     * Request code for the video recorder; onActivityResult uses it to read the recorded path,
     * thumbnails, duration and data URI.
     */
    public static final int PROFILE_EDIT_ME_VIDEO = 700;
    /**
     * Result code whose data carries an int "type" extra: 1 puts the "nikename" string into the
     * nickname field, and 2 puts "signametrue" into the signature field.
     */
    public static final int REQUEST_CODE_EDIT_INFO = 3;
    /**
     * Request code for ImageCropActivity; a successful result carries the cropped picture's path
     * in the "image-path" extra.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 16;
    private CircularImageView editInfoPhotoImg;
    private EmojiconEditText edit_user_signature, editNickName;
    private LinearLayout root_layout_editinfo;
    private FrameLayout editinfophotolayout;
    private RadioGroup gender_group;
    private String videoStr;// 获取的视频地址
    private String[] thumbnailList;
    private LinearLayout video_hint_layout;
    /**
     * Set after any change made on the server and when the tag screen opens; finishActivity
     * returns RESULT_OK with data only when this is true.
     */
    private boolean isUpdate;
    /**
     * Avatar file for the current save: the cropped file if there is one, else the disk-cached
     * copy of the avatar URL. finishActivity reports it back to the caller.
     */
    File file = null;
    /**
     * Deferral flags, set when a picture or video arrives before the token manager exists.
     * bindComplete clears each one and then does the pending save or upload.
     */
    private boolean isNeedUpLoad = false, isNeedUploadUserVideo = false;
    private ProgressDialog mWaitingProgressBar;
    private FrameLayout take_video_layout;
    private TextView tv_take_video, tv_delete_video;
    private String nikeName;
    private TokenClient mTokenClient;
    private String signametrue;
    public LinearLayout layout_tag;
    private SubscriberDetailForm userForm;
    private LinearLayout operation_layout;
    /**
     * 1 for the nan button and 0 for nv; it holds -1 only until setData copies the form's sex.
     */
    private int gender = -1;
    private Long uid;
    private String avatar;
    private ImageView image_vodeo_me_thumb;
    private ActionBar mActionBar;
    private ImageView iv_edit_tag;
    /**
     * Tag array read from the token client in bindComplete, and written back to it in handData
     * after a successful save.
     */
    String[] tag;
    private String thumbnailsStr;
    private String videoUrl, videoFaceUrl;
    /**
     * True while the user has a video. The take_video_layout click uses it to choose between
     * recording a new video and playing the current one.
     */
    private boolean isUpUserVideo = false;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    private ScrollView edit_scroll;
    private int duration;
    /**
     * A non-null bitmap here tells saveInfo to upload protraitFile instead of the cached avatar.
     */
    private Bitmap protraitBitmap;
    private File protraitFile;
    private CopyFileAsy copyFileAsy;
    /**
     * Passed to CopyFileAsy.execute; doInBackground does not read its argument.
     */
    private static final int TASK_COPY_VIDEO = 100;
    private String destVideoPath;
    private String destThumbPath;
    /**
     * Data URI from the recorder result, handed to the save dialog.
     */
    private Uri VideoUri;
    /**
     * Holds the last profile-save loader so onStop can cancel it.
     */
    private ProfileEditUserLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getBundleData must fill userForm before init, because init ends in
        // setData, which reads the form.
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_personaleditinfo);
        mTokenClient = getTokenClient();
        initActionBar();
        getBundleData();
        init();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the profile-save loader is kept in a field, so a save still in flight is cancelled
        // when the screen stops.
        if (mLoader != null) {
            mLoader.cancel();
        }
    }

    // 初始化控件
    private void init() {
        edit_scroll = (ScrollView) findViewById(R.id.edit_scroll);
        tv_take_video = (TextView) findViewById(R.id.tv_take_video);
        tv_take_video.setOnClickListener(_OnClickListener);
        tv_delete_video = (TextView) findViewById(R.id.tv_delete_video);
        tv_delete_video.setOnClickListener(_OnClickListener);
        video_hint_layout = (LinearLayout) findViewById(R.id.video_hint_layout);
        image_vodeo_me_thumb = (ImageView) findViewById(R.id.image_vodeo_me_thumb);
        take_video_layout = (FrameLayout) findViewById(R.id.take_video_layout);
        take_video_layout.setOnClickListener(_OnClickListener);
        editinfophotolayout = (FrameLayout) findViewById(R.id.editinfophotolayout);
        editinfophotolayout.setOnClickListener(_OnClickListener);
        operation_layout = (LinearLayout) findViewById(R.id.operation_layout);
        // 主布局 点击之后取消弹出编辑框
        root_layout_editinfo = (LinearLayout) findViewById(R.id.root_layout_editinfo);
        // Touching the root layout ends text editing through onTouch.
        root_layout_editinfo.setOnTouchListener(this);
        gender_group = (RadioGroup) findViewById(R.id.gender_group);
        gender_group.setOnCheckedChangeListener(this);
        editNickName = (EmojiconEditText) findViewById(R.id.editNickName);
        editNickName.setOnFocusChangeListener(this);
        editNickName.setOnTouchListener(this);
        edit_user_signature = (EmojiconEditText) findViewById(R.id.edit_user_signature);
        edit_user_signature.setOnFocusChangeListener(this);
        edit_user_signature.setOnTouchListener(this);
        editInfoPhotoImg = (CircularImageView) findViewById(R.id.editinfophotoimg);
        // deleteUserVideo replaces this instance with a new one each time it runs; saveInfo reuses
        // whichever instance is current.
        mWaitingProgressBar = new WaitingProgressBar(this);
        layout_tag = (LinearLayout) findViewById(R.id.layout_tag);
        // Five label slots; setTagText fills at most this many and hides the rest.
        tv_label[0] = (TextView) findViewById(R.id.tv_label_one);
        tv_label[1] = (TextView) findViewById(R.id.tv_label_two);
        tv_label[2] = (TextView) findViewById(R.id.tv_label_three);
        tv_label[3] = (TextView) findViewById(R.id.tv_label_four);
        tv_label[4] = (TextView) findViewById(R.id.tv_label_five);
        iv_edit_tag = (ImageView) findViewById(R.id.iv_edit_tag);
        iv_edit_tag.setOnClickListener(_OnClickListener);
        // setData must run after every lookup above, because it writes into those views.
        setData();
    }

    private TextView[] tv_label = new TextView[5];

    // 数据的填充
    private void setData() {
        // Each profile getter but the signature must return non-null, because toString is called
        // on it directly. A user with no signature starts with an empty one.
        signametrue = userForm.getSignature() != null ? userForm.getSignature().toString() : "";
        avatar = userForm.getAvatar().toString();
        // Trimmed so surrounding spaces do not count toward the 2 to 15 character limit checked at
        // save time.
        nikeName = userForm.getNickName().toString().trim();
        uid = userForm.getUid();
        videoUrl = userForm.getVideoUrl().toString();
        videoFaceUrl = userForm.getVideoFaceUrl().toString();
        editNickName.setText(nikeName);
        // Puts the cursor after the last character.
        editNickName.setSelection(editNickName.getText().length());
        edit_user_signature.setText(signametrue);
        edit_user_signature
                .setSelection(edit_user_signature.getText().length());
        // The remote avatar is loaded only while no cropped picture is waiting for upload.
        if (!isNeedUpLoad) {
            mImageLoader.displayImage(avatar, new CircularImageViewAware(
                    editInfoPhotoImg), mOptionsUserIcon);
        }
        // 初始化的时候是否有视频
        if (!TextUtils.isEmpty(videoFaceUrl)) {
            isUpUserVideo = true;
            video_hint_layout.setVisibility(View.GONE);
            operation_layout.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(videoFaceUrl, image_vodeo_me_thumb,
                    mOptionsUserIcon);
        } else {
            operation_layout.setVisibility(View.GONE);
        }
        gender = userForm.getSex();
        // Any value other than 1, including -1, selects nv. Calling check fires onCheckedChanged,
        // which sets gender again, so a stored sex of 2 becomes 0. It also calls
        // setNameAndSignature, leaving both text fields non-focusable.
        if (gender == 1) {
            gender_group.check(R.id.nan);
        } else {
            gender_group.check(R.id.nv);
        }
        String tag = userForm.getUserTag();
        // The literal string "null" is treated as no tags. Tags are separated by '|', which the
        // regex must escape; for example "a|b|c" yields three labels.
        if (!TextUtils.isEmpty(tag) && !tag.equals("null")) {
            String[] tags = tag.split("\\|");
            setTaglayout(tags);
        }
    }

    // 设置标签
    private void setTaglayout(String[] tags) {
        // An empty array hides the whole tag row instead of showing labels.
        if (tags.length > 0) {
            setTagText(tags.length, tags);
        } else {
            layout_tag.setVisibility(View.GONE);
        }
    }

    // 根据标签个数，设置个数相对应的view
    private void setTagText(int size, String[] listStr) {
        layout_tag.setVisibility(View.VISIBLE);
        // Shows at most five tags. With 3 tags, labels 0 and 1 get a trailing " /", label 2 gets
        // the bare last tag, and the loop below hides labels 3 and 4. With 7 tags, i is 5 and tags
        // 5 and 6 are dropped.
        int i = Math.min(size, tv_label.length);
        if (i > 1) {
            for (int j = 0; j < i - 1; j++) {
                tv_label[j].setText(listStr[j] + " /");
                tv_label[j].setVisibility(View.VISIBLE);
            }
            tv_label[i - 1].setText(listStr[i - 1]);
            tv_label[i - 1].setVisibility(View.VISIBLE);
        } else {
            tv_label[0].setText(listStr[0]);
            tv_label[0].setVisibility(View.VISIBLE);
        }
        // Continues from i, so slots left over from an earlier, longer tag list are hidden.
        for (; i < tv_label.length; i++) {
            tv_label[i].setVisibility(View.GONE);
        }
    }

    // 获取bundle数据用于加载数据
    private void getBundleData() {
        // The starting intent must carry a "bundle" extra with a serialized SubscriberDetailForm
        // under "userform"; without the bundle, this chain dereferences null.
        userForm = (SubscriberDetailForm) getIntent().getBundleExtra("bundle")
                .getSerializable("userform");
    }

    // 开始录制视频
    private void startTakeVideo() {
        // The recording comes back in onActivityResult under PROFILE_EDIT_ME_VIDEO.
        VideoSessionRequests.videoRequest().startForResult(this,
                PROFILE_EDIT_ME_VIDEO);
        // Scrolls the form to the bottom 100 ms later through the run task.
        edit_scroll.postDelayed(run, 100);
    }

    // 删除个人视频
    private void deleteUserVideo() {
        mWaitingProgressBar = new WaitingProgressBar(this);
        mWaitingProgressBar.show();
        UserVideoDelete mUserVideoDelete = new UserVideoDelete(mTokenClient);
        mUserVideoDelete.init(new LoadListenner() {
            @Override
            public void onLoadError(int statecode, Object obj,
                                    LoadType operation) {
                mWaitingProgressBar.dismiss();
                ToastUtil.showToast(
                        PersonalEditInfoActivity.this,
                        PersonalEditInfoActivity.this.getResources().getString(
                                R.string.toast_delete_video_fail));
            }

            @Override
            public void onLoadEnd(Object data, int statecode, LoadType operation) {
                mWaitingProgressBar.dismiss();
                // Only code 200 clears the video state. Any other code reaching onLoadEnd only
                // dismisses the spinner, with no message.
                if (statecode == 200) {
                    // Marks the profile as changed so finishActivity returns a result.
                    isUpdate = true;
                    operation_layout.setVisibility(View.GONE);
                    isUpUserVideo = false;
                    video_hint_layout.setVisibility(View.VISIBLE);
                    image_vodeo_me_thumb.setVisibility(View.VISIBLE);
                    // The thumbnail stays visible but shows a plain colour in place of the old
                    // cover.
                    image_vodeo_me_thumb.setImageResource(R.color.lightgray);
                    ToastUtil.showToast(
                            PersonalEditInfoActivity.this,
                            PersonalEditInfoActivity.this.getResources()
                                    .getString(R.string.toast_delete_video));
                }
            }
        }, null, null);
        mUserVideoDelete.loadData(LoadType.RELOAD);
    }

    // 更新用户视频
    private void saveUserVideo() {
        // Gets a token client again if none is held.
        if (mTokenClient == null) {
            mTokenClient = getTokenClient();
        }
        // The upload dialog opens 200 ms later, from runShowDialog.
        edit_scroll.postDelayed(runShowDialog, 200);

    }

    // 将录制好的视频上传至服务器
    Runnable runShowDialog = new Runnable() {
        @Override
        public void run() {
            // Scrolls to the bottom before measuring take_video_layout. Its screen position,
            // height, width and the visible frame's top offset go to the dialog, along with the
            // video path, first thumbnail and duration.
            edit_scroll.fullScroll(ScrollView.FOCUS_DOWN);
            int[] location = new int[2];
            take_video_layout.getLocationOnScreen(location);
            int height = take_video_layout.getHeight();
            int widght = take_video_layout.getWidth();
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            Log.d("upVideo", "widght" + widght + "height" + height);
            SaveMeVideoDialog dialog = SaveMeVideoDialog.newInstance(videoStr,
                    thumbnailsStr, duration, location[0], location[1], height,
                    widght, frame.top);
            dialog.setVideoUri(VideoUri);

            dialog.set_TokenClient(mTokenClient);
            // 保存视频接口
            dialog.setmSaveMeVideo(new SaveMeVideoDialog.SaveMeVideo() {
                @Override
                public void saveVideoResult(boolean result) {
                    // On success the user is reloaded, so the server's video URL and cover replace
                    // the local state.
                    if (result) {
                        Log.d("VideoUri", ""
                                + VideoUri);
                        isUpdate = true;
                        loadUser();
                    } else {
                        ToastUtil.showToast(
                                PersonalEditInfoActivity.this,
                                getResources().getString(
                                        R.string.toast_upload_video_fail));
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "saveUserVideo");
        }
    };

    // 重新加载用户信息
    private void loadUser() {
        // Fetches the user by uid and refreshes only the video fields and controls. The nickname,
        // signature and avatar on screen are not touched.
        UserCenterLoader userLoader = new UserCenterLoader(mTokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(uid);
        userLoader.init(new LoadListenner() {// 初始化设置
                    @Override
                    public void onLoadEnd(Object data, int statecode,
                                          LoadType operation) {
                        userForm = (SubscriberDetailForm) data;
                        isUpUserVideo = true;
                        videoUrl = userForm.getVideoUrl().toString();
                        videoFaceUrl = userForm.getVideoFaceUrl().toString();
                        if (!TextUtils.isEmpty(videoFaceUrl)) {
                            isUpUserVideo = true;
                            video_hint_layout.setVisibility(View.GONE);
                            operation_layout.setVisibility(View.VISIBLE);
                            mImageLoader.displayImage(videoFaceUrl,
                                    image_vodeo_me_thumb, mOptionsUserIcon);
                        } else {
                            operation_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadError(int statecode, Object obj,
                                            LoadType operation) {
                        ToastUtil.showToast(
                                PersonalEditInfoActivity.this,
                                getResources().getString(
                                        R.string.failure_presonal_id));
                    }
                }, null, args);
        userLoader.loadData(LoadType.RELOAD);
    }

    /**
     * Used for both the avatar and the video cover. Caching on disk is what lets saveInfo and
     * finishActivity look up the avatar file by its URL.
     */
    public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * One listener for every clickable area, dispatched by view id.
     */
    private final OnClickListener _OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.editinfophotolayout:
                    UmengTrackingAgent.getInstance(getApplicationContext())
                            .sendEvent("editinfo_avatar");
                    // Leaves text editing and hides the keyboard before the picture-source dialog
                    // opens.
                    setNameAndSignature();
                    String[] items = new String[]{
                            getString(R.string.alert_dialog_images),
                            getString(R.string.alert_dialog_photo)};
                    imageChooseItem(items);
                    break;
                case R.id.iv_edit_tag:
                    // 修改标签
                    isUpdate = true;
                    Intent intent = new Intent();
                    intent.setClass(PersonalEditInfoActivity.this,
                            NewTagChooserActivity.class);
                    intent.putExtra("is_button_can_cancel", false);
                    startActivity(intent);
                    break;
                case R.id.tv_delete_video:
                    deleteUserVideo();
                    break;
                case R.id.take_video_layout:
                    UmengTrackingAgent.getInstance(getApplicationContext())
                            .sendEvent("editinfo_selfie_upload");
                    // Without a video, tapping records one. With a video, the URL is opened in a
                    // viewer for the MIME type that matches its file extension; for example, a
                    // ".mp4" URL gives video/mp4.
                    if (!isUpUserVideo) {
                        startTakeVideo();
                    } else {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            String extension = MimeTypeMap
                                    .getFileExtensionFromUrl(videoUrl);
                            String mimeType = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(extension);
                            Intent in = new Intent(Intent.ACTION_VIEW);
                            in.setDataAndType(Uri.parse(videoUrl), mimeType);
                            startActivity(in);
                        }
                    }
                    break;
                // Always starts a new recording, even when a video already exists.
                case R.id.tv_take_video:
                    startTakeVideo();
                    break;

                default:
                    break;
            }
        }
    };

    // 滚动到底部
    Runnable run = new Runnable() {
        @Override
        public void run() {
            edit_scroll.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    // 选择头像来源（相册或拍照）
    public void imageChooseItem(String[] items) {
        // Item 0 is the gallery and item 1 the camera, matching the order of the items array built
        // in the avatar click handler. The chosen action string is passed on to ImageCropActivity.
        MyDialogFragment dialog = MyDialogFragment.newInstance(
                R.string.dialog_center_text, -1, "", -1, -1, -1, items, true);
        dialog.setOnItemClick(new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                if (item == 0) {
                    String action = "action-gallery";
                    actionProfilePic(action);
                } else if (item == 1) {
                    String action = "action-camera";
                    actionProfilePic(action);
                }
            }
        });
        if (!dialog.isAdded()) {
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * No file is copied here. The background step asks for a new outgoing file path, derives a
     * thumbnail path from it and has both scanned; the returned value is fixed at false.
     */
    private class CopyFileAsy extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... date) {
            // 生成输出路径并扫描文件
            destVideoPath = PublisherComponent.newOutgoingFilePath();
            // The thumbnail path is the video path plus ".jpg", so "/x/v.mp4" gives
            // "/x/v.mp4.jpg".
            destThumbPath = destVideoPath + ".jpg";
            FileUtil.scanFile(PersonalEditInfoActivity.this.getApplicationContext(),
                    new File(destVideoPath));
            FileUtil.scanFile(PersonalEditInfoActivity.this.getApplicationContext(),
                    new File(destThumbPath));
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_INFO:
                    if (data != null) {
                        // The "type" extra picks which field to overwrite; any other value changes
                        // nothing.
                        int type = data.getExtras().getInt("type");
                        if (type == 1) {
                            editNickName
                                    .setText(data.getExtras().getString("nikename"));
                        } else if (type == 2) {
                            edit_user_signature.setText(data.getExtras().getString(
                                    "signametrue"));
                        }
                    }
                    break;
                case REQUEST_CODE_UPDATE_PIC:
                    if (resultCode == RESULT_OK) {
                        String imagePath = data
                                .getStringExtra("image-path");
                        showCroppedImage(imagePath);
                    } else if (resultCode != RESULT_CANCELED) {
                        String errorMsg = data
                                .getStringExtra("error_msg");
                        Toast.makeText(PersonalEditInfoActivity.this, errorMsg,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case PROFILE_EDIT_ME_VIDEO:
                    if (data != null) {
                        // EditorResult reads the path, thumbnails and duration from the returned
                        // intent.
                        EditorResult result = new EditorResult(data);
                        VideoUri = data.getData();
                        Log.d("VideoUri","0"+VideoUri);
                        videoStr = result.getPath();
                        thumbnailList = result.getThumbnail();
                        //获取视频时长
                        duration = result.getDuration();
                        // Only the first thumbnail goes to the upload dialog; an empty array
                        // throws here.
                        thumbnailsStr = thumbnailList[0];
                        //扫描视频文件
                        copyFileAsy = new CopyFileAsy();
                        copyFileAsy.execute(TASK_COPY_VIDEO);
                        // Uploads now if a token manager exists; otherwise the flag defers the
                        // upload to bindComplete.
                        if (mTokenClient.getTokenManager() != null) {
                            saveUserVideo();
                        } else {
                            isNeedUploadUserVideo = true;
                        }
                    }
                    break;
            }
        }
    }

    private void showCroppedImage(String mImagePath) {
        if (mImagePath != null) {
            // Decodes a bounded thumbnail for the preview; the full file at mImagePath is what
            // gets uploaded.
            protraitBitmap = ImageUtil.loadImgThumbnail(mImagePath,
                    DensityUtil.px2dip(540), DensityUtil.px2dip(540));
            editInfoPhotoImg.setImageBitmap(protraitBitmap);
            protraitFile = new File(mImagePath);
            // With a token, the avatar and the current text fields are saved at once, and
            // onlyUpphoto false keeps the screen open. Without one, the save waits for
            // bindComplete.
            if (mTokenClient.getTokenManager() != null) {
                saveInfo(false);
            } else {
                isNeedUpLoad = true;
            }

        }
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
    }

    /**
     * 修改个人信息
     */
    private void saveInfo(boolean onlyUpphoto) {
        // Sends the avatar, nickname, gender and signature in one request, so changing only the
        // picture re-saves the text fields as they stand.
        String name = editNickName.getText().toString().trim();
        String signature = DataUtils.replaceEnterToBlank(edit_user_signature
                .getText().toString());

        if (protraitBitmap != null) {
            file = protraitFile;
        } else {
            try {
                // Falls back to the cached copy of the current avatar URL. If the lookup throws,
                // the error is printed and file keeps whatever value it had, possibly from an
                // earlier save.
                file = mImageLoader.getDiscCache().get(avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The request always needs an existing file, so a missing one stops the save with a
        // picture error.
        if (file == null || !file.exists()) {
            ToastUtil.showToast(getApplicationContext(),
                    getResources().getString(R.string.toast_error_pic));
            return;
        }
        // The nickname must be 2 to 15 characters after trimming; "a" and a 16-character name are
        // both rejected. The save button checks this as well, but the avatar path reaches here
        // directly.
        if (name.length() < 2 || name.length() > 15) {
            ToastUtil.showToast(
                    getApplicationContext(),
                    getResources().getString(
                            R.string.toast_max_length_for_nickName));
            return;
        }
        mWaitingProgressBar.show();
        mLoader = new ProfileEditUserLoader(mTokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(file);
        args.add(name);
        args.add(gender);
        args.add(signature);
        mLoader.init(new LoadListenner() {
            @Override
            public void onLoadError(int statecode, Object obj, LoadType operation) {
                handError(statecode, obj);
            }

            @Override
            public void onLoadEnd(Object data, int statecode, LoadType operation) {
                // Local copies change only on code 200, so finishActivity reports only what the
                // server accepted.
                if (statecode == 200) {
                    nikeName = name;
                    signametrue = signature;
                }
                // handData dismisses the spinner and shows a message for every status code, not
                // only 200.
                handData(data, statecode, onlyUpphoto);
            }
        }, null, args);
        mLoader.loadData(LoadType.RELOAD);
    }

    // 修改个人信息加载错误
    private void handError(int statecode, Object obj) {
        mWaitingProgressBar.dismiss();
        // Each listed code has its own message. 10102 shows the text carried in obj, and any other
        // code gets the unknown-error message.
        if (statecode == 30006) {
            ToastUtil.showToast(getApplicationContext(), getResources()
                    .getString(R.string.failed_get_token));
        } else if (statecode == 10102) {
            ToastUtil.showToast(getApplicationContext(), obj.toString());
        } else if (statecode == 10001) {
            ToastUtil.showToast(getApplicationContext(), getResources()
                    .getString(R.string.toast_error_unknown));
        } else if (statecode == 30007) {
            ToastUtil.showToast(getApplicationContext(), getResources()
                    .getString(R.string.net_error));
        } else {
            ToastUtil.showToast(getApplicationContext(),
                    getResources().getString(R.string.toast_error_unknown));
        }
    }

    private void handData(Object data, int statecode, boolean onlyUpphoto) {
        mWaitingProgressBar.dismiss();
        if ((statecode == 200)) {
            isUpdate = true;
            // Writes the tag array last read in bindComplete back to the token client.
            mTokenClient.setUserTagList(tag);
            ToastUtil.showToast(
                    getApplicationContext(),
                    getResources().getString(R.string.toast_sucess_for_update));
            // Only the save button passes true, so an avatar-only save leaves the screen open.
            if (onlyUpphoto) {
                finishActivity();
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources()
                    .getString(R.string.toast_error_unknown));
        }
    }

    private void finishActivity() {
        // Without changes, the screen finishes with no result set.
        if (isUpdate) {
            Intent returnIntend = new Intent();
            returnIntend.putExtra("nikename", nikeName);
            returnIntend.putExtra("signametrue", signametrue);
            // Looks up the cached avatar when no save has set file.
            if (file == null) {
                file = mImageLoader.getDiscCache().get(avatar);
            }
            // The avatar extra is "file" directly followed by the absolute path, so "/a/b.jpg"
            // becomes "file/a/b.jpg".
            returnIntend.putExtra("avatar", "file" + file.getAbsolutePath());
            setResult(RESULT_OK, returnIntend);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // finishActivity sets the result and calls finish before the default back handling runs.
        finishActivity();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finishActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item uses a custom action view, so its click is handled on the inner TextView
        // rather than in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.profile_edit_menu, menu);
        LinearLayout saveBtnView = (LinearLayout) menu
                .findItem(R.id.actonbar_save_item).getActionView();
        TextView saveBtn = (TextView) saveBtnView
                .findViewById(R.id.actionbar_save_btn);
        SpannableString titleString = new SpannableString(getResources()
                .getText(R.string.save));
        // Applies the asset font and then a 20dip size to the whole "save" label.
        TypefaceSpan ts = new TypefaceSpan(this, "fonts/LanTingJH.ttf");
        titleString.setSpan(ts, 0, titleString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20, true);
        titleString.setSpan(absoluteSizeSpan, 0, titleString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        saveBtn.setText(titleString);
        saveBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(getApplicationContext())
                        .sendEvent("editinfo_save");
                // Checks the trimmed nickname for 2 to 15 characters and the untrimmed signature
                // for at most 70. saveInfo(true) then closes the screen after a successful save.
                if (editNickName.getText().toString().trim().length() > 15
                        || editNickName.getText().toString().trim().length() < 2) {
                    ToastUtil.showToast(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.toast_max_length_for_nickName));
                } else if (edit_user_signature.getText().length() > 70) {
                    ToastUtil.showToast(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.toast_max_length_for_signature));
                } else {
                    saveInfo(true);

                }

            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * 回调函数
     */
    @Override
    public void bindComplete() {
        // Runs the work deferred by showCroppedImage and onActivityResult: the pending avatar
        // save, then reading and showing the tags, then the pending video upload. Each flag is
        // cleared before its action, so a repeated call does not run it twice.
        super.bindComplete();
        if (isNeedUpLoad) {
            isNeedUpLoad = false;
            saveInfo(false);
        }
        tag = getTokenClient().getUserTagList();
        setTaglayout(tag);
        if (isNeedUploadUserVideo) {
            isNeedUploadUserVideo = false;
            saveUserVideo();
        }
    }

    /**
     * 将昵称和签名编辑为非焦点状态
     */
    public void setNameAndSignature() {
        // Right-aligned, non-focusable fields are the resting display state. onTouch makes a field
        // focusable again, and onFocusChange then switches it to left-aligned editing with the
        // keyboard.
        edit_user_signature.setGravity(Gravity.RIGHT);
        editNickName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editNickName.setFocusable(false);
        edit_user_signature.setFocusable(false);
        edit_user_signature.setText(DataUtils
                .replaceEnterToBlank(edit_user_signature.getText().toString()
                        .trim()));
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the nickname field's window token, which covers both fields
        // since they share a window.
        imm.hideSoftInputFromWindow(editNickName.getWindowToken(), 0);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edit_user_signature:
                if (hasFocus) {
                    UmengTrackingAgent.getInstance(getApplicationContext())
                            .sendEvent("editinfo_sign");
                    edit_user_signature.setGravity(Gravity.LEFT);
                    // Puts the cursor at the end so typing appends to the existing signature.
                    edit_user_signature.setSelection(edit_user_signature
                            .getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the keyboard open once the field has focus.
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {

                    setNameAndSignature();
                }
                break;
            case R.id.editNickName:
                if (hasFocus) {
                    UmengTrackingAgent.getInstance(getApplicationContext())
                            .sendEvent("editinfo_name");
                    editNickName.setGravity(Gravity.LEFT
                            | Gravity.CENTER_VERTICAL);
                    editNickName.setSelection(editNickName.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {

                    setNameAndSignature();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.editNickName:

                // Touching one field makes only that field focusable, so focus cannot jump to the
                // other field.
                editNickName.setFocusable(true);
                editNickName.setFocusableInTouchMode(true);

                edit_user_signature.setFocusable(false);

                break;
            case R.id.edit_user_signature:

                edit_user_signature.setFocusable(true);
                edit_user_signature.setFocusableInTouchMode(true);
                editNickName.setFocusable(false);

                break;
            case R.id.root_layout_editinfo:
                // A touch on the background ends editing of both fields.
                setNameAndSignature();
                break;

            default:
                break;
        }

        // Returning false leaves the touch unconsumed, so the field still handles it itself and
        // can take focus and place the cursor.
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.nan:
                UmengTrackingAgent.getInstance(getApplicationContext())
                        .sendEvent("gender_group");
                setNameAndSignature();
                gender_group.check(R.id.nan);
                // The value saveInfo sends: 1 for nan, 0 for nv.
                gender = 1;
                break;
            case R.id.nv:
                UmengTrackingAgent.getInstance(getApplicationContext())
                        .sendEvent("gender_group");
                setNameAndSignature();
                gender_group.check(R.id.nv);
                gender = 0;
                break;
            default:
                break;
        }
    }


    private void actionProfilePic(String action) {
        // The crop screen receives the gallery or camera action string and replies under
        // REQUEST_CODE_UPDATE_PIC.
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("ACTION", action);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
    }

}
