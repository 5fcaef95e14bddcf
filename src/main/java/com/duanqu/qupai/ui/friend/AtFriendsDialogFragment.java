/*
 * Shows a non-cancelable dialog with a video thumbnail, the video description and a text box, and
 * on "发送" sends an @-mention request for the chosen friends on that video. newInstance packs the
 * video URL, description, type, selected friends and video id into the fragment arguments,
 * onCreate reads them back into fields, and onCreateDialog builds the view from those fields. The
 * send button goes through AtcomentFriends, which sends at once when the token client is bound or
 * otherwise waits for a token-invalidate callback. atContent then runs an AtComment load and
 * reports the outcome through the AtFriendsListener.
 */
package com.duanqu.qupai.ui.friend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.AtComment;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.utils.DialogUtil;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.EmojiconEditText;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 *  @好友的dialog
 */
public class AtFriendsDialogFragment extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read by getArgumentsData and onCreateDialog; both
     * sides must use the same constants.
     */
    private static final String VIDEO_URL = "video_url";
    private static final String VIDEO_DESC = "video_desc";
    private static final String SELECT_LIST = "select_list";
    private static final String CID = "video_cid";
    private static final String TYPE = "type";
    
    /**
     * Trimmed length at which a warning toast appears; input is not cut or blocked, so typing past
     * 36 characters only repeats the toast.
     */
    private static final int MAX_LENGTH = 36;

    private ImageView video_img,at_friends_img;
    private EmojiconTextView at_friends_desc;
    private TextView video_tv;
    private long cid;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * The default background shows while loading and on failure; RGB_565 halves memory per pixel
     * against ARGB_8888, and images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(com.duanqu.qupai.R.drawable.qupai_default_bg)
            .showImageOnLoading(com.duanqu.qupai.R.drawable.qupai_default_bg)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private String video_url;
    private String video_desc;
    private Dialog dialog;
    private AtComment mAtComment;
    private TokenClient mtokenClient;
    private EmojiconEditText at_friends_edittext;
    private ArrayList<SubscriberForm> atSelectList;
    /**
     * Must be set through setmAtFriendsListener before a send finishes, because both load
     * callbacks call it directly.
     */
    private AtFriendsListener mAtFriendsListener;

    //加载完成监听
    public interface AtFriendsListener{
        public void onAtCompleted(int statecode);
        public void onAtloadFailed(int errerCode);
    }

    /**
     * @param video_url:视频地址
     * @param video_desc:视频文字
     * @param type:内容类型
     * @param select_list:选中的好友
     * @param cid:视频ID
     */
    public static AtFriendsDialogFragment newInstance(String video_url,
                                                      String video_desc,int type,ArrayList<SubscriberForm> select_list,long cid) {
        // Values go through the arguments Bundle rather than fields so they survive the fragment
        // being recreated; the friend list is stored as a Serializable ArrayList.
        AtFriendsDialogFragment fragment = new AtFriendsDialogFragment();
        Bundle args = new Bundle();
        args.putString(VIDEO_URL, video_url);
        args.putString(VIDEO_DESC, video_desc);
        args.putLong(CID, cid);
        args.putInt(TYPE,type);
        args.putSerializable(SELECT_LIST, select_list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, which reads video_url and video_desc from these fields.
        getArgumentsData();
    }
    /**
     * 获取传值的方法
     */
    private void getArgumentsData() {
        video_url = getArguments().getString(VIDEO_URL);
        video_desc = getArguments().getString(VIDEO_DESC);
        atSelectList = (ArrayList<SubscriberForm>) getArguments().getSerializable(SELECT_LIST);
        cid = getArguments().getLong(CID);
    }
    public void setmAtFriendsListener(AtFriendsListener mAtFriendsListener){
        this.mAtFriendsListener=mAtFriendsListener;
    }

    /**
     * 创建dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v=View.inflate(getActivity(), R.layout.dialog_comment_friends, null);
        video_img = (ImageView) v.findViewById(R.id.video_img);
        video_tv = (TextView) v.findViewById(R.id.at_friends_tv);
        at_friends_edittext=(EmojiconEditText)v.findViewById(R.id.at_friends_edittext);
        at_friends_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Measures the whole field, not just the changed range, so every edit made while
                // the trimmed text is at or above MAX_LENGTH shows the toast again.
                if(at_friends_edittext.getText().toString().trim().length()>=MAX_LENGTH){
                    ToastUtil.showToast(getActivity(), "@"+getActivity().getResources().getString(R.string.max_desc_error));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The view is shown only when the content type passed to newInstance is 0; type is read
        // from the arguments here and not kept in a field.
        v.findViewById(R.id.at_friends_img).setVisibility(this.getArguments().getInt(TYPE) == 0?View.VISIBLE:View.GONE);
        video_tv.setText(video_desc);
        //加载视频图片
        mImageLoader.displayImage(video_url, video_img, mOptions);
        AlertDialog.Builder builder = DialogUtil.getAlertDialog(getActivity(), true);
        builder.setView(v);
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AtcomentFriends(atSelectList,cid);
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        dialog = builder.create();
        // With setCancelable(false) and no touch-outside cancel, the dialog can only close through
        // its buttons or the load callbacks.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    /**
     * @方法名: AtcomentFriends 
     * @参数：@param atSelectList :用户选择的@friends 
     * @参数：@param mCid 视频id
     * @返回值： void绑定完成则直接发送,否则添加token失效监听器,回调时再发送
     */
    public void AtcomentFriends(final ArrayList<SubscriberForm> atSelectList, final long mCid) {
        // The hosting activity must be a BaseActivity, or this cast throws.
        mtokenClient = ((BaseActivity) getActivity()).getTokenClient();
        if (mtokenClient.isBindCompleted()) {
            atContent(atSelectList, mCid);
        } else {

            // When binding is not complete, the request is deferred and is sent only when the
            // token manager fires its invalidate callback.
            mtokenClient.addListenerOnTokenInvalidate(new TokenManager.OnTokenInvalidate() {

                @Override
                public void onTokenInvalidate() {
                    atContent(atSelectList, mCid);
                }
            });
        }
    }

    /**
     * @方法名atContent
     * @参数：@param atSelectList
     * @参数：@param mCid
     * @返回值： void从后台服务器请求发送@人
     */
    private void atContent(final ArrayList<SubscriberForm> atSelectList, final long mCid) {
        //发送请求
        mAtComment = new AtComment(mtokenClient);
        // The arguments are positional for AtComment: video id first, then the selected friends
        // flattened by DataUtils.subListToString, then the trimmed message.
        List<Object> args=new ArrayList<Object>();
        args.add(mCid);
        args.add(DataUtils.subListToString(atSelectList));
        args.add(at_friends_edittext.getText().toString().trim());
        mAtComment.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                dialog.dismiss();
                mAtFriendsListener.onAtloadFailed(errorCode);
            }
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                // Only status 200 closes the dialog and notifies the listener; any other status in
                // onLoadEnd leaves the dialog as it is and reports nothing.
                if (statecode == 200) {
                    dialog.dismiss();
                    mAtFriendsListener.onAtCompleted(statecode);
                }
            }
        }, null, args);
        mAtComment.loadData(DataLoader.LoadType.RELOAD);
    }
}
