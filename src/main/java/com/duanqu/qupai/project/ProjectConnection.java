/*
 * Holds the currently open project and its file URI, and loads, creates, saves and deletes
 * projects through a WorkspaceClient. Setting a URI first unloads the previous project, then reads
 * the project file and uses the file's parent as the project directory. Loading, unloading,
 * changing the URI and a successful creation each notify the registered listeners with the current
 * project, which may be null. Clips removed from the primary track are queued, and their files are
 * deleted only when the project is saved or removed. Most editing methods assume a project is
 * loaded.
 */
package com.duanqu.qupai.project;

import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.media.ThumbnailUtil;
import com.duanqu.qupai.utils.Assert;

import java.io.File;
import java.util.ArrayList;

/**
 * 当前工程状态管理
 */
public final class ProjectConnection {

    private static final String                     TAG                  = "Project";

    private final ArrayList<OnChangeListener>       _OnChangeListenerList = new ArrayList<OnChangeListener>();

    /**
     * Clips taken off by removeLastClip. Their source video and its ".jpg" file are deleted by
     * commitPendingDeleteList on save or remove. The queue is cleared without deleting anything
     * when the project is unloaded.
     */
    private final ArrayList<Clip> _PendingDeleteList   = new ArrayList<Clip>();

    private final WorkspaceClient _Client;

    protected Uri                                   _ProjectUri;
    protected Project                               _Project;

    public ProjectConnection(WorkspaceClient client) {
        _Client = client;
    }

    public void addOnChangeListener(OnChangeListener listener) {
        _OnChangeListenerList.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        _OnChangeListenerList.remove(listener);
    }

    public Uri getProjectUri() {
        return _ProjectUri;
    }

    public Project getProject() {
        return _Project;
    }

    /**
     * If the URI is null, the path is empty, there is no parent directory, or the client returns
     * null, _Project is left as it was. Callers that need a clean slate must unload first, as
     * setProjectUri does.
     */
    private void internalLoadProject() {
        if (_ProjectUri != null) {
            String path = _ProjectUri.getPath();
            if (!TextUtils.isEmpty(path)) {
                File proj_file = new File(path);
                File proj_dir = proj_file.getParentFile();
                if (proj_dir != null) {
                    Project p = _Client.readProject(proj_file);
                    if(p != null){
                        p.setProjectDir(proj_dir, proj_file);
                        _Project = p;
                    }
                }
            }
        }
    }

    /**
     * Re-reads without unloading, so if the read fails the previously loaded project stays and
     * listeners still get it.
     */
    public void loadProject() {
        internalLoadProject();
        dispatchChange();
    }

    public void setProjectUri(Uri uri) {
        setProjectUri(uri, null);
    }
    public void setProjectUri(Uri uri, UIMode mode) {
        // Unloading first drops the old project and its queued deletions without touching their
        // files, so a failed read leaves _Project null.
        internalUnloadProject();

        _ProjectUri = uri;

        internalLoadProject();

        // The mode is applied only when the read succeeded.
        if(_Project != null && mode != null) {
            setUIMode(mode);
        }

        dispatchChange();
    }

    /**
     * 为工程内文件创建新文件名（仅布局版本 2 的工程），文件名带时间戳
     *
     * @param label
     *            文件名前缀
     * @param surfix
     *            文件后缀，应当以点号开始
     * @return 新文件，无法创建时为 null
     */
    public File newFile(String label, String surfix) {
        File file = null;
        // Needs a loaded project. Projects with any other layout version get null.
        if (_Project.getLayoutVersion() == 2) {
            File dir = _Project.getProjectDir();
            if (dir != null) {
                if (dir.isDirectory() || dir.mkdirs()) {
                    long now = System.currentTimeMillis();
                    // Only a name is built; nothing is created on disk. For example, label "clip",
                    // now 255 and surfix ".mp4" give "clip-FF.mp4". Two calls with the same label
                    // in the same millisecond give the same name.
                    file = new File(dir, String.format("%s-%X%s", label, now, surfix));
                }
            }
        }
        return file;
    }

    /**
     * 参考 newFile(String label, String surfix)实现
     */
    public File newFile(Track track, String surfix) {
        return newFile(track.id, surfix);
    }

    /**
     * 参考 newFile(String label, String surfix)实现
     */
    public String newFilename(String surfix) {
        // With the empty label, names look like "-FF.mp4".
        File file = this.newFile("", surfix);
        return file != null ? file.getAbsolutePath() : null;
    }

    public void createNewProject() {
        createNewProject(0);
    }

    public void createNewProject(int type){
        createNewProject(type, 0, 0);
    }

    public void createNewProject(int type, int projectWidth, int projectHeight) {
        // A null result replaces the current project with null, leaves _ProjectUri and the pending
        // list as they were, and sends no notification.
        _Project = _Client.createProject(type,projectWidth, projectHeight);
        if (_Project != null) {
            _Project.setType(type);
            _ProjectUri = _Project.getUri();
            dispatchChange();
        }
    }

