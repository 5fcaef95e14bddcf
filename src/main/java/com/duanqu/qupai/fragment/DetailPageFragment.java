/*
 * A list fragment for one video item's detail page. The page has a header holding the video
 * player, a sticky tab bar that switches the list between comments and likes/forwards, and a
 * bottom bar for liking, forwarding and typing comments. onCreateView reads the arguments written
 * by newInstance and inflates the views. onActivityCreated then uses them to wire the header,
 * adapter and listeners, and starts the first comment load, so it must run second. The loaders
 * return pages through onLoadEnd into the adapter. Sending a comment goes onSendClick, publish,
 * publiskNetWork, sendRequestData, with the shared currentReply carrying the reply target chosen
 * by the item clicks.
 */
package com.duanqu.qupai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.Interface.NotifyIncreasePlayTime;
import com.duanqu.qupai.R;
import com.duanqu.qupai.adapter.DetailPageAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.CommentForm;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.bean.OptForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.fragment.detailpage.DetailPageBottom;
import com.duanqu.qupai.fragment.detailpage.DetailPageEmptyView;
import com.duanqu.qupai.fragment.detailpage.DetailPageListView;
import com.duanqu.qupai.fragment.detailpage.DetailPagePullDownListView;
import com.duanqu.qupai.request.CommentLoader;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.LikeForwardLoader;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.LikeOrForwardPublishOp;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.TimelineMessageLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: onButtonClick for the empty view's refresh button,
 * onLoadStart/onLoadError/onLoadEnd for both list loaders, and the bottom bar's like, forward,
 * send and input-hide actions.
 */
@SuppressLint({"ValidFragment", "DefaultLocale"})
public class DetailPageFragment extends ListFragment implements DetailPageEmptyView.RefreshButtonClick,DataLoader.LoadListenner,DetailPageBottom.OnActionBarListener {

    public interface OnEditTextHint {
        public void OnEditTextHintChange(String hintstr);
    }

    // Bundle keys written by newInstance and read back by initArguments; because they live in the
    // fragment's arguments, the values are still there when the view is created again.
    private static final String CONTENTID = "EXTRA_CID";
    private static final String FORM = "EXTRA_FORM";
    private static final String FROM = "EXTRA_FROM";
    private static final String USERSTYLE = "EXTRA_STYLE";

    // Gates the extra log lines in scrollToCommentInfo and onLoadEnd.
    private static final boolean DEBUG = true;
    private Context mContext;
    private DetailPageAdapter mDetailAdapter;
    public DetailPageBottom mBottomBar;

    protected boolean isUserStopPlay=false;//是否由用户暂停播放
    // Set true by onShowHeader and false by onHideHeader when the list reports the header
    // scrolling into or out of view.
    protected boolean isShowHeader;//是否显示headerview
    // The first onHeightChange only clears this flag; every later one restores the scroll position
    // saved by a tab tap.
    protected boolean mFirstCreate=true;
    // Only consulted when mFrom is 2: the first onShowHeader clears it instead of starting
    // playback, and later ones play.
    private boolean mFirstResume=true;
    // The item being shown; like, forward, comment and play counts on its content are changed in
    // place as the user acts, without reloading.
    private ActionForm actionform;

    // Options for small avatar images in the header; RGB_565 stores two bytes per pixel instead of
    // four, and the small user icon stands in while loading, on failure or for an empty URI.
    protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisc(true).showImageForEmptyUri(R.drawable.user_icon_loading_small)
            .showImageOnFail(R.drawable.user_icon_loading_small).showImageOnLoading(R.drawable.user_icon_loading_small)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    // Options for the video thumbnail in the header, with the large thumbnail placeholder for
    // loading, failure and empty URI.
    protected DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisc(true).showImageForEmptyUri(R.drawable.video_thumbnails_loading_720)
            .showImageOnFail(R.drawable.video_thumbnails_loading_720)
            .showImageOnLoading(R.drawable.video_thumbnails_loading_720).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    private TimelineMessageLayout mHeaderVideo;
    private View mHeader;
    // The sticky tab bar from the fragment layout; its height is the top offset used by
    // scrollToListViewTop so the first row lands just below it.
    private View mQuickReturnView;
    private DetailPageListView mListView;
    private View mPlaceHolder;

    private TextView mComment;
    private TextView mLike;
    private View mComment_underline;
    private View mLike_underline;
    private CommentLoader mCommentLoader;
    private LikeForwardLoader mLFLoader;

