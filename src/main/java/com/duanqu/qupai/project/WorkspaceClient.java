/*
 * Operations callers need on a project workspace: connection check, removing, attaching, creating,
 * reading and writing projects, and release.
 */
package com.duanqu.qupai.project;

import android.net.Uri;

import java.io.File;

public interface WorkspaceClient {
    boolean isConnected();

    void removeProject(Uri uri);

    boolean attachProject(ProjectInfo p);

    Project createProject(int type, int w, int h);

    Project readProject(File file);

    void writeProject(Project proj, File file);

    void release();
}
