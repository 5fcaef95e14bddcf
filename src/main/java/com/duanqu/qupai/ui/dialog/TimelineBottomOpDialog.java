/*
 * Shows a full-screen bottom sheet with two grids of icon-and-text items and a cancel button, and
 * passes the code of a tapped item to a BottomDialogFragmentHelper. The items come from setmList,
 * and onCreateView splits them between the grids by retCode. A tap asks the helper whether a new
 * page opens, stores the answer in isOpenNewPage, and dismisses. onDismiss then calls the outer
 * dismiss listener only when no new page was opened. Page start and end are logged to analytics in
 * onResume and onPause.
 */
package com.duanqu.qupai.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.GridItem;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TimelineBottomOpDialog extends DialogFragment {

	private ImageButton cancel;
	/**
	 * Set from the helper's answer on item taps; while true, onDismiss does not notify
	 * mOnDismissListener.
	 */
	protected boolean isOpenNewPage=false;
	private ArrayList<GridItem> mList = new ArrayList<GridItem>();
	private BottomDialogFragmentHelper mDialogFragmentHelper;

	public static TimelineBottomOpDialog newInstance() {
		TimelineBottomOpDialog f = new TimelineBottomOpDialog();
		return f;
	}
	
	public void setmDialogFragmentHelper(
			BottomDialogFragmentHelper mDialogFragmentHelper) {
		this.mDialogFragmentHelper = mDialogFragmentHelper;
	}

	/**
	 * Must be called before onCreateView to fill the grids; until then the list is empty.
	 */
	public void setmList(ArrayList<GridItem> mList) {
		this.mList = mList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here, after the dialog and its window exist, so showing and hiding use the
		// bottomInOut animation.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.bottomInOut;// 设置dialog的动画
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before the dialog is built, so the BottomDialog style
		// still applies.
		setStyle(STYLE_NO_FRAME, R.style.BottomDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = FontUtil.applyFontByInflate(getActivity(),
				R.layout.dialog_bottom_timeline, container, false);

		GridView grid1 = (GridView) view.findViewById(R.id.grid_1);
		// The first grid shows share items and the second the rest; each adapter copies the list
		// it receives.
		GridAdapter adapter1 = new GridAdapter();
		GridAdapter adapter2 = new GridAdapter();
		grid1.setAdapter(adapter1);
		List<GridItem> more=new ArrayList<GridItem>();
		List<GridItem> share=new ArrayList<GridItem>();
		for (GridItem item : mList) {
			// codes 10..13 go to the second grid, everything else is a share target
			if (item.retCode>=10&&item.retCode<=13) {
				more.add(item);
			}else {
				share.add(item);
			}
		}
		adapter1.setData(share);
		// 其他
		GridView grid2 = (GridView) view.findViewById(R.id.grid_2);
		grid2.setAdapter(adapter2);
		adapter2.setData(more);
		cancel = (ImageButton) view.findViewById(R.id.cancel);
		// Cancel dismisses without changing isOpenNewPage, so the dismiss listener fires unless an
		// earlier tap set it.
		cancel.setOnClickListener(cancelClick);
		return view;

	}
	private DialogInterface.OnDismissListener mOnDismissListener;
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mOnDismissListener!=null) {
			if (!isOpenNewPage) {
				mOnDismissListener.onDismiss(dialog);
			}
		}
	}
	@Override
	public void onResume() {
		// Sets the window to match the parent both ways before super.onResume, so the sheet fills
		// the screen.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		super.onResume();
		// Same page name as in onPause, so each start has a matching end.
		MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
	}
	private View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TimelineBottomOpDialog.this.dismiss();
		}
	};

	private final View.OnClickListener _ItemOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the mediator of the tapped view, and its data is the item bound last, so
			// recycled views report the current code.
			ItemViewMediator mediator = (ItemViewMediator) v.getTag();
			if (mDialogFragmentHelper != null) {
				if (mDialogFragmentHelper != null) {
					// The helper's answer decides whether the dismissal that follows reaches
					// mOnDismissListener.
					isOpenNewPage =mDialogFragmentHelper.onClick(mediator
							.getData().retCode);
				}
				// Dismissal happens only when a helper is set; without one a tap does nothing.
				TimelineBottomOpDialog.this.dismiss();
			}
		}
	};

	private final class GridAdapter extends BaseAdapter {

		private List<GridItem> list = new ArrayList<GridItem>();

		/**
		 * Copies into the adapter's own list, so later changes to the caller's list show only
		 * after another setData.
		 */
		public void setData(List<GridItem> data) {
			list.clear();
			list.addAll(data);
			this.notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return null == list ? 0 : list.size();
		}

		@Override
		public GridItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewMediator mediator = null;
			// A new view gets a mediator stored as its tag; a recycled view reuses it and is
			// rebound to the current item.
			if (null == convertView) {
				mediator = new ItemViewMediator(parent);
				convertView = mediator.getView();
			} else {
				mediator = (ItemViewMediator) convertView.getTag();
			}
			GridItem item = getItem(position);

			mediator.setData(item);
			// All items share one click listener, which finds the item through the view tag.
			mediator.setListener(_ItemOnClickListener);

			return convertView;
		}

	}

	/**
	 * Holds one inflated TextView and the item bound to it; the view's tag points back to this
	 * mediator.
	 */
	private static final class ItemViewMediator {
		private TextView itemText;
		private GridItem _Data;

		public View getView() {
			return itemText;
		}

		ItemViewMediator(ViewGroup parent) {
			itemText = (TextView) FontUtil.applyFontByInflate(
					parent.getContext(), R.layout.item_text, parent, false);

			itemText.setTag(this);
		}

		public GridItem getData() {
			return _Data;
		}

		public void setListener(View.OnClickListener listener) {
			itemText.setOnClickListener(listener);
		}

		public void setData(GridItem item) {
			_Data = item;
			itemText.setText(item.name);
			// The item's resId image is drawn above the text with 5 dp of padding converted to
			// pixels, for example 10 px at density 2.
			Drawable drawable = itemText.getContext().getResources()
					.getDrawable(item.resId);
			itemText.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
			itemText.setCompoundDrawablePadding(DensityUtil.dip2px(
					itemText.getContext(), 5.0F));
			itemText.setGravity(Gravity.CENTER);
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener=listener;
	}

	/**
	 * Implemented by the host and consulted only when set through setmDialogFragmentHelper.
	 */
	public interface BottomDialogFragmentHelper {

		/**
		 * @param type
		 *            点击按钮的类型
		 * @return true为打开一个新的页面。然后跳转到新的页面的时候fragment不再发送取消回调，false则反之
		 */
		public boolean onClick(int type);
	}
}
