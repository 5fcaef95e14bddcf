/*
 * Adapter for a category strip with one fixed header cell (the "more" item) ahead of the
 * AssetGroup data, so each adapter position equals the data position plus the header count. It
 * tracks one active adapter position and rebinds the old and new rows when that position moves. A
 * click asks the optional listener first and activates the row unless the listener returns false.
 */
package com.duanqu.qupai.editor;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.asset.AssetGroup;
import com.duanqu.qupai.bean.DIYOverlayCategory;

import java.util.ArrayList;
import java.util.List;

class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int NULL_DATA_POSITION = -1;

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_MORE = 1;

    /**
     * Holds its own copy: setData replaces the contents instead of keeping the caller's list.
     */
    List<AssetGroup> list = new ArrayList<>();

    public CategoryAdapter() {
    }

    public List<AssetGroup> getData() {
        return list;
    }

    public void setData(List<? extends AssetGroup> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public DIYOverlayCategory getItem(int position) {
        // Position 0 is the header and yields null; position 3 maps to list index 2. Items are
        // cast to DIYOverlayCategory, so the data must hold that type.
        final int pos = position - _HeaderList.length;
        return pos < 0
                ? null
                : (DIYOverlayCategory) list.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Header rows report -1 as their id.
        return position < _HeaderList.length ?
                NULL_DATA_POSITION :
                list.get(position - _HeaderList.length).getGroupId();
    }

    @Override    public int getItemCount() {        return list.size() + _HeaderList.length;    }


    /**
     * One entry per header row, holding that row's view type; its length is the offset between
     * adapter and data positions.
     */
    private final int[] _HeaderList = {VIEW_TYPE_MORE};

    @Override
    public int getItemViewType(int position) {
        return position < _HeaderList.length
                ? _HeaderList[position]
                : VIEW_TYPE_ITEM;
    }

    @Override    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                result = CategoryItemMediator.newInstance(parent);
                // Clicks from both row types come to this adapter, which finds the holder again
                // through the view tag each holder sets to itself.
                result.itemView.setOnClickListener(this);
                break;
            case VIEW_TYPE_MORE:
                result = new CatrgoryMoreViewHolder(parent);
                result.itemView.setOnClickListener(this);
                break;
        }

        return result;
    }


    @Override    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean active = false;
        if(activeAdapterPosition == position) {
            active = true;
        }
        if(position < _HeaderList.length) {
            switch (_HeaderList[position]) {
                case VIEW_TYPE_MORE:
                    break;
            }
        } else {
            final CategoryItemMediator item = (CategoryItemMediator) holder;
            item.onBind(getItem(position), active);
        }
    }

    @Override    public void onClick(View v) {
        final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
        final int adapter_pos = holder.getAdapterPosition();
        if(null != onItemClickListener) {
            Log.d("active", "onItemClick");
            // A false return vetoes the click and leaves the active row unchanged.
            if(!onItemClickListener.onItemClick(this, adapter_pos)){
                Log.d("active", "onItemClick1");
                return;
            }
        }
        setActiveAdapterItem(adapter_pos);
    }

    public int findDataPosition(long uid) {
        for(int i = 0, count = list.size(); i < count; i++) {
            AssetGroup item = list.get(i);
            if(item.getGroupId() == uid) {
                return i;
            }
        }
        // Returns -1 when nothing matches; findAdapterPosition then adds the header count and gets
        // 0, which is the header row.
        return -1;
    }

    public int findAdapterPosition(int groupId) {
        return findDataPosition(groupId) + _HeaderList.length;
    }

    /**
     * Starts at 0, the header row.
     */
    private int activeAdapterPosition = 0;

    public int setActiveDataItem(AssetGroup group) {
        // A null group looks up id 0; if no group has that id, the header row becomes active.
        return setActiveDataItem(group == null ? 0 : group.getGroupId());
    }

    public int setActiveDataItem(long uid) {
        final int data_pos = findDataPosition(uid);

        final int adapter_pos = data_pos + _HeaderList.length;
        setActiveAdapterItem(adapter_pos);

        return adapter_pos;
    }

    int getActiveAdapterPosition() {
        return activeAdapterPosition;
    }

    public void setActiveAdapterItem(int pos) {
        final int oldPos = activeAdapterPosition;
        // An unchanged position does nothing; otherwise both rows are rebound, so only the new one
        // shows as activated.
        if(oldPos != pos) {
            activeAdapterPosition = pos;
            notifyItemChanged(pos);
            notifyItemChanged(oldPos);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listen) {
        this.onItemClickListener = listen;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        boolean onItemClick(CategoryAdapter      adapter, int adapter_position);
    }

}
