/*
 * Runs the barrage overlay of one video: a looping, auto-scrolling list of reactions and comments,
 * plus a second list that briefly scrolls in the user's own just-sent comment. The constructor
 * wires the views. loadCommentAndLike seeds mTanMuList and starts paged loading through
 * TanMuLoader. The list appears only once startTanMu has marked the video ready, the first page
 * has arrived, there is more than the placeholder entry, and the per-video switch held by
 * QupaiApplication is on. Tapping an entry opens DetailPageDialog; sending posts through
 * AddComment and inserts the new entry on success. addLikeToList keeps the current user's reaction
 * entry in step with like operations.
 */
package com.duanqu.qupai.ui.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.Interface.TanMuItemClickListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.TanMuDataForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.AddComment;
import com.duanqu.qupai.dao.http.loader.TanMuLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.DetailPageDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TanMuControler {

    private static final String FRAGMENT_TAG_DETAIL_PAGE_BOTTOM = "DETAIL_PAGE_BOTTOM";

    private Context context;
    private ViewGroup view;

    private TokenClient mTokenClient;

    private ImageView tanMuSwtich;
    private TanMuRecyclerView recyclerView;
    private TanMuAdapter tanMuAdapter;

    private TanMuRecyclerView commentView;
    private TanMuAdapter commentAdapter;

    /**
     * Entry 0 is always an action-0 placeholder, so "size > 1" means there is real content. The
     * same list object is handed to tanMuAdapter through setData.
     */
    private List<TanMuBean> mTanMuList = new ArrayList<>();
    /**
     * Rebuilt on every send as the placeholder plus the latest sent comment.
     */
    private List<TanMuBean> mCommentList = new ArrayList<>();

    private ValueAnimator valueAnimator;
    private ValueAnimator commentAnimator;
    /**
     * Last animated value seen by each scroll animator, used to turn absolute values into
     * per-frame scroll deltas.
     */
    private int preY = 0;
    private int commentY = 0;

    private static final int STATE_TANMU_GONE = 3;
    private static final int STATE_TANMU_PAUSE = 2;
    private static final int STATE_TANMU_START = 1;
    private static final int STATE_TANMU_INIT = 0;

    /**
     * True once a page has reported a positive cursor, so the next page's entries are appended
     * with a range-insert notification instead of triggering the first display.
     */
    private boolean isLoaderNext;
    /**
     * Index of the entry a posted comment follows: the tapped entry for a reply, 0 for a new
     * comment.
     */
    private int currentPoi;

    /**
     * likeOperation values for addLikeToList; any value other than 1 or 2 removes the reaction.
     */
    public static final int TAG_ADD_LIKE = 1;
    public static final int TAG_MODIFY_LIKE = 2;
    public static final int TAG_DELETE_LIKE = 3;

    /**
     * Both flags must be true before showTanMuView shows anything. One is set by startTanMu and
     * the other by the first loaded page.
     */
    private boolean isVideoLoadEnd;
    private boolean isCommentLoadEnd;

    private HttpLoader mCommentLoader;
    private SubstanceForm mSubstance;
    private long mCid;

    private int bgColor;
    private int fontColor;
    private int textSize;
    private int mTanMuState;

    private DetailPageDialog dialog;
    private VideoPlayControler mVideoPlayControler;
    /**
     * Built by addCommentToList and inserted only when the post succeeds. A later send replaces
     * it.
     */
    private TanMuBean newComment;

    /**
     * sf must be non-null, since the video id and colours are read from it. initView runs here, so
     * every view field is set before any other method is called.
     */
    public TanMuControler(Context context,ViewGroup view, SubstanceForm sf, int textSize, TokenClient tokenClient){
        this.context = context;
        this.view = view;
        this.mSubstance = sf;
        this.mCid = sf.getCid();
        this.bgColor = sf.getBgColor();
        this.fontColor = sf.getFontColor();
        this.textSize = textSize;
        this.mTokenClient = tokenClient;
        this.mTanMuState = STATE_TANMU_INIT;
        initView();
    }

    public void setVideoPlayControler(VideoPlayControler controler){
        this.mVideoPlayControler = controler;
    }

    public void loadCommentAndLike(){

        // The placeholder is added before anything else, which keeps it at index 0.
        TanMuBean bean = new TanMuBean();
        bean.setAction(0);
        mTanMuList.add(bean);

        // The author's description becomes an entry only when it is non-empty.
        if (!TextUtils.isEmpty(mSubstance.getDescription())){
            TanMuBean authorBean = new TanMuBean();
            authorBean.setAction(TanMuBean.ACTION_TYPE_AUTHOR);
            authorBean.setUid(mSubstance.getSubscriber().getUid());
            // The subscriber's memo is shown instead of the nickname when the memo is non-empty.
            authorBean.setNickName(TextUtils.isEmpty(mSubstance.getSubscriber().getMemo())?mSubstance.getSubscriber().getNickName():mSubstance.getSubscriber().getMemo());
            authorBean.setText(mSubstance.getDescription());
            mTanMuList.add(authorBean);
        }
        // Cursor 0 requests the first page.
        initComment(0);
    }


    /**
     * Acts only when not already started. If comments are still loading, commentLoadListener calls
     * showTanMuView again when the first page arrives.
     */
    public void startTanMu(){
        if (mTanMuState != STATE_TANMU_START){
            mTanMuState = STATE_TANMU_START;
            tanMuSwtich.setVisibility(View.GONE);
            if (tanMuAdapter != null){
                tanMuAdapter.onStart();
            }
            isVideoLoadEnd = true;
            showTanMuView();
        }
    }

    public void stopTanMu(){
        mTanMuState = STATE_TANMU_GONE;
        // The adapter is told to stop only when a scroll animator has been created.
        if (valueAnimator != null){
            valueAnimator.cancel();
            if (tanMuAdapter != null){
                tanMuAdapter.onStop();
            }
        }
        recyclerView.setVisibility(View.GONE);
        tanMuSwtich.setVisibility(View.GONE);

    }

    /**
     * isSwitchShow decides whether the on/off switch may appear. It appears only if there is
     * content beyond the placeholder.
     */
    public void pauseTanMu(boolean isSwitchShow){

        mTanMuState = STATE_TANMU_PAUSE;
        // isVideoLoadEnd is cleared only when a scroll animator exists, so the next startTanMu
        // must set it again before the list is shown.
        if (valueAnimator != null){
            valueAnimator.cancel();
            isVideoLoadEnd = false;
            if (tanMuAdapter != null){
                tanMuAdapter.onPause();
            }
        }

        if (mTanMuList.size()>1 && isSwitchShow){
            tanMuSwtich.setVisibility(View.VISIBLE);
        }

        // The switch's selected state mirrors the per-video setting stored on the application
        // object, keyed by video id.
        Boolean isTanMuOpen = ((QupaiApplication) context.getApplicationContext()).getTanMuSetMap(mSubstance.getCid());
        if (isTanMuOpen){
            tanMuSwtich.setSelected(true);
        }else {
            tanMuSwtich.setSelected(false);
        }

    }

    private void showTanMuView(){
        Log.e("showTanMuView"," isVideoLoadEnd = "+isVideoLoadEnd+" isCommentLoadEnd = "+isCommentLoadEnd);
        Boolean isTanMuOpen = ((QupaiApplication) context.getApplicationContext()).getTanMuSetMap(mSubstance.getCid());

        // When the switch is off the list stays hidden and no scroll animator is started.
        if (isVideoLoadEnd && isCommentLoadEnd && mTanMuList.size()>1){
            if (isTanMuOpen) {
                recyclerView.setVisibility(View.VISIBLE);
                tanMuAdapter.setData(mTanMuList);
                tanMuAdapter.notifyDataSetChanged();
                startScrollView();
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void initView(){

        tanMuSwtich = (ImageView) view.findViewById(R.id.tanmu_switch);
        // Flips the per-video setting and the list's visibility. It does not start the scroll
        // animator, so turning the list on here only shows it.
        tanMuSwtich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isTanMuOpen = ((QupaiApplication) context.getApplicationContext()).getTanMuSetMap(mSubstance.getCid());
                if (isTanMuOpen){
                    UmengTrackingAgent.getInstance(context).sendEvent("barrage_off");
                    ((QupaiApplication) context.getApplicationContext()).setTanMuSetMap(mSubstance.getCid(),false);
                    tanMuSwtich.setSelected(false);
                    recyclerView.setVisibility(View.GONE);
                }else {
                    UmengTrackingAgent.getInstance(context).sendEvent("barrage_on");
                    ((QupaiApplication) context.getApplicationContext()).setTanMuSetMap(mSubstance.getCid(),true);
                    tanMuSwtich.setSelected(true);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }
        });

        recyclerView = (TanMuRecyclerView) view.findViewById(R.id.recycle_tanmu_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        tanMuAdapter = new TanMuAdapter(context);
        tanMuAdapter.setAdapterType(1);
        tanMuAdapter.setColor(bgColor,fontColor);
        tanMuAdapter.setTextSize(textSize);
        recyclerView.setAdapter(tanMuAdapter);

        // Pauses playback first, so the video stays paused while the dialog is open until a send
        // result or reaction restarts it.
        tanMuAdapter.setTanMuOnItemListener(new TanMuItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.e("TanMuOnItemClick","view = "+v+" position = "+position);
                if (mVideoPlayControler != null){
                    mVideoPlayControler.pause();
                }
                Bundle bundle = new Bundle();
                if (v instanceof TextView){
                    // The position is reduced modulo the list size, so positions past the end map
                    // back onto the list; for example, position 7 with 5 entries picks entry 2.
                    TanMuBean replyBean = mTanMuList.get(position%mTanMuList.size());
                    if (replyBean.getAction() == TanMuBean.ACTION_TYPE_AUTHOR){
                        bundle.putString("hint", context.getResources().getString(R.string.comment_dialog_hint));
                        showCommentDialog(-1, bundle);
                    }else if (replyBean.getCommentId() == replyBean.getUid() || replyBean.getCommentId() == 0){
                        bundle.putString("hint", context.getResources().getString(R.string.comment_dialog_hint));
                        showCommentDialog(-1, bundle);
                    }else {
                        String replyName = replyBean.getNickName();
                        String reply = replyBean.getText();
                        bundle.putString("hint", String.format(context.getResources().getString(R.string.reply_dialog_hint), replyName, reply));
                        showCommentDialog(position, bundle);
                    }
                }else {
                    bundle.putString("hint", context.getResources().getString(R.string.comment_dialog_hint));
                    showCommentDialog(-1,bundle);
                }
            }
        });

        // toggles playback: state 3 pauses, state 4 resumes
        tanMuAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayControler != null){
                    if (mVideoPlayControler.getState() == 3){
                        mVideoPlayControler.pause();
                    }else if (mVideoPlayControler.getState() == 4){
                        mVideoPlayControler.start();
                    }
                }
            }
        });

        commentView = (TanMuRecyclerView) view.findViewById(R.id.recycle_tanmu_comment);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        commentView.setLayoutManager(layoutManager2);
        commentView.setNestedScrollingEnabled(false);
        commentAdapter = new TanMuAdapter(context);
        commentAdapter.setColor(bgColor,fontColor);
        commentAdapter.setAdapterType(2);
        commentView.setAdapter(commentAdapter);

    }

    /**
     * position is -1 for a new comment and the tapped adapter position for a reply. Only positions
     * above 0 count as replies, so position 0 is treated as a new comment.
     */
    private void showCommentDialog(int position,Bundle bundle){
        dialog = new DetailPageDialog();
        dialog.setmOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        if (position > 0){
            UmengTrackingAgent.getInstance(context).sendEvent("barrage_reply");
        }else {
            UmengTrackingAgent.getInstance(context).sendEvent("barrage_new");
        }

        dialog.setOnStateChangeListener(new DetailPageDialog.OnStateChangeListener() {
            @Override
            public void onSendButtonClick(String comment) {
                if (position > 0){
                    UmengTrackingAgent.getInstance(context).sendEvent("barrage_reply_send");
                    // Saves the wrapped index so that addCommentListener inserts the reply just
                    // after the tapped entry.
                    currentPoi = position%mTanMuList.size();
                    TanMuBean tapped = mTanMuList.get(position % mTanMuList.size());
                    // A copy of the tapped entry is labelled as a reply. addCommentToList copies
                    // this action into newComment.
                    TanMuBean bean = new TanMuBean();
                    bean.setUid(tapped.getUid());
                    bean.setNickName(tapped.getNickName());
                    bean.setCommentId(tapped.getCommentId());
                    bean.setAction(TanMuBean.ACTION_TYPE_REPLY);
                    sendComment(bean,comment);
                }else {
                    UmengTrackingAgent.getInstance(context).sendEvent("barrage_new_send");
                    // With currentPoi 0, a new comment lands at index 1, right after the
                    // placeholder.
                    currentPoi = 0;
                    TanMuBean addBean = new TanMuBean();
                    addBean.setAction(TanMuBean.ACTION_TYPE_COMMENT);
                    addBean.setUid(0);
                    addBean.setCommentId(0);
                    sendComment(addBean,comment);
                }

            }
        });
        dialog.setmOnDialogBackListener(new DetailPageDialog.OnDialogBackListener() {
            @Override
            public void onDetailDialogBackClick(String comment) {

            }
        });
        dialog.setArguments(bundle);
        // The context of the container view must be a FragmentActivity for this cast to succeed.
        dialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), FRAGMENT_TAG_DETAIL_PAGE_BOTTOM);
    }

    /**
     * type is the reaction action code to show. A new reaction is appended at the end of the list.
     * Modify and delete act only on the first entry with action 1 to 5 owned by the current uid,
     * so placeholders (action 0) are never touched.
     */
    public void addLikeToList(int type,int likeOperation){

        if (likeOperation == TAG_ADD_LIKE){//点赞
            TanMuBean newLikeBean = new TanMuBean();
            newLikeBean.setAction(type);
            newLikeBean.setUid(mTokenClient.getUid());
            newLikeBean.setNickName(mTokenClient.getUserForm().getNickName());
            mTanMuList.add(mTanMuList.size(),newLikeBean);
            tanMuAdapter.setData(mTanMuList);
            tanMuAdapter.notifyItemInserted(mTanMuList.size() - 1);
        }else if (likeOperation == TAG_MODIFY_LIKE){//修改
            for (int i = 0; i < mTanMuList.size();i++){
                TanMuBean bean = mTanMuList.get(i);
                if (bean.getAction() == TanMuBean.ACTION_TYPE_LIKE ||
                        bean.getAction() == TanMuBean.ACTION_TYPE_REDMOUTH ||
                        bean.getAction() == TanMuBean.ACTION_TYPE_CHIYAO ||
                        bean.getAction() == TanMuBean.ACTION_TYPE_HAHA ||
                        bean.getAction() == TanMuBean.ACTION_TYPE_COLD){
                    if (bean.getUid() == mTokenClient.getUid()){
                        bean.setAction(type);
                        tanMuAdapter.setData(mTanMuList);
                        tanMuAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }else {//删除

            for (int i = 0; i < mTanMuList.size();i++){
                TanMuBean bean = mTanMuList.get(i);
                if (bean.getAction() == TanMuBean.ACTION_TYPE_LIKE ||
                        bean.getAction() == TanMuBean.ACTION_TYPE_REDMOUTH ||
                        bean.getAction() == TanMuBean.ACTION_TYPE_CHIYAO ||
                        bean.getAction() == TanMuBean.ACTION_TYPE_HAHA ||
                        bean.getAction() == TanMuBean.ACTION_TYPE_COLD){
                    if (bean.getUid() == mTokenClient.getUid()){
                        // notifyItemRemoved gets index i as it was before the removal, and the
                        // loop breaks at once, so the shifted indices are never visited.
                        mTanMuList.remove(bean);
                        tanMuAdapter.setData(mTanMuList);
                        tanMuAdapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }
        }
        // Playback resumes only when the player reports state 4.
        if (mVideoPlayControler != null){
            if (mVideoPlayControler.getState() == 4){
                mVideoPlayControler.start();
            }
        }
    }

    /**
     * Only builds newComment; nothing is inserted here. commentId takes the target's uid (0 for a
     * new comment), so tapping the new entry later opens a plain comment dialog for a new comment
     * and a reply dialog for a reply.
     */
    private void addCommentToList(TanMuBean bean,String comment){

        newComment = new TanMuBean();
        newComment.setAction(bean.getAction());
        newComment.setText(comment);
        newComment.setNickName(mTokenClient.getUserForm().getNickName());
        newComment.setUid(mTokenClient.getUid());
        newComment.setCommentId(bean.getUid());
        newComment.setRecNickName(bean.getNickName());

    }

    /**
     * The one-shot comment animation starts right away, before the post returns. The entry joins
     * the main list only in addCommentListener.onLoadEnd.
     */
    private void sendComment(TanMuBean bean,String comment){
        addCommentToList(bean,comment);

        HttpLoader addCommentLoader = new AddComment(mTokenClient);
        List<Object> args = new ArrayList<>();
        // Arguments are sent in this order: video id, text, reply id, a fixed "0", and reply uid,
        // all as strings.
        args.add(""+mCid); //视频ID
        args.add(comment); //文本内容
        args.add("" + bean.getCommentId()); //回复id
        args.add("0");
        args.add(""+ bean.getUid()); //回复uid
        addCommentLoader.init(addCommentListener, null, args);
        addCommentLoader.loadData(DataLoader.LoadType.RELOAD);

        commentAnimaSet();
    }

    /**
     * commentY is reset so the first frame's delta is measured from 0.
     */
    private void commentAnimaSet() {
        commentY = 0;
        mCommentList.clear();
        TanMuBean bean = new TanMuBean();
        bean.setAction(0);
        mCommentList.add(bean);
        mCommentList.add(newComment);
        commentAdapter.setData(mCommentList);
        commentAdapter.notifyDataSetChanged();
        startCommnetAnima();
    }

    /**
     * Success inserts newComment at currentPoi + 1 and resumes playback. Failure only resumes
     * playback, so a failed comment never reaches the list.
     */
    private final LoadListenner addCommentListener = new LoadListenner(){


        @Override
        public void onLoadEnd(Object newData, int statecode, DataLoader.LoadType operation) {
            ToastUtil.showToast(context,R.string.pinglunshangchuanwancheng,17);
            mTanMuList.add(currentPoi+1,newComment);
            tanMuAdapter.setData(mTanMuList);
            tanMuAdapter.notifyItemInserted(currentPoi+1);
            if (mVideoPlayControler != null){
                mVideoPlayControler.start();
            }
        }

        @Override
        public void onLoadError(int errorCode, Object transform, DataLoader.LoadType operation) {
            if (mVideoPlayControler != null){
                mVideoPlayControler.start();
            }
        }
    };

    /**
     * Repeats until cancelled by stopTanMu or pauseTanMu, scrolling linearly over a 5-second
     * cycle.
     */
    private void startScrollView(){

        final int maxValue = CommonDefine.dip2px(context,125);

        valueAnimator = ValueAnimator.ofInt(0, maxValue);
        valueAnimator.setTarget(recyclerView);
        valueAnimator.setDuration(5000);
        valueAnimator.setObjectValues(new Integer(0));
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int nowY = (Integer) animation.getAnimatedValue();
                // When a repeat restarts the values, the new value drops below preY, and the
                // baseline resets to 0. For example, with preY at 300 and a next value of 4, the
                // list scrolls by 4 rather than by -296.
                if (nowY < preY){
                    preY = 0;
                }
                int scrollY = nowY - preY;
                recyclerView.scrollBy(0, scrollY);
                preY = nowY;
            }
        });

        valueAnimator.start();

    }

    /**
     * Runs once, for one second. The view is hidden when the tracked value reaches exactly
     * maxValue.
     */
    private void startCommnetAnima(){
        commentView.setVisibility(View.VISIBLE);
        final int maxValue = CommonDefine.dip2px(context,150);
        commentAnimator = ValueAnimator.ofInt(0, maxValue);
        commentAnimator.setTarget(commentView);
        commentAnimator.setDuration(1000);
        commentAnimator.setObjectValues(new Integer(0));
        commentAnimator.setRepeatCount(0);
        commentAnimator.setInterpolator(new LinearInterpolator());
        commentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int nowY = (Integer) animation.getAnimatedValue();
                if (nowY < commentY){
                    commentY = 0;
                }
                int scrollY = nowY - commentY;
                Log.e("startCommnetAnima","scrollY = "+scrollY+" nowY = "+nowY+" commentY = "+commentY);
                commentView.scrollBy(0, scrollY);
                commentY = nowY;

                if (commentY == maxValue){
                    commentView.setVisibility(View.GONE);
                }
            }
        });

        commentAnimator.start();
    }


    /**
     * Errors are only logged. If the first page fails, isCommentLoadEnd stays false and the list
     * is never shown.
     */
    private final LoadListenner commentLoadListener = new LoadListenner() {
        @Override
        public void onLoadError(int errorCode, Object transform, DataLoader.LoadType operation) {
            Log.e("onLoadError"," errorCode = "+errorCode);
        }

        @Override
        public void onLoadEnd(Object newData, int statecode, DataLoader.LoadType operation) {
            // A null result is ignored, which leaves the loading state unchanged.
            if(newData != null){
                TanMuDataForm tanMuDataForm = (TanMuDataForm) newData;
                mTanMuList.addAll(tanMuDataForm.getTanMuList());
                // Only the first page goes through showTanMuView, which resets the adapter data.
                // Later pages notify just their inserted range.
                if (isLoaderNext){

                    if (tanMuDataForm.getTanMuList().size() > 0){
                        tanMuAdapter.setData(mTanMuList);
                        // This is the index of the first entry of the new batch. For example, 6
                        // entries plus 4 new gives 10 - 4 = 6.
                        int position = mTanMuList.size() - tanMuDataForm.getTanMuList().size();
                        tanMuAdapter.notifyItemRangeInserted(position, tanMuDataForm.getTanMuList().size());
                    }
                }else {
                    isCommentLoadEnd = true;
                    showTanMuView();
                }
                // A positive cursor requests the next page with that cursor. Any other cursor ends
                // paging.
                if(tanMuDataForm.getCursor() > 0){
                    initComment(tanMuDataForm.getCursor());
                    isLoaderNext = true;
                }else {
                    isLoaderNext = false;
                }
            }
        }
    };

    /**
     * If the token manager is not yet available, the load waits until BaseActivity signals that it
     * is. The context must be a BaseActivity in that case.
     */
    private void initComment(int cursor){
        if(mTokenClient.getTokenManager() == null){
            ((BaseActivity)context).registerOnTokenManagerAvailable(
                    new BaseActivity.OnTokenManagerAvailable() {
                        @Override
                        public void onTokenManagerAvailable() {
                            flushCommentData(cursor);
                        }
                    }
            );
        }else{
            flushCommentData(cursor);
        }
    }

    private void flushCommentData(int cursor) {

        // One TanMuLoader is created lazily and reused for every page. init rebinds the listener
        // and arguments on each call.
        if (mCommentLoader == null) {
            mCommentLoader = new TanMuLoader(mTokenClient);
        }

        List<Object> args = new ArrayList<>();
        args.add(String.valueOf(mCid));
        args.add(String.valueOf(cursor));

        mCommentLoader.init(commentLoadListener, null, args);
        mCommentLoader.loadData(DataLoader.LoadType.RELOAD);
    }


}
