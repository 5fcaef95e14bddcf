/*
 * View holder for the fixed header cell. It is inflated with the app font and tags its view with
 * itself so the adapter's click handler can get the holder back.
 */
package com.duanqu.qupai.editor;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;

public class CatrgoryMoreViewHolder extends RecyclerView.ViewHolder {

    public CatrgoryMoreViewHolder(ViewGroup parent) {
        super(FontUtil.applyFontByInflate(parent.getContext(), R.layout.item_header_qupai_editor_diyoverlay_category_more, parent, false));

        itemView.setTag(this);
    }

    public void onBind(boolean active) {
        itemView.setActivated(active);
    }
}
