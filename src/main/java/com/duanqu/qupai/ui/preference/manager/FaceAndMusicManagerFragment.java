/*
 * Shows one kind of downloaded video-editing resource (face, IMV or music) in a list taken from
 * the fragment's arguments, and lets the host drive bulk selection and deletion. onCreateView
 * reads the "requestType" code and the serialized "faceAndMusicList" list, binds them to a
 * ResourceManagerAdapter stored in the field for that type, and shows a download prompt when the
 * list is empty. The host then calls isAllSelect, switchToStopSelect, selectList and delMusicItem
 * with the same type code, so onCreateView must have run first.
 */
package com.duanqu.qupai.ui.preference.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.common.R;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.ui.adapter.ResourceManagerAdapter;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceAndMusicManagerFragment extends Fragment {
	private static final String TAG = "FaceAndMusicManagerFragment";
	private ListView fmList;
	private List<VideoEditResources> dataList;
	private ResourceManagerAdapter faceAdapter;
	private ResourceManagerAdapter imvAdapter;
	private ResourceManagerAdapter musicAdapter;
	private LinearLayout noDataLayout;
	private TextView noDataTxt;
	/**
	 * These codes are shared by the "requestType" argument and the type parameter of the public
	 * methods; onCreateView treats any value other than 0 or 1 as music.
	 */
	public final static int REQUEST_TYPE_FACE = 0x00;
	public final static int REQUEST_TYPE_IMV = 0x01;
	public final static int REQUEST_TYPE_MUSIC = 0x02;
	/**
	 * Read from the arguments in getBundleData; it decides which one of the three adapter fields
	 * gets filled.
	 */
	private int mRequestType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the emptiness check below, because dataList stays null until the
		// arguments are read.
		getBundleData();
		View managerView = FontUtil.applyFontByInflate(getActivity(), R.layout.resource_mananger_layout, null, false);
		fmList = (ListView) managerView.findViewById(R.id.fm_list);
		noDataLayout = (LinearLayout) managerView.findViewById(R.id.nodata);
		noDataTxt = (TextView) managerView.findViewById(R.id.nodata_txt);

		// When the list is empty it is hidden, but an adapter is still attached below, so the
		// later calls still find a non-null adapter.
		if (dataList.isEmpty()) {
			fmList.setVisibility(View.GONE);
			if (mRequestType == REQUEST_TYPE_FACE) {
				noDataTxt.setText(R.string.downloadface);
			} else if (mRequestType == REQUEST_TYPE_IMV) {
				noDataTxt.setText(R.string.downloadimv);
			}else{
				noDataTxt.setText(R.string.downloadmusic);
			}
			noDataLayout.setVisibility(View.VISIBLE);
		}

		// Only the field matching mRequestType is assigned and the other two stay null; the null
		// checks in isAllSelect and switchToStopSelect rely on this to ignore the other types.
		if (mRequestType == REQUEST_TYPE_FACE) {
			faceAdapter = new ResourceManagerAdapter(getActivity(), dataList);
			fmList.setAdapter(faceAdapter);
		} else if (mRequestType == REQUEST_TYPE_IMV) {
			imvAdapter = new ResourceManagerAdapter(getActivity(), dataList);
			fmList.setAdapter(imvAdapter);
		} else {
			musicAdapter = new ResourceManagerAdapter(getActivity(), dataList);
			fmList.setAdapter(musicAdapter);
		}
		return managerView;
	}

	/**
	 * Requires arguments: if getArguments() returns null, getInt throws. A missing "requestType"
	 * reads as 0 (face). The list cast is unchecked.
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		mRequestType = bundle.getInt("requestType");
		dataList = (List<VideoEditResources>) bundle.getSerializable("faceAndMusicList");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Acts only when the adapter for the given type exists. For example, type 2 on a fragment
	 * created for faces does nothing. Selecting passes the current dataList size to setCheckBox,
	 * deselecting clears, and the list is redrawn either way.
	 */
	public void isAllSelect(int type, boolean isSelect) {
		if (musicAdapter != null && type == REQUEST_TYPE_MUSIC) {
			if (isSelect) {
				musicAdapter.setCheckBox(dataList.size());
			} else {
				musicAdapter.clearCheckBox();
			}
			musicAdapter.notifyDataSetChanged();
		} else if (imvAdapter != null && type == REQUEST_TYPE_IMV) {
			if (isSelect) {
				imvAdapter.setCheckBox(dataList.size());
			} else {
				imvAdapter.clearCheckBox();
			}
			imvAdapter.notifyDataSetChanged();
		} else if (faceAdapter != null && type == REQUEST_TYPE_FACE) {
			if (isSelect) {
				faceAdapter.setCheckBox(dataList.size());
			} else {
				faceAdapter.clearCheckBox();
			}
			faceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The literals 2, 1 and 0 are the same values as REQUEST_TYPE_MUSIC, IMV and FACE; the
	 * matching adapter is redrawn and its delete list emptied.
	 */
	public void switchToStopSelect(int type) {
		if (musicAdapter != null && type == 2) {
			musicAdapter.notifyDataSetChanged();
			musicAdapter.getDeletList().clear();
		} else if (imvAdapter != null && type == 1) {
			imvAdapter.notifyDataSetChanged();
			imvAdapter.getDeletList().clear();
		} else if (faceAdapter != null && type == 0) {
			faceAdapter.notifyDataSetChanged();
			faceAdapter.getDeletList().clear();
		}
	}

	/**
	 * Builds a new adapter over refreshList instead of changing the old one. An empty refreshList
	 * shows the prompt but leaves fmList's own visibility unchanged.
	 */
	public void delMusicItem(List<VideoEditResources> refreshList, int type) {
		if (refreshList.size() == 0) {
			if (type == REQUEST_TYPE_MUSIC) {
				noDataTxt.setText(R.string.downloadmusic);
			}else if(type==REQUEST_TYPE_FACE){
				noDataTxt.setText(R.string.downloadface);
			}else if(type==REQUEST_TYPE_IMV){
				noDataTxt.setText(R.string.downloadimv);
			}
			noDataLayout.setVisibility(View.VISIBLE);
		}

		// Skipped while the fragment is detached, because the new adapter needs the Context from
		// getActivity().
		if (getActivity() != null) {
			if (type == REQUEST_TYPE_MUSIC) {
				musicAdapter = new ResourceManagerAdapter(getActivity(), refreshList);
				fmList.setAdapter(musicAdapter);
			} else if (type == REQUEST_TYPE_IMV) {
				imvAdapter = new ResourceManagerAdapter(getActivity(), refreshList);
				fmList.setAdapter(imvAdapter);

			} else if (type == REQUEST_TYPE_FACE) {
				faceAdapter = new ResourceManagerAdapter(getActivity(), refreshList);
				fmList.setAdapter(faceAdapter);
			}
		}
	}

	/**
	 * Returns whatever getDeletList gives for the matching adapter. A type other than 0, 1 or 2
	 * yields the new empty list created above.
	 */
	public ArrayList<VideoEditResources> selectList(int type) {
		ArrayList<VideoEditResources> delList = new ArrayList<>();
		if (type == 2) {
			delList = musicAdapter.getDeletList();
		} else if (type == 1) {
			delList = imvAdapter.getDeletList();
		} else if (type == 0) {
			delList = faceAdapter.getDeletList();
		}
		return delList;
	}

}
