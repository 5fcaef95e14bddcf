/*
 * Wraps a LiveSession for a live broadcast screen. createRecordSession builds the session, sized
 * and bit-rated from LiveStreamingSettings, and routes its camera client through a
 * CameraBindingManager. initRenderer then builds the filter graph and hands the processor to the
 * session, and setSurface attaches the preview surface. The start and stop methods drive preview
 * and recording. The beauty and blur toggles share one RendererClient and add or remove the same
 * blur and beautifier nodes. The start, stop, surface and release methods do nothing until
 * createRecordSession has set mLiveSession, so call order is createRecordSession, initRenderer,
 * setSurface.
 */
package com.duanqu.qupai.ui.live;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.app.LiveStreamingSettings;
import com.duanqu.qupai.engine.session.LiveSessionCreateInfo;
import com.duanqu.qupai.live.CameraBindingManager;
import com.duanqu.qupai.live.LiveSession;
import com.duanqu.qupai.recorder.RecorderStatisticData;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.render.BeautifierNode;
import com.duanqu.qupai.render.BlurNode;
import com.duanqu.qupai.render.CameraNode;
import com.duanqu.qupai.render.RendererClient;
import com.duanqu.qupai.render.RendererProcessor;
import com.duanqu.qupai.utils.ProgressIndicator;

/**
 * Camera open errors are only logged, and the progress callbacks received during recording are
 * left empty.
 */
