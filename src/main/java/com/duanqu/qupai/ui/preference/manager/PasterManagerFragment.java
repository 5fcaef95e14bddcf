/*
 * Lists downloaded DIY overlay categories, overlays and fonts, loaded in that order, in one
 * drag-sortable list. Each row carries a type code 0, 1 or 2, and a section header appears above
 * the first row of each type. DIYManageAdapter renders rows through ItemViewMediator, which also
 * wires each row's delete action. startPasterCategorySort temporarily moves out of list every row
 * past the first section, plus categories whose recommend value is 0, so only reorderable
 * categories can be dragged; endPasterCategorySort puts them back. On stop the fragment records in
 * shared preferences whether anything was sorted or deleted, and after a sort it writes the
 * category order on a background task.
 */
package com.duanqu.qupai.ui.preference.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.assetstore.AssetStoreComponent;
import com.duanqu.qupai.common.R;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.utils.FontUtil;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PasterManagerFragment extends Fragment {
	/**
	 * Set in onCreate. It is used on the main thread for loading and on background threads for
	 * deletes and priority updates.
	 */
	private DataProvider2 _AssetRepo;
	/**
	 * list is the adapter's backing list; items and recommends hold the rows taken out during
	 * sorting, and unenableSort empties them again.
	 */
	private List<DIYOverlayManage> list = new ArrayList<DIYOverlayManage>();
	private List<DIYOverlayManage> items = new ArrayList<DIYOverlayManage>();
	private List<DIYOverlayManage> recommends = new ArrayList<DIYOverlayManage>();
	private DIYManageAdapter adapter;
	private DragSortListView fmList;
	private LinearLayout noDataLayout;
	private DragSortController controller;
	private TextView noDataTxt;
	/**
	 * Set by deleteCategory and startPasterCategorySort and never cleared here, so once true they
	 * stay true for the fragment's life.
	 */
	private boolean isDeleted;
	private boolean isSort;
	/**
	 * Shared by the rows and the drag float view: a placeholder while loading, memory and disk
	 * caching, and no scaling.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.showImageOnLoading(R.drawable.asset_placeholder_n)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	public static PasterManagerFragment newInstance(){
		return new PasterManagerFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_AssetRepo = AssetStoreComponent.get(getActivity()).getRepository();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View managerView = FontUtil.applyFontByInflate(getActivity(), R.layout.resource_mananger_layout, null, false);
		fmList = (DragSortListView) managerView.findViewById(R.id.fm_list);
		noDataLayout = (LinearLayout) managerView.findViewById(R.id.nodata);
		noDataTxt = (TextView) managerView.findViewById(R.id.nodata_txt);
		// The adapter and controller are attached before initData fills list and computes
		// positions, and showNodata must follow initData to see the real size.
		adapter = new DIYManageAdapter();
		// This controller starts with sorting off, so rows cannot be dragged until
		// startPasterCategorySort enables it.
		controller = new SectionDragSortController(fmList);
		fmList.setAdapter(adapter);
		fmList.setDropListener(adapter);
		fmList.setFloatViewManager(controller);
		fmList.setOnTouchListener(controller);
		initData();
		showNodata();
		return managerView;
	}

	private void showNodata(){
		if (list.size() == 0){
			noDataLayout.setVisibility(View.VISIBLE);
			noDataTxt.setText(R.string.downloadpaster);
		}else{
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a controller whose drag starts from the sort handle view, with removal off and
	 * sorting on.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.sort_item_sort);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(1);
		return controller;
	}

	/**
	 * Builds the view shown under the finger while a row is dragged; only type 0 and type 1 rows
	 * get their text set.
	 */
	private View createFloatView(int position) {
		View v = View.inflate(getActivity(), R.layout.pasterchoose_item, null);
		DIYOverlayManage data = adapter.getItem(position);
		ImageView image = ((ImageView) v.findViewById(R.id.image));
		ImageLoader.getInstance().displayImage(data.getIconUrl(), image,
				mOptions);

		TextView name = ((TextView) v.findViewById(R.id.paster_name));
		TextView description = ((TextView) v.findViewById(R.id.paster_des));

		if (data.getType() == 0) {
			name.setText(data.getCategoryName());
			description.setText(data.getDescription());
		} else if (data.getType() == 1) {
			name.setText(data.getName());
			description.setText(
					getResources().getString(R.string.fromto) + " "
							+ data.getCategoryName());
		}
		return v;
	}

	/**
	 * Row holder stored as the root view's tag, so getView can reuse it when the list recycles a
	 * row.
	 */
	private final class ItemViewMediator {
		private final TextView type;
		private final ImageView typeDash;
		private final TextView name;
		private final TextView description;
		private final TextView delete;
		private final ImageView image;
		private final ImageView sort;
		private View root;

		ItemViewMediator(ViewGroup parent) {
			this.root = FontUtil.applyFontByInflate(parent.getContext(),
					R.layout.paster_manage_item, parent, false);
			this.type = (TextView) this.root.findViewById(R.id.paster_type);
			this.typeDash = (ImageView) this.root
					.findViewById(R.id.paster_line_dot);
			this.name = (TextView) this.root.findViewById(R.id.paster_name);
			this.description = (TextView) this.root
					.findViewById(R.id.paster_des);
			this.delete = (TextView) this.root
					.findViewById(R.id.paster_diy_item_delete);
			this.image = ((ImageView) this.root.findViewById(R.id.image));
			this.sort = ((ImageView) this.root
					.findViewById(R.id.sort_item_sort));

			this.root.setTag(this);
		}

		/**
		 * Because rows are recycled, every call resets the icon, texts, click listener and button
		 * visibility from the given item.
		 */
		public void setData(final DIYOverlayManage data) {
			ImageLoader.getInstance().displayImage(getIconURIString(data),
					image, mOptions);

			if (data.getType() == 1) {
				name.setText(data.getName());
				description.setText(getResources().getString(R.string.fromto)
						+ " " + data.getCategoryName());

			} else if (data.getType() == 0) {
				name.setText(data.getCategoryName());
				description.setText(data.getDescription());
			} else if (data.getType() == 2) {
				name.setText(data.getName());
				description.setText(data.getDescription());
			}

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A type 0 row deletes its whole category by id and recommend value; every
					// other row deletes just itself. The row is removed from list at once, without
					// waiting for the background delete, and positions are recomputed before the
					// redraw so the section headers move correctly.
					UmengTrackingAgent.getInstance(getActivity()).sendEvent("gif_managedelete_button");
					if (data.getType() == 0) {
						deleteCategory(data
								.getCategoryId(), data.getRecommend());
					} else {
						deleteDIYOverlayResoreces(data);
					}
					list.remove(data);
					adapter.initPostions();
					adapter.notifyDataSetChanged();
					showNodata();
				}
			});
			// In sort mode the delete button and section header are hidden and the drag handle is
			// shown; enableSort marks only type 0 rows with a non-zero recommend value this way.
			if (data.isSort()) {
				this.delete.setVisibility(View.GONE);
				this.sort.setVisibility(View.VISIBLE);
				this.type.setVisibility(View.GONE);
				this.typeDash.setVisibility(View.GONE);
			} else {
				// built-in categories cannot be deleted
				if (data.getType() == 0 && (data.getCategoryId()==4||data.getCategoryId()==3||data.getCategoryId()==201)) {
					this.delete.setVisibility(View.GONE);
				} else {
					this.delete.setVisibility(View.VISIBLE);
				}
				this.sort.setVisibility(View.GONE);
			}
		}

		public String getIconURIString(DIYOverlayManage data) {
			final String res;
			switch (data.getType()) {
				case 0:
				case 1:
					res = data.getIconUrl();
					break;
				case 2:
					res = "file://" + data.getLocalPath() + "/icon.png";
					break;
				default:
					res = data.getIconUrl();
					break;

			}
			return res;
		}

		public View getView() {
			return this.root;
		}

		public View getSectionView() {
			return this.type;
		}

		public View getSectionDashLine() {
			return this.typeDash;
		}

	}

	class DIYManageAdapter extends BaseAdapter implements DragSortListView.DropListener {
		/**
		 * mPositions[i] is row i's index within its own type, or -1 for an unknown type; it must
		 * be rebuilt after list changes.
		 */
		private int[] mPositions;

		/**
		 * Counters c, p and f count types 0, 1 and 2 separately. For example, types [0,0,1,2,2]
		 * give [0,1,0,0,1]. Headers are correct only if list is grouped by type.
		 */
		public void initPostions() {
			mPositions = new int[list.size()];

			Arrays.fill(mPositions, -1);
			int c = -1;
			int p = -1;
			int f = -1;
			for (int i = 0; i < list.size(); ++i) {
				DIYOverlayManage dm = list.get(i);

				if (dm.getType() == 0) {
					mPositions[i] = ++c;
				} else if (dm.getType() == 1) {
					mPositions[i] = ++p;
				} else if (dm.getType() == 2) {
					mPositions[i] = ++f;
				}
			}

		}

		/**
		 * Finds where the second section starts: the first index after 0 whose in-type index is 0.
		 * For example, [0,1,0,0,1] gives 2. The result is -1 for fewer than two rows or a single
		 * section.
		 */
		public int getDivPosition() {
			if (mPositions.length >= 2) {
				//除去第一个为表头
				for (int i = 1; i < mPositions.length; i++) {
					if (mPositions[i] == 0) {
						return i;
					}
				}
				return -1;
			}
			return -1;
		}

		public boolean isFirstItemInSection(int position) {
			return mPositions[position] == 0;
		}

		/**
		 * The header is visible only on the first row of a section and takes its text from that
		 * row's type name.
		 */
		public void showSectionViewIfFirstItem(View rowView, View lineView, DIYOverlayManage data, int position) {
			if (isFirstItemInSection(position)) {
				lineView.setVisibility(View.VISIBLE);
				rowView.setVisibility(View.VISIBLE);
				((TextView) rowView).setText(data.getTypeName());
			} else {
				lineView.setVisibility(View.GONE);
				rowView.setVisibility(View.GONE);
			}

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public DIYOverlayManage getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewMediator holder;
			if (convertView == null) {
				holder = new ItemViewMediator(parent);
				convertView = holder.getView();
			} else {
				holder = (ItemViewMediator) convertView.getTag();
			}
			final DIYOverlayManage item = getItem(position);
			// This must run before setData, because setData hides the header again in sort mode
			// but never shows it.
			showSectionViewIfFirstItem(holder.getSectionView(), holder.getSectionDashLine(), item, position);
			holder.setData(item);
			return convertView;
		}

		@Override
		public void drop(int from, int to) {
			if (from != to) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("gif_useorder");
				DIYOverlayManage item = list.remove(from);
				list.add(to, item);
				this.notifyDataSetChanged();
			}
		}
	}

	class SectionDragSortController extends DragSortController {

		public SectionDragSortController(DragSortListView dslv) {
			super(dslv, R.id.paster_item_layout,
					2,
					0);
			// Removal and sorting start off. enableSort turns sorting on, and until then
			// onCreateFloatView returns null, so no float view appears.
			this.setRemoveEnabled(false);
			this.setSortEnabled(false);
		}

		@Override
		public View onCreateFloatView(int position) {
			return isSortEnabled() ? createFloatView(position) : null;
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}
	}

	/* For drag sort */
	public void startPasterCategorySort() {
		// isSort stays true after the sort ends, which makes onStop save the new order.
		isSort = true;
		enableSort();
		adapter.notifyDataSetChanged();
	}

	public void endPasterCategorySort() {
		unenableSort();
		adapter.notifyDataSetChanged();
	}

	private void enableSort() {
		// Example: list [A(rec 0), B, C, X overlay, Y font] has positions [0,1,2,0,0] and divPos
		// 3, so items becomes [X,Y]. The loop then moves A into recommends and marks B and C
		// sortable, leaving list as [B,C]. divPos is -1 for a single section, and nothing is moved
		// then.
		int divPos = adapter.getDivPosition();
		if (divPos > 0) {
			items.addAll(list.subList(divPos, list.size()));
			list.removeAll(items);
		}

		for (Iterator<DIYOverlayManage> iterator = list.iterator(); iterator
				.hasNext();) {
			DIYOverlayManage dm = iterator.next();
			if (dm.getType() == 0) {
				if (dm.getRecommend() == 0) {
					recommends.add(dm);
					iterator.remove();
				} else {
					dm.setSort(true);
				}
			}
		}
		adapter.initPostions();
		fmList.setDragEnabled(true);
		controller.setSortEnabled(true);
	}

	/**
	 * Items are appended and recommends put back at the front. Continuing the example, [C,B]
	 * becomes [A,C,B,X,Y], so recommend-0 categories end up first whatever their earlier place.
	 */
	private void unenableSort() {
		for (DIYOverlayManage dm : list) {
			if (dm.getType() == 0) {
				dm.setSort(false);
			}
		}
		list.addAll(items);
		list.addAll(0, recommends);
		adapter.initPostions();
		items.clear();
		recommends.clear();
		fmList.setDragEnabled(false);
		controller.setSortEnabled(false);
	}

	/**
	 * The copy is taken on the main thread so the background loop does not read list while the UI
	 * changes it. Priorities count up from 1 over type 0 rows with a non-zero recommend value, in
	 * list order: [A(rec 0),C,B,X] gives C→1 and B→2.
	 */
	private void updateCategoryOrder() {
		final List<DIYOverlayManage> snapshot = new ArrayList<DIYOverlayManage>(list);

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				int i = 0;
				for (DIYOverlayManage dm : snapshot) {
					if (dm.getType() == 0) {
						if (dm.getRecommend() != 0) {
							_AssetRepo.setCategoryPriority(
									AssetRepository.Kind.DIY,
									dm.getCategoryId(),
									++i);
						}
					}
				}
				return null;
			}

		};
		task.execute();
	}

	/**
	 * The order of these calls fixes the section order: categories, then overlays, then fonts.
	 */
	private void initData() {
		list.addAll(_AssetRepo.getDIYOverlayDownloadCategory());
		list.addAll(_AssetRepo.getDIYOverlayDownload());
		list.addAll(_AssetRepo.getFontDownload());
		adapter.initPostions();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stores whether a sort or delete happened at any point in this fragment's life; commit()
		// writes synchronously on the main thread.
		SharedPreferences sp = getActivity().getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);

		sp.edit().putBoolean("paster_category_refreash",
				isSort || isDeleted).commit();

		if (isSort) {
			updateCategoryOrder();
		}
	}

	/**
	 * Marks isDeleted. For id 80 every row with that category id is also dropped from list; for
	 * other ids only the clicked row is removed, by the caller.
	 */
	private void deleteCategory(final long id, final int recommend) {
		isDeleted = true;
		if(id == 80L){
			for (Iterator<DIYOverlayManage> iterator = list.iterator(); iterator
					.hasNext();) {
				DIYOverlayManage dm = iterator.next();
				if (dm.getCategoryId() == id) {
					iterator.remove();
				}
			}
		}

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				getActivity().setResult(3);
				_AssetRepo.deleteCategory(AssetRepository.Kind.DIY,
						id, recommend);
				return null;
			}

		};
		// Runs on the shared thread pool, so several deletes can run at the same time.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void deleteDIYOverlayResoreces(final DIYOverlayManage del) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// A font row (type 2) is also removed from the font resolver by id before its
				// entry is deleted.
				if (del.getType() == 2) {
					_AssetRepo.getFontResolver().removeFontById(
							del.getId());
				}
				_AssetRepo.deleteCategory(del);
				return null;
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
