/*
 * Drives the live room's content layer: it loads the audience list over HTTP, sends likes, and
 * turns MQTT join, exit, comment and like messages into calls on the view. onStart registers
 * message actions with the MqttMsgHandler singleton and starts a looper thread that paces like
 * animations. onStop cancels pending loads, unregisters the same four message codes and quits that
 * looper. The viewer list is shared between the load listener and the MQTT callbacks, which lock
 * on it while changing it: joins go to the front, loaded pages go to the end, and exits remove by
 * index.
 */
package com.duanqu.qupai.presenter.impl;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.bean.LiveCommentForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.LiveViewerForm;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttCommentForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttExitForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttJoinForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttLikeForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttUserForm;
import com.duanqu.qupai.dao.http.loader.LikeLiveLoader;
import com.duanqu.qupai.dao.http.loader.LiveViewerListLoader;
import com.duanqu.qupai.dao.mqtt.MqttMessageAction;
import com.duanqu.qupai.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.presenter.LiveThemeContentPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.live.LiveThemeContentView;

import java.util.ArrayList;
import java.util.List;

public class LiveThemeContentPresenterImpl implements LiveThemeContentPresenter {
    private static final String TAG = LiveThemeContentPresenterImpl.class.getName();
    private LiveThemeContentView mView;

    private LiveViewerListLoader mLiveViewerLoader;
    private LiveViewerLoadListener mLiveViewerListener = new LiveViewerLoadListener();
    /**
     * Audience shown by the view, newest joiner first; this same list object is handed to
     * showAudienceList and is also the lock held around every change to it.
     */
    private List<LiveViewerForm> mViewerList = new ArrayList<LiveViewerForm>();

    /**
     * Index of the last comment colour handed out; it starts at 0 and is advanced before each use,
     * so the first colour returned is entry 1.
     */
    private int mCommentColorIndex;
    private NewLiveForm mLiveForm;

    // 点赞动画线程
    private LikeProcessThread mLikeProcessThread;
    /**
     * Looper of the like thread, kept so onStop can quit it and let the thread's run method
     * return.
     */
    private Looper mLikeProcessLooper;
    /**
     * What-code of like-animation messages; onStop removes pending ones by this code.
     */
    private static final int MSG_LIKE_ANIMATION = 65537;
    /**
     * Bundle key for the uid of the user who sent a like.
     */
    private static final String DATA_SENDER_UID = "data_sender_uid";
    /**
     * Bound to the like thread's looper, so like messages are handled there one at a time and in
     * order; it stays null until that thread has started running.
     */
    private Handler mHandler;
    private MqttMessageAction mqttLikeAction;

    private LikeLiveLoader mLikeLiveLoader;


    public LiveThemeContentPresenterImpl(LiveThemeContentView liveThemeView, NewLiveForm liveForm) {
        this.mView = liveThemeView;
        this.mLiveForm = liveForm;
    }


    /**
     * 向视图发布者中添加发布者
     */
    private void pushViewer(LiveViewerForm viewer) {

        // Duplicates are found with LiveViewerForm equality, so a viewer already listed keeps its
        // position instead of moving to the front.
        if (!mViewerList.contains(viewer)) {
            mViewerList.add(0, viewer);
        }
    }

    /**
     * 批量push
     */
    private void pushViewers(List<LiveViewerForm> viewers) {
        if (viewers != null) {
            // Strips from the incoming page every viewer already listed, which changes the
            // caller's list, then appends the rest at the end; for example with [A,B] listed and a
            // page [B,C], the page becomes [C] and the list [A,B,C].
            viewers.removeAll(mViewerList);
            mViewerList.addAll(mViewerList.size(), viewers);
        }
    }

    @Override
    public void loadAudience(TokenClient tokenClient, long liveId, int refresh) {
        // The loader is built once with the first token client; later calls reuse it even if a
        // different client is passed.
        if (mLiveViewerLoader == null) {
            mLiveViewerLoader = new LiveViewerListLoader(tokenClient);
        }
        // Request parameters are positional: the live id, then the constant 1.
        List<Object> params = new ArrayList<Object>();
        params.add(liveId);//liveId
        params.add(1);
        mLiveViewerLoader.init(mLiveViewerListener, null, params);
        // Results arrive in mLiveViewerListener, which merges them into mViewerList.
        mLiveViewerLoader.loadData(DataLoader.LoadType.UP);
    }

