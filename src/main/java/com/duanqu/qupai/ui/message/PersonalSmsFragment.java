/*
 * Runs a one-to-one private message screen with the user whose id comes from the fragment
 * arguments. It loads the conversation through MsgSmsListLoader, fetches older messages by
 * pull-to-refresh and sends text through MsgSendLoader, refreshing the list after each successful
 * send. Both loaders are created only once the activity's token manager is available. Fetched
 * messages are kept oldest-first in mItemlist and stamped with five-minute group times. While
 * resumed, it listens for unread-message notices and reloads the newest messages. A video card can
 * be attached to the first message, and the input bar switches between the soft keyboard and an
 * emoji panel, with the panel's state kept in the emoji button's tag.
 */
package com.duanqu.qupai.ui.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.MessageForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.MsgSendLoader;
import com.duanqu.qupai.dao.http.loader.MsgSmsListLoader;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.PersonnalSmsAdapter;
import com.duanqu.qupai.ui.detail.page.DetailPageUtils;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements CommonAdapterHelper: getItemList hands out the live mItemlist, deleteItem(Object)
 * removes from it, and this fragment is passed to the adapter's constructor.
 */
@SuppressLint("ValidFragment")
public class PersonalSmsFragment extends Fragment implements CommonAdapterHelper {
    public static final String PERSONALID = "personalid";
    private PullToRefreshListView mPullRefreshlistview;
    private ListView listview;

