package com.duanqu.qupai.project;

import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;

/**
 * What a draft list shows of a project, copied when the info is made.
 */
public class ProjectInfo {

    private final Uri _Uri;
    private final long _Timestamp;
    private final int _Type;
    private final long _DurationNano;
    private final File _ThumbnailFile;
    private final Matrix _DisplayMatrix;

    public ProjectInfo(Project p) {
        _Uri = p.getUri();
        _Timestamp = p.getTimestamp();
        _Type = p.getType();
        _DurationNano = p.getDurationNano();
        _ThumbnailFile = p.getThumbnailFile();
        final Track t = p.getPrimaryTrack();
        _DisplayMatrix = t == null || t.isEmpty() ? new Matrix() : new Matrix(t.getClip(0).getDisplayMatrix());
    }

    public Uri getUri() {
        return _Uri;
    }

    public long getTimestamp() {
        return _Timestamp;
    }

    public int getType() {
        return _Type;
    }

    public long getDurationNano() {
        return _DurationNano;
    }

    public File getThumbnailFile() {
        return _ThumbnailFile;
    }

    /**
     * The first clip's display matrix, identity without clips.
     */
    public Matrix getDisplayMatrix() {
        return _DisplayMatrix;
    }
}
