/*
 * Shows a dialog at the bottom of the screen with a grid of GridItem actions and a cancel button.
 * The constructor supplies a click helper, the item list and a type, and the type picks the title.
 * onCreateView inflates the layout, attaches GridAdapter and sets the window to full width at the
 * bottom with a dim. Clicking an item passes its retCode to the helper, and the helper's boolean
 * result is stored in isOpenNewPage before the dialog is dismissed. onDismiss forwards to the
 * registered listener only while that flag is false. onResume and onPause report the page to
 * MobclickAgent.
 */
package com.duanqu.qupai.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.GridItem;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.widget.ExpandableHeightGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 时间线底部操作Fragemetn
 */
@SuppressLint("ValidFragment")
public class TimelineBottomOpFragment extends DialogFragment {

	/**
	 * Backing data for GridAdapter: getCount returns its size and getItem indexes it directly.
	 */
	private ArrayList<GridItem> mList;
	private BottomDialogFragmentHelper mDialogFragmentHelper;
	private DialogInterface.OnDismissListener mOnDismissListener;

	private Button cancel;
	private TextView title;
	private int type;
	/**
	 * Holds the last helper result, set by an item click; true stops onDismiss from notifying
	 * mOnDismissListener.
	 */
	protected boolean isOpenNewPage= false;
	
	/**
	 * While m keeps its initial 0, onResume calls super.onResume and starts the analytics page.
	 */
	int m=0;
	
	
	
	public interface BottomDialogFragmentHelper {
		/**
		 * 
		 * @param code 按钮动作,对应GridItem中的retCode
		 */
		public boolean onClick(int code);
	}


	private ExpandableHeightGridView mGridView = null;
	
	/**
	 * type 5 and 6 select a title in initGridView, and any other value leaves the title from the
	 * layout.
	 */
	public TimelineBottomOpFragment(BottomDialogFragmentHelper timelineDiagBottomOp, ArrayList<GridItem> list ,int type) {
		mDialogFragmentHelper = timelineDiagBottomOp;
		mList = list;
		this.type=type;
	}

	/**
	 * Leaves helper and type unset and the list empty. Type 0 keeps the layout title, and mList
	 * must be non-null before the grid is shown.
	 */
	public TimelineBottomOpFragment() {
		super();
		mList = new ArrayList<GridItem>();
	}
	
	private void initGridView(GridView gridView) {
		
		// title must already be found, which is why onCreateView looks it up before calling this
		// method.
		if(type==5)
			title.setText(getActivity().getString(R.string.release_share));
		else if(type==6)
			title.setText(getActivity().getString(R.string.more));
		

		GridAdapter adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Set here, after the dialog window exists, so the reply-comment animation is used when
		// the dialog opens and closes.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.replycom_dialog_animation;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d("Dialog", "Dialog oncreate的时间："+System.currentTimeMillis());
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ChannelMoreDlgStyle); // 必须添加,才能设置背景透明
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		Log.d("Dialog", "Dialog initGridView start："+System.currentTimeMillis());
		// attachToRoot is false, so the dialog, not the container, becomes the parent of the
		// returned view.
		View view =  inflater.inflate(R.layout.layout_timeline_bottom, container,false);
		Log.d("Dialog", "Dialog initGridView end："+System.currentTimeMillis());
		mGridView = (ExpandableHeightGridView) view.findViewById(R.id.op_grid);
		
		cancel=(Button) view.findViewById(R.id.cancel);
		title=(TextView) view.findViewById(R.id.detailpage_more_title);
		
		mGridView.setSelector(R.drawable.item_transparent);
		
		initGridView(mGridView);
		// The attributes object is edited in place; onResume then sets the size again through
		// setLayout.
		final WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.dimAmount = 0.5f;
		
		cancel.setOnClickListener(cancelClick);
		return view;
	}

	private View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			dismiss();
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// An item click sets isOpenNewPage before it calls dismiss, so the value read here is the
		// result from the same click.
		if (mOnDismissListener != null && !isOpenNewPage)
			mOnDismissListener.onDismiss(dialog);
	}

	@Override
	public void onResume() {
		
		//变大一点
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The resize above runs on every resume, whatever the value of m.
		if(m==0){
		super.onResume();
		MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
		}
		Log.d("Dialog", "Dialog onresume的时间："+System.currentTimeMillis());
	};
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
	};
	
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
	}

	
    /**
     * Item ids are simply list positions, and each cell is a single TextView built by
     * ItemViewMediator.
     */
    private final class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();

        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {

            ItemViewMediator holder;

            // A new cell stores its mediator as its tag; a recycled cell gets the mediator back
            // from that tag and is re-bound with setData.
            if (convertView == null) {
                holder = new ItemViewMediator(parent);
                convertView = holder.getView();
            } else {
                holder = (ItemViewMediator) convertView.getTag();
            }
            GridItem data = (GridItem) getItem(index);
            holder.setData(data);
            // One listener instance serves every cell; it finds the clicked item through the
            // view's tag, not through a position.
            holder.setListener(_ItemOnClickListener);
            return convertView;
        }

        private final View.OnClickListener _ItemOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The tag points to the mediator last bound to this cell, so getData returns the
                // item currently shown in it.
                ItemViewMediator holder = (ItemViewMediator) view.getTag();
                
                if (mDialogFragmentHelper != null)
                	isOpenNewPage=mDialogFragmentHelper.onClick(holder.getData().retCode);
                TimelineBottomOpFragment.this.dismiss();
               
            }
        };
    }

    /**
     * Binds a GridItem to a TextView cell, with the item's icon drawn above the label.
     */
    private static final class ItemViewMediator {

        private TextView itemText;

        private GridItem _Data;

        ItemViewMediator(ViewGroup parent) {
            itemText = (TextView) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_timeline_bottom, parent, false);
            // The self-tag is the link that getView and the click listener use to find this
            // mediator from the view.
            itemText.setTag(this);
        }

        public View getView() {
            return itemText;
        }

        public GridItem getData() {
            return _Data;
        }

        public void setListener(View.OnClickListener listener) {
           itemText.setOnClickListener(listener);
        }
        public void setData(GridItem data) {
            _Data = data;
            itemText.setText(data.name);

            // 设置Icon
            final Drawable d = itemText.getContext().getResources().getDrawable(data.resId);
            final int screenwidth = MySystemParams.getInstance().screenWidth;
            // The icon side is the screen width minus the converted 122 margin, divided by four:
            // on a 1080 px screen with a 366 px margin, (1080-366)/4 = 178 px.
            int width =  (screenwidth - DensityUtil.dip2px(MySystemParams.getInstance().scale, 122)) / 4; /* 减去margin的值*/
            d.setBounds(0, 0, width, width);
            final TextView textView = itemText;
            textView.setCompoundDrawables(null, d, null, null);
            textView.setCompoundDrawablePadding(DensityUtil.dip2px(textView.getContext(), 9f));
        }
    }

}
