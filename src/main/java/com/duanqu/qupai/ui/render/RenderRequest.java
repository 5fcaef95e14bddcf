package com.duanqu.qupai.ui.render;

import android.content.Intent;
import android.net.Uri;

import com.duanqu.qupai.engine.session.PageRequest;
import com.duanqu.qupai.engine.session.SessionPageRequest;

/**
 * What the render screen is asked to produce for a project. _RenderMode holds the bits that
 * RenderSession reads: 1 export video, 2 export thumbnails, 4 preview thumbnails, 8 share
 * thumbnail. The project URI travels as the intent data.
 */
public class RenderRequest extends SessionPageRequest {

    public static final int RENDER_MODE_EXPORT_VIDEO = 1;
    public static final int RENDER_MODE_EXPORT_THUMBNAIL = 2;
    public static final int RENDER_MODE_PREVIEW_THUMBNAIL = 4;
    public static final int RENDER_MODE_SHARE_THUMBNAIL = 8;

    int _RenderMode;

    /**
     * Null renders to the project's own export path.
     */
    String _OutputVideoPath;

    private transient Uri _ProjectUri;

    public RenderRequest(SessionPageRequest original) {
        super(original);
    }

    /**
     * Reads the request an intent carries.
     */
    public RenderRequest(Intent intent) {
        this(PageRequest.<RenderRequest>from(intent));
    }

    private RenderRequest(RenderRequest that) {
        super(that);
        _RenderMode = that._RenderMode;
        _OutputVideoPath = that._OutputVideoPath;
        _ProjectUri = that._ProjectUri;
    }

    public RenderRequest setProject(Uri uri) {
        _ProjectUri = uri;
        return this;
    }

    public Uri getProjectUri() {
        return _ProjectUri;
    }

    public RenderRequest renderExportVideo() {
        _RenderMode |= RENDER_MODE_EXPORT_VIDEO;
        return this;
    }

    public RenderRequest renderExportThumbnail() {
        _RenderMode |= RENDER_MODE_EXPORT_THUMBNAIL;
        return this;
    }

    public RenderRequest renderPreviewThumbnail() {
        _RenderMode |= RENDER_MODE_PREVIEW_THUMBNAIL;
        return this;
    }

    public RenderRequest renderShareThumbnail() {
        _RenderMode |= RENDER_MODE_SHARE_THUMBNAIL;
        return this;
    }

    @Override
    protected void marshall(Intent intent) {
        super.marshall(intent);
        intent.setData(_ProjectUri);
    }

    @Override
    protected void unmarshall(Intent intent) {
        super.unmarshall(intent);
        _ProjectUri = intent.getData();
    }
}
