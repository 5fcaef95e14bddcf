package com.duanqu.qupai.editor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.recorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal chooser of assets. A tap goes to the click listener; when it accepts the tap the item
 * becomes the active (activated) one.
 */
public class AssetListAdapter extends RecyclerView.Adapter<AssetItemViewMediator> implements View.OnClickListener {

    public interface OnItemClickListener {
        /**
         * @return true to make the item the active one
         */
        boolean onItemClick(AssetListAdapter adapter, int adapter_position);
    }

    private final ArrayList<AssetInfo> _Data = new ArrayList<AssetInfo>();
    private final AbstractDownloadManager _Downloader;
    private final int _ItemLayout;
    private boolean _TitleVisible;
    private int _ActivePosition = RecyclerView.NO_POSITION;

    private OnItemClickListener _OnItemClickListener;
    private AssetItemViewMediator.OnItemDownloadCompletion _OnCompletion;
    private AssetItemViewMediator.OnFontUnlockClickListener _OnFontUnlock;

    public AssetListAdapter(List<? extends AssetInfo> data, AbstractDownloadManager downloader,
                            int item_layout, boolean title_visible) {
        _Downloader = downloader;
        _ItemLayout = item_layout;
        _TitleVisible = title_visible;
        if (data != null) {
            _Data.addAll(data);
        }
    }

    public AssetListAdapter(AbstractDownloadManager downloader, boolean title_visible) {
        this(null, downloader, R.layout.item_qupai_editor_asset, title_visible);
    }

    public AssetListAdapter(int item_layout, AbstractDownloadManager downloader) {
        this(null, downloader, item_layout, true);
    }

    /**
     * A null list empties the chooser.
     */
    public void setData(List<? extends AssetInfo> data) {
        final AssetInfo active = getItem(_ActivePosition);
        _Data.clear();
        if (data != null) {
            _Data.addAll(data);
        }
        _ActivePosition = RecyclerView.NO_POSITION;
        if (active != null) {
            for (int i = 0; i < _Data.size(); i++) {
                final AssetInfo a = _Data.get(i);
                if (a.getType() == active.getType() && a.getID() == active.getID()) {
                    _ActivePosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public AssetInfo getItem(int position) {
        return position >= 0 && position < _Data.size() ? _Data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return _Data.size();
    }

    public void setTitleVisible(boolean visible) {
        _TitleVisible = visible;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        _OnItemClickListener = l;
    }

    public void setOnCompletionListener(AssetItemViewMediator.OnItemDownloadCompletion l) {
        _OnCompletion = l;
    }

    public void setOnFontUnlockClickListener(AssetItemViewMediator.OnFontUnlockClickListener l) {
        _OnFontUnlock = l;
    }

    /**
     * -1 when no item has the id.
     */
    public int findAdapterPosition(AssetID id) {
        if (id != null) {
            for (int i = 0; i < _Data.size(); i++) {
                final AssetInfo a = _Data.get(i);
                if (a.getType() == id.type && a.getID() == id.id) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Makes the item with the id active, or none for an unknown or null id; returns its position.
     */
    public int setActiveDataItem(AssetID id) {
        final int position = findAdapterPosition(id);
        setActiveAdapterItem(position);
        return position;
    }

    public int getActiveAdapterPosition() {
        return _ActivePosition;
    }

    public void setActiveAdapterItem(int position) {
        final int old = _ActivePosition;
        if (old != position) {
            _ActivePosition = position;
            if (old != RecyclerView.NO_POSITION) {
                notifyItemChanged(old);
            }
            if (position != RecyclerView.NO_POSITION) {
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public AssetItemViewMediator onCreateViewHolder(ViewGroup parent, int viewType) {
        final AssetItemViewMediator holder = new AssetItemViewMediator(parent, _ItemLayout, _Downloader);
        holder.setTitleVisible(_TitleVisible);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(AssetItemViewMediator holder, int position) {
        holder.setData(_Data.get(position));
        holder.setTitleVisible(_TitleVisible);
        holder.setOnCompletionListener(_OnCompletion);
        holder.setOnFontUnlockClickListener(_OnFontUnlock);
        holder.itemView.setActivated(position == _ActivePosition);
    }

    @Override
    public void onClick(View v) {
        final AssetItemViewMediator holder = (AssetItemViewMediator) v.getTag();
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (_OnItemClickListener == null || _OnItemClickListener.onItemClick(this, position)) {
            setActiveAdapterItem(position);
        }
    }
}
