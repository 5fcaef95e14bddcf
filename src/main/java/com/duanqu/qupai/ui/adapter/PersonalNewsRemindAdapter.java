/*
 * Shows one row per notification setting name, each with a toggle whose starting state comes from
 * the boolean array given to the constructor. Toggling writes the new state back into that same
 * array, which is stored without copying, so the caller can read the settings from it afterwards,
 * and sends an on or off tracking event chosen by the row's position. The names and flags arrays
 * are matched by index, so the flags array needs at least as many entries as the names.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.utils.FontUtil;

public class PersonalNewsRemindAdapter extends BaseAdapter {

    private String[] nameStr;
    private Context mContext;
    private boolean[] isBtnCheck;

    public PersonalNewsRemindAdapter(String[] str,  boolean[] isCheck) {
        this.nameStr = str;
        this.isBtnCheck = isCheck;
    }
    @Override
    public int getCount() {
        return nameStr.length;
    }

    @Override
    public Object getItem(int position) {
        return nameStr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The constructor takes no context, so it is captured here from the parent for the
        // tracking calls made by the listener.
        mContext =parent.getContext();
        // A fresh row is inflated on every call and convertView is ignored, so each row gets its
        // own listener bound to its own position.
        View view = FontUtil.applyFontByInflate(parent.getContext(),R.layout.adapter_remind_set_toggle_btn, null, false);
        TextView newsName = (TextView) view.findViewById(R.id.remind_set_news_name);
        newsName.setText(nameStr[position]);

        final CompoundButton newsToggleBtn = (CompoundButton) view.findViewById(R.id.remind_set_news_toggle_btn);
        // Only the true case is set; a false flag leaves the newly inflated button in the layout's
        // default state.
        if (isBtnCheck[position]) {
            newsToggleBtn.setChecked(true);
        }
        // The listener is attached after the starting state is set, so the starting state sends no
        // event.
        newsToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    setUmengAgentOn(position);
                    // setChecked with the state the button already has does not fire the listener
                    // again.
                    newsToggleBtn.setChecked(true);
                    isBtnCheck[position] = true;
                } else {
                    setUmengAgentOff(position);
                    newsToggleBtn.setChecked(false);
                    isBtnCheck[position] = false;
                }
            }
        });
        return view;
    }


    /**
     * Positions 0 to 5 map to event names in a fixed order, so the names array must list the
     * settings in that order; any other position sends no event.
     */
    private void setUmengAgentOn(int pos){
        switch (pos){
            case 0:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_video_on");
                break;
            case 1:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_fri_on");
                break;
            case 2:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_chat_on");
                break;
            case 3:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_like_on");
                break;
            case 4:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_comment_on");
                break;
            case 5:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_at_on");
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors setUmengAgentOn with the off event names, and its position order must stay the same.
     */
    private void setUmengAgentOff(int pos){
        switch (pos){
            case 0:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_video_off");
                break;
            case 1:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_fri_off");
                break;
            case 2:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_chat_off");
                break;
            case 3:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_like_off");
                break;
            case 4:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_comment_off");
                break;
            case 5:
                UmengTrackingAgent.getInstance(mContext).sendEvent(
                        "push_at_off");
                break;
            default:
                break;
        }
    }

}
