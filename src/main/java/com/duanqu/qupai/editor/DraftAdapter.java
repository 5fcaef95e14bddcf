/*
 * Adapts a list of Project drafts for a list view, with each row built and filled by a
 * DraftItemViewMediator. setData swaps the list and asks the view to redraw.
 */
package com.duanqu.qupai.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duanqu.qupai.project.Project;

import java.util.List;

public class DraftAdapter extends BaseAdapter {

    private List<Project>               _Data;
    private final int                   _ItemLayout;

    public DraftAdapter(int itemLayout) {
        _ItemLayout = itemLayout;
    }

    public void setData(List<Project> data) {
        _Data = data;
        notifyDataSetChanged();
    }

    public List<Project> getData() {

        return _Data;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the view shows no rows before setData.
        return _Data == null ? 0 : _Data.size();
    }

    @Override
    public Project getItem(int position) {

        return _Data.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is the project's hashCode.
        return _Data.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DraftItemViewMediator mediator;

        if(convertView != null) {

            // A recycled view is expected to carry its mediator as its tag, which is reused
            // instead of building a new row.
            mediator = (DraftItemViewMediator)convertView.getTag();
        } else {

            mediator = new DraftItemViewMediator(_ItemLayout, parent);
        }

        Project project = getItem(position);

        // A null project skips binding, so a recycled row keeps whatever it showed before.
        if(project != null) {
            mediator.setData(project);
        }

        return mediator.getView();
    }

}
