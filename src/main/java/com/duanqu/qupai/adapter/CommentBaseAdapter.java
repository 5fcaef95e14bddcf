/*
 * Base adapter that splits getView into newView, called only when there is no recycled row, and
 * bindView, called every time. Deletes are routed to subclasses through onDeleteItemView.
 */
package com.duanqu.qupai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CommentBaseAdapter extends BaseAdapter {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = newView(parent);
		bindView(position, convertView);
		return convertView;
	}

	/**
	 * Calls onDeleteItemView directly; this class runs no animation itself.
	 */
	public void deleteItemAnimation(final int position) {
			onDeleteItemView(position);
	}

	public abstract void bindView(int position, View convertView);

	public abstract View newView(ViewGroup parent);

	public abstract void onDeleteItemView(int position);

	/**
	 * The Object overload does nothing unless a subclass overrides it.
	 */
	public void onDeleteItemView(Object obj) {
	}
	
}
