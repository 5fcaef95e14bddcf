/*
 * A bottom-anchored, full-width dialog that pages a GridItem menu: the first page holds up to
 * eight items and a second page holds the rest. Callers set the list, a BottomDialogFragmentHelper
 * and optionally a dismiss listener before showing it. A tap on either page passes the item's code
 * to the helper, records whether that opened a new page, and dismisses the dialog. onDismiss then
 * forwards to the dismiss listener only when no new page was opened. Page start and end are
 * reported to MobclickAgent from onResume and onPause.
 */
package com.duanqu.qupai.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.GridItem;
import com.duanqu.qupai.ui.dialog.GridviewFragment.OnItemClickListener;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CirclePagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TimelineBottomOpFragment extends DialogFragment {

	private ArrayList<GridItem> mList;
	private CirclePagerSlidingTabStrip circles;
	private BottomDialogFragmentHelper mDialogFragmentHelper;
	private android.content.DialogInterface.OnDismissListener mOnDismissListener;
	/**
	 * Set from the helper's return value on each tap. When it is true, onDismiss does not notify
	 * mOnDismissListener.
	 */
	protected boolean isOpenNewPage = false;
	int pageFlag = 0;

	private ViewPager pager = null;

	public static TimelineBottomOpFragment newInstance() {
		TimelineBottomOpFragment f = new TimelineBottomOpFragment();
		return f;
	}

	public void setmDialogFragmentHelper(BottomDialogFragmentHelper mDialogFragmentHelper) {
		this.mDialogFragmentHelper = mDialogFragmentHelper;
	}

	public void setmList(ArrayList<GridItem> mList) {
		this.mList = mList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WindowManager.LayoutParams wl = getDialog().getWindow().getAttributes();
		// The dialog's enter and exit animations come from the dialog_menu_ani style.
		wl.windowAnimations = R.style.dialog_menu_ani;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the default dialog frame and applies the dialogFragment theme. setStyle only
		// takes effect before the dialog is created, which is why it is called in onCreate.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialogFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_timeline_bottom_op_layout, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		cancel = (Button) view.findViewById(R.id.cancel);
		circles = (CirclePagerSlidingTabStrip) view.findViewById(R.id.circles);
		// Uses the child fragment manager because the grid pages are fragments nested inside this
		// dialog fragment.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		circles.setViewPager(pager);

		// Pins the window to the bottom edge at full width, with a half-strength dim behind it.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.dimAmount = 0.5f;
		cancel.setOnClickListener(cancelClick);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mOnDismissListener != null && !isOpenNewPage) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onResume() {
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		getDialog().getWindow().setLayout(-1, -2);
		if (pageFlag == 0) {
			super.onResume();
			MobclickAgent.onPageStart("com.duanqu.qupai.fragment");

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
	}

	private Button cancel;

	/**
	 * 取消按钮
	 */
	private View.OnClickListener cancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			// Page count is 0 with no list, 1 for up to eight items and 2 beyond that. For
			// example, 5 items give 1 page and 11 items give 2. Items past sixteen still all go on
			// page two.
			return mList == null ? 0 : mList.size() > 8 ? 2 : 1;
		}

		public Fragment getItem(int position) {
			return initFragment(position);
		}

	}

	/** 设置dismiss监听器 */
	public void setOnDismissListener(android.content.DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	private Fragment initFragment(int position) {
		Fragment f;
		if (position == 0) {
			GridviewFragment fragment = GridviewFragment.newInstance();
			// subList is a view of the caller's list. With 5 items this is subList(0, 5); with 11
			// it is subList(0, 8).
			fragment.setData(mList.subList(0, Math.min(8, mList.size())));// 第一页
			fragment.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClickListener(int requestCode) {
					if (mDialogFragmentHelper != null) {
						// The helper's answer decides whether onDismiss later calls the dismiss
						// listener.
						TimelineBottomOpFragment.this.isOpenNewPage = mDialogFragmentHelper.onClick(requestCode);
					}
					// Dismissal happens whether or not a helper is set.
					TimelineBottomOpFragment.this.dismiss();
				}
			});
			f = fragment;
		} else {
			GridviewFragment fragment = GridviewFragment.newInstance();
			// Only reached when getCount is 2, that is with more than eight items, so index 8 is
			// in range. For example, 11 items put items 8 to 10 on this page.
			fragment.setData(mList.subList(8, mList.size()));// 第二页
			fragment.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClickListener(int requestCode) {
					if (mDialogFragmentHelper != null) {
						TimelineBottomOpFragment.this.isOpenNewPage = mDialogFragmentHelper.onClick(requestCode);
					}

					TimelineBottomOpFragment.this.dismiss();
				}
			});
			f = fragment;
		}

		return f;
	}

	public interface BottomDialogFragmentHelper {
		/**
		 * @param requestCode
		 * @return 是否打开新的页面
		 */
		boolean onClick(int requestCode);
	}

}