    // The pending reply target, filled by the item click handlers, read by publish and
    // publiskNetWork, and reset to a top-level comment by onCommentInputHide; initArguments
    // replaces it each time the view is created.
    private ReplyMessage currentReply;

    // Holds only the most recent comment add or delete request, which onStop cancels; an earlier
    // request still running is not tracked.
    private RequestHandle mRequestHandle;
    // Entry source from the arguments; the log lines in onShowHeader label 0, 1 and 2 as entry
    // from messages, the home page and a comment, and 2 also makes the first comment load scroll
    // to the comments and open the input bar.
    private int mFrom;
    private int userstyle;

    // Scroll position captured when a tab is tapped (first visible position and its top pixel) and
    // restored once by onHeightChange, then set back to 0.
    private int mTopItemY;
    private int mFirstVisiblePosition;

    // A negative cid makes initArguments take the id from the form's content instead;
    // userIconStyle is passed on to the header's setData.
    public static DetailPageFragment newInstance(ActionForm actionform,int from,long cid,int userIconStyle) {
        DetailPageFragment detail = new DetailPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FORM, actionform);
        bundle.putInt(FROM, from);
        bundle.putLong(CONTENTID, cid);
        bundle.putInt(USERSTYLE, userIconStyle);// 修改用户头像的展示风格
        detail.setArguments(bundle);
        return detail;
    }

    public boolean isShowHeader() {
        return isShowHeader;
    }

    // Makes every global-layout listener registered on the list's tree observer run immediately,
    // so layout-dependent code reacts to the list just cleared by a tab tap.
    private void resetListView() {
        if (null != mListView && null != mListView.getViewTreeObserver()) {
            mListView.getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }

    // Position 0 is the header, so position 1 is the first adapter row; placing its top at the
    // sticky bar's height (for example 48 px) leaves it directly under the bar.
    private void scrollToListViewTop() {
        mListView.setSelectionFromTop(1, mQuickReturnView.getHeight());
    }
    public void addToUsersMap(String user) {

    }
    @Override
    @SuppressLint("DefaultLocale")
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on actionform, mHeaderVideo, mHeader, mDetailAdapter and the tab views all being
        // set by onCreateView, which runs first.
        super.onActivityCreated(savedInstanceState);
        // Called by the header each time it counts a play: the content's show count is raised by
        // one in place and shown, for example 5 becomes 6.
        NotifyIncreasePlayTime commonHelper=new NotifyIncreasePlayTime() {
            @Override
            public void notifyPlayTimesChange(int position) {
                int showtimes= actionform.getContent().getShowTimes();
                actionform.getContent().setShowTimes(++showtimes);
                mHeaderVideo.setShowTimes(showtimes);
            }
        };
        // The header reuses the adapter's image loader and both option sets, so header and list
        // share one image cache.
        mHeaderVideo.setData(actionform,0,mDetailAdapter.mImageLoader,mOptionsCover,
                mOptionsContent,commonHelper,null,null,11,userstyle);
        // getListView is cast, so the fragment layout must supply a DetailPageListView as its
        // list.
        mListView = (DetailPageListView) getListView();
        mListView.setOnLayoutChangeListener(new DetailPageListView.OnLayoutChangeListener() {
            private boolean mFirstShowHeader = true;

            @Override
            public void onHeightChange(int height) {
                // When both saved values are 0 nothing was saved and the current position is kept;
                // otherwise it is restored once and cleared so the next height change does not
                // jump back again.
                if (mFirstCreate) {
                    mFirstCreate = false;
                } else {
                    if (mFirstVisiblePosition == 0 && mTopItemY == 0) {
                        return;
                    }
                    mListView.setSelectionFromTop(mFirstVisiblePosition, mTopItemY);
                    mFirstVisiblePosition = 0;
                    mTopItemY = 0;
                }
            }

            @Override
            public void onHideHeader() {
                Log.d("AUTOPLAY","------------------------onHideHeader-------------------------------");


                // Playback pauses whenever the header scrolls out of view.
                isShowHeader=false;
                pausePlay();
            }

            @Override
            public void onShowHeader() {
                Log.d("AUTOPLAY","------------------------onShowHeader-------------------------------");

                isShowHeader=true;
                // Any mFrom other than 0, 1 or 2 never starts playback when the header shows.
                switch (mFrom){
                    case 0:
                        Log.d("AUTOPLAY","------------------------当是从消息页面进入时，播放视频-------------------------------");

                        tryToPlayVideo();
                        break;
                    case 1:
                        Log.d("AUTOPLAY","------------------------当是从主页点击进入，播放视频-------------------------------");

                        tryToPlayVideo();
                        break;
                    case 2:
                        Log.d("AUTOPLAY","------------------------当是从评论进入，播放视频-------------------------------"+mFirstResume);
                        if(mFirstResume){
                            mFirstResume=false;
                        }else{
                            tryToPlayVideo();
                        }
                        break;
                }
                if (mFirstShowHeader) {
                    mFirstShowHeader = false;
                }
            }
        });
        // The header is added before setAdapter, as ListView requires on older platform versions;
        // it takes list position 0, pushing adapter rows to 1 and up.
        mListView.addHeaderView(mHeader);

        mListView.setAdapter(mDetailAdapter);

        mListView.setLayoutListener(mHeader, mQuickReturnView, mPlaceHolder);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with an even id go on; a header row reports id -1 from ListView, and
                // -1 % 2 is -1, so header clicks stop here.
                if(id%2!=0){
                    return;
                }

                CommentForm commentform=(CommentForm) parent.getAdapter().getItem(position);
                if(commentform==null){
                    return;
                }
                Bundle bundle = new Bundle();
                long uid = commentform.getUser().getUid();
                // Tapping one's own comment starts a new top-level comment (state 0, all reply ids
                // 0); tapping someone else's makes a state-1 reply whose parent and root are both
                // that comment, remembering its list position for publish.
                if(uid==UserContext.getInstance().getUserForm().getUid()){//说明评论自己， 回复本身
                    bundle.putString("hint", getString(R.string.comment_some));
                    currentReply.state = 0;
                    currentReply.rootId = 0;
                    currentReply.parentId = 0;
                    currentReply.replyUid=0;
                }else {//回复别人
                    String replyname=commentform.getUser().getNickName();
                    bundle.putString("hint", "回复" + replyname);
                    currentReply.cid=actionform.getContent().getCid();
                    currentReply.parentId=commentform.getId();
                    currentReply.rootId=commentform.getId();
                    currentReply.position=position;
                    currentReply.state = 1;
                    currentReply.replyUid=commentform.getUser().getUid();
                    currentReply.replyuser=commentform.getUser();
                    mDetailAdapter.onItemClick(commentform);
                }
                mBottomBar.showInputBar(bundle);
            }
        });

        // Loads the next page for whichever tab is active; a loader that was never created,
        // because there was no network when its tab opened, makes this do nothing.
        mListView.setOnPullDownListener(new DetailPagePullDownListView.OnPullDownListener() {
            @Override
            public void onMore() {
                if(mDetailAdapter.isShowCommentList()) {
                    if (mCommentLoader != null) {
                        mCommentLoader.getNext();
                    }
                }else{
                    if (mLFLoader != null) {
                        mLFLoader.getNext();
                    }
                }
            }
        });
        // The comment tab is the default and its first load starts here, after the adapter is
        // attached.
        showCommentList();
        // Any non-null item that is not a FriendForm is cast to CommentForm; only one's own
        // comment opens the delete dialog (operation 0, top-level), but true is returned for
        // others too, so the long press is consumed.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                Object o = parent.getAdapter().getItem(position);
                boolean flag = false;
                if (null != o && !(o instanceof FriendForm)) {
                    CommentForm c = (CommentForm) o;
                    long uid = c.getUser().getUid();
                    if (uid == UserContext.getInstance().getUserForm().getUid()) {
                        mDetailAdapter.onItemLongClick(o);
                        deleteComment(c,position,0);
                    }
                    flag = true;
                }
                return flag;
            }
        });
        // Callbacks from nested reply rows inside a comment. For another user's reply, the item at
        // position + 1 is taken as the root comment and the reply becomes state 2; if that item is
        // null, only cid and parentId change but the input bar still opens.
        mDetailAdapter.setOnCommentItemClickListener(new DetailPageAdapter.PageDetailOnCommentItemAddOrDelete() {

            @Override
            public void onCommentItemAdd(CommentForm commentform, int position) {//评论 回复别人
                Bundle bundle = new Bundle();
                long uid = commentform.getUser().getUid();
                if(uid==UserContext.getInstance().getUserForm().getUid()){//说明评论自己， 回复本身
                    bundle.putString("hint", getString(R.string.comment_hint));
                    currentReply.state=0;
                    currentReply.rootId=0;
                    currentReply.parentId=0;
                    currentReply.replyUid=0;
                 }else {//回复别人
                     String replyname=commentform.getUser().getNickName();
                     bundle.putString("hint", String.format(getString(R.string.comment_replay), replyname));
                     currentReply.cid=actionform.getContent().getCid();
                     currentReply.parentId=commentform.getId();
                     Object o = mListView.getItemAtPosition(position + 1);
                     if (o != null) {
                         CommentForm c = (CommentForm) o;
                         currentReply.rootId = c.getId();
                         currentReply.position = position + 1;
                         currentReply.state = 2;
                         currentReply.replyuser=commentform.getUser();
                         currentReply.replyUid=commentform.getUser().getUid();
                     }
                }
                mBottomBar.showInputBar(bundle);
            }

            // Deletes a nested reply, which deleteComment removes from its root's reply list
            // (operation 1); others' replies are ignored.
            @Override
            public void ononCommentItemDelete(CommentForm commentForm,int position) {//删除自己的评论
                long uid = commentForm.getUser().getUid();
                if (uid == UserContext.getInstance().getUserForm().getUid())
                    deleteComment(commentForm,position,1);
            }
        });

        // Counts as a tap only when the finger moves under 10 px on both axes between down and up:
        // down at (100,20) and up at (106,25) switches tabs, up at (115,20) does not. Returning
        // true for every event keeps the view's own click handling from running.
        mComment.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                            mFirstVisiblePosition = mListView.getFirstVisiblePosition();
                            mTopItemY = 0;
                            View view = mListView.getChildAt(0);
                            if (view != null) {
                                mTopItemY = view.getTop();
                            }
                            mListView.clear();
                            resetListView();
                            showCommentList();
                        }
                        break;
                }

                return true;
            }
        });
        // Same tap test and scroll save as the comment tab, but switches to the likes/forwards
        // list.
        mLike.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                            mFirstVisiblePosition = mListView.getFirstVisiblePosition();
                            mTopItemY = 0;
                            View view = mListView.getChildAt(0);
                            if (view != null) {
                                mTopItemY = view.getTop();
                            }
                            mListView.clear();
                            resetListView();
                            showLikeAndForwardList();
                        }
                        break;
                }

                return true;
            }
        });

        // Routes the bottom bar's actions to onLikeClick, onForwardClick, onSendClick and
        // onCommentInputHide below.
        mBottomBar.setOnActionListener(this);

        setCommentNumber();
        setLikeAndForwardNumber();
    }

    // A zero count is shown as an empty string rather than "0": 3 likes and 0 forwards give
    // "3赞和转发". The Object[] is passed as the format's varargs, filling both %s in order.
    private void setLikeAndForwardNumber(){
        Object[] number=new Object[]{String.valueOf(actionform.getContent().getLikeNum()),String.valueOf(actionform.getContent().getForwardNum())};

        if("0".equals(number[0])){
            number[0]="";
        }
        if("0".equals(number[1])){
            number[1]="";
        }
        String likeInfo=String.format("%s赞和%s转发", number);
        mLike.setText(likeInfo);
    }
    // No comments shows the plain label; otherwise the count is formatted into the comment_number
    // string.
    private void setCommentNumber() {
        int comment = actionform.getContent().getCommentNum();
        String commentInfo;
        if (comment == 0) {
            commentInfo = getString(R.string.comment);
        } else {
            commentInfo = String.format(getString(R.string.comment_number), comment);
        }
        mComment.setText(commentInfo);
    }

    // 1 selects the comment tab and shows its underline; any other value selects the
    // likes/forwards tab.
    private void setButtonState(int selected) {
        if (selected == 1) {
            mComment.setSelected(true);
            mLike.setSelected(false);
            mLike_underline.setVisibility(View.GONE);
            mComment_underline.setVisibility(View.VISIBLE);
        } else {
            mLike.setSelected(true);
            mComment.setSelected(false);
            mLike_underline.setVisibility(View.VISIBLE);
            mComment_underline.setVisibility(View.GONE);
        }
    }
    // After confirmation, operation 0 removes a top-level comment from the adapter, while any
    // other value removes a reply from the reply list of the comment at list position position +
    // 1. The local count drops by one (4 becomes 3) and the delete request is sent after the local
    // change.
    private void deleteComment(final CommentForm commentForm,final int position,final int operation){///删除自己的评论
        MyDialogFragment dialog=MyDialogFragment.newInstance(-1,R.string.sure_delete_comment,"",R.string.ok,-1,R.string.cancel,null,true);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommentForm c;
                if (operation==0) {
                    mDetailAdapter.removeCommet(commentForm);
                }else {
                    Object o = mListView.getItemAtPosition(position + 1);
                     c = (CommentForm) o;
                     List<CommentForm> list = c.getReplyComments();
                     list.remove(commentForm);
                 }
                int commentnumber= actionform.getContent().getCommentNum();
                actionform.getContent().setCommentNum(--commentnumber);
                mHeaderVideo.setCommentNumber(commentnumber);
                mDetailAdapter.notifyDataSetChanged();
                publiskNetWork(commentForm,0);
                setCommentNumber();
            }
        });
        dialog.show(getFragmentManager(),"dialog");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    // Runs from onCreateView, so the arguments are re-read and currentReply starts fresh each time
    // the view is made. A cid of 0 or more is used as given; a negative cid falls back to the
    // content's id.
    private void initArguments() {
        Bundle b = getArguments();

        Serializable obj = b.getSerializable(FORM);
        if(obj!=null){
            actionform = (ActionForm) obj;
        }
        mFrom = b.getInt(FROM);
        currentReply =new ReplyMessage();

        long cid = b.getLong(CONTENTID);
        if (cid >= 0) {
            currentReply.cid = cid;
        }else {
            currentReply.cid=actionform.getContent().getCid();
        }
        userstyle = b.getInt(USERSTYLE);
    }
    // The adapter is kept if it already exists, either from an earlier view or from
    // setDetailPageFragmentListener.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initArguments();

        mContext=getActivity();

        if(mDetailAdapter==null){
            mDetailAdapter=new DetailPageAdapter(mContext);
        }

        View view = inflater.inflate(R.layout.fragment_detail_page, null);
        mBottomBar=new DetailPageBottom(getActivity(),view.findViewById(R.id.detail_bottom_bar),actionform);
        mHeader = inflater.inflate(R.layout.layout_detailpage_header, null);
        // Wraps the header_detail view inside the inflated header so playback and counts can be
        // driven through it.
        mHeaderVideo=new TimelineMessageLayout(mHeader.findViewById(R.id.header_detail));
        mQuickReturnView = view.findViewById(R.id.sticky);
        mPlaceHolder=mHeader.findViewById(R.id.placeholder);
        mComment=(TextView)view.findViewById(R.id.comment_button);
        mLike=(TextView)view.findViewById(R.id.likeorforward_button);
        mComment_underline=(View)view.findViewById(R.id.comment_button_line);
        mLike_underline=(View)view.findViewById(R.id.likeorforward_button_line);
        return view;
    }


    // Only the like/forward loader is cancelled here; the comment loader and the last request are
    // cancelled in onStop.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLFLoader != null) {
            mLFLoader.cancel();
        }
    }

    // Playback stops when the page leaves the foreground, and the analytics page tracked since
    // onResume is ended under the same name.
    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
        Log.d("AUTOPLAY","----------------详情页停止视频------------------------");
        MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("onStop","onStop");
        if(mCommentLoader!=null){
            mCommentLoader.cancel();
        }
        if (mRequestHandle!=null) {
            mRequestHandle.cancel(true);
        }
    }

    // The three playback wrappers do nothing until onCreateView has created the header.
    public void stopPlay() {
        if (null != mHeaderVideo) {
            mHeaderVideo.stopPlay();
        }
    }
    public void pausePlay() {
        if (null != mHeaderVideo) {
            mHeaderVideo.pase();
        }
    }
    public void playVideo(){
        if (null != mHeaderVideo) {
            mHeaderVideo.start();
        }
    }
    // Builds the new comment locally and shows it before the server answers. A top-level comment
    // (state 0) goes to adapter index 0; a reply is appended to the reply list of the comment at
    // currentReply.position, creating the list when it is null. The count then rises by one and
    // the add request is sent. replyContent is set first because publiskNetWork reads it.
    public void publish(String content){//添加评论或回复
        currentReply.replyContent=content;
        CommentForm cf=new CommentForm();
        cf.setUser(UserContext.getInstance().getUserForm());
        // Until the server answers, the local form carries 0 as its id. onSuccess replaces it
        // with the id the server returns.
        cf.setId(0);//如果是根节点的话 为0
        cf.setCommentText(currentReply.replyContent);
        cf.setCreateTime(System.currentTimeMillis());
        cf.setReplyComments(null);
        // A top-level comment has no reply user; replies show the user being answered.
        cf.setReplyUser(currentReply.state == 0 ? null : currentReply.replyuser);
        if(currentReply.state==0) {
            mDetailAdapter.addPublishItem(0, cf);
        }else{
            // This position came from onItemClick (the clicked position) or onCommentItemAdd
            // (position + 1), so it refers to the root comment in the list.
            Object o = mListView.getItemAtPosition(currentReply.position);
            CommentForm c = (CommentForm) o;
            if(c.getReplyComments()==null){
                List<CommentForm> list=new ArrayList<CommentForm>();
                list.add(cf);
                c.setReplyComments(list);
            }else{
                List<CommentForm> list=c.getReplyComments();
                list.add(cf);
            }
        }
        mDetailAdapter.notifyDataSetChanged();
        int commentnumber=actionform.getContent().getCommentNum();
        actionform.getContent().setCommentNum(++commentnumber);
        mHeaderVideo.setCommentNumber(commentnumber);

        publiskNetWork(cf,1);
        setCommentNumber();
    }

    // Operation 1 sends an add built from currentReply's fields; any other value sends a delete
    // with only the form's id.
    public void publiskNetWork(final CommentForm commentform,int operation) {//发表或删除评论
        RequestParams requestparams = new RequestParams();
        String apiname;
        if(operation==1) {
            apiname = "/comment/add";

            requestparams.put("cid", "" + currentReply.cid);
            requestparams.put("commentText", currentReply.replyContent);
            requestparams.put("parentId", "" + currentReply.parentId);
            requestparams.put("rootId", "" + currentReply.rootId);
            requestparams.put("replyUid", "" + currentReply.replyUid);

        }else {//删除自己的评论直接调用 此接口
            apiname = "/comment/delete";
            requestparams.put("id", "" + commentform.getId());
        }
        sendRequestData(requestparams, commentform, apiname,operation);
    }

    // The response handler keeps commentform and operation, so a successful add can give the local
    // form its server id. Code 200 shows the server message and dismisses the bottom bar's action
    // dialog, 10005 shows a fixed resource string, and any other code shows the server message. A
    // null or unparsable body shows a failure toast.
    private void sendRequestData(RequestParams requestparams, final CommentForm commentform, String apiname,final int operation) {
        mRequestHandle = MicroChannelHttpClient.post(apiname, requestparams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                error.printStackTrace();
                ToastUtil.showToast(mContext, "网络不给力");
                super.onFailure(statusCode, error, content);
            }

            @Override
            public void onSuccess(String content) {
                if (content != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject=JSONObject.parseObject(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jsonObject == null) {
                        ToastUtil.showToast(mContext, "评论失败");
                        return;
                    }

                    int result = jsonObject.getInteger("code");

                    if (result == 200) {

                        if(operation==1){//从网络返回json中拿到id
                            // The id arrives in "data"; until then the local form keeps 0, so a
                            // later delete of this form sends the real id only once this has run.
                            long id = jsonObject.getLongValue("data");
                            commentform.setId(id);
                        }
                        String message =  jsonObject.getString("message");
                        ToastUtil.showToast(mContext, message);
                        mBottomBar.dismissActionDialog();
                    } else if (result == 10005){
                        ToastUtil.showToast(mContext, R.string.black_number_comment);
                    }else {
                        String message =  jsonObject.getString("message");
                        ToastUtil.showToast(mContext, message);
                    }

                } else {
                    ToastUtil.showToast(mContext, "评论失败");
                }
                super.onSuccess(content);
            }
        });
    }

    // invalidate schedules a redraw and forceLayout marks the view to be measured and laid out
    // again on the next layout pass.
    public void refreshView() {
        getView().invalidate();
        getView().forceLayout();
    }

    // Removes one comment from the adapter and refreshes it; with no adapter yet it does nothing.
    public void removeCommet(boolean flag, CommentForm commentInfo) {

        if (null != mDetailAdapter) {
            mDetailAdapter.removeCommet(commentInfo);
            mDetailAdapter.notifyDataSetChanged();
        }
    }


    // Only for entry from a comment (mFrom 2) once comment data is present; the scroll is posted
    // to the list to run 200 ms later.
    public void scrollToCommentInfo() {
        if (mFrom == 2 && mDetailAdapter != null &&mDetailAdapter.getCommentList()!=null) {
            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (DEBUG) {
                        Log.d("DetailPageListView", "scrollToListViewTop");
                    }
                    scrollToListViewTop();
                }
            }, 200L);
        }
    }

    public void scrollToCommentTop() {
        showCommentList();
        scrollToListViewTop();
    }

    // Lets a caller create the adapter before the view exists, using its own context; onCreateView
    // then keeps this adapter.
    public void setDetailPageFragmentListener(Context context){
        if(mDetailAdapter==null){
            mDetailAdapter=new DetailPageAdapter(context);
        }
    }
    // Selects the comment tab and switches the adapter to comments. The loader is created and
    // reloaded only on the first call made with network; without network it stays null and the
    // next call tries again. Later calls just refresh the adapter's cached rows.
    public void showCommentList(){
        setButtonState(1);
        mDetailAdapter.showCommentList();
        if (mCommentLoader == null) {
            if (CommonDefine.hasNetwork(mContext)) {
                mCommentLoader = new CommentLoader(QupaiApplication.getTokenManager(getActivity()), actionform.getContent().getCid(),1);
                mCommentLoader.setLoadListener(this);
                mCommentLoader.reload();
                mListView.showWatting();
            }
        } else {
            mDetailAdapter.notifyDataSetChanged();
        }
    }

    // Same pattern as showCommentList for the likes/forwards tab and its own loader.
    public void showLikeAndForwardList(){
        setButtonState(2);
        mDetailAdapter.showLikeAndForwardList();
        if (mLFLoader == null) {
            if (CommonDefine.hasNetwork(mContext)) {
                mLFLoader= new LikeForwardLoader(QupaiApplication.getTokenManager(getActivity()), actionform.getContent().getCid(),2);
                mLFLoader.setLoadListener(this);
                mLFLoader.reload();
                mListView.showWatting();
            }
        } else {
            mDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadStart(int operation) {

    }

    // Any load error just ends the list's loading-more state.
    @Override
    public void onLoadError(Object data, final int errorCode,final int operation) {
        mListView.notifyNoMoreData();
    }

    // A null page means no more data. Otherwise pageinfo 1 marks a comment list and any other
    // value an OptForm list. With rows, the adapter refreshes and the list recomputes its scroll;
    // with none, the empty view matches the active tab, not the type of data just loaded. For
    // entry from a comment, operation 0 on the comment tab also scrolls down and opens the input
    // bar.
    @Override
    public void onLoadEnd(Object data,Object pageinfo,int operation) {
        if(DEBUG){
            Log.d("DetailPageListView","onLoadEnd");
        }
        if (data == null) {
            mListView.notifyNoMoreData(getString(R.string.no_more_data));
        }else{

            mListView.notifyLoadMoreComplete();
            mListView.clear();

            Integer type=(Integer)pageinfo;
            if (type==1) {
                List<CommentForm> list=(List<CommentForm>)data;
                mDetailAdapter.setCommentData(list);
            }else{
                List<OptForm> list=(List<OptForm>)data;
                mDetailAdapter.setLikeAndForwardData(list);
            }
            if (mDetailAdapter.getCount() > 0) {

                mDetailAdapter.notifyDataSetChanged();
                mListView.computeScrollY();
            } else if(mDetailAdapter.isShowCommentList()){
                mListView.setCommentEmpty();
            }else{
                mListView.setLikeEmpty();
            }
            if (mFrom == 2 && operation == 0 && mDetailAdapter.isShowCommentList()) {
                Bundle bundle = new Bundle();
                bundle.putString("hint", getString(R.string.comment_some));
                scrollToCommentInfo();
                mBottomBar.showInputBar(bundle);
            }
        }
    }

    public void tryToPlayVideo() {
        playVideo();
    }

    // Only button 1 reloads, and only when a comment loader already exists.
    @Override
    public void onButtonClick(int button) {
        if (button == 1) {
            if (mCommentLoader != null) {
                mCommentLoader.reload();
                mListView.showWatting();
            }
        }
    }

    // Liking one's own video is refused. Without network nothing happens and no message is shown.
    // The view stays disabled until the callback re-enables it. The current like state goes to the
    // request, and on success the returned state sets the count and icon: liking 7 gives 8,
    // unliking 7 gives 6.
    @Override
    public void onLikeClick(final View v) {
        if (actionform.getContent().getUser().getUid()
				== UserContext.getInstance().getUserForm().getUid()) {
			// 不能赞自己的视频
			ToastUtil.showToast(mContext, R.string.cannotlikeself);
			return;
		}

		final boolean islike = actionform.getContent().isLike();
		if(CommonDefine.hasNetwork(getActivity())) {
            if(v!=null) {
                v.setEnabled(false);
            }
			LikeOrForwardPublishOp opHelper = new LikeOrForwardPublishOp();
			 opHelper.addLike(actionform.getContent().getCid(), islike,new LikeOrForwardPublishOp.LikeOrForwardPublishOpHelper() {

				@Override
				public void modifyLikeState(int message, boolean success, boolean like) {
					if (success) {
						// v must contain a likeText view; the tab label built by
						// setLikeAndForwardNumber is not refreshed here.
						TextView likeimage = (TextView) v.findViewById(R.id.likeText);
						int likenum;
						if (like) {
                            MobclickAgent.onEvent(mContext, "sum_Forward");
							actionform.getContent().setLike(like);
							likenum = actionform.getContent().getLikeNum();
							actionform.getContent().setLikeNum(++likenum);

                            Drawable drawable = mContext.getResources().getDrawable(R.drawable.detail_like_selected);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            likeimage.setCompoundDrawables(drawable, null, null, null);
						} else {
                            Drawable drawable = mContext.getResources().getDrawable(R.drawable.detail_like_normal);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            likeimage.setCompoundDrawables(drawable, null, null, null);
                            likenum = actionform.getContent().getLikeNum();
							actionform.getContent().setLike(like);
							actionform.getContent().setLikeNum(--likenum);
						}
					}
					ToastUtil.showToast(mContext, message);
                    if(v!=null) {
                        v.setEnabled(true);
                    }
				}
			});
		}
    }

    // Forwarding is refused for one's own video and for content whose isPrivate value is 1, and
    // without network a retry message is shown. On success the returned state sets the forward
    // count and icon, as onLikeClick does for likes.
    @Override
    public void onForwardClick(final View v) {
        if (actionform.getContent().getUser().getUid()
                == UserContext.getInstance().getUserForm().getUid()) {
            // 自己不能转发自己的视频
            ToastUtil.showToast(mContext, R.string.self_notforward);
            return;
        }

        if (actionform.getContent().getIsPrivate() == 1) {
            ToastUtil.showToast(mContext, R.string.cannotforwardself);
            return;
        }
        final boolean isForward = actionform.getContent().isForward();
        if (CommonDefine.hasNetwork(mContext)) {
            if(v!=null) {
                v.setEnabled(false);
            }
            LikeOrForwardPublishOp opHelper = new LikeOrForwardPublishOp();
            opHelper.addForward(actionform.getContent().getCid(), isForward,
                    new LikeOrForwardPublishOp.LikeOrForwardPublishOpHelper() {

                        @Override
                        public void modifyLikeState(int message, boolean success, boolean like) {
                            // The icon view is looked up before checking success, so v must
                            // contain a replyText view even when the request fails.
                            TextView forwardimage = (TextView) v.findViewById(R.id.replyText);
                            int forwardnum;
                            if (success) {
                                if (like) {
                                    MobclickAgent.onEvent(mContext, "sum_Forward");
                                    actionform.getContent().setForward(like);
                                    forwardnum = actionform.getContent().getForwardNum();
                                    actionform.getContent().setForwardNum(++forwardnum);
                                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.detail_forward_selected);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    forwardimage.setCompoundDrawables(drawable, null, null, null);
                                } else {
                                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.detail_forward_normal);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    forwardimage.setCompoundDrawables(drawable, null, null, null);
                                    actionform.getContent().setForward(like);
                                    forwardnum = actionform.getContent().getForwardNum();
                                    actionform.getContent().setForwardNum(--forwardnum);
                                }
                            }
                            ToastUtil.showToast(mContext, message);
                            if(v!=null) {
                                v.setEnabled(true);
                            }
                        }
                    });
        } else {
            ToastUtil.showToast(mContext, R.string.nonet_pleasetryagain);
        }
    }
    // The list is cleared before publishing. A new top-level comment (state 0) is inserted at
    // adapter index 0, so the list then scrolls to the first row under the sticky bar; replies
    // leave the scroll where it is.
    @Override
    public void onSendClick(String comment) {
        mListView.clear();
        int type=currentReply.state;
        publish(comment);
        if (type==0) {
            scrollToListViewTop();
        }
    }

    // Hiding the input makes the next send a new top-level comment; cid, position and replyuser
    // keep their old values, which publish ignores while state is 0.
    @Override
    public void onCommentInputHide() {
        currentReply.state=0;
        currentReply.rootId=0;
        currentReply.parentId=0;
        currentReply.replyUid=0;
    }

    // Inner class holding the target of the comment being written; a single instance is created in
    // initArguments and changed field by field by the click handlers.
    public class ReplyMessage{
        public long replyUid;//被回复者的id
        public long cid;//被回复视频内容
        public long parentId;//被回复评论的id
        public long rootId;//0则回复根 其他则回复相应id
        public int state;//0表示评论 1表示点击评论 2表示点击回复 分别进行不同的处理
        /**
         * List position of the root comment whose reply list publish appends to; only read when
         * state is not 0.
         */
        public int position;
        public String replyContent;
        /**
         * Set on the local reply form as the user being answered; publish uses null instead when
         * state is 0.
         */
        public UserForm replyuser;
    }
}
