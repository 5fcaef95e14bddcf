/*
 * Keeps a list of project infos that mirrors the ProjectManagerClient's project collection,
 * registering itself as a list listener when constructed. On each change the list is cleared and
 * refilled by update, which subclasses may override to choose what goes in, then the subclass hook
 * runs.
 */
package com.duanqu.qupai.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 界面分组
 */
public abstract class ProjectGroup implements OnProjectListChangeListener {

    private final ArrayList<ProjectInfo> _List = new ArrayList<ProjectInfo>();
    private final ProjectManagerClient   _Client;

    public ProjectGroup(ProjectManagerClient client){
        this._Client = client;
        _Client.addOnProjectListChangeListener(this);
    }
    public List<ProjectInfo> getProjectList(){
        // Returns the live list, which is rebuilt on every change.
        return _List;
    }
    public ProjectInfo get(int position){
        return _List.get(position);
    }

    @Override
    public final void onProjectListChange(WorkspaceClient pm) {
        _List.clear();
        update(_Client.getProjectCollection(), _List);
        onProjectListChange();
    }

    protected void update(Collection<ProjectInfo> src, ArrayList<ProjectInfo> dst) {
        dst.addAll(src);
    }

    /**
     * 工程列表更新后调用
     */
    protected abstract void onProjectListChange();
}
