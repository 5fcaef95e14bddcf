/*
 * Drives the content layer of a live room screen: the anchor's avatar and name, viewer and like
 * counts, a comment list, a horizontal viewer strip, and like animations drawn on the activity's
 * LikeSurfaceView. Dagger injects a LiveThemeContentPresenter in onCreate, and the presenter
 * updates the screen through the LiveThemeContentView methods. The presenter is started and
 * stopped with the fragment. The comment adapter and its list belong to the hosting
 * LiveThemeActivity, so showComment appends to shared data. Each new comment or tap on the list
 * restarts LiveCommentAnimTask with a 60-second delay; its start callback fades the list toward
 * 30% alpha and its cancel callback restores full opacity.
 */
package com.duanqu.qupai.ui.live;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.TextView;

import com.duanqu.qupai.Interface.OnItemClickListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LiveCommentForm;
import com.duanqu.qupai.component.DaggerLiveThemeContentComponent;
import com.duanqu.qupai.dao.bean.LiveViewerForm;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.modules.LiveThemeContentModule;
import com.duanqu.qupai.presenter.LiveThemeContentPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.LiveCommentAdapter;
import com.duanqu.qupai.ui.adapter.LiveViewerHorizontalAdapter;
import com.duanqu.qupai.ui.anim.FadeInUpItemAnimator;
import com.duanqu.qupai.ui.anim.LikeAnimationViewWrapper;
import com.duanqu.qupai.ui.anim.LikeSurfaceView;
import com.duanqu.qupai.ui.anim.LikeView;
import com.duanqu.qupai.ui.dialog.AnchorInfoDialog;
import com.duanqu.qupai.ui.dialog.LiveViewerDialogFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.widget.CallbackLinearLayoutManager;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.TouchableRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class LiveThemeContentFragment extends LiveThemeFragment
        implements View.OnClickListener, OnItemClickListener, LiveThemeContentView {
    /**
     * Delay passed to mAnimTask.startDelay after every new comment and every tap on the comment
     * list; 1000 * 60 ms is 60 seconds.
     */
    private static final long LIVE_COMMENT_DELAY = 1000 * 60;//60s

    public static final String TAG = LiveThemeContentFragment.class.getName();

    private CircularImageView mCIVAvatar;
    private EmojiconTextView mTvAnchorName;
    private TextView mTvLikeNum;
    private TextView mTvViewerNum;
    private LikeSurfaceView mLikeSurfaceView;
    private TouchableRecyclerView mRVComment;
    private RecyclerView mRVViewer;
    private LiveViewerHorizontalAdapter mViewerHorizontalAdapter;
    private AnchorInfoDialog mAnchorInfoDialog;
    private LiveViewerDialogFragment mViewerDialog;

    private LiveCommentAdapter mCommentAdapter;
    /**
     * The same list object the activity's adapter returns, so adding to it changes the adapter's
     * data directly and a notify call must follow.
     */
    private List<LiveCommentForm> mLiveCommentForms;

    /** 点赞动画的图片 */
    private TypedArray mImages;
    /** 评论内容的颜色 */
    private TypedArray mColors;

    /**
     * Restarted with LIVE_COMMENT_DELAY; its listener below controls the comment list's alpha.
     */
    private LiveCommentAnimTask mAnimTask;

    private TokenClient mTokenClient;

    LiveThemeContentPresenter mLiveThemePresenter;

    /**
     * Avatar options: a placeholder while loading and on failure, RGB_565 at 2 bytes per pixel
     * instead of 4 for ARGB_8888, and caching in memory and on disk.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.avatar_placeholder)  // resource or drawable
            .showImageOnLoading(R.drawable.avatar_placeholder)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * One listener instance is reused for every task run, so the animator field always holds the
     * latest fade for onTaskCancel to stop.
     */
    LiveCommentAnimTask.LiveCommentTaskListener liveCommentTaskListener =
            new LiveCommentAnimTask.LiveCommentTaskListener() {

        ObjectAnimator animator;
        @Override
        public void onTaskStart() {
            // The fade starts from the current alpha rather than 1.0, so a restarted fade
            // continues from where the list already is; it reaches 0.3 over 3000 ms.
            animator = ObjectAnimator.ofFloat(
                    mRVComment, "alpha", mRVComment.getAlpha(), 0.3f);
            animator.setDuration(3000);
            animator.start();
        }

        @Override
        public void onTaskCancel() {
            if(animator != null && animator.isRunning()) {
                animator.cancel();
            }
            // The reset runs even when no animator ran, so a cancel always leaves the list fully
            // opaque.
            mRVComment.setAlpha(1.0f);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the theme-wrapped inflater so layout attributes resolve against mThemeId from the
        // arguments.
        LayoutInflater themeInflater = getThemeInflater(inflater);
        return themeInflater.inflate(R.layout.fragment_live_theme_content, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used for presenter calls and, in showLikeAnimation, to tell whether a like came from the
        // current user.
        mTokenClient = ((BaseActivity)getActivity()).getTokenClient();
        // Must come after super.onCreate, because the module receives mLiveForm, which the parent
        // reads from the arguments there.
        DaggerLiveThemeContentComponent.builder()
                .liveThemeContentModule(new LiveThemeContentModule(this, mLiveForm))
                .build().inject(this);

        // The cast ties this fragment to a LiveThemeActivity host; the comment data is shared with
        // the activity, not owned here.
        mCommentAdapter = ((LiveThemeActivity)getActivity()).getAdapter();
        mLiveCommentForms = mCommentAdapter.getLiveCommentList();
        // The viewer strip starts empty and is filled later by showAudienceList.
        mViewerHorizontalAdapter = new LiveViewerHorizontalAdapter(new ArrayList<LiveViewerForm>(), getActivity());
        mViewerHorizontalAdapter.setHasStableIds(true);
        mViewerHorizontalAdapter.setOnItemClickListener(this);

        mAnimTask = new LiveCommentAnimTask();
        mAnimTask.setAnimationListener(liveCommentTaskListener);
    }

    /**
     * Recycles any arrays from an earlier view before obtaining new ones, so each call to
     * onViewCreated holds only one pair of TypedArrays.
     */
    private void loadResources() {
        if(mImages != null) {
            mImages.recycle();
        }
        if(mColors != null) {
            mColors.recycle();
        }
        mImages = getResources().obtainTypedArray(R.array.live_theme_like_images);
        mColors = getResources().obtainTypedArray(R.array.live_theme_comment_colors);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initLikeView below, which reads mImages.
        loadResources();

        mCIVAvatar = (CircularImageView) view.findViewById(R.id.CIV_zhubo_avatar);
        mTvAnchorName = (EmojiconTextView) view.findViewById(R.id.tv_anchor_name);
        mTvLikeNum = (TextView) view.findViewById(R.id.tv_like_num);
        mTvViewerNum = (TextView) view.findViewById(R.id.tv_viewer_num);
        mCIVAvatar.setOnClickListener(this);

        mRVComment = (TouchableRecyclerView) view.findViewById(R.id.rvLiveComment);
        mRVComment.setHasFixedSize(true);
        mRVViewer = (RecyclerView) view.findViewById(R.id.rv_viewers);
        CallbackLinearLayoutManager commentManager = new CallbackLinearLayoutManager(getActivity());
        commentManager.setCallback(new CallbackLinearLayoutManager.Callback() {
            @Override
            public void onLayoutFinish(CallbackLinearLayoutManager layoutManager) {
            }
        });
        // Stacking from the end keeps the list anchored at the bottom, where showComment appends
        // new comments.
        commentManager.setStackFromEnd(true);
        commentManager.setSmoothScrollbarEnabled(true);
        mRVComment.setLayoutManager(commentManager);
        mRVComment.setAdapter(mCommentAdapter);

        LinearLayoutManager horizontalLinearManager = new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false);
        mRVViewer.setLayoutManager(horizontalLinearManager);
        mRVViewer.setAdapter(mViewerHorizontalAdapter);

        // New comments animate in over 300 ms and removed ones over 1500 ms, with an anticipate
        // interpolator of tension 0.2.
        FadeInUpItemAnimator itemAnimator = new FadeInUpItemAnimator(new AnticipateInterpolator(0.2f));
        itemAnimator.setRemoveDuration(1500);
        itemAnimator.setAddDuration(300);
        mRVComment.setItemAnimator(itemAnimator);

        // The surface view belongs to the activity and may already hold like views; initLikeView
        // resolves each one's image again from the index stored in its tag.
        mLikeSurfaceView = ((LiveThemeActivity) getActivity()).getLikeSurfaceView();
        initLikeView();

        // Shows the counts stored in the live form until the presenter reports newer ones.
        showViewerNum(mLiveForm.getViewerNum());
        showLikeNum(mLiveForm.getLikeNum());

        showAnchorInfo(mLiveForm.getAnchor());
        // If the token manager is not ready yet, the audience load is deferred until BaseActivity
        // reports it available; both branches make the same call, with 0 as the last argument.
        if(mTokenClient.getTokenManager() == null) {
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mLiveThemePresenter.loadAudience(LiveThemeContentFragment.this.mTokenClient, mLiveForm.getId(), 0);
                }
            });
        }else {
            mLiveThemePresenter.loadAudience(LiveThemeContentFragment.this.mTokenClient, mLiveForm.getId(), 0);
        }

        mCIVAvatar.setOnClickListener(this);
        // Taps on the comment list reach onClick, which restarts the fade delay.
        mRVComment.setOnClickListener(this);

        // A long press on the viewer count opens the activity's debug info and consumes the event.
        mTvViewerNum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((LiveThemeActivity)getActivity()).showDebugInfo();
                return true;
            }
        });
        mCommentAdapter.setOnItemLongClickListener(new LiveCommentAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(LiveCommentAdapter.LiveCommentViewHolder holder, View view, int position) {
                onCommentItemLongClick(holder, position);
            }
        });
    }

    @Override
    public void showViewerNum(int viewerNum) {
        // Writes the count back into mLiveForm so the form stays current, then formats it into the
        // viewer-count string.
        mLiveForm.setViewerNum(viewerNum);
        mTvViewerNum.setText(String.format(getString(R.string.live_theme_viewer_count), viewerNum));
    }

    /**
     * init like view
     */
    private void initLikeView() {
        LikeView likeView;
        int count = mLikeSurfaceView.getChildCount();
        for (int i = 0; i < count; i++) {
            likeView = mLikeSurfaceView.getChildAt(i);
            if(likeView != null) {
                // Each child carries its image index as an Integer tag, as set in
                // showLikeAnimation.
                int imageIndex = (Integer) likeView.getTag();
                likeView.setImageResource(mImages.getResourceId(imageIndex, 0));
            }
        }
    }

    /**
     * Sends a like with an amount of 1 through the presenter; it does nothing without a live form.
     */
    public void like() {
        if(mLiveForm != null) {
            mLiveThemePresenter.like(1, mTokenClient, mLiveForm.getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CIV_zhubo_avatar:
                // Created once and reused; the anchor's uid is passed as both the second and third
                // arguments.
                if(mAnchorInfoDialog == null) {
                    long uid = mLiveForm.getAnchor().getUid();
                    mAnchorInfoDialog = AnchorInfoDialog.newInstance(mLiveForm.getId(), uid, uid);
                }
                // The isAdded check keeps the same dialog instance from being shown twice while it
                // is already on screen.
                if(!mAnchorInfoDialog.isAdded()) {
                    mAnchorInfoDialog.show(getFragmentManager(), AnchorInfoDialog.TAG);
                }
                break;
            case R.id.rvLiveComment:
                if (mAnimTask != null) {
                    // Touching the comments postpones the fade by restarting the 60-second delay.
                    mAnimTask.startDelay(LIVE_COMMENT_DELAY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示评论到界面上
     * @param liveCommentForm
     */
    @Override
    public void showComment(LiveCommentForm liveCommentForm) {
        // The presenter chooses the text color from mColors before the comment is added to the
        // shared list.
        liveCommentForm.setTextColor(mLiveThemePresenter.getCommentTextColor(mColors));
        mLiveCommentForms.add(liveCommentForm);
        mCommentAdapter.notifyDataSetChanged();

        // Scrolls to the newest comment at the last index, for example index 4 when the list holds
        // 5 comments.
        mRVComment.smoothScrollToPosition(mCommentAdapter.getItemCount()-1);
        mAnimTask.startDelay(LIVE_COMMENT_DELAY);
    }

    @Override
    public void showLikeAnimation(long senderUid) {
        // Picks a random index in [0, length); with 5 images and a random value of 0.99, the index
        // is (int) 4.95 = 4.
        int index = (int) (Math.random() * mImages.length());
        LikeView likeView = new LikeView(getActivity());
        likeView.setImageResource(mImages.getResourceId(index, 0));
        // The tag lets initLikeView resolve this view's image again later.
        likeView.setTag(index);

        // The animation area is the surface view's full measured size, which is 0 by 0 before it
        // has been measured.
        Rect area = new Rect(0, 0, mLikeSurfaceView.getMeasuredWidth(), mLikeSurfaceView.getMeasuredHeight());
        LikeAnimationViewWrapper likeAnimationViewWrapper = new LikeAnimationViewWrapper(area, likeView, mLikeSurfaceView);
        // The flag is true when the like's sender uid matches the current user's uid.
        likeAnimationViewWrapper.startAnimation(senderUid == mTokenClient.getUid());
    }

    @Override
    public void showAudienceList(List<LiveViewerForm> dataList) {
        // Replaces the whole viewer list, then refreshes every item.
        mViewerHorizontalAdapter.setViewerList(dataList);
        mViewerHorizontalAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAnchorInfo(SubscriberForm anchorInfo) {
        ImageLoader.getInstance().displayImage(anchorInfo.getAvatar(), new CircularImageViewAware(mCIVAvatar), mOptionsUserIcon);
        mTvAnchorName.setText(anchorInfo.getNickName());
    }

    @Override
    public void onStop() {
        super.onStop();
        mLiveThemePresenter.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        mLiveThemePresenter.onStart();
    }

    @Override
    public int getLikeImageCount() {
        return mLikeSurfaceView.getChildCount()-1;
    }

    @Override
    public void showLikeNum(final int likeNum) {
        // Posts the update to the UI thread so the method can be called from any thread; it does
        // nothing once the fragment has no activity.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvLikeNum.setText("" + likeNum);
                }
            });
        }
    }

    @Override
    public void notifyViewerJoin() {
        if(mViewerHorizontalAdapter != null) {
            // Only notifies the adapter; the new viewer must already sit at index 0 of the
            // adapter's list.
            mViewerHorizontalAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void notifyViewerRemove(int position) {
        if(mViewerHorizontalAdapter != null) {
            mViewerHorizontalAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Created lazily and reused; the clicked position is not passed, so any item opens the
        // same full viewer dialog.
        if(mViewerDialog == null) {
            mViewerDialog = LiveViewerDialogFragment.newInstance(mLiveForm.getId(),
                    mLiveForm.getAnchor().getUid());
        }
        if(!mViewerDialog.isAdded()) {
            mViewerDialog.show(getFragmentManager(), LiveViewerDialogFragment.TAG);
        }
    }

    /**
     * Stores the theme id and live form as arguments, which LiveThemeFragment.onCreate reads back.
     */
    public static LiveThemeContentFragment newInstance(int themeId, NewLiveForm newLiveForm) {
        LiveThemeContentFragment fragment = new LiveThemeContentFragment();
        fragment.setArgs(themeId, newLiveForm);
        return fragment;
    }

    private void onCommentItemLongClick(LiveCommentAdapter.LiveCommentViewHolder holder, int position) {
        // Only a LivePlayActivity host opens the comment editor, prefilled with a reply to the
        // comment's author.
        LiveCommentForm comment = mCommentAdapter.getItem(position);
        Activity activity = getActivity();
        if(activity instanceof LivePlayActivity) {
            ((LivePlayActivity)activity).showCommentEdit(String.format(getString(R.string.live_reply_to), comment.getNickname()));
        }
    }
}
