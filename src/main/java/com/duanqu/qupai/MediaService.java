/*
 * Binder that owns the project manager for the default workspace directory and adds an upgrading
 * loader to it. When no workspace directory is found, the manager is null. getProjectManager then
 * returns null, and onDestroy skips the cleanup.
 */
package com.duanqu.qupai;

import android.content.Context;
import android.os.Binder;

import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.ProjectManager;
import com.duanqu.qupai.project.UpgradingProjectLoader;

import java.io.File;

public class MediaService extends Binder {
    private final ProjectManager _ProjectManager;

    public MediaService(Context context) {
        final JSONSupport json = new JSONSupportImpl();
        final File workspace_dir = ProjectManager.getDefaultWorkspaceDir(context);

        // The same directory is passed for both directory arguments.
        _ProjectManager = (null == workspace_dir) ? null :
                new ProjectManager(workspace_dir, workspace_dir, json);

        if (null != _ProjectManager) {
            _ProjectManager.addLoader(new UpgradingProjectLoader(context));
        }
    }

    public ProjectManager getProjectManager() {
        return _ProjectManager;
    }

    public void onDestroy() {

        if (null != _ProjectManager) {
            _ProjectManager.onDestroy();
        }
    }
}
