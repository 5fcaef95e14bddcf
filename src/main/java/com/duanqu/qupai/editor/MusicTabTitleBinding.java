package com.duanqu.qupai.editor;

import android.widget.TextView;

import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.bean.VideoEditBean;

/**
 * Shows the title of the music in use on the music tab, and the tab's own title without music.
 */
public class MusicTabTitleBinding implements ProjectClient.OnChangeListener {

    private final TextView _View;
    private final CharSequence _DefaultTitle;

    public MusicTabTitleBinding(TextView view) {
        _View = view;
        _DefaultTitle = view.getText();
    }

    @Override
    public void onChange(ProjectClient client, int bits) {
        if ((bits & (ProjectClient.CHANGE_BIT_AUDIO_MIX | ProjectClient.CHANGE_BIT_MV)) == 0 || !client.hasProject()) {
            return;
        }
        final AssetInfo music = client.getResolvedAudioMix();
        if (music instanceof VideoEditBean && ((VideoEditBean) music).getTitle() != null) {
            _View.setText(((VideoEditBean) music).getTitle());
        } else {
            _View.setText(_DefaultTitle);
        }
    }
}
