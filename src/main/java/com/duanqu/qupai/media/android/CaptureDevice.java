/*
 * Tracks a requested and a current lifecycle state for a media capture device and runs state
 * transitions on a dedicated device looper, while reporting errors on the main looper. realize and
 * unrealize record a target state through the StateTracker base. Its notifyStateSync hook posts a
 * sync message to the device thread, where the base class's onStateSync runs. doStateChange maps
 * each state pair onto the subclass's doCreate or doDestroy. Errors raised with sendError are
 * stored under the object's lock and handed to the listener on the main thread. Each message
 * carries the device itself as its obj, which is how the shared static callbacks route it back.
 */
package com.duanqu.qupai.media.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.StateTracker;

/**
 * <p>
 *     CaptureDevice 用于与媒体设备打交道。实现多线程安全。
 *     <br/>
 *          每个 CaptureDevice 使用两个线程，一个 UI 线程，一个设备线程。CaptureDevice 在创建时就向设备线程发送初始化消息，
 *      但是设备未必已经创建好了。
 * </p>
 *
 * <p>
 *     CaptureDevice 与外界的协作接口
 *     <ul>
 *         <li> 请求状态变化 requestState 。该请求不等待完成。</li>
 *         <li> UIHandler 和 DeviceHandler 处理被 CaptureDevice 分配的消息</li>
 *         <li> OnErrorListener 监听错误</li>
 *     </ul>
 *     注意这里的状态是 current 和 request 状态，
 *     不是从设备获取的实际状态。
 *
 *     子类通过 doCreate 和 doDestroy 实现如何操作真正的设备，
 *     并通过 sendError 将设备的错误转给外界。
 * </p>
 */
public abstract class CaptureDevice extends StateTracker<CaptureDevice.State> {

    private static final String TAG = CaptureDevice.class.getSimpleName();

    /**
     * Called on the main thread, from the UI handler, with the stored error code and throwable.
     */
    public static interface OnErrorListener {
        void    onError(CaptureDevice src, int error_code, Throwable error);
    }

    public static final int ERROR_UNKNOWN   = 0x80000000;

    public static enum State {
        LOADED,
        CREATING,
        CREATED;

    }
    //UI Thread

    private static final int WHAT_ERROR = 0;
    private static final int WHAT_INIT  = 1;

    //Device Thread

    private static final int WHAT_STATE_SYNC    = 0;

    /**
     * UI 线程 handler 消息，供子类调用
     */
    protected static final int SUBCLASS_UI_MESSAGE_FIRST       = 1;

    /**
     * 设备线程 handler 消息，供子类调用
     */
    protected static final int SUBCLASS_DEVICE_MESSAGE_FIRST   = 2;

    /**
     * 设备线程的 handler 的回调
     */
    private static final Handler.Callback DEVICE_CALLBACK = new Handler.Callback() {
        // One callback instance serves every device and recovers the target from msg.obj. Any
        // message sent to the device handler other than a posted Runnable must therefore carry its
        // CaptureDevice as obj.
        @Override
        public boolean handleMessage(Message msg) {
            ((CaptureDevice)msg.obj).onDeviceMessage(msg);
            return true;
        }
    };

