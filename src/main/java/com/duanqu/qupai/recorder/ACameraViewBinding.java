/*
 * Base class for objects that react to a camera client's lifecycle. Each constructor stores the
 * client in _Holder and registers the new instance as a callback before the subclass constructor
 * body runs. Every callback is an empty hook, so a subclass overrides only the events it needs.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.live.CameraBindingManager;

/**
 * 相机客户端回调的绑定基类
 */
public class ACameraViewBinding implements CameraClient.Callback {

    protected CameraClient _Holder;

    /**
     * Both constructors leave _Holder set, so subclasses may use it in any callback or method.
     */
    public ACameraViewBinding(CameraBindingManager cbm) {
        _Holder = cbm.getCameraClient();
        cbm.addCameraBinding(this);
    }

    public ACameraViewBinding(RecorderBinding binding) {
        _Holder = binding.getCameraClient();
        binding.addCallback(this);
    }

    @Override
	public void onDeviceAttach(CameraClient holder) {
	}
	@Override
	public void onCaptureUpdate(CameraClient holder) {
    }


	@Override
	public void onDeviceDetach(CameraClient holder) {
	}

    @Override
    public void onSessionAttach(CameraClient holder) {
    }

    @Override
    public void onSessionDetach(CameraClient holder) {
    }
}