    Context mContext;
    /**
     * Values of isForm: IS_FORM_LIST means a SubstanceForm is attached and sending uses its cid;
     * IS_FORM_SMS means a plain message sent with cid -1.
     */
    public final int IS_FORM_LIST = 1;
    public final int IS_FORM_SMS = 2;
    private MsgSmsListLoader mMsgSmsListLoader;
    private MsgSendLoader mMsgSendLoader;
    private FrameLayout mWaitingBar;
    /**
     * Passed as the mode argument when the adapter is built in onCreateView.
     */
    public static final int PERSONAL_SMS_COME = 0;
    public static final int PERSONAL_SMS_TO = 1;
    private InputMethodManager imm;
    /**
     * Holds only MessageForm objects, oldest first once loaded, each with a group time;
     * groupByAesc and addMsgGroup cast every element, so any other type would throw
     * ClassCastException.
     */
    List<Object> mItemlist = new ArrayList<Object>();
    private PersonnalSmsAdapter mPersonnalSmsAdapter;
    private SubscriberForm subForm;
    private SubstanceForm substance;
    public EditText commentedit;
    private Button commentsend;
    private TokenClient mTokenClient;
    private ImageView comment_emotion;
    private FrameLayout emoji_keybord;
    /**
     * Id of the other user, taken from whichever form the arguments carried; it is the list
     * loader's only parameter and the first send argument.
     */
    private long uid;
    private LinearLayout external_video_layout;
    private ImageView sms_img;
    private EmojiconTextView sms_desc;
    private ImageView delete_external_video;
    /**
     * Starts from the "isForm" argument and changes from IS_FORM_LIST to IS_FORM_SMS when the
     * video card is closed or a send succeeds, so later sends use cid -1.
     */
    private int isForm;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Used only for the video thumbnail: cached in memory and on disk, downsampled by powers of
     * two, decoded as ARGB_8888.
     */
    public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * Registered on the "message" property in onResume and removed in onPause. A positive message
     * count triggers an UP load, which replaces the shown list with the newest batch. It does
     * nothing while the list loader is still null, before the token manager is available.
     */
    private final PropertyChangeListener unreadListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            NoticeForm messagenotice = (NoticeForm) event.getSource();
            int privateNum = messagenotice.getMessageNum();
            if (privateNum > 0) {
                if (null != mMsgSmsListLoader) {
                    // 刷新私信页面
                    // 从服务端获取最新的一条消息
                    mMsgSmsListLoader.loadData(DataLoader.LoadType.UP);
                }
            }
        }
    };

    public PersonalSmsFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        // Arguments are required: "user" wins if present; otherwise "substance" must be present,
        // or substance.getSubscriber() is called on null.
        if ((SubscriberForm) bundle.getSerializable("user") != null) {
            subForm = (SubscriberForm) bundle.getSerializable("user");
            isForm = bundle.getInt("isForm");
            uid = subForm.getUid();
        } else {
            substance = (SubstanceForm) bundle.getSerializable("substance");
            isForm = bundle.getInt("isForm");
            uid = substance.getSubscriber().getUid();
        }
    }

    @Override
    public void onStop() {
        // Cancels any in-flight list or send request; the loader objects are kept and reused by
        // later loads and sends.
        if (mMsgSmsListLoader != null) {
            mMsgSmsListLoader.cancel();
        }
        if (mMsgSendLoader != null) {
            mMsgSendLoader.cancel();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        // mContext is set in onCreateView, which runs before onResume and onPause, so it is
        // non-null here.
        NoticeForm im = QupaiApplication.getMessageLooperSender(mContext)
                .getMessageNotice(getActivity());
        im.removePropertyChangeListener("message", unreadListener);
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name, for Umeng page-duration
        // tracking.
        MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
    }

    @Override
    public void onResume() {
        NoticeForm im = QupaiApplication.getMessageLooperSender(mContext)
                .getMessageNotice(getActivity());
        im.addPropertyChangeListener("message", unreadListener);
        MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Assumes the host activity is a BaseActivity; any other host fails this cast.
        mTokenClient = ((BaseActivity) (getActivity())).getTokenClient();

        View rootview = FontUtil.applyFontByInflate(mContext, R.layout.fragment_personal_sms, null, false);
        mPullRefreshlistview = (PullToRefreshListView) rootview.findViewById(R.id.list_personal_sms);
        // Only pulling from the top is enabled, and it loads older messages with NEXT.
        mPullRefreshlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mMsgSmsListLoader.loadData(DataLoader.LoadType.NEXT);
            }
        });

        listview = mPullRefreshlistview.getRefreshableView();
        mWaitingBar = (FrameLayout) rootview.findViewById(R.id.FrameLayout);
        commentedit = (EditText) rootview.findViewById(R.id.comment_edit);
        commentsend = (Button) rootview.findViewById(R.id.comment_send);
        comment_emotion = (ImageView) rootview.findViewById(R.id.comment_emotion);
        emoji_keybord = (FrameLayout) rootview.findViewById(R.id.emojicons);
        external_video_layout = (LinearLayout) rootview.findViewById(R.id.external_video_layout);
        sms_img = (ImageView) rootview.findViewById(R.id.sms_img);
        sms_desc = (EmojiconTextView) rootview.findViewById(R.id.sms_desc);
        delete_external_video = (ImageView) rootview.findViewById(R.id.delete_external_video);

        commentedit.setOnClickListener(comentOnListenr);
        comment_emotion.setOnClickListener(emoOnListenr);
        // 初始化显示表情是否激活
        comment_emotion.setActivated(false);

        // uid is already set here because getBundleData runs in onCreate, before onCreateView.
        mPersonnalSmsAdapter = new PersonnalSmsAdapter(getActivity(), PersonalSmsFragment.this,
                PERSONAL_SMS_COME, mTokenClient, uid);
        listview.setAdapter(mPersonnalSmsAdapter);
        // Any touch on the list closes the keyboard and the emoji panel; returning false lets the
        // list still scroll and handle clicks.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                imm.hideSoftInputFromWindow(commentedit.getWindowToken(), 0);
                hideFace();
                return false;
            }
        });
        commentsend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Input is trimmed, so whitespace-only text counts as empty and only shows a
                // toast.
                String msgContent = commentedit.getText().toString().trim();
                if (!TextUtils.isEmpty(msgContent)) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("chat_sent");
                    mPersonnalSmsAdapter.notifyDataSetChanged();
                    // cid stays 0 only if isForm is neither constant; IS_FORM_LIST sends the
                    // substance's cid, IS_FORM_SMS sends -1.
                    long cid = 0l;
                    if (isForm == IS_FORM_LIST) {
                        cid = substance.getCid();
                    } else if (isForm == IS_FORM_SMS) {
                        cid = -1;
                    }
                    sendComent(uid, msgContent, cid);
                } else {
                    ToastUtil.showToast(mContext, "输入内容不能为空");
                }
            }
        });

        // The emoji fragment is placed first; innerInit then starts the loaders, at once or after
        // the token manager arrives.
        setData(getActivity());
        innerInit();
        return rootview;
    }

    /**
     * Group rule for one message against the last list item. Example: last group 1,000,000 ms; a
     * message at 1,300,000 is not more than 300,000 later, so it joins; one at 1,300,001 starts
     * its own group.
     */
    private void addMsgGroup(MessageForm msg) {
        long creatTime = msg.getCreateTime();
        if (mItemlist.size() == 0) {
            msg.setGroup(creatTime);
        } else {
            MessageForm group = (MessageForm) mItemlist.get(mItemlist.size() - 1);
            long g = group.getGroup();
            if (creatTime - g > 5 * 60 * 1000) {
                msg.setGroup(creatTime);
            } else {
                msg.setGroup(g);
            }
        }
    }

    /**
     * Removes by equals() without notifying the adapter, so the view changes only after the next
     * notifyDataSetChanged.
     */
    private void removeMessage(Object object) {
        mItemlist.remove(object);
    }

    /**
     * Puts a new emoji fragment into the emojicons container through the activity's fragment
     * manager each time the view is created, replacing any earlier one there.
     */
    public void setData(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        mEmojiconsFragment = new EmojiconsFragment();
        ft.replace(R.id.emojicons, mEmojiconsFragment);
        ft.commit();
    }

    /**
     * A null tag on comment_emotion means the emoji panel is not shown. This method then shows the
     * panel and hides the keyboard; a non-null tag hides the panel and reopens the keyboard.
     * ALWAYS_SCROLL keeps the newest messages in view while the input area resizes.
     */
    public void showOrHideIMM(View v) {
        listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (comment_emotion.getTag() == null) {
            v.setActivated(true);
            imm.hideSoftInputFromWindow(commentedit.getWindowToken(), 0);
            showFace();
        } else {
            v.setActivated(false);
            hideFace();
            openKeyboard();
        }
    }

    /**
     * True while the tag is null, meaning the emoji panel is not marked as shown.
     */
    public boolean isShowImm() {
        if (comment_emotion.getTag() == null) {
            return true;
        }
        return false;
    }

    public void openKeyboard() {
        // The keyboard is requested 300 ms later, and only if DetailPageUtils.hasKeyboard() then
        // reports none.
        commentedit.postDelayed(mOpenKeyboardRunnable, 300);
    }

    /**
     * Setting the tag first forces showOrHideIMM into its else branch, so tapping the text field
     * always hides the panel and opens the keyboard, never the reverse.
     */
    private void showIMM() {
        Log.d("showIm", "onClick");
        comment_emotion.setTag(1);
        showOrHideIMM(comment_emotion);
    }

    private void showFace() {
        // The tag is set and the panel shown only if, after 300 ms, no keyboard is reported;
        // otherwise the tag stays null and the panel stays hidden.
        commentedit.postDelayed(mShowFaceRunnable, 300);

    }

    public void hideFace() {
        // Clearing the tag is what makes the next emoji-button click show the panel again.
        comment_emotion.setTag(null);
        emoji_keybord.setVisibility(View.GONE);
    }

    private void innerInit() {
        // Both loaders are built from mTokenClient, so their setup waits for the activity's
        // callback while no token manager exists.
        if (null == mTokenClient.getTokenManager()) {
            ((BaseActivity) (getActivity())).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

                @Override
                public void onTokenManagerAvailable() {
                    initMessageList();
                    initSmsLayout();
                }
            });
        } else {
            initMessageList();
            initSmsLayout();
        }
    }

    private void initSmsLayout() {
        // The card is made visible for any IS_FORM_LIST entry. The thumbnail, description and
        // close button are set only when a thumbnail URL exists. Closing switches to IS_FORM_SMS,
        // so the next send uses cid -1.
        if (isForm == IS_FORM_LIST) {
            // 展示外链视频
            external_video_layout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(substance.getThumbnailsUrl())) {
                mImageLoader.displayImage(substance.getThumbnailsUrl(), sms_img, mOptionsUserIcon);
                sms_desc.setText(substance.getDescription());
                delete_external_video.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // 隐藏外链布局
                        isForm = IS_FORM_SMS;
                        external_video_layout.setVisibility(View.GONE);
                    }
                });
            }
        } else if (isForm == ((PersonalSmsActivity) getActivity()).IS_FORM_SMS) {
            external_video_layout.setVisibility(View.GONE);
        }
    }

    private void sendComent(Long uid, String sendContent, long cid) {
        // Created once and reused; each send calls init again with a fresh listener and arguments
        // before loading.
        if (null == mMsgSendLoader)
            mMsgSendLoader = new MsgSendLoader(mTokenClient);

        // Argument order is uid, trimmed text, the app's version code, then cid.
        List<Object> args = new ArrayList<Object>();
        args.add(uid);
        args.add(sendContent);
        args.add(DataUtils.getVersionCode(mContext));
        args.add(cid);
        mMsgSendLoader.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                mPersonnalSmsAdapter.notifyDataSetChanged();
                // Status 10003 selects toast_sms_forbidden, 10005 selects toast_in_black_list, and
                // every other code shows toast_send_failed.
                if (errorCode == 10003) {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_sms_forbidden));
                } else if (errorCode == 10005) {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_in_black_list));
                } else {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_send_failed));
                }
            }

            @Override
            public void onLoadEnd(Object data, int statecode, final DataLoader.LoadType type) {
                // Only status 200 counts as sent. The attached video is hidden and dropped from
                // later sends, the input is cleared, the event is tracked, and an UP load fetches
                // the list with the new message. Other statuses change nothing.
                if (statecode == 200) {
                    MessageForm mf = (MessageForm) data;
                    MessageForm msg = new MessageForm();
                    if (isForm == IS_FORM_LIST) {
                        isForm = IS_FORM_SMS;
                        // 隐藏外链布局
                        external_video_layout.setVisibility(View.GONE);
                        msg.setImageUrl(substance.getThumbnailsUrl());
                        msg.setRemark(substance.getDescription());
                        msg.setJumpUrl(mf.getJumpUrl());
                    }

                    commentedit.setText("");
                    MobclickAgent.onEvent(mContext, "sum_Private letter");
                    if (mMsgSmsListLoader != null) {
                        mMsgSmsListLoader.loadData(DataLoader.LoadType.UP);
                    }
                }
            }
        }, null, args);
        mMsgSendLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    private void initMessageList() {
        // Built once per innerInit with the partner's uid as its only parameter; the RELOAD at the
        // end makes the first fetch.
        mMsgSmsListLoader = new MsgSmsListLoader(mTokenClient);
        List<Object> params = new ArrayList<Object>();
        params.add(uid);
        mMsgSmsListLoader.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                mPullRefreshlistview.onRefreshComplete();
            }

            @Override
            public void onLoadEnd(Object data, int statecode, final DataLoader.LoadType type) {
                // Each batch is reversed in place before use, because grouping below walks forward
                // and expects creation times to rise.
                List<Object> datalist = (List<Object>) data;
                if (datalist != null) {
                    Collections.reverse(datalist);
                }
                if (datalist != null && datalist.size() > 0) {

                    // UP keeps the group time of the last shown message, then clears the list and
                    // fills it with the new batch. The batch's first messages within five minutes
                    // of that time continue the old group instead of starting a new one.
                    if (type == DataLoader.LoadType.UP) {
                        long groupTime = 0;
                        int size = mItemlist.size();
                        if (size > 0) {
                            MessageForm mf = (MessageForm) (mItemlist.get(size - 1));
                            groupTime = mf.getGroup();

                        }
                        mItemlist.clear();
                        groupByAesc(datalist, groupTime);
                        mItemlist.addAll(datalist);
                        mPersonnalSmsAdapter.notifyDataSetChanged();
                    } else if (type == DataLoader.LoadType.RELOAD) {
                        long groupTime = 0;
                        int size = mItemlist.size();
                        if (size > 0) {
                            MessageForm mf = (MessageForm) (mItemlist.get(size - 1));
                            groupTime = mf.getGroup();
                        }
                        groupByAesc(datalist, groupTime);
                        mItemlist.addAll(datalist);
                        mPersonnalSmsAdapter.notifyDataSetChanged();

                    } else if (type == DataLoader.LoadType.NEXT) {
                        // TRANSCRIPT_MODE_NORMAL stops the forced scroll to the bottom so
                        // that prepending older messages does not jump the view.
                        listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        mPullRefreshlistview.onRefreshComplete();
                        // Older messages are prepended and the whole list is regrouped from
                        // scratch. Selecting datalist.size() keeps the message that was on top in
                        // view: after 20 older messages, the old index 0 is now index 20.
                        mItemlist.addAll(0, datalist);
                        groupByAesc(mItemlist, 0);
                        mPersonnalSmsAdapter.notifyDataSetChanged();
                        listview.setSelection(datalist.size());
                    }
                } else {
                    // A null or empty batch only stops the pull indicator; the list is left
                    // unchanged.
                    mPullRefreshlistview.onRefreshComplete();
                }

            }

        }, null, params);

        mMsgSmsListLoader.loadData(DataLoader.LoadType.RELOAD);

    }

    private void ShowWaiting() {
        if (mWaitingBar != null) {
            mWaitingBar.setVisibility(View.VISIBLE);
            // bringToFront draws the waiting overlay above its sibling views, such as the list.
            mWaitingBar.bringToFront();
        }
    }

    public void CancelWaiting() {
        if (mWaitingBar != null) {
            mWaitingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getItemList() {
        // Returns the live list, not a copy, so callers see and change the same data the adapter
        // shows.
        return mItemlist;
    }

    // Messages within five minutes of the current group start share its group time
    private void groupByAesc(List<Object> list, long time) {
        Iterator<Object> iterator = list.iterator();
        long t = 0;
        while (iterator.hasNext()) {
            MessageForm g = (MessageForm) iterator.next();
            long creatTime = g.getCreateTime();
            // t is set once, from the first element: the given time if non-zero, else that
            // element's own creation time. A real group time of 0 is therefore treated as no
            // previous group.
            if (t == 0) {
                if (time == 0)
                    t = creatTime;
                else
                    t = time;
            }
            // Example with t = 1,000,000: a message at 1,100,000 gets 1,000,000; 1,300,001 exceeds
            // 1,300,000 and starts group 1,300,001; 1,500,000 then joins that group.
            if (creatTime > (5 * 60 * 1000 + t)) {
                t = creatTime;
            }
            g.setGroup(t);
        }
    }

    @Override
    public void notifyChange() {

    }

    /**
     * Index-based deletion removes nothing and returns 0; removal works only through
     * deleteItem(Object).
     */
    @Override
    public int deleteItem(int item) {
        return 0;
    }

    @Override
    public void deleteItem(Object item) {
        // Delegates to removeMessage, which does not refresh the adapter.
        removeMessage(item);
    }

    private void showNoData() {
    }

    /**
     * Replaced with a new instance each time setData runs.
     */
    private Fragment mEmojiconsFragment;

    /**
     * Tapping the text field goes through showIMM, which always switches to the keyboard.
     */
    View.OnClickListener comentOnListenr = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showIMM();
        }
    };
    /**
     * The emoji button toggles between panel and keyboard according to its current tag.
     */
    View.OnClickListener emoOnListenr = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showOrHideIMM(comment_emotion);
        }
    };

    private Runnable mShowFaceRunnable = new Runnable() {

        @Override
        public void run() {
            // Panel state changes only when no keyboard is reported; exceptions are printed and
            // otherwise ignored.
            if (!DetailPageUtils.hasKeyboard())
                try {
                    comment_emotion.setTag(1);
                    emoji_keybord.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    };

    private Runnable mOpenKeyboardRunnable = new Runnable() {

        @Override
        public void run() {
            // Skips the request when a keyboard is already reported, so repeated toggles do not
            // request it twice.
            if (!DetailPageUtils.hasKeyboard()) {
                Log.d("DetailPageBottom", "弹出软键盘。");
                try {
                    imm.showSoftInput(commentedit, InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
