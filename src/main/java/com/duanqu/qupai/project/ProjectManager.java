/*
 * Keeps an in-memory map of project records keyed by URI for one workspace directory and tells
 * registered clients when that set or the loading state changes. Loaders fill the map: addLoader
 * starts each one, and each reports back through onLoaderComplete or attachProject, so the state
 * stays LOADING until the last one finishes or onStop cancels them all. A FileObserver on the
 * workspace reports deleted entries, which are posted to a Handler and removed from the map by
 * their project-file URI. onDestroy must be called to stop the observer.
 */
package com.duanqu.qupai.project;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.util.Log;

import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.media.ThumbnailUtil;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.MathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ProjectManager {
    private static final String TAG = "ProjectManager";

    private final JSONSupport _JSON;

    private final File _WorkspaceDir;

    private final FileObserver _FileObserver;

    /**
     * Returns null when external storage is unavailable or the directory cannot be made; the
     * mkdirs result is ignored and the isDirectory check alone decides.
     */
    public static File getDefaultWorkspaceDir(final Context c) {
        final String workspace_dir_name = c.getString(R.string.qupai_media_workspace_dir);
        final File root_dir = c.getExternalFilesDir(null);
        File dir;
        if (root_dir == null) {
            dir = null;
        } else {
            dir = new File(root_dir, workspace_dir_name);
            dir.mkdirs();
            if (!dir.isDirectory()) {
                dir = null;
            }
        }
        return dir;
    }

    public ProjectManager(final File proj_dir, final File temp_dir, final JSONSupport json) {
        _JSON = json;
        _WorkspaceDir = proj_dir;
        if (!_WorkspaceDir.isDirectory()) {
            FileUtil.makeDirectory(_WorkspaceDir);
        }
        _TempDir = temp_dir;
        if (!_TempDir.isDirectory()) {
            FileUtil.makeDirectory(_TempDir);
        }
        // An empty .nomedia file keeps the Android media scanner from indexing the temp directory;
        // createNewFile simply returns false if it already exists, so only I/O errors are logged.
        final File nomedia = new File(_TempDir, ".nomedia");
        try {
            nomedia.createNewFile();
        } catch (final IOException e) {
            Log.e(TAG, "unable to create nomedia file", e);
        }

        // FileObserver is not recursive, so only entries directly inside the workspace (project
        // directories) raise DELETE, and path is their name relative to the workspace.
        _FileObserver = new FileObserver(_WorkspaceDir.getPath(), FileObserver.DELETE) {
            @Override
            public void onEvent(final int event, final String path) {
                if (path == null) {
                    Log.w(TAG, "received an event without the filename: " + event);
                } else {
                    // Events arrive on the observer's own thread; posting to _Handler moves the
                    // map change and client callbacks onto the thread that built this manager,
                    // where every other member runs.
                    _Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProjectDirDeleted(path);
                        }
                    });
                }
            }
        };

        _FileObserver.startWatching();
    }

    public JSONSupport getJSONSupport() {
        return _JSON;
    }

    public File getWorkspaceDir() {
        return _WorkspaceDir;
    }

    /**
     * The loader is listed and the state set to LOADING before start, so a loader that completes
     * synchronously is found and removed, and its LOADED is not overwritten by a later LOADING.
     */
    public void addLoader(final Loader loader) {
        _LoaderList.add(loader);
        setState(State.LOADING);
        loader.start(this);
    }

    /**
     * Removing an unknown loader is a no-op, so a completion arriving after onStop cleared the
     * list still fires a list change and keeps the state LOADED.
     */
    public void onLoaderComplete(final Loader loader) {
        _LoaderList.remove(loader);
        if (_LoaderList.isEmpty()) {
            onProjectListChange();
            setState(ProjectManager.State.LOADED);
        }
    }

    /**
     * put replaces any record already stored under the same URI, so re-attaching updates rather
     * than duplicates.
     */
    public void attachProject(final ProjectInfo info) {
        _ProjectFileMap.put(info.getUri(), info);
        onProjectListChange();
    }
    public void attachProject(final List<ProjectInfo> list) {
        for (final ProjectInfo p : list) {
            _ProjectFileMap.put(p.getUri(), p);
        }
        onProjectListChange();
    }

    private void detachProject(final Uri uri) {
        _ProjectFileMap.remove(uri);
        onProjectListChange();
    }

    @Deprecated
    public void writeProject(final Project p) {
        writeProjectVer2(p);
    }

    /**
     * Requires the primary track to have a clip at index 0; the thumbnail is written beside that
     * clip's source as source path plus ".jpg" and is recorded even if generation failed.
     */
    @Deprecated
    private void writeProjectVer2(final Project p) {
        final File dir = p.getProjectDir();
        if (!dir.isDirectory()) {
            Log.e(TAG, "project dir does not exist, write failed: " + dir);
            return;
        }
        final File proj_file = p.getProjectFile();
        final Clip first = p.getPrimaryTrack().getClip(0);
        final String video_file = first.src;
        final Matrix display_matrix = first.getDisplayMatrix();

        final String thumb_name = first.src + ".jpg";
        if (!ThumbnailUtil.createVideoThumbnail(video_file, display_matrix, thumb_name)) {
            Log.e(TAG, "failed to generate video thumbnail for " + video_file);
        }

        p.setThumbnailFile(new File(thumb_name));

        p.updateModifiedTime();

        ProjectUtil.writeProject(p, proj_file, _JSON);
    }

    /**
     * Starts LOADED so that a manager with no loaders never reports loading.
     */
    private State _State = State.LOADED;

    /**
     * Clients hear only real transitions; setting the current state again notifies nobody.
     */
    private void setState(final State state) {
        if (state != _State) {
            _State = state;
            for (final Client l : _ClientList) {
                l.onStateChange(this);
            }
        }
    }

    public interface Loader {
        void start(ProjectManager pm);

        void cancel();
    }

    public interface Client {
        void onStateChange(ProjectManager pm);

        void onProjectListChange(ProjectManager pm);
    }

    private final Handler _Handler = new Handler();

    private final ArrayList<Client> _ClientList = new ArrayList<Client>();

    private final ArrayList<Loader> _LoaderList = new ArrayList<Loader>();

    private final HashMap<Uri, ProjectInfo> _ProjectFileMap = new HashMap<Uri, ProjectInfo>();

    public void addClient(final Client listener) {
        _ClientList.add(listener);
    }

    public void removeClient(final Client listener) {
        _ClientList.remove(listener);
    }

    private void onProjectListChange() {
        for (final Client l : _ClientList) {
            l.onProjectListChange(this);
        }
    }

    /**
     * Returns the map's live values view, unsorted; it reflects later attaches and deletions.
     */
    public Collection<ProjectInfo> getProjectCollection() {
        return _ProjectFileMap.values();
    }

    /**
     * Sorts newest first by the sign of rhs minus lhs: lhs 200, rhs 100 gives -100, so lhs comes
     * first.
     */
    public static final Comparator<ProjectInfo> BY_MODIFIED_TIME_DESC
            = new Comparator<ProjectInfo>() {
        @Override
        public int compare(final ProjectInfo lhs, final ProjectInfo rhs) {
            return MathUtil.signum(rhs.getTimestamp() - lhs.getTimestamp());
        }
    };

    public boolean isLoading() {
        return _State == ProjectManager.State.LOADING;
    }

    /**
     * Clearing the list after cancelling means any late completion from a cancelled loader finds
     * nothing to remove.
     */
    public void onStop() {
        for (final Loader loader : _LoaderList) {
            loader.cancel();
        }
        _LoaderList.clear();
        setState(ProjectManager.State.LOADED);
    }

    public void onDestroy() {
        _FileObserver.stopWatching();
    }

    /**
     * The record is dropped only if this project-file URI equals the key it was attached under.
     */
    private void onProjectDirDeleted(final String path) {
        final File file = Project.getProjectFile(new File(_WorkspaceDir, path));
        final Uri uri = Uri.fromFile(file);
        detachProject(uri);
    }

    private enum State {
        LOADING,
        LOADED
    }

    private final File _TempDir;
}
