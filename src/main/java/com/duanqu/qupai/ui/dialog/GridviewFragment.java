/*
 * Shows a list of GridItem entries as a grid of icon-over-label cells and reports each tap as the
 * tapped item's retCode. The owner must call setData before the view is created, because
 * onCreateView builds a single GridAdapter that reads the shared list field on every getCount and
 * getView. Each cell is a TextView that carries its ItemViewMediator as its tag. That tag is how
 * recycled cells and the one shared click listener find the item bound to a view.
 */
package com.duanqu.qupai.ui.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.GridItem;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.FontUtil;

import java.util.List;

public class GridviewFragment extends Fragment {
	
	/**
	 * Held by reference, not copied. A null list gives an empty grid because getCount returns 0.
	 */
	private  List<GridItem> list;
	private OnItemClickListener listener;
	
	
	public static GridviewFragment newInstance(){
        GridviewFragment f = new GridviewFragment();
        return f;
    }
	
	/**
	 * 更新数据
	 * @param list
	 */
	public void setData(List<GridItem> list){
		this.list = list;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflated with no parent, so the root of the grid layout must itself be a GridView for
		// this cast to succeed.
		GridView grid = (GridView) FontUtil.applyFontByInflate(getActivity(), R.layout.grid, null, false);
		
		GridAdapter adapter = new GridAdapter();
		grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		return grid;
	}
    /**
     * 
     * @Description: 内部类 
     * @ClassName:ItemViewMediator
     */
	private static final class ItemViewMediator {
		private   GridItem _Data;
		private TextView itemText;
		ItemViewMediator(final ViewGroup parent) {
			// The tag set here is read back by GridAdapter.getView when a cell is reused and by
			// _ItemOnClickListener when a cell is tapped.
			itemText = (TextView) FontUtil.applyFontByInflate(parent.getContext(), R.layout.grid_item, parent, false);
            itemText.setTag(this);
        }
		
		public View getView() {
			return itemText;
		}
        public GridItem getData() {
			return _Data;
		}
        public void setListener(final View.OnClickListener listener) {
        	itemText.setOnClickListener(listener);
        }
		public void setData(final GridItem data) {
			_Data = data;
			itemText.setText(data.name);
			Drawable d = itemText.getContext().getResources().getDrawable(data.resId);
			int screenwidth = DensityUtil.getActualScreenWidth();
			// Each icon is a square whose side is a quarter of what is left after 122 dp is taken
			// from the screen width. For example, a 1080 px screen at 3x density gives (1080 -
			// 366) / 4 = 178 px.
			int width = (screenwidth- DensityUtil.dip2px(122))/4;
			d.setBounds(0, 0, width, width);//必须设置图片大小，否则不显示
			itemText.setCompoundDrawables(null, d, null, null); //设置上图标

			itemText.setCompoundDrawablePadding(DensityUtil.dip2px(itemText.getContext(), 9));
			itemText.setGravity(Gravity.CENTER);
		}
	}
	
	
	/**
	 * 
	 * @Description: 适配器
	 * @ClassName:GridAdapter
	 */
	private final class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			
			return list == null?0:list.size();
		}
		@Override
		public GridItem getItem(final int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(final int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ItemViewMediator holder;
			if (convertView == null) {
				holder = new ItemViewMediator(parent);
                convertView = holder.getView();
			} else {
				// A recycled cell already carries its mediator as its tag, so only the data needs
				// rebinding.
				holder = (ItemViewMediator) convertView.getTag();
			}

			final GridItem item = getItem(position);
			holder.setData(item);
			// One listener instance serves every cell and tells cells apart through the view tag.
			holder.setListener(_ItemOnClickListener);
			return convertView;
		}
	}

	   /**
     * item 单击监听事件
     */
    private final View.OnClickListener _ItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final ItemViewMediator holder = (ItemViewMediator) view.getTag();
            if(listener!=null){
            	// A tap is dropped when no listener is registered. The value reported is the
            	// item's retCode, not its grid position.
            	listener.onItemClickListener(holder.getData().retCode);
            }
        }
    };
    /**
     * 
     * @Description: 接口
     * @ClassName:OnItemClickListener
     */
	public interface OnItemClickListener {
		public void onItemClickListener(int requestCode);
	}
}
