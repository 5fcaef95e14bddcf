/*
 * Turns touch points into normalized focus requests on the camera client and mirrors focus
 * progress on a FocusAreaMediator. It registers itself as the client's auto-focus callback, so
 * completion results reach onAutoFocus. When a session attaches it focuses on the view centre, and
 * when the session detaches it cancels the focus indicator.
 */
package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.android.camera.AutoFocusCallback;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraDevice;

public class AutoFocusControl extends ACameraViewBinding implements AutoFocusCallback {

    private final View _ContentView;
    private final FocusAreaMediator _FocusArea;

    public AutoFocusControl(RecorderBinding rb, View content, FocusAreaMediator fam) {
        super(rb);
        rb.getCameraClient().setAutoFocusCallback(this);
        this._ContentView = content;
        this._FocusArea = fam;
    }

    /**
     * 触摸自动聚焦动作
     *
     * @param px 聚焦手指的横坐标
     * @param py 聚焦手指的纵坐标
     */
    public void autoFocus(float px, float py) {

        // Without an active camera session, the touch is ignored and no indicator is shown.
        if (!_Holder.hasSession()) return;
        int w = _ContentView.getWidth();
        int h = _ContentView.getHeight();

        // Coordinates are divided by the view size to get fractions; for example, a touch at x=540
        // on a 1080-wide view gives 0.5.
        float fx = px / w;

        float fy = py / h;
        // 相机聚焦动作
        if (_Holder.autoFocus(fx, fy, null)) {
            //前端框框随手势出现
            _FocusArea.onAutoFocusStart(px, py);
        }
    }

    /**
     * 自动聚焦结束的回调
     * @param b 聚焦是否成功
     * @param cd 相机设备对象
     */

    @Override
    public void onAutoFocus(boolean b, CameraDevice cd) {

        // Passes the focus result on to the mediator.
        _FocusArea.onAutoFocus(b);
    }

    @Override
    public void onAutoFocusMoving(boolean b, CameraDevice cd) {
    }

    @Override
    public void onSessionAttach(CameraClient holder) {
        super.onSessionAttach(holder);

        // Focuses once on the view centre (integer halves of its size) as soon as a session is
        // available.
        autoFocus(_ContentView.getWidth() / 2, _ContentView.getHeight() / 2);
    }

    @Override
    public void onSessionDetach(CameraClient holder) {
        super.onSessionDetach(holder);

        // Clears any focus indicator that is still showing, because no focus result will arrive
        // after the session is gone.
        _FocusArea.cancel();
    }
}
