/*
 * A colour-effect chooser built on EffectEditor. It adds a "none" entry, which cannot be
 * downloaded, as a header of the chooser list. It also ties the preview's rotate button to the
 * editor's lifetime: the button is hidden when built, shown by start and hidden again by stop.
 */
package com.duanqu.qupai.editor;

import android.view.View;

import com.duanqu.qupai.recorder.R;

public class ColorEffectEditor extends EffectEditor {
    private final EffectChooserItemViewMediator _NullEffect;
    private final View                          _RotateVideoButton;

    public ColorEffectEditor(AssetRepository.Category mode, AssetRepository repo, View chooser_root, View preview_root) {
        super(mode, chooser_root, repo);


        _NullEffect = new EffectChooserItemViewMediator(getHListView(), R.layout.effect_chooser_item);
        _NullEffect.setTitle(R.string.ve_none);
        _NullEffect.setImage(R.drawable.lvj_yuanpian);
        _NullEffect.setDownloadable(false);
        _NullEffect.setDownloading(false);

        getHListView().addHeaderView(_NullEffect.getView(),null,true);

        _RotateVideoButton = preview_root.findViewById(R.id.btn_playback_rotate);
        _RotateVideoButton.setVisibility(View.GONE);
    }

    @Override
    public void start(EditorViewMediator host) {
        super.start(host);

        _RotateVideoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {
        // The button is hidden before the base stop runs, the reverse of start, which shows it
        // only after the base start has finished.
        _RotateVideoButton.setVisibility(View.GONE);
        super.stop();
    }

    @Override
    protected int getDefaultItemPosition() {
        // The default selection is the first list position, where the header entry added in the
        // constructor sits.
        return 0;
    }
}