    /**
     * 点赞
     */
    @Override
    public void like(int type, TokenClient tokenClient, long liveId) {
        // One loader is reused for all likes; a failed like is only logged, and the like count on
        // screen is raised only by incoming MQTT like messages.
        if (mLikeLiveLoader == null) {
            mLikeLiveLoader = new LikeLiveLoader(tokenClient);
        }
        mLikeLiveLoader.initRequest(likeListener, null, liveId, type);
        mLikeLiveLoader.loadData();

    }

    //点赞回调
    LoadListenner likeListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
        }

        @Override
        public void onLoadError(int resultCode, Object resultInfo, DataLoader.LoadType operation) {
            Log.d(TAG, "点赞失败");
        }
    };


    @Override
    public void onStart() {
        // A new like thread is started only when none is running, so calling onStart twice without
        // onStop does not start a second looper.
        if (mLikeProcessThread == null || !mLikeProcessThread.isAlive()) {
            mLikeProcessThread = new LikeProcessThread();
            mLikeProcessThread.start();
        }

        // Comment messages are shown only when their tag matches this live's topic; each becomes a
        // fully opaque, visible comment with a duration of 6000 ms.
        MqttMessageAction<MqttCommentForm> mqttCommentAction = new MqttMessageAction<MqttCommentForm>(mLiveForm.getTopic(),
                MqttCommentForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttCommentForm data, long delay, String msgTag) {
                if (msgTag.equals(mLiveForm.getTopic())) {
                    if (data != null) {
                        LiveCommentForm commentForm = new LiveCommentForm();
                        commentForm.setVisibility(View.VISIBLE);
                        commentForm.setInitAlpha(1.0f);
                        commentForm.setComment(data.getCommentTxt());
                        commentForm.setNickname(data.getSender().getNickName());
                        commentForm.setDuration(6000L);
                        commentForm.setAvatar(data.getSender().getAvatar());
                        commentForm.setSenderId(data.getSender().getUid());
                        mView.showComment(commentForm);
                    }
                }
                return true;
            }
        };


        // A join updates the viewer count, then adds the joining user to the front of the audience
        // list unless that user is the anchor.
        MqttMessageAction<MqttJoinForm> mqttJoinAction = new MqttMessageAction<MqttJoinForm>(mLiveForm.getTopic(),
                MqttJoinForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttJoinForm data, long delay, String msgTag) {
                if (data != null) {
                    mView.showViewerNum(data.getViewerNum());
                    MqttUserForm sender = data.getUser();
                    LiveViewerForm viewer = new LiveViewerForm();
                    SimpleUserForm sf = new SimpleUserForm();
                    sf.setUid(sender.getUid());
                    sf.setAvatar(sender.getAvatar());
                    sf.setNickName(sender.getNickName());
                    sf.setSex(sender.getSex());
                    viewer.setUser(sf);
                    if (data.getUser().getUid() != mLiveForm.getAnchor().getUid()) {
                        synchronized (mViewerList) {
                            pushViewer(viewer);
                        }
                        mView.showAudienceList(mViewerList);
                    }
                }
                return true;
            }
        };

        // Exit messages carry only a uid, so a probe viewer holding just that uid is built and
        // searched for; the lookup finds an entry only if LiveViewerForm equality matches on the
        // uid alone.
        MqttMessageAction<MqttExitForm> mqttExitAction = new MqttMessageAction<MqttExitForm>(mLiveForm.getTopic(),
                MqttExitForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttExitForm data, long delay, String msgTag) {
                if (mViewerList != null && data != null) {
                    LiveViewerForm viewer = new LiveViewerForm();
                    SimpleUserForm sf = new SimpleUserForm();
                    sf.setUid(data.getUid());
                    viewer.setUser(sf);
                    // Lookup, removal and the view notification happen under one lock so the index
                    // reported to the view matches the entry removed.
                    synchronized (mViewerList) {
                        int index = mViewerList.indexOf(viewer);
                        if (index != -1) {
                            mViewerList.remove(index);
                            mView.notifyViewerRemove(index);
                        }
                    }
                }
                return true;
            }
        };

        // The numeric codes pick the message type each action handles: 2 for join, 0 for comment,
        // 4 for exit, while the like action registers itself under 1 from the like thread; onStop
        // unregisters these same four codes.
        MqttMsgHandler.getInstance().registerMsgAction(2, mqttJoinAction);
        MqttMsgHandler.getInstance().registerMsgAction(0, mqttCommentAction);
        MqttMsgHandler.getInstance().registerMsgAction(4, mqttExitAction);
    }


    @Override
    public int getCommentTextColor(TypedArray commentTextColors) {
        // Cycles through the array: with three colours, successive calls return entries 1, 2, 0, 1
        // and so on.
        mCommentColorIndex++;
        if (mCommentColorIndex >= commentTextColors.length()) {
            mCommentColorIndex = 0;
        }

        // -1 is returned when the entry holds no colour.
        int color = commentTextColors.getColor(mCommentColorIndex, -1);

        return color;
    }



    /**
     * 点赞动画线程
     *
     */
    class LikeProcessThread extends Thread {
        /**
         * Runs its own looper: the handler and the like action are created on this thread before
         * Looper.loop blocks, and the thread ends when onStop quits the looper.
         */
        @Override
        public void run() {
            Looper.prepare();
            mLikeProcessLooper = Looper.myLooper();
            // Created after prepare, so messages sent to it are handled on this thread.
            mHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_LIKE_ANIMATION:
                            // With more than 20 like images showing, the like is re-posted after
                            // 500 ms. The re-posted message carries the same data, so its sender
                            // uid is kept.
                            if (mView.getLikeImageCount() > 20) {
                                // 当任务繁重的时候，延长动画制作时间
                                Message delayMsg = mHandler.obtainMessage();
                                // The data is copied into a fresh message because the one being
                                // handled is recycled by the looper after handleMessage returns.
                                delayMsg.what = msg.what;
                                delayMsg.setData(msg.getData());
                                mHandler.sendMessageDelayed(delayMsg, 500);
                                return;
                            }
                            long sender = 0;
                            // getData creates an empty bundle when none was set, so a like without
                            // a sender is shown with sender 0.
                            Bundle msgData = msg.getData();
                            if (msgData != null) {
                                sender = msgData.getLong(DATA_SENDER_UID);
                            }
                            mView.showLikeAnimation(sender);
                            break;
                    }
                }

            };

            // Registered only after mHandler exists, so every like message finds a handler to post
            // to.
            mqttLikeAction = new MqttMessageAction<MqttLikeForm>(mLiveForm.getTopic(), MqttLikeForm.class) {
                @Override
                public boolean onReceiveMqttMessage(MqttLikeForm data, long delay, String msgTag) {
                    Log.d("LiveTheme", "======收到赞======");
                    if (msgTag.equals(mLiveForm.getTopic())) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_LIKE_ANIMATION;
                        Bundle msgBundle = new Bundle();
                        MqttUserForm sender = data.getSender();
                        if (sender != null) {
                            // The sender uid is attached only when the message names a sender.
                            msgBundle.putLong(DATA_SENDER_UID, data.getSender().getUid());
                            msg.setData(msgBundle);
                        }
                        mHandler.sendMessage(msg);
                        // The like count lives on the shared live form and is raised by one per
                        // received like, even when the animation itself is delayed.
                        mLiveForm.setLikeNum(mLiveForm.getLikeNum() + 1);
                        mView.showLikeNum(mLiveForm.getLikeNum());
                    }
                    return true;
                }
            };

            MqttMsgHandler.getInstance().registerMsgAction(1, mqttLikeAction);

            Looper.loop();
        }
    }

    /**
     * 监听直播间观众加载
     *
     */
    class LiveViewerLoadListener implements LoadListenner {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            if (data != null) {
                synchronized (mViewerList) {
                    // The loader's result is cast to a viewer list; merging happens under the same
                    // lock the MQTT join and exit callbacks use.
                    pushViewers((List<LiveViewerForm>) data);
                }
                mView.showAudienceList(mViewerList);
            } else {
                Log.d(TAG, "获取观众列表失败");
            }
        }


        @Override
        public void onLoadError(int resultCode, Object resultInfo, DataLoader.LoadType operation) {
            Log.d(TAG, "获取观众列表失败");
        }
    }

    /**
     * Cancels pending HTTP requests first, then stops MQTT delivery, then drops queued like
     * animations and quits the like thread; a later onStart creates a new thread once the old one
     * has finished.
     */
    @Override
    public void onStop() {

        if (mLikeLiveLoader != null) {
            mLikeLiveLoader.cancel();
        }

        if (mLiveViewerLoader != null) {
            mLiveViewerLoader.cancel();
        }
        MqttMsgHandler.getInstance().unregisterMsgAction(2);
        MqttMsgHandler.getInstance().unregisterMsgAction(1);
        MqttMsgHandler.getInstance().unregisterMsgAction(0);
        MqttMsgHandler.getInstance().unregisterMsgAction(4);

        if (mHandler != null) {
            mHandler.removeMessages(MSG_LIKE_ANIMATION);
        }
        if (mLikeProcessLooper != null) {
            mLikeProcessLooper.quit();
        }

    }

}
