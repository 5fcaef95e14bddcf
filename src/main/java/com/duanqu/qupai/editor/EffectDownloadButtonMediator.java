package com.duanqu.qupai.editor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.tracking.Tracker;

import javax.inject.Inject;

/**
 * The "more" item of a chooser: opens the download page of its asset kind.
 */
public class EffectDownloadButtonMediator extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Inject
    EditorSession _Edit;

    @Inject
    Tracker _Tracker;

    private final AssetRepository.Kind _Kind;

    public EffectDownloadButtonMediator(View view, AssetRepository.Kind kind, EditorComponent component) {
        super(view);
        _Kind = kind;
        component.inject(this);
        view.setOnClickListener(this);
        // Hidden when the session has no download page for the kind.
        view.setVisibility(_Edit.hasDownloadPage(kind) ? View.VISIBLE : View.GONE);
    }

    public View getView() {
        return itemView;
    }

    @Override
    public void onClick(View v) {
        _Tracker.onClick(v);
        _Edit.openDownloadPage(_Kind);
    }
}
