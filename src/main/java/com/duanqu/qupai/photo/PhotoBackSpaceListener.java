/*
 * Registers itself as click listener on the back view and forwards each click to the hosting
 * activity's onBackPressed.
 */
package com.duanqu.qupai.photo;

import android.app.Fragment;
import android.view.View;

public class PhotoBackSpaceListener implements View.OnClickListener{

	private Fragment mFragment;
	PhotoBackSpaceListener(View backSpace, Fragment fragment) {
		backSpace.setOnClickListener(this);
		mFragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		mFragment.getActivity().onBackPressed();
	}
}
