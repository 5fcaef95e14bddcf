/*
 * Shows one row per setting name with a toggle, reading and writing its on/off state in the
 * caller's boolean array at the same index, so nameStr and isBtnCheck must have equal length.
 * Every getView inflates a fresh row, so no recycled state carries over between positions.
 */
package com.duanqu.qupai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.duanqu.qupai.R;

public class PersonalNewsRemindAdapter extends BaseAdapter {
	private String[] nameStr;
	private boolean[] isBtnCheck;

	public PersonalNewsRemindAdapter(String[] nameStr, boolean[] isBtnCheck) {
		this.nameStr = nameStr;
		this.isBtnCheck = isBtnCheck;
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
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.news_remind_setting_item, null);
		TextView newsName = (TextView) view.findViewById(R.id.news_setting_type);
		newsName.setText(nameStr[position]);
		final CompoundButton newsToggleBtn = (CompoundButton) view.findViewById(R.id.news_toggle_btn);
		
		// Only true is applied; a false entry keeps the fresh toggle's layout default. The
		// listener is attached after this, so this setChecked does not write back to the array.
		if(isBtnCheck[position]){
			newsToggleBtn.setChecked(true);
		}
		
		newsToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					newsToggleBtn.setChecked(true);    
					isBtnCheck[position] = true;
				} else {
					newsToggleBtn.setChecked(false);
					isBtnCheck[position] = false;
				}
			}
		});
		return view;
	}
}
