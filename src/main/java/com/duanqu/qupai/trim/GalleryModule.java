/*
 * Builds a GalleryNameResolver from the activity given at construction and the gallery directory
 * titles in the client's UI settings.
 */
package com.duanqu.qupai.trim;

import android.app.Activity;

import com.duanqu.qupai.engine.session.VideoSessionClient;

public class GalleryModule {

    private final Activity _Activity;

    public GalleryModule(Activity activity) {
        this._Activity = activity;
    }

    public GalleryNameResolver provideGalleryNameResolver(VideoSessionClient client) {
        return new GalleryNameResolver(_Activity, client.getUISettings().getGalleryDirTitles());
    }
}
