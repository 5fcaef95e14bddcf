/*
 * Inflates the at-friend dialog layout with the app font and hands a tap on its
 * fl_at_friend_dialog view to the caller's OnDismissListener, which decides how to close the
 * dialog; setmOnDismissListener must be called before the user can tap.
 */
package com.duanqu.qupai.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

public class AtFriendDialogFragment extends DialogFragment implements View.OnClickListener{
	private OnDismissListener mOnDismissListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// A null parent with no attach makes the inflated view the fragment's root.
		View v = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_at_friend_dialog, null, false);
		v.findViewById(R.id.fl_at_friend_dialog).setOnClickListener(this);
		return v;
	}
	public static interface OnDismissListener {
		public void onDissmiss();
	}

	public void setmOnDismissListener(OnDismissListener mOnDismissListener) {
		this.mOnDismissListener = mOnDismissListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fl_at_friend_dialog) {
			mOnDismissListener.onDissmiss();
		}
	}



}
