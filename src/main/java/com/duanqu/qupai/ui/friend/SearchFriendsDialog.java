/*
 * Shows the row_search_top layout as a dialog pinned to the bottom of the screen across its full
 * width, with the content behind it dimmed.
 */
package com.duanqu.qupai.ui.friend;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

public class SearchFriendsDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentview = FontUtil.applyFontByInflate(getActivity(), R.layout.row_search_top, null, false);
		WindowManager.LayoutParams windowParams = getDialog().getWindow().getAttributes();
		windowParams.gravity = Gravity.BOTTOM;
		// The dialog spans the full width.
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 0.5 dims the background halfway; 0 would leave it undimmed and 1 fully dark.
		windowParams.dimAmount = 0.5F; // 黑暗度
		return contentview;
	}
}
