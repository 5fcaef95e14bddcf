/*
 * Binds to the MediaServer service on construction and, once connected, registers with the
 * service's ProjectManager to expose its project collection and loading state and relay list
 * changes to its own listeners. Until onServiceConnected runs, _PM is null: the collection is
 * empty, isLoading reports true and attachProject returns false. It also creates, reads and writes
 * projects as JSON, filling in a default canvas size when options were supplied. release must be
 * called to unregister and unbind.
 */
package com.duanqu.qupai.project;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.MediaService;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ProjectManagerClient
        implements
        ServiceConnection,
        ProjectManager.Client,
        WorkspaceClient {
    /**
     * Null before the service connects and again after release.
     */
    protected ProjectManager _PM;

    private final Context _Context;

    private ConnectedListener connListener;

    private final ArrayList<OnProjectListChangeListener> _OnProjectListChangeListenerList = new ArrayList<OnProjectListChangeListener>();

    private static final String TAG = "PMClient";

    private final JSONSupport _JSON;

    private final ProjectOptions _Options;


    public ProjectManagerClient(final Context context,
                                final JSONSupport json,
                                final ProjectOptions options) {
        _Context = context;
        _JSON = json;
        _Options = options;
        // Binding is asynchronous; BIND_AUTO_CREATE starts the service if it is not running, and
        // the manager arrives later in onServiceConnected.
        context.bindService(
                new Intent(context, MediaServer.class),
                this,
                Context.BIND_AUTO_CREATE
        );
    }

    public ProjectManagerClient(final Context context,
                                final JSONSupport json) {
        this(context, json, null);
    }

    public void addOnProjectListChangeListener(final OnProjectListChangeListener listener) {
        _OnProjectListChangeListenerList.add(listener);
    }

    /**
     * Also called directly on connect so listeners receive the list that existed before
     * registration.
     */
    @Override
    public void onProjectListChange(final ProjectManager pm) {
        for (final OnProjectListChangeListener listener : _OnProjectListChangeListenerList) {
            listener.onProjectListChange(this);
        }
    }

    @Override
    public void onStateChange(final ProjectManager pm) {
    }


    public Collection<ProjectInfo> getProjectCollection() {
        return (_PM == null) ? Arrays.<ProjectInfo>asList() : _PM.getProjectCollection();
    }

    @Override
    public boolean isConnected() {
        return _PM != null;
    }

    public boolean isLoading() {
        // A disconnected client counts as loading so callers wait instead of showing an empty list
        // as final.
        return (_PM == null) || _PM.isLoading();
    }

    @Override
    public void removeProject(final Uri uri) {
        // Deletes the file named by the URI path, then its parent directory on a background
        // thread; the manager's map is not changed here.
        final File file = new File(uri.getPath());

        file.delete();

        final File dir = file.getParentFile();

        if (dir != null) {
            new AsyncTask<File, Void, Void>() {
                @Override
                protected Void doInBackground(final File... dirs) {
                    for (final File dir : dirs) {
                        FileUtil.deleteDirectory(dir);
                    }
                    return null;
                }
            }.execute(dir);
        }
    }

    @Override
    public boolean attachProject(final ProjectInfo info) {
        if (_PM != null) {
            _PM.attachProject(info);
            return true;
        }
        return false;
    }

    /**
     * Uses the default workspace, not the manager's; returns null when external storage is
     * unavailable.
     */
    public Project createProject(final int type, final int w, final int h) {
        final File workspace = ProjectManager.getDefaultWorkspaceDir(_Context);
        Project project;
        if (workspace == null) {
            project = null;
        } else {
            project = ProjectUtil.newProject(workspace);
            project.setType(type);
            configureProject(project, w, h);
        }
        return project;
    }

    /**
     * Any failure, including bad JSON, yields null; unlike ProjectUtil.readProject no validate
     * call is made.
     */
    public Project readProject(final File file) {
        Project project;
        try {
            project = _JSON.readValue(file, Project.class);
        } catch (final Throwable tr) {
            Log.e(TAG, "failed to read project", tr);
            return null;
        }
        configureProject(project);
        return project;
    }

    private void configureProject(final Project project) {
        configureProject(project, 0, 0);
    }

    /**
     * Acts only with options present and a zero width or height, then replaces both: type 0 with w
     * 0 and h 640 gives 480x640, another type with 0 and 0 gives 720x720.
     */
    private void configureProject(final Project project, final int w, final int h) {
        if (_Options != null && (project.getCanvasWidth() == 0 || project.getCanvasHeight() == 0)) {
            if (project.getType() == 0) {
                project.setCanvasSize(
                        w == 0 ? 480 : w,
                        h == 0 ? 480 : h
                );
            } else {
                project.setCanvasSize(
                        w == 0 ? 720 : w,
                        h == 0 ? 720 : h
                );
            }
        }
    }

    /**
     * Errors are logged and swallowed, so the caller cannot tell whether the file was written.
     */
    public void writeProject(final Project proj, final File file) {
        try {
            _JSON.writeValue(file, proj);
        } catch (final Throwable tr) {
            Log.e(TAG, "failed to write project", tr);
        }
    }


    /**
     * unbindService does not deliver onServiceDisconnected, so it is called here to clear _PM
     * after removing this client.
     */
    public void release() {
        if (_PM != null) {
            _PM.removeClient(this);
        }
        _Context.unbindService(this);
        if (_PM != null) {
            onServiceDisconnected(null);
        }
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // Assumes the binder is a MediaService; the connected listener fires even if the manager
        // is null.
        _PM = ((MediaService) service).getProjectManager();
        if (_PM != null) {
            _PM.addClient(this);
            onProjectListChange(_PM);
        }
        if (connListener != null) {
            connListener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        _PM = null;
    }

    public void setOnConnectedListener(final ConnectedListener connListener) {
        this.connListener = connListener;
    }

    public interface ConnectedListener {
        void onConnected();
    }
}
