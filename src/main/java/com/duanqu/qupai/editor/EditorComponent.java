/*
 * Abstract component whose inject overloads each take one mediator or fragment type of the editor,
 * and whose getters hand out the video session create info, the download manager and the editor
 * session.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.DownloadManager;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

abstract class EditorComponent {

    abstract void inject(MVChooserMediator2 mediator);
    abstract void inject(PhotoEditFragment mediator);
    abstract void inject(VideoEditFragment2 fragment);
    abstract void inject(AudioMixChooserMediator2 mediator);
    abstract void inject(CaptionChooserMediator mediator);
    abstract void inject(DIYOverlayChooserMediator2 mediator);
    abstract void inject(EffectDownloadButtonMediator mediator);

    abstract VideoSessionCreateInfo getCreateInfo();

    abstract DownloadManager getDownloader();

    abstract EditorSession getEditorSession();
}