public class LiveRecordHelper
        implements CameraClient.OnErrorListener, ProgressIndicator.ProgressListener {

    private LiveSession mLiveSession = null;
    private LiveStreamingSettings mStreamingSettings;
    private LiveSessionCreateInfo mCreateInfo;
    private CameraSurfaceController mSurfaceController;
    private CameraClient.Callback mClientCallback;
    private CameraBindingManager mCameraBindingManager;
    private Size mOutputSize;
    /**
     * -1 means changeCamera has never run. After a switch it holds the id returned by the session,
     * which initChooseCamera compares against.
     */
    private int mCameraId = -1;
    private CameraNode mCameraNode;
    private BlurNode mBlurInNode;
    private BeautifierNode mBeautifierNode;
    private BlurNode mBlurOutNode;
    /**
     * The camera client returned by the binding manager. It serves focus requests and the
     * front-camera query, so both fail before createRecordSession.
     */
    protected CameraClient _Holder;
    private RendererClient mRendererClient;
    private RendererProcessor mProcessor;
    private RecorderTask.OnFeedbackListener mFeedbackListerner;

    private boolean mBlurOn = false;
    private boolean mBeautyOn = false;
    /**
     * Both blur passes use the same radius, 4, whenever blur or beauty is switched on.
     */
    private static final int BLUR_IN_RADIUS = 4;
    private static final int BLUR_OUT_RADIUS = BLUR_IN_RADIUS;

    private String mOverlayPath = "";
    private boolean mOverlayOn = true;

    public LiveRecordHelper(Context context, CameraClient.Callback clientCallback, RecorderTask.OnFeedbackListener fbListener) {
        this.mStreamingSettings = new LiveStreamingSettings(context);
        this.mClientCallback = clientCallback;
        this.mFeedbackListerner = fbListener;
    }

    //开直播
    public void startPreview() {
        if (null != mLiveSession) {
            mLiveSession.startPreview();
        }
    }

    //开始录制直播
    public void startRecord(String url) {
        // Listeners are attached before startLiveRecord so that progress and feedback from the
        // very start of the stream reach them. The output container is requested as "flv".
        if (null != mLiveSession) {
            //设置传递编码信息接口
            mLiveSession.setProgressListener(LiveRecordHelper.this);
            mLiveSession.setFeedbackListener(mFeedbackListerner);
            mLiveSession.startLiveRecord(url, "flv");
        }
    }

    public RecorderStatisticData getRecorderStatisticData() {
        // Unlike most methods here, this does not check mLiveSession and throws
        // NullPointerException before createRecordSession.
        return mLiveSession.getStatisticData();
    }

    //关闭直播
    public void stopPreview() {
        // An AssertionError raised by the session while stopping is printed and swallowed, so the
        // caller carries on.
        if (null != mLiveSession)
            try {
                mLiveSession.stopPreview();
            } catch (AssertionError e) {
                e.printStackTrace();
            }
    }

    public void stopRecord() {
        if (null != mLiveSession) {
            try {
                mLiveSession.stopLiveRecord();
                // The listeners are cleared only after stopLiveRecord returns normally. If it
                // throws AssertionError, both stay attached.
                mLiveSession.setFeedbackListener(null);
                mLiveSession.setProgressListener(null);
            } catch (AssertionError e) {
                e.printStackTrace();
            }
        }
    }

    //开启直播页面
    public void createRecordSession(int screenRoation) throws Exception {
        // The same size feeds the session's encoder and acts as the "session created" guard in
        // autoFocus.
        this.mOutputSize = new Size(mStreamingSettings.getHardwareVideoWidth(), mStreamingSettings.getHardwareVideoHeight());
        mCreateInfo = new LiveSessionCreateInfo(mOutputSize.width, mOutputSize.height)
                .setBitRate(mStreamingSettings.getHardwareVideoBitRate());
        mLiveSession = new LiveSession(mCreateInfo, screenRoation);
        // The binding manager wraps the session's camera client and becomes its callback.
        // mClientCallback is registered as one of the manager's bindings and is also set directly
        // on _Holder.
        this.mCameraBindingManager = new CameraBindingManager(mLiveSession.getCameraClient());
        mLiveSession.getCameraClient().setCallback(mCameraBindingManager);
        this._Holder = mCameraBindingManager.getCameraClient();
        mCameraBindingManager.addCameraBinding(mClientCallback);
        mLiveSession.setCameraClientErrorListener(this);
        _Holder.setCallback(mClientCallback);
    }


    /**
     * Builds the node graph: the camera node feeds the first blur node, which feeds the second,
     * and the beautifier reads both the camera and the second blur output. Only the camera node is
     * added to the client here. The other nodes join when beauty or blur is switched on. If no
     * session exists yet, the processor is never handed to a session.
     */
    public void initRenderer(AssetManager assetManager) {
        this.mRendererClient = new RendererClient();
        this.mProcessor = new RendererProcessor(mRendererClient, assetManager);

        this.mCameraNode = new CameraNode();
        mCameraNode.setShaderCache(mProcessor.getCache());
        mRendererClient.addNode(mCameraNode);
        this.mBlurInNode = new BlurNode(1, 1);
        mBlurInNode.setShaderCache(mProcessor.getCache());
        mBlurInNode.addRelyNode(mCameraNode);
        this.mBlurOutNode = new BlurNode(-1, 1);
        mBlurOutNode.setShaderCache(mProcessor.getCache());
        mBlurOutNode.addRelyNode(mBlurInNode);
        this.mBeautifierNode = new BeautifierNode(assetManager);
        mBeautifierNode.setShaderCache(mProcessor.getCache());
        mBeautifierNode.addRelyNode(mCameraNode);
        mBeautifierNode.addRelyNode(mBlurOutNode);

        if (null != mLiveSession) {
            mLiveSession.setRenderer(mProcessor);
        }
    }


    public void setSurface(SurfaceHolder surfaceHolder) {
        if (null != mLiveSession) {
            // The controller is kept so that surfaceChanged, removeSurface and autofocus can refer
            // to this surface.
            this.mSurfaceController = mLiveSession.getCameraClient().addSurface(surfaceHolder);
            mSurfaceController.setVisible(true);
            mSurfaceController.setDisplayMethod(112);
        }
    }

    public void surfaceChanged(int w, int h) {
        // Throws NullPointerException unless setSurface has already stored a controller.
        mSurfaceController.setResolution(w, h);
    }

    public void removeSurface(SurfaceHolder surfaceHolder) {
        if (null != mLiveSession) {
            // The controller is hidden and dropped before the surface is detached from the camera
            // client. After this, surfaceChanged fails until setSurface runs again.
            mSurfaceController.setVisible(false);
            mSurfaceController = null;
            mLiveSession.getCameraClient().removeSurface(surfaceHolder);
        }
    }

    public void release() {
        if (null != mLiveSession)
            mLiveSession.release();
    }

    //切换摄像头，并更改当前参数
    public void changeCamera() {
        // The returned camera id is kept so that initChooseCamera can bring a session back to this
        // camera.
        mCameraId = mLiveSession.switchCamera();
    }

    //是否正在使用前置摄像头
    public boolean isFrontCamera() {
        return _Holder.isFrontCamera();
    }

    //美颜开关
    public void switchBeauty(boolean isOn) {
        // Nodes are added in dependency order (first blur, second blur, beautifier) and removed in
        // reverse. Each branch ends with commit so the change takes effect.
        mBeautyOn = isOn;
        if (isOn) {
            mBlurInNode.setBlurRadius(BLUR_IN_RADIUS);
            mBlurOutNode.setBlurRadius(BLUR_OUT_RADIUS);
            mRendererClient.addNode(mBlurInNode);
            mRendererClient.addNode(mBlurOutNode);
            mRendererClient.addNode(mBeautifierNode);
            mRendererClient.commit();
        } else {
            mRendererClient.removeNode(mBeautifierNode);
            mRendererClient.removeNode(mBlurOutNode);
            mRendererClient.removeNode(mBlurInNode);
            mRendererClient.commit();
        }
    }

    //相机聚焦，坐标按布局尺寸归一化
    public void autoFocus(Point displayPoint, com.duanqu.qupai.android.camera.Size layoutSize) {
        if (null != mOutputSize) {
            // The tap point is normalised by the layout size. For example, (540, 960) on a
            // 1080x1920 layout becomes (0.5, 0.5). The guard limits focusing to after
            // createRecordSession.
            if (!_Holder.autoFocus(displayPoint.x * 1.0f / (layoutSize.width), displayPoint.y * 1.0f / layoutSize.height, mSurfaceController)) {
            }
        }
    }

    //相机聚焦
    private void cameraClientFocus(Point point) {
        if (!_Holder.autoFocus(point.x, point.y, mSurfaceController)) {
        }
    }

    public void zoom(float scaleFactor) {
    }

    /**
     * Turning blur off removes all three nodes, leaving only the camera node in the graph.
     */
    public void switchBlur(boolean isBlurOn) {
        mBlurOn = isBlurOn;
        if (isBlurOn) {
            // Blur mode drops the beautifier but keeps both blur passes, so beauty is now off.
            mBeautyOn = false;
            mRendererClient.removeNode(mBeautifierNode);
            mBlurInNode.setBlurRadius(BLUR_IN_RADIUS);
            mBlurOutNode.setBlurRadius(BLUR_OUT_RADIUS);
            mRendererClient.addNode(mBlurInNode);
            mRendererClient.addNode(mBlurOutNode);
            mRendererClient.commit();
        } else {
            mRendererClient.removeNode(mBeautifierNode);
            mRendererClient.removeNode(mBlurOutNode);
            mRendererClient.removeNode(mBlurInNode);
            mRendererClient.commit();
        }
    }

    public void switchBlur() {
        // Flips the stored blur state. For example, calling it twice from off turns blur on and
        // then off again.
        switchBlur(!mBlurOn);
    }

    public boolean switchBeauty() {
        // Returns the new state. For example, when mBeautyOn was false, the nodes are added and
        // true is returned.
        switchBeauty(!mBeautyOn);
        return mBeautyOn;
    }

    @Override
    public void onError(CameraClient cameraClient, int i) {
        Log.d("OpenCamera", "====== open camera error =====");
    }

    @Override
    public void onProgress(long l) {

    }

    @Override
    public void onLimitReached() {

    }

    //设置相机分辨率
    public void setCameraResolution(CameraClient mCameraClient, int width, int height) {
        // Writes the preview size into the session request of the given client only; the helper's
        // own output size is untouched.
        mCameraClient.getSessionRequest().previewWidth = width;
        mCameraClient.getSessionRequest().previewHeight = height;
    }

    public Size getOutputSize() {
        return mOutputSize;
    }

    //切换摄像头
    public void initChooseCamera() {
        // If changeCamera picked a camera earlier and the current session's camera differs,
        // switches once. A newly created session then uses the previously chosen camera.
        if (mCameraId >= 0 && mCameraId != mLiveSession.getCameraClient().getCameraID()) {
            mLiveSession.switchCamera();
        }
    }
}
