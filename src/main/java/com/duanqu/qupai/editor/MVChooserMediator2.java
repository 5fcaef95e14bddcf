package com.duanqu.qupai.editor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;

import javax.inject.Inject;

/**
 * The MV page: a tap applies the MV through the session (which may ask first on a dubbed project),
 * a tap on the MV in use removes it. The list reloads when the repository's MVs change.
 */
public class MVChooserMediator2 extends EditParticipant
        implements ProjectClient.OnChangeListener, AssetListAdapter.OnItemClickListener, AssetRepositoryClient.Listener {

    @Inject
    EditorSession _Session;

    @Inject
    AssetRepositoryClient provider;

    private final RecyclerView _ListView;
    private final AssetListAdapter _Adapter;

    public MVChooserMediator2(RecyclerView view, EditorComponent component, ProjectClientDelegate delegate) {
        component.inject(this);
        _ListView = view;
        _ListView.setItemAnimator(null);
        _ListView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));

        _Adapter = new AssetListAdapter(null, true);
        _Adapter.setData(provider.find(AssetRepository.Kind.MV));
        _Adapter.setOnItemClickListener(this);
        _ListView.setAdapter(_Adapter);

        provider.addListener(AssetRepository.Kind.MV, this);
        delegate.addOnChangeListener(this);
    }

    @Override
    public boolean onItemClick(AssetListAdapter adapter, int position) {
        final AssetInfo info = adapter.getItem(position);
        if (position == adapter.getActiveAdapterPosition()) {
            _Session.useMV(null, false);
        } else {
            _Session.useMV(new AssetID(info), false);
        }
        return false;
    }

    @Override
    public void onChange(ProjectClient client, int bits) {
        if ((bits & ProjectClient.CHANGE_BIT_MV) != 0 && client.hasProject()) {
            _Adapter.setActiveDataItem(_Session.getActiveMV());
        }
    }

    @Override
    public void onDataChange(AssetRepositoryClient client, AssetRepository.Kind kind) {
        _Adapter.setData(client.find(AssetRepository.Kind.MV));
        _Adapter.setActiveDataItem(_Session.getActiveMV());
    }

    @Override
    public void scrollTo(AssetID id) {
        final int position = _Adapter.findAdapterPosition(id);
        if (position >= 0) {
            _ListView.scrollToPosition(position);
        }
    }
}
