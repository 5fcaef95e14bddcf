/*
 * Template for list adapters: getView reuses a recycled row when given one, builds a new row
 * through newView otherwise, and rebinds it with bindView each time; deletion requests go to
 * onDeleteItemView(int).
 */
package com.duanqu.qupai.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CommentBaseAdapter extends BaseAdapter
{
  public abstract void bindView(int position, View view);

  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
      convertView = newView(parent);
    bindView(position, convertView);
    return convertView;
  }

  public abstract View newView(ViewGroup parent);

  public void deleteItemAnimation(int position)
  {
    onDeleteItemView(position);
  }

  public abstract void onDeleteItemView(int position);

  public void onDeleteItemView(Object item)
  {
  }
}
