/*
 * Base chooser for one asset category: it wraps a horizontal list, fills its adapter from the
 * repository, and turns item clicks into values reported to the mediator. Subclasses may add
 * header rows, so a list position equals the adapter index plus getHeaderViewsCount(). The host is
 * set only in start, so no change is reported before the first start. Subclasses adjust the item
 * layout, the default position, value restore and change reporting.
 */
package com.duanqu.qupai.editor;

import android.view.View;

import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.widget.android.widget.HAdapterView;
import com.duanqu.qupai.widget.android.widget.HListView;

import java.util.List;

public class EffectEditor implements HAdapterView.OnItemClickListener {


    protected final AssetRepository.Category _Mode;

    private EditorViewMediator _Host;
    protected final AssetRepository _Repo;
    protected final HListView _HListView; // 音频、动效、特效 这三个底部滑动效果列表
    protected final EffectChooserListAdapter _Adapter;

    public EffectEditor(AssetRepository.Category mode, View root,
                        AssetRepository repo) {
        _Mode = mode;
        _Repo = repo;
        _HListView = (HListView) root;
        // getItemLayout is called from this constructor, before any subclass fields are set, so
        // overrides must not use them.
        _Adapter = new EffectChooserListAdapter(getItemLayout(), null);
        _HListView.setAdapter(_Adapter);
        _HListView.setTag(mode);
        _HListView.setOnItemClickListener(this);

    }



    public void setRefreshData() {
        _Adapter.setData(_Repo.find(_Mode));
    }

    public int getItemLayout() {
        return R.layout.effect_chooser_item;
    }

    public AssetRepository.Category getMode() {
        return _Mode;
    }

    public VideoEditBean getValue() {
        final int pos = _HListView.getCheckedItemPosition();

        // Header rows mean no asset. With one header, checked position 0 gives null and position 3
        // gives adapter item 2.
        return pos < _HListView.getHeaderViewsCount()
                ? null
                : (VideoEditBean) _Adapter.getItem(pos - _HListView.getHeaderViewsCount());
    }

    public void start(EditorViewMediator host) {
        _Host = host;
        _HListView.setVisibility(View.VISIBLE);
    }

    public void stop() {
        _HListView.setVisibility(View.GONE);
    }

    public HListView getHListView() {
        return _HListView;
    }
    protected void onDownloadClick() {
    }




    @Override
    public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
        // Reads through the list's adapter with the raw click position, whereas getValue subtracts
        // the header count.
        final VideoEditBean ve = (VideoEditBean) _HListView.getAdapter().getItem(position);
        // 本地文件不存在：推荐项从列表中移除并刷新
        if(ve != null && !_Repo.onFileExit(ve))
        {
            // Only recommended items are dropped from the data; other items with a missing file
            // just cause a redraw, and the click is ignored.
            if (ve.recommend == 1) {
                _Adapter.getData().remove(ve);
            }
            _Adapter.notifyDataSetChanged();
            return;
        }
        // The row is checked before reporting, so overrides that call getValue see the new item.
        _HListView.setItemChecked(position, true);
        onValueChange(ve, null);
        // Redrawn only when the repository reports that marking the asset used changed something.
        if (_Repo.onAssetUsed(ve))
        {
            _Adapter.notifyDataSetChanged();
        }
    }

    /**
     * @param value 断点 恢复数据
     */
    public void applyValue(VideoEditBean value) {
        applyValue(value, null);
    }

    public void applyValue(VideoEditBean value, Object data) {
        final List<?> list = _Adapter.getData();

        final int count = list.size();
        for (int i = 0; i < count; ++i) {
            // Matching is by identity, not equals, so value must be the very instance held by the
            // adapter; otherwise the loop falls through and the selection is cleared.
            if (list.get(i) == value) {
                applyValue(i, data);
                return;
            }
        }

        applyValue(-1, data);
    }

    protected void applyValue(int i, Object data) {
        if (i < 0) {
            clearValue();
        } else {
            // Converts an adapter index to a list position by skipping the header rows.
            _HListView.setItemChecked(_HListView.getHeaderViewsCount() + i,
                    true);
        }
    }

    protected int getDefaultItemPosition() {
        return -1;
    }

    protected void clearValue() {
        final int pos = getDefaultItemPosition();
        // A subclass default position is checked if there is one; otherwise the current check, if
        // any, is removed, leaving nothing selected.
        if (pos != -1) {
            _HListView.setItemChecked(pos, true);
        } else {
            final int curr_pos = _HListView.getCheckedItemPosition();
            if (curr_pos != -1) {
                _HListView.setItemChecked(curr_pos, false);
            }
        }
    }

    /**
     * @param ve editerViewMediator得到值
     */
    protected void onValueChange(VideoEditBean ve, Object data) {
        if (_Host != null) {
            _Host.notifyChange(this, ve, data);
        }
    }

    protected void sendTutorialEvent(int event) {
        if (_Host != null) {
            _Host.sendTutorialEvent(event);
        }
    }
}
