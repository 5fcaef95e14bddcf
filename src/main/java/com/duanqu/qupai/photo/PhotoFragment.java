/*
 * Photo capture page. onCreate injects clipManager, _OverlayManager and _Tracker through the
 * Dagger component, then builds one CameraClient from a default PhotoCreationInfo, with a
 * BeautyRenderer as its renderer. onCreateView inflates the layout and wires the beauty, flash,
 * camera-switch, surface, capture, self-timer and gallery controls, and most of them share that
 * CameraClient. onResume and onPause start and stop a rotation observer that feeds display
 * rotation to the capture listener. Drafts picked from the gallery page come back through
 * onActivityResult and set clipManager's project URI.
 */
package com.duanqu.qupai.photo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.DraftsActivity;
import com.duanqu.qupai.PhotoActivity;
import com.duanqu.qupai.VideoSessionPage;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.widget.AspectRatioLayout;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.DisplayRotationObserver;
import com.duanqu.qupai.recorder.FocusAreaMediator;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.render.BeautyRenderer;
import com.duanqu.qupai.utils.DisplayUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.overlay.OverlayManager;

public class PhotoFragment extends Fragment implements VideoSessionPage, CameraClient.OnErrorListener {
    private static final String TAG = "PhotoFragment";

    /**
     * Created in onCreateView; RotationObserver reads it on every rotation change.
     */
    PhotoCaptureListener mPhotoCapture;
    private PhotoComponent component;
    ClipManager clipManager;
    PhotoBeautySkinListener beauty_skin;

    OverlayManager _OverlayManager;
    PhotoRecordTracker          _Tracker;
    private CameraClient mCameraClient;
    private RotationObserver mRotationObserver;
    private BeautyRenderer mBeautyRenderer;
    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_PICK_FROM_DRAFT = 0x132;
    private PhotoCreationInfo mCreationInfo;

    PhotoActivity getHostActivity(){
        return (PhotoActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PhotoActivity host = getHostActivity();

        // The component depends on the host activity's component. inject fills the fields the
        // members injector sets, which onCreateView and onResume need.
        component = DaggerPhotoComponent.builder()
                .videoActivityComponent(host.getComponent())
                .photoModule(new PhotoModule(this))
                .build();
        component.inject(this);

        // No setters are called, so the Builder defaults apply: 720x720 and the back camera.
        mCreationInfo = new PhotoCreationInfo.Builder()
                                            .build();

        mCameraClient = new CameraClient();

        mCameraClient.setCameraFacing(mCreationInfo.getCameraFacing());
        mCameraClient.setContentSize(mCreationInfo.getSurfaceWidth(), mCreationInfo.getSurfaceHeight());
        mCameraClient.setDisplayRotation(DisplayUtil.getDisplayRotation(getActivity()));
        mCameraClient.setOnErrorListener(this);
        mBeautyRenderer = new BeautyRenderer(getActivity().getAssets());
        // The same renderer instance is later passed to PhotoBeautySkinListener, which toggles
        // beauty on it.
        mCameraClient.setRendererCallback(mBeautyRenderer);
        mCameraClient.setMode(2);

        // getArguments() must be non-null here. When the flag is set, the draft picker opens
        // straight from onCreate.
        if (getArguments().getBoolean("isOpenGallery")) {
            openGalleryPage();
        }
    }

    public void onTouch() {
        _Tracker.onTouch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_qupai_photo, container, false);
        new PhotoBackSpaceListener(v.findViewById(R.id.photo_close), this);

        BeautySkinTips_TextView beautySkinTips_textView = new BeautySkinTips_TextView(
                (TextView) v.findViewById(R.id.photo_beautyTips),
                getHostActivity().getSharedPrefs());

        beauty_skin = new PhotoBeautySkinListener(
                v.findViewById(R.id.photo_beautyBtn),
                mBeautyRenderer);

        beauty_skin.addOnBeautyEnabledListener(beautySkinTips_textView);

        // On devices where the WebView cannot be created, the exception is caught and only the
        // WebView tips listener is skipped; the other beauty listeners remain.
        try {
            // 检测是否支持WebView
            ViewGroup view_group = (ViewGroup) v.findViewById(R.id.photo_camera_frame);
            WebView webView = (WebView) inflater.inflate(R.layout.fragment_qupai_video_recorder_webview, view_group, false);
            view_group.addView(webView);
            webView.setVisibility(View.GONE);
            BeautySkinTips_WebView beautyTips_webView = new BeautySkinTips_WebView(webView, getActivity().getResources().getColor(R.color.qupai_transparent));
            beauty_skin.addOnBeautyEnabledListener(beautyTips_webView);
        } catch (Exception e) {
            Log.w(TAG, "Web view is not supported! Disable beauty skin animation!");
        }

        BeautySkinIndicator beautySkinIndicator = new BeautySkinIndicator(
                v.findViewById(R.id.photo_skinProcess), beauty_skin);
        beauty_skin.addOnBeautyEnabledListener(beautySkinIndicator);

        // Beauty skin starts off each time the view is created.
        beauty_skin.enableBeautySkin(false);

        ImageView iv_flash_lamp = (ImageView) v.findViewById(R.id.photo_btn_flash);
        // Without flash hardware, the button is hidden, but its listener is still created and
        // registered for camera switches.
        if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            iv_flash_lamp.setVisibility(View.GONE);
        }

