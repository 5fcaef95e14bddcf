/*
 * Shows a list of live connection status records as RecyclerView rows, one row per
 * LiveConnectionStatusForm in the list it is given. onCreateViewHolder inflates the row layout and
 * caches its five text views in the holder. onBindViewHolder then fetches the record for the
 * position and fills those views. LiveDebugInfoParser turns the record's MQTT, RTMP and anchor
 * codes and its time into display text. The adapter keeps only a reference to the caller's list,
 * and setLogList swaps that reference out.
 */
package com.duanqu.qupai.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LiveConnectionStatusForm;
import com.duanqu.qupai.dao.http.parser.LiveDebugInfoParser;

import java.util.List;

public class LiveDebugLogAdapter extends RecyclerView.Adapter<LiveDebugLogAdapter.ViewHolder> {

    /**
     * Held by reference from the caller. It may be null, which counts as zero rows.
     */
    private List<LiveConnectionStatusForm> mDataList;

    public LiveDebugLogAdapter(List<LiveConnectionStatusForm> dataList) {
        mDataList = dataList;
    }

    @Override
    public LiveDebugLogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_debug_log, parent, false);

        ViewHolder holder = new ViewHolder(view);
        holder.mTvRtmpStatus = (TextView) view.findViewById(R.id.tv_rtmp_status);
        holder.mTvAnchorStatus = (TextView) view.findViewById(R.id.tv_anchor_status);
        holder.mTvMqttStatus = (TextView) view.findViewById(R.id.tv_mqtt_status);
        holder.mTvTime = (TextView) view.findViewById(R.id.tv_time);
        holder.mTvStatusCode = (TextView) view.findViewById(R.id.tv_status_code);

        return holder;
    }

    @Override
    public void onBindViewHolder(LiveDebugLogAdapter.ViewHolder holder, int position) {
        LiveConnectionStatusForm dataItem = getItem(position);

        String mqttStatus = LiveDebugInfoParser.parseConnectionStatus(dataItem.getMqttStatus());
        String rtmpStatus = LiveDebugInfoParser.parseConnectionStatus(dataItem.getRtmpStatus());
        String anchorStatus = LiveDebugInfoParser.parseAnchorStatus(dataItem.getAnchorStatus());

        holder.mTvMqttStatus.setText(mqttStatus);
        holder.mTvRtmpStatus.setText(rtmpStatus);
        holder.mTvStatusCode.setText("" + dataItem.getStatusCode());

        // The anchor text sits inside its own container. Hiding the parent removes the whole
        // anchor line, not just the text, when the parser returns null or empty text.
        ViewGroup parent = ((ViewGroup) holder.mTvAnchorStatus.getParent());
        // Visibility is set in both branches because recycled holders keep the state from their
        // last bind.
        if (TextUtils.isEmpty(anchorStatus)) {

            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            holder.mTvAnchorStatus.setText(anchorStatus);
        }
        holder.mTvTime.setText(LiveDebugInfoParser.parseTime(dataItem.getTime()));
    }

    @Override
    public int getItemCount() {

        return mDataList == null ? 0 : mDataList.size();
    }


    public LiveConnectionStatusForm getItem(int position) {
        // Any position out of range, or any position when the list is null, returns null.
        if (position >= 0 && position < getItemCount()) {
            return mDataList.get(position);
        }
        return null;
    }

    public List<LiveConnectionStatusForm> getDataList() {
        return mDataList;
    }


    /**
     * Only replaces the reference. The caller must notify the adapter before the rows redraw.
     */
    public void setLogList(List<LiveConnectionStatusForm> logList) {
        mDataList = logList;
    }

    /**
     * onCreateViewHolder fills these fields after construction; the constructor does not set them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvStatusCode;
        TextView mTvTime;
        TextView mTvAnchorStatus;
        TextView mTvRtmpStatus;
        TextView mTvMqttStatus;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
