/*
 * Binds a horizontal list of font assets in the editor. The constructor first gets _Repo injected,
 * then builds the adapter from the FONT assets, registers for FONT changes and marks the project's
 * current item as checked. Clicks come back through onItemClick: an empty position is ignored, a
 * locked font opens an unlock dialog, and any other font is forwarded to the outer listener and
 * recorded as used. A separate unlock-button path opens the same dialog and, on confirm, tracks
 * the event and asks the provider to share through shareToWX.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;

import javax.inject.Inject;

public class CaptionChooserMediator
        implements AssetRepositoryClient.Listener, AssetListAdapter.OnItemClickListener {

    public CaptionChooserMediator(RecyclerView view,
                                  ProjectClient client, EditorTracker track,
                                  AssetListAdapter.OnItemClickListener listener, AssetRepository provider, EditorComponent component) {
        // Defaults type to 0, which selects the adapter's default item layout.
        this(view, client, track, listener,provider, component,0);
    }

    public CaptionChooserMediator(RecyclerView view,
                                  ProjectClient client, EditorTracker track,
                                  AssetListAdapter.OnItemClickListener listener, final AssetRepository provider, EditorComponent component,int type) {
        // Injection must come first because _Repo is used a few lines below to register this
        // listener.
        component.inject(this);

        this._ListView = view;
        // With no item animator, redrawing a row after a font is marked used happens without a
        // change animation.
        _ListView.setItemAnimator(null);

        this._Client = client;
        this._Track = track;
        this.provider = provider;
        this.listener = listener;

        // Registered for FONT changes only; onDataChange reloads the list from the client it is
        // given.
        this._Repo.addListener(AssetRepository.Kind.FONT, this);

        final LinearLayoutManager lm = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        _ListView.setLayoutManager(lm);

        AbstractDownloadManager downloadManager = (AbstractDownloadManager)provider.getDownloadManager();
        // type 1 uses the long item layout; any other value uses the adapter's default
        // constructor.
        if(type == 1){
            _CaptionAdapter = new AssetListAdapter(null, downloadManager,R.layout.item_qupai_editor_asset_long, false);
        } else {
            _CaptionAdapter = new AssetListAdapter(downloadManager, false);
        }
        _CaptionAdapter.setData(provider.find(AssetRepository.Kind.FONT));
        _CaptionAdapter.setOnItemClickListener(this);

        _CaptionAdapter.setOnFontUnlockClickListener(new AssetItemViewMediator.OnFontUnlockClickListener() {
            @Override
            public void onFontUnlockClickListener(final VideoEditBean veb) {
                //创建弹窗
                DownloadAndUnlockFontDialog dialog = DownloadAndUnlockFontDialog.newInstance(
                        veb.getBannerURIString(),
                        veb.getTitle(),
                        R.layout.qupai_layout_overlay_font_unlock, true, false);
                dialog.setOnImmediatelyDownloadClickListener(new DownloadAndUnlockFontDialog.OnDialogOptionClick() {
                    //回调:点击了立即解锁
                    @Override
                    public void onEnsureClick(boolean isLoacked) {

                        //跳转到微信分享界面
                        _Track.track(R.id.qupai_event_unlock_immediately_font);
                        // Confirming hands the bean's share title, icon, URL and text, plus the
                        // font's id, to the provider.
                        provider.shareToWX(_ListView.getContext(),veb.shareTitle,
                                veb.shareIcon,veb.shareUrl,veb.shareText, 5,veb.getID());
                    }
                    //回调：点击了暂不解锁
                    @Override
                    public void onCancelClick() {
                        _Track.track(R.id.qupai_event_unlock_temporarily_font);

                    }
                });
                //显示弹窗
                dialog.show(((Activity)_ListView.getContext()).getFragmentManager(), "dialog");
            }
        });


        _ListView.setAdapter(_CaptionAdapter);

        // The checked item is looked up by the project's color effect id among the fonts.
        AssetID asset_id = _Client.getColorEffect();
        setCheckedItem(asset_id);
    }

    private void setCheckedItem(final AssetID assset_id) {
        // setActiveDataItem returns the adapter position of the matching item, and that position
        // is then scrolled into view.
        final int position = _CaptionAdapter.setActiveDataItem(assset_id);
        _ListView.scrollToPosition(position);
    }

    private final AssetRepository provider;
    private final AssetListAdapter.OnItemClickListener listener;
    private final AssetListAdapter _CaptionAdapter;
    private final RecyclerView _ListView;
    private final ProjectClient _Client;
    private final Tracker _Track;
    @Inject
    AssetRepositoryClient _Repo;

    @Override
    //返回值：是否响应这次点击；数据为空或已锁定时不响应
    public boolean onItemClick(AssetListAdapter adapter, int adapter_position) {
        boolean result = true;
        final VideoEditBean value = (VideoEditBean)_CaptionAdapter.getItem(adapter_position);
        //判断这次点击能不能相应
        if (value == null) {
            result = false;
        } else if ( value.isLocked ) {
            DownloadAndUnlockFontDialog dialog = DownloadAndUnlockFontDialog.newInstance(
                    value.getBannerURIString(),
                    value.getTitle(),
                    R.layout.qupai_layout_overlay_font_unlock, true, false);
            dialog.setOnImmediatelyDownloadClickListener(new DownloadAndUnlockFontDialog.OnDialogOptionClick() {
                //回调:点击了立即解锁
                @Override
                public void onEnsureClick(boolean isLoacked) {

                }
                //回调：点击了暂不解锁
                @Override
                public void onCancelClick() {

                }
            });
            //显示弹窗
            dialog.show(((Activity)_ListView.getContext()).getFragmentManager(), "dialog");
            result = false;
        } else {
            // The outer listener is told first; the row is rebound only when onAssetUsed reports
            // that something changed.
            listener.onItemClick(_CaptionAdapter, adapter_position);

             /*标记为已使用*/
            if( provider.onAssetUsed(value) ) { _CaptionAdapter.notifyItemChanged(adapter_position); }
        }
        return result;
    }

    @Override
    public void onDataChange(AssetRepositoryClient repo, AssetRepository.Kind cat) {
        // cat is ignored and the FONT list is always reloaded, since FONT is the only kind
        // registered.
        _CaptionAdapter.setData(repo.find(AssetRepository.Kind.FONT));
    }
}
