/*
 * Shows a search start list whose first two rows are fixed entries and whose remaining rows are
 * tags fetched by a SearchDefaultLoader. onCreateView adds the fixed rows, onActivityCreated
 * starts the loader with this fragment as listener, and onLoadEnd replaces the fetched tags and
 * sets a new SearchDefaultAdapter, which reads recommendlist directly. Tapping row 0 or 1 opens a
 * fixed screen; any other row opens the tag screen for that row's text.
 */
package com.duanqu.qupai.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.FriendsActivity;
import com.duanqu.qupai.activity.TagActivity;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.SearchDefaultLoader;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索记录
 * 
 */
public class SearchlistFragment extends Fragment implements DataLoader.LoadListenner {
	public DataLoader mLoader;

	public static final int CONTENT = 1;
	ListView listview;
	/**
	 * Display rows: the two fixed entries at indexes 0 and 1, then the loaded tags.
	 */
	ArrayList<String> recommendlist = new ArrayList<String>();
	boolean flag = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_search_history,
				container, false);
		listview = (ListView) rootView.findViewById(R.id.search_lv);
		// An adapter is set here only when the list already has rows, as when the view is rebuilt
		// for a fragment that kept its list; on a first creation the rows appear once onLoadEnd
		// sets an adapter.
		if(recommendlist.size()>0){
			listview.setAdapter(new SearchDefaultAdapter());
			
		}
		
		if (recommendlist.isEmpty()) {
			recommendlist.add(0, "最新");
			recommendlist.add(1, "你可能感兴趣的");
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are chosen by position, not by text, so the two fixed entries must stay at
				// indexes 0 and 1.
				if (position == 0) {
					TagActivity.showForResult(getActivity(), null, 8);
				} else if (position == 1) {
					FriendsActivity.show(getActivity(), "9", null);
				}  else {
					String tag = (String) parent.getItemAtPosition(position);
					// An empty tag opens nothing.
					if (!TextUtils.isEmpty(tag)) {
						TagActivity.showForResult(getActivity(), tag, 2);
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Started here, after onCreateView has added the fixed rows, which onLoadEnd relies on.
		mLoader = new SearchDefaultLoader(
				QupaiApplication.getTokenManager(getActivity()));
		mLoader.setLoadListener(this);
		mLoader.reload();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SearchlistFragment.class.getPackage()
				.getName());

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SearchlistFragment.class.getPackage()
				.getName());

	}

	@Override
	public void onLoadStart(int operation) {

	}

	@Override
	public void onLoadEnd(Object data, Object pageInfo, int operation) {
		List<String> list = (List<String>) data;
		// A null result leaves the list as it is; subList(2, size) needs at least two rows, which
		// onCreateView guarantees. Example: rows fixed, fixed, a, b plus a load of c give fixed,
		// fixed, c.
		if(list!= null){
			// Loaded tags replace any earlier ones after the two fixed entries, and a fresh adapter
			// is set each time.
			recommendlist.subList(2, recommendlist.size()).clear();
			recommendlist.addAll(list);	
			listview.setAdapter(new SearchDefaultAdapter());
		}
		
	}

	@Override
	public void onLoadError(Object data, int operation, int message) {
		
	}

	class SearchDefaultAdapter extends BaseAdapter {

		public SearchDefaultAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return recommendlist.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// A new row view gets a 48 dp tall, vertically centered text with a 9 dp left margin,
			// converted to pixels with the stored screen scale, and keeps its TextView as the tag
			// for reuse.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.list_item_search_tag, null);

				tv = (TextView) convertView.findViewById(R.id.itemText);
				LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(
								MySystemParams.getInstance().scale, 48));
				ly.gravity = Gravity.CENTER_VERTICAL;
				ly.leftMargin = DensityUtil.dip2px(
						MySystemParams.getInstance().scale, 9);
				tv.setLayoutParams(ly);
				tv.setGravity(Gravity.CENTER_VERTICAL);

				convertView.setTag(tv);
			} else {

				tv = (TextView) convertView.getTag();
			}
			String tag = (String) getItem(position);
			tv.setText(tag);
			// Only the fixed entries at their own positions get the highlight color; all other
			// rows get the plain color, which also resets recycled views.
			if (tag.equals("最新") && position == 0) {
				tv.setTextColor(getResources().getColor(R.color.tab_text_selected));
			} else if (tag.equals("你可能感兴趣的") && position == 1) {
				tv.setTextColor(getResources().getColor(R.color.tab_text_selected));
			} else {
				tv.setTextColor(getResources().getColor(R.color.black_me));
			}
			
			return convertView;
		}

		public class HolderCover {
			TextView tv;
		}
	}

}