    private static final Handler.Callback   UI_CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ((CaptureDevice)msg.obj).onUIMessage(msg);
            return true;
        }
    };

    private final Handler _UIHandler;
    protected final Handler _DeviceHandler;//Looper 已创建，直接附加 msg 队列

    /**
     * The last error is written by sendError from any thread and consumed by onError on the main
     * thread. Both sides touch the pair only while holding this object's lock, so a code is never
     * read with another error's throwable. A code of 0 means nothing is pending.
     */
    private Throwable   _LastError;
    private int         _LastErrorCode;
    private OnErrorListener  _OnErrorListener;

    public CaptureDevice(Looper looper){
        super(State.LOADED);
        /**
         * 主线程的 Looper，设备线程的 Looper 不能与它相同
         */
        Looper  ui_looper = Looper.getMainLooper();
        // Transitions must run off the main thread, so a device looper equal to the main looper
        // fails the assertion.
        Assert.assertNotSame(ui_looper, looper);
        _UIHandler = new Handler(ui_looper, UI_CALLBACK);
        // The init message is queued only after both handlers exist, so onInit is the first
        // message the device looper handles for this object.
        _DeviceHandler = new Handler(looper, DEVICE_CALLBACK);
        /**
         * 初始化消息，是 _DeviceHandler 的消息，回调 onInit
         */
        sendToDeviceThread(WHAT_INIT);
    }

    public final Looper getLooper() {
        return _DeviceHandler.getLooper();
    }

    public void release(){
        Assert.assertEquals(State.LOADED, getCurrentState());
        Assert.assertEquals(State.LOADED, getCurrentState());
    }

    /**
     * 请求状态
     */
    public void realize(){
        // Returns without waiting; doCreate runs later on the device thread.
        requestState(State.CREATED);
    }
    public void unrealize(){
        requestStateAndWait(State.LOADED);
        // Once the device is back in LOADED, queued error deliveries and the stored error are
        // dropped, so the listener hears nothing further from the torn-down session.
        _UIHandler.removeMessages(WHAT_ERROR);
        synchronized (this){
            _LastError = null;
            _LastErrorCode = 0;
        }
    }

    /**
     * Posted Runnables run on the device thread but bypass DEVICE_CALLBACK and onDeviceMessage.
     */
    public void runOnDeviceThread(Runnable task){
        _DeviceHandler.post(task);
    }

    /**
     * 实现基类
     */
    @Override
    protected State doStateChange(State current, State requested) {
        // Only two kinds of move are accepted. A move toward CREATED from LOADED or CREATING makes
        // doCreate's return value the new state. A move toward LOADED from CREATED or CREATING
        // destroys the device. Any other pair, such as CREATED to CREATED, fails an assertion.
        Log.i(TAG, "doStageChange +: "+current+" -> "+requested);
        // 根据请求状态和当前状态执行具体的创建或销毁操作
        switch(requested){
            case CREATED:
                switch(current){
                    case CREATING:
                    case LOADED:
                        current = doCreate();
                        break;
                    default:
                        Assert.fail();
                        break;
                }
                break;
            case LOADED:
                switch(current){
                    case CREATED:
                    case CREATING:
                        //take a snapshot
                        State last_state = current;
                        // The result is LOADED whatever doDestroy does, and doDestroy gets the
                        // prior state so it can tell whether creation had finished.
                        current = State.LOADED;
                        doDestroy(last_state);
                        break;
                    default:
                        Assert.fail();
                        break;
                }
                break;
            default:
                Assert.fail();
                break;
        }
        Log.i(TAG, "doStageChange -: "+current);
        return current;
    }
    /**
     * 在设备线程中同步状态
     */
    @Override
    protected void notifyStateSync(boolean is_explicit){
        // Moves the base class's onStateSync onto the device thread, whichever thread requested
        // the change.
        sendToDeviceThread(WHAT_STATE_SYNC);
    }

    protected abstract  State doCreate();
    protected abstract  void doDestroy(State last_state);
//---------------------------------------------
    //message
    protected final void sendToDeviceThread(int what){
        /**
         * obtainMessage 获得消息池中的 Message
         */
        _DeviceHandler.obtainMessage(what, this).sendToTarget();
    }
    protected void sendToUIThread(int what){
        _UIHandler.obtainMessage(what, this).sendToTarget();
    }

    protected void sendToUIThread(int what, int arg1, int arg2){
        _UIHandler.obtainMessage(what, arg1, arg2, this).sendToTarget();
    }

    protected final void removeUIMessage(int what){
        _UIHandler.removeMessages(what);
    }
    protected final void removeDeviceMessage(int what){
        _DeviceHandler.removeMessages(what);
    }

    /**
     * Callable from any thread. If two errors arrive before the main thread runs, the second
     * overwrites the first. The first WHAT_ERROR message then delivers the second pair, and the
     * following message finds code 0 and does nothing.
     */
    protected void      sendError(final int error, final Throwable error_info){
        synchronized (this) {
            _LastErrorCode = error;
            _LastError = error_info;
        }
        sendToUIThread(WHAT_ERROR);
    }

    public void setOnErrorListener(OnErrorListener l) {
        _OnErrorListener = l;
    }

    //message handlers
    private void        onError(){
        // With no listener set, the stored error is left in place rather than cleared.
        if(_OnErrorListener != null){
            final Throwable error_info;
            final int error_code;
            synchronized (this){
                error_info = _LastError;
                error_code = _LastErrorCode;
                _LastError = null;
                _LastErrorCode   = 0;
            }
            // Zero means an earlier message already consumed the error or unrealize cleared it.
            if(error_code != 0){
                _OnErrorListener.onError(this, error_code, error_info);
            }
        }
    }
    protected void      onInit(){
        // Runs on the device thread, from the WHAT_INIT message queued by the constructor.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
    }

    /**
     * 直接调 StateTracker 基类
     */
    protected void      onDeviceMessage(Message msg){
        switch (msg.what){
            case WHAT_STATE_SYNC:
                onStateSync();
                break;
            case WHAT_INIT:
                onInit();
                break;
            default:
                Assert.fail("unknown message id: "+msg.what);
                break;

        }
    }
    /**
     * 直接调 CaptureDevice 的函数
     */
    protected void      onUIMessage(Message msg){
        switch(msg.what){
            case WHAT_ERROR:
                onError();
                break;
            default:
                Assert.fail("unknown message id: "+msg.what);
                break;
        }
    }
}
