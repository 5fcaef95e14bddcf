/*
 * Lists the drafts of one type, newest first, for the fragment's horizontal list. The constructor
 * registers the adapter as a listener on the project manager client. On each change, the adapter
 * rebuilds _List from the client's whole collection, keeping the drafts whose type matches, sorts
 * it by modification time in descending order, and notifies its observers. getView reuses a
 * recycled row through the DraftItemViewMediator stored in the view's tag, and otherwise inflates
 * a new row.
 */
package com.duanqu.qupai.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duanqu.qupai.project.OnProjectListChangeListener;
import com.duanqu.qupai.project.ProjectInfo;
import com.duanqu.qupai.project.ProjectManager;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.recorder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectListAdapter extends BaseAdapter implements OnProjectListChangeListener {
    public ProjectListAdapter(ProjectManagerClient client,int type){
        _Type=type;
        _Client = client;
        _Client.addOnProjectListChangeListener(this);
    }
    
    @Override
    public int getCount() {
        return _List.size();
    }

    @Override
    public ProjectInfo getItem(int position) {
        return _List.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so callers have to identify a row by its position through
        // getItem.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DraftItemViewMediator mediator;
        if(convertView != null) {
            // A recycled view is expected to carry its mediator in the tag; the mediator is
            // assumed to put it there when it builds the view.
            mediator = (DraftItemViewMediator)convertView.getTag();
        }
        else {
            mediator = new DraftItemViewMediator(R.layout.item_qupai_video_draft, parent);
        }

        final ProjectInfo df = _List.get(position);
        mediator.setData(df);
        
        return mediator.getView();
    }

    @Override
    public void onProjectListChange(WorkspaceClient client) {
        // The list is rebuilt from scratch each time, so no draft from an earlier change stays or
        // appears twice.
        _List.clear();

        List<ProjectInfo> temp = new ArrayList<ProjectInfo>();
        for(ProjectInfo p : _Client.getProjectCollection()){
            if(p.getType()==_Type){
                temp.add(p);
            }
        }

        _List.addAll(temp);
        Collections.sort(_List, ProjectManager.BY_MODIFIED_TIME_DESC);
        // Wakes any registered DataSetObserver, such as the fragment's observer that chooses the
        // checked row.
        notifyDataSetChanged();
    }

    private final ArrayList<ProjectInfo>
                    _List = new ArrayList<ProjectInfo>();

    private final int
                      _Type;

    private final ProjectManagerClient
                    _Client;
}
