package com.duanqu.qupai.editor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.recorder.R;

/**
 * Horizontal list of colour filters. A tap applies the filter to the project; a tap on the filter
 * in use removes it. The active item follows the project's filter.
 */
public class FilterChooserMediator2 implements ProjectClient.OnChangeListener, AssetListAdapter.OnItemClickListener {

    private final RecyclerView _ListView;
    private final ProjectClient _Client;
    private final EditorTracker _Tracker;
    private final AssetListAdapter _Adapter;

    public FilterChooserMediator2(RecyclerView view, ProjectClient client, EditorTracker tracker,
                                  AssetRepository repo, EditorComponent component) {
        this(view, client, tracker, repo, component, 0);
    }

    /**
     * type 1 uses the long item layout.
     */
    public FilterChooserMediator2(RecyclerView view, ProjectClient client, EditorTracker tracker,
                                  AssetRepository repo, EditorComponent component, int type) {
        _ListView = view;
        _Client = client;
        _Tracker = tracker;

        _ListView.setItemAnimator(null);
        _ListView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));

        _Adapter = new AssetListAdapter(null, null,
                type == 1 ? R.layout.item_qupai_editor_asset_long : R.layout.item_qupai_editor_asset, true);
        _Adapter.setData(repo.find(AssetRepository.Kind.FILTER));
        _Adapter.setOnItemClickListener(this);
        _ListView.setAdapter(_Adapter);
    }

    @Override
    public boolean onItemClick(AssetListAdapter adapter, int position) {
        final AssetInfo info = adapter.getItem(position);
        _Tracker.onClick(_ListView);
        if (position == adapter.getActiveAdapterPosition()) {
            _Client.setColorEffect((AssetInfo) null);
        } else {
            _Client.setColorEffect(info);
        }
        return false;
    }

    @Override
    public void onChange(ProjectClient client, int bits) {
        if ((bits & ProjectClient.CHANGE_BIT_COLOR_EFFECT) != 0 && client.hasProject()) {
            final int position = _Adapter.setActiveDataItem(client.getColorEffect());
            if (position >= 0) {
                _ListView.scrollToPosition(position);
            }
        }
    }
}