        PhotoFlashListener flash_listener = new PhotoFlashListener(iv_flash_lamp, mCameraClient);

        View switch_camera = v.findViewById(R.id.photo_btn_switch_camera);
        // Switching is shown only when more than one camera exists.
        switch_camera.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        PhotoSwitchCameraListener switch_camera_listener = new PhotoSwitchCameraListener(switch_camera, mCameraClient);
        // Both listeners are notified on a switch; the flash listener reapplies its mode to the
        // new camera.
        switch_camera_listener.addOnCameraSwitchListener(beauty_skin);
        switch_camera_listener.addOnCameraSwitchListener(flash_listener);

        AspectRatioLayout camera_frame = (AspectRatioLayout) v.findViewById(R.id.photo_camera_frame);
        // The frame's aspect ratio uses the same surface size given to the camera client, which
        // keeps preview and content matched.
        camera_frame.setOriginalSize(mCreationInfo.getSurfaceWidth(), mCreationInfo.getSurfaceHeight());
        ZoomIndicator zoom_indicator = new ZoomIndicator((TextView) v.findViewById(R.id.photo_zoom_indicator));
        FocusAreaMediator focus_area = new FocusAreaMediator(v.findViewById(R.id.photo_focus_area));
        PhotoSurfaceListener surface_listener = new PhotoSurfaceListener(
                (SurfaceView) v.findViewById(R.id.photo_surface),
                mCreationInfo.getSurfaceWidth(),
                mCreationInfo.getSurfaceHeight(),
                mCameraClient,
                getHostActivity().getSharedPrefs());

        surface_listener.setZoomIndicator(zoom_indicator);
        surface_listener.setFocusAreaMediator(focus_area);


        mRotationObserver = new RotationObserver(getActivity());
        // mPhotoCapture is assigned here before onResume starts the observer that uses it.
        mPhotoCapture = new PhotoCaptureListener(v.findViewById(R.id.photo_btn_capture), mCameraClient, this, clipManager, beauty_skin);
        //计时拍摄提示监听
        PhotoCountDownTipsListener count_down_tips = new PhotoCountDownTipsListener(v, this, mPhotoCapture);
        //计时按钮监听，开始计时
        new PhotoCountDownListener(v.findViewById(R.id.photo_btn_self_timer), count_down_tips);



        View gallery = v.findViewById(R.id.photo_btn_gallery);
        gallery.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                openGalleryPage();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mRotationObserver.start();
        _OverlayManager.onResume();
        _Tracker.showBeautySkipTip();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRotationObserver.stop();
        _OverlayManager.onPause();
    }

    private void openGalleryPage() {
        PhotoActivity activity = getHostActivity();
        // Marks the photo as coming from a draft before the picker is launched.
        activity.setIsPhotoFromDraft(true);
        DraftsActivity.Request request = new DraftsActivity.Request(activity.getPageRequest());
        Intent intent = request.toIntent(getActivity());
        intent.putExtra("project_type", 1);
        startActivityForResult(intent, REQUEST_PICK_FROM_DRAFT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case REQUEST_PICK_FROM_DRAFT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A null URI is only logged; the project is left unchanged.
                    if (uri != null) clipManager.setProjectUri(uri);
                    else Log.e(TAG, "invalid response from project picker activity: uri is null");
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public UIMode getPageMode() {
        return UIMode.Photo;
    }

    @Override
    public void onError(CameraClient client, int id) {
        // Every camera error id shows the same short toast at the top of the screen.
        Toast toast = Toast.makeText(getActivity(), R.string.qupai_message_camera_acquisition_failure, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Forwards display rotation changes to the capture listener while the fragment is resumed.
     */
    private class RotationObserver extends DisplayRotationObserver {

        public RotationObserver(Context context) {
            super(context);
        }

        @Override
        protected void onRotationChange(int rotation) {
            mPhotoCapture.setPhoneRotation(rotation);
        }
    }

}
