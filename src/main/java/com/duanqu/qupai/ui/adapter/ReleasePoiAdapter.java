/*
 * Lists AMap search results as rows, one per PoiItem, each with a fixed location icon, the item's
 * title and its snippet. setData only swaps the backing list, so the caller must call
 * notifyDataSetChanged to redraw. The list must be non-null, because getCount reads its size
 * directly.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.duanqu.qupai.R;

import java.util.List;

public class ReleasePoiAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<PoiItem> mList;
    private Context mContext;
    
    public ReleasePoiAdapter(Context context,List<PoiItem> list){
    	this.mContext = context;
        mList=list;
        mInflater = LayoutInflater.from(mContext);
    }
    /**
     * Only swaps the list reference. Rows stay stale until notifyDataSetChanged is called.
     */
    public void setData(List<PoiItem> lstPoi){
    	mList=lstPoi;
    }
    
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
		// The id is the position in the current list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Otherwise the holder is read
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.release_poi_listitem, null, false);
			holder.poiImage=(ImageView)convertView.findViewById(R.id.release_video_location_item_image);
			holder.poiTypeTxt=(TextView)convertView.findViewById(R.id.release_video_location_item_type_text);
			holder.poiPositionTxt=(TextView)convertView.findViewById(R.id.release_video_location_item_position_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row uses the same icon regardless of POI type.
		holder.poiImage.setImageResource(R.drawable.local_site1);
		holder.poiTypeTxt.setText(mList.get(position).getTitle());
		holder.poiPositionTxt.setText(mList.get(position).getSnippet());
		return convertView;
	}
	
	/**
	 * Caches the three views of a row so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public ImageView poiImage;
		public TextView  poiTypeTxt;
		public TextView  poiPositionTxt;
  }
	
}
