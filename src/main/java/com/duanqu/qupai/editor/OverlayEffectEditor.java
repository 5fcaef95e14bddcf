/*
 * Sticker chooser that also drives a transformable overlay on the preview. Picking an item loads
 * its image synchronously into the overlay and reports it together with the overlay's current
 * transform; moving or rotating the overlay reports the value again with the new matrix, and the
 * cancel button reports null. The overlay takes input only while this editor is started. Its one
 * header is the download button, so clearing removes the check instead of selecting a default row.
 */
package com.duanqu.qupai.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.widget.EditOverlay;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OverlayEffectEditor extends EffectEditor {

    private final EffectDownloadButtonMediator _Download;

    public OverlayEffectEditor(AssetRepository.Category mode,
                               AssetRepository repository, View chooser_root, View preview_root) {
        super(mode, chooser_root, repository);

        _Overlay = (EditOverlay) preview_root.findViewById(R.id.video_overlay_editor);
        // The binding object is created only to hook the transform handle to the overlay; no
        // reference is kept.
        _Overlay.new RotationScaleBinding(_Overlay.findViewById(R.id.btn_edit_overlay_transform));
        _Overlay.findViewById(R.id.btn_edit_overlay_cancel).setOnClickListener(_CancelOnClickListener);

        _Download = new EffectDownloadButtonMediator(
                getHListView(), R.layout.effect_chooser_item, repository);
        _Download.setCategory(AssetRepository.Category.OVERLAY);
        getHListView().addHeaderView(_Download.getView(), null, false);
        _Download.setTitle(R.string.btn_text_download_overlay);
        _Download.setImage(R.drawable.btn_more_music);

        _Adapter.setTitleVisible(false);
        // Kept hidden and disabled until an item is shown and the editor is started.
        _Overlay.setEnabled(false);
        _Overlay.setVisibility(View.GONE);
        _Overlay.setOnChangeListener(_OnChangeListener);
    }


    @Override
    public int getItemLayout() {
        return R.layout.overlay_effect_chooser_item;
    }

    private Bitmap _CurrentImage;
    private final EditOverlay _Overlay;
    private final View.OnClickListener _CancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports no overlay to the host; the list check and the preview are left as they are.
            onValueChange(null, null);
        }
    };

    /**
     * One matrix is reused, so the same instance is passed on each change and overwritten by the
     * next getTransform.
     */
    private final Matrix _Matrix = new Matrix();
    private final EditOverlay.OnChangeListener _OnChangeListener = new EditOverlay.OnChangeListener() {

        @Override
        public void onChange(EditOverlay overlay) {
            _Overlay.getTransform(_Matrix);
            // The value is the checked row, so a drag reports the current sticker with its new
            // placement.
            onValueChange(getValue(), _Matrix);
        }
    };

    @Override
    public void start(EditorViewMediator host) {
        super.start(host);
        // Enabled before the check, since the usage event needs the overlay enabled.
        _Overlay.setEnabled(true);
        sendOverlayUsageEventIfNecessary();
    }

    @Override
    public void stop() {
        _Overlay.setEnabled(false);
        super.stop();
    }

    public Bitmap getBitmap() {
        return _CurrentImage;
    }

    private void setValue(VideoEditBean ve, Matrix transform) {
        _Overlay.setVisibility(View.VISIBLE);
        // 本地资源
        _CurrentImage = ImageLoader.getInstance().loadImageSync(ve.getContentURIString());
        _Overlay.getContentView().setImageBitmap(_CurrentImage);
        // Measured with UNSPECIFIED so the content view takes the image's own size before a
        // transform is applied or reset.
        _Overlay.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        // A given matrix restores a saved placement; without one the overlay goes back to its
        // default placement.
        if (transform != null) {
            _Overlay.setTransform(transform);
        } else {
            _Overlay.reset();
        }

        sendOverlayUsageEventIfNecessary();
    }

    @Override
    protected void applyValue(int i, Object data) {
        // The parent checks the row first, and getValue reads it back, so the preview always
        // matches the checked row. data must be a Matrix or null.
        super.applyValue(i, data);

        final VideoEditBean value = getValue();

        if (value == null) {
            _CurrentImage = null;
            _Overlay.getContentView().setImageBitmap(null);
            _Overlay.setVisibility(View.GONE);
        } else {
            setValue(value, (Matrix) data);
        }
    }

    @Override
    protected void onValueChange(VideoEditBean ve, Object data) {
        // A pick from the list arrives with no matrix: the sticker is shown at its default
        // placement and that transform is read, so the host always gets a matrix with a non-null
        // overlay.
        if (ve != null && data == null) {
            setValue(ve, null);

            _Overlay.getTransform(_Matrix);

            data = _Matrix;
        }

        super.onValueChange(ve, data);
    }

    private void sendOverlayUsageEventIfNecessary() {
        // Event 1 is sent only when the editor is started and a sticker is visible, so both start
        // and setValue check it.
        if (_Overlay.isEnabled() && _Overlay.getVisibility() == View.VISIBLE) {
            sendTutorialEvent(1);
        }
    }
}
