/*
 * Sound chooser with two header rows in front of the assets: a selectable "none" row at position 0
 * and a download button at position 1 that cannot be checked. Clearing a value checks the "none"
 * row instead of leaving the list unchecked.
 */
package com.duanqu.qupai.editor;

import android.view.View;

import com.duanqu.qupai.recorder.R;

public class MusicEffectEditor extends EffectEditor {
    // 点击下载音乐
    // 第一个None音乐，R.layout.effect_chooser_item
    private final EffectChooserItemViewMediator _NullEffect;
    private final EffectDownloadButtonMediator _Download;

    public MusicEffectEditor(AssetRepository.Category mode,
                             AssetRepository repository, View chooser_root, View preview_root) {
        super(mode, chooser_root, repository);

        _NullEffect = new EffectChooserItemViewMediator(getHListView(),
                R.layout.effect_chooser_item);
        _NullEffect.setTitle(R.string.sound_mixer_effect_none);
        _NullEffect.setImage(R.drawable.audio_mixer_effect_none);
        _NullEffect.setDownloadable(false);
        _NullEffect.setDownloading(false);

        // Selectable, so it can be checked, though getValue still returns null for it because it
        // is a header.
        getHListView().addHeaderView(_NullEffect.getView(), null, true);

        _Download = new EffectDownloadButtonMediator(
                getHListView(), R.layout.effect_chooser_item, repository);
        _Download.setCategory(AssetRepository.Category.SOUND);
        // Passed false so the download button can never become the checked row.
        getHListView().addHeaderView(_Download.getView(), null, false);
        _Download.setTitle(R.string.btn_text_download_music);
        _Download.setImage(R.drawable.btn_more_music);
    }

    @Override
    protected int getDefaultItemPosition() {
        // Position 0 is the "none" header, so a cleared or unmatched value shows as no music.
        return 0;
    }
}