    /**
     * 将录制好的视频片段添加到当前工程
     *
     * @param clip
     */
    public void addClip(Clip clip) {
        // Null clips are ignored. A loaded project is required, and the preview is flagged to be
        // regenerated.
        if (clip != null) {
            _Project.getPrimaryTrack().addClip(clip);
            _Project.setGeneratePreview(true);
        }
    }
    public void saveProject(UIMode ui_mode){
        saveProject(ui_mode, false);
    }
    /**
     * 保存工程
     *
     * @param ui_mode 标识上次的操作界面
     */
    public void saveProject(UIMode ui_mode, boolean isImport) {
        if (_Project != null) {
            // An empty project is deleted instead of being written.
            if (_Project.isEmpty()) {
                removeProject();
            } else {
                _Project.getUIConfig().setUIMode(ui_mode);
                internalSave(isImport);
            }
        }
    }

    private void internalSave(boolean isImport) {
        File dir = _Project.getProjectDir();
        if (!dir.isDirectory()) {
            Log.e(TAG, "project dir does not exist, write failed: " + dir);
        } else {
            File proj_file = _Project.getProjectFile();
            if (_Project.getType() == 0) {
                Clip first = _Project.getPrimaryTrack().getClip(0);
                String video_file = first.src;
                Matrix display_matrix = first.getDisplayMatrix();
                File thumbnail_file = new File(_Project.getProjectDir(), "thumbnail.jpg");
                // For imports, a null matrix is passed, so the thumbnail is made without the
                // clip's display transform. A failed thumbnail is only logged, and the file is
                // still recorded on the project.
                if(isImport)
                    display_matrix = null;
                if (!ThumbnailUtil.createVideoThumbnail(video_file,display_matrix, thumbnail_file.getAbsolutePath())) {
                    Log.e(TAG, "failed to generate video thumbnail for " + video_file);
                }
                _Project.setThumbnailFile(thumbnail_file);
            }
            _Project.updateModifiedTime();
            _Client.writeProject(_Project, proj_file);
            // Queued clip files are deleted only after the write call, and then the project's info
            // is attached to the client.
            commitPendingDeleteList();
            _Client.attachProject(new ProjectInfo(_Project));
        }
    }

    private void internalUnloadProject() {
        _ProjectUri = null;
        if(_Project != null) {
            _Project = null;
            _PendingDeleteList.clear();
        }
    }

    public void unloadProject() {
        internalUnloadProject();
        dispatchChange();
    }

    /**
     * 删除工程文件。
     */
    public void removeProject() {
        if(_Project != null) {
            // Must run before unloadProject, because unloading clears the queue without deleting
            // the files.
            commitPendingDeleteList();
            Uri uri = _Project.getUri();
            unloadProject();
            _Client.removeProject(uri);
        }
    }

    public void removeLastClip(Clip videoBean) {
        // Needs a loaded project. If videoBean is given, it must be the clip actually removed. The
        // removed clip's files stay on disk until the next save or remove.
        Track track =  _Project.getPrimaryTrack();
        if (!track.isEmpty()) {
            Clip last = track.removeLastClip();
            if (videoBean != null) {
                Assert.assertSame(last, videoBean);
            }
            this._PendingDeleteList.add(last);
            _Project.setGeneratePreview(true);
        }
    }

    private static void deleteFile(String path) {
        File f = new File(path);
        // The result of delete is ignored, so a missing file is skipped silently.
        f.delete();
    }

    private void commitPendingDeleteList() {
        for (Clip file : _PendingDeleteList) {
            deleteFile(file.src);
            deleteFile(file.src + ".jpg");
        }
        _PendingDeleteList.clear();
    }

    private void dispatchChange() {
        // Listeners are called in the order they were added. Adding or removing a listener inside
        // onChange makes the ArrayList iterator throw ConcurrentModificationException.
        for (OnChangeListener listener : _OnChangeListenerList) {
            listener.onChange(this, _Project);
        }
    }

    public boolean isReady() {
        return this._Client.isConnected();
    }

    public boolean isCouldCrop() {
        // Only type 1 projects can be cropped.
        return _Project != null ? _Project.getType() == 1 && _Project.isCouldCrop() : false;
    }

    public void setCouldCropPhoto(boolean couldCrop) {
        if (_Project != null) {
            this._Project.setCouldCrop(couldCrop);
        }
    }

    public void setUIMode(UIMode value) {
        if(_Project != null) {
            _Project.getUIConfig().setUIMode(value);
        }
    }

    public boolean isSaved() {
        // Saved here means the project file exists on disk, whatever changes are still only in
        // memory.
        return _Project == null ? false : _Project.getProjectFile().exists();
    }

    /**
     * 放弃工程，根据保存状态删除工程文件或撤销所有操作
     */
    public void abandonProject() {
        if (_Project != null) {
            // A saved project is just unloaded, keeping its files and dropping queued deletions.
            // An unsaved one is removed, which deletes the queued files and asks the client to
            // remove the project.
            if (isSaved()) {
                unloadProject();
            } else {
                removeProject();
            }
        }
    }

    public boolean isEmpty() {
        return _Project == null ? true : _Project.isEmpty();
    }

    public interface OnChangeListener {
        void onChange(ProjectConnection pc, Project p);
    }

}
