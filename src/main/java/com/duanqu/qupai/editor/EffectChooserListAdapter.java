/*
 * Supplies rows for a list of assets, with each row's view handled by an AssetItemViewMediator.
 * getView reuses the mediator from a recycled row or creates one with the item layout and shared
 * downloader. It then rebinds the asset and both listeners on every call. setData swaps the whole
 * list and notifies observers so the list redraws.
 */
package com.duanqu.qupai.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duanqu.qupai.asset.AssetInfo;

import java.util.List;

public class EffectChooserListAdapter extends BaseAdapter {

    /**
     * Null until setData is called; getCount then reports 0, but getItem and getItemId assume a
     * list is present.
     */
    private List<? extends AssetInfo> _Data;
    private boolean _TitleVisible = true;
    private AssetItemViewMediator.OnItemDownloadCompletion onCompletion;

    private AssetItemViewMediator.OnFontUnlockClickListener onFontUnlockClickListener;
    private final int _ItemLayout;
    private final AssetDownloadManagerImpl _Downloader;

    public void setOnCompletionListener(AssetItemViewMediator.OnItemDownloadCompletion l){
        onCompletion = l;
    }

    public void setOnFontUnlockClickListener(AssetItemViewMediator.OnFontUnlockClickListener onFontUnlockClickListener) {
        this.onFontUnlockClickListener = onFontUnlockClickListener;
    }

    public EffectChooserListAdapter(int itemLayout, AssetDownloadManagerImpl downloader){
        _ItemLayout = itemLayout;
        _Downloader = downloader;
    }


    public void setData(List<? extends AssetInfo> data){
        _Data = data;
        notifyDataSetChanged();
    }

    public List<? extends AssetInfo> getData(){
        return _Data;
    }

    @Override
    public int getCount() {
        return _Data == null ? 0 : _Data.size();
    }

    @Override
    public AssetInfo getItem(int position) {
        return _Data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // hasStableIds returns true, so each asset's UID must stay unique and unchanged while it
        // is in the list.
        return _Data.get(position).getUID();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AssetItemViewMediator mediator;

        if(convertView != null){
            // Expects a recycled row's tag to hold the mediator that built it.
            mediator = (AssetItemViewMediator)convertView.getTag();
        }
        else{
            mediator = new AssetItemViewMediator(parent, _ItemLayout, _Downloader);
            mediator.setTitleVisible(_TitleVisible);
        }

        // The data and both listeners are set on every bind, so a recycled row drops the previous
        // item's state and picks up the adapter's current listeners.
        mediator.setData(_Data.get(position));
        mediator.setOnCompletionListener(onCompletion);
        mediator.setOnFontUnlockClickListener(onFontUnlockClickListener);
        return mediator.getView();
    }


    /**
     * Read only when a new mediator is created, so rows that already exist keep their old title
     * visibility until they are rebuilt.
     */
    public void setTitleVisible(boolean visible) {
        _TitleVisible = visible;
    }
}
