package com.duanqu.qupai.editor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;

import javax.inject.Inject;

/**
 * The music page: a tap puts the music under the video through the session (which may ask first on
 * a dubbed project), a tap on the music in use removes it.
 */
public class AudioMixChooserMediator2 extends EditParticipant
        implements ProjectClient.OnChangeListener, AssetListAdapter.OnItemClickListener, AssetRepositoryClient.Listener {

    @Inject
    EditorSession _Session;

    @Inject
    AssetRepositoryClient _Repo;

    private final RecyclerView _ListView;
    private final AssetListAdapter _Adapter;

    public AudioMixChooserMediator2(RecyclerView view, View weight_control, EditorComponent component,
                                    ProjectClientDelegate delegate) {
        component.inject(this);
        _ListView = view;
        _ListView.setItemAnimator(null);
        _ListView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));

        _Adapter = new AssetListAdapter(null, true);
        _Adapter.setData(_Repo.find(AssetRepository.Kind.SOUND));
        _Adapter.setOnItemClickListener(this);
        _ListView.setAdapter(_Adapter);

        _Repo.addListener(AssetRepository.Kind.SOUND, this);
        delegate.addOnChangeListener(this);
    }

    @Override
    public boolean onItemClick(AssetListAdapter adapter, int position) {
        final AssetInfo info = adapter.getItem(position);
        if (position == adapter.getActiveAdapterPosition()) {
            _Session.useMusic((AssetID) null, false);
        } else {
            _Session.useMusic(info, false);
        }
        return false;
    }

    @Override
    public void onChange(ProjectClient client, int bits) {
        if ((bits & (ProjectClient.CHANGE_BIT_AUDIO_MIX | ProjectClient.CHANGE_BIT_MV)) != 0 && client.hasProject()) {
            final AssetInfo music = _Session.getActiveAudioAsset();
            _Adapter.setActiveDataItem(music == null ? null : new AssetID(music));
        }
    }

    @Override
    public void onDataChange(AssetRepositoryClient client, AssetRepository.Kind kind) {
        _Adapter.setData(client.find(AssetRepository.Kind.SOUND));
    }

    @Override
    public void scrollTo(AssetID id) {
        final int position = _Adapter.findAdapterPosition(id);
        if (position >= 0) {
            _ListView.scrollToPosition(position);
        }
    }
}
