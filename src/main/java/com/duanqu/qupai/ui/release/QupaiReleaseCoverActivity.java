/*
 * Lets the user pick a cover from thumbnail paths passed in the "thumbnuls_path" extra. The first
 * path starts selected and is shown large. Tapping a thumbnail in the horizontal list swaps the
 * preview and the selection. Confirm returns "select_image_path" with RESULT_OK, and back returns
 * RESULT_CANCELED.
 */
package com.duanqu.qupai.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.adapter.CoverChooseAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.android.widget.HAdapterView;
import com.duanqu.qupai.widget.android.widget.HListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QupaiReleaseCoverActivity extends BaseActivity {

	private HListView mThumbGrid;
	private CoverChooseAdapter adapter;

	private ImageView coverImg;

	/**
	 * The selected thumbnail path. It starts at the first entry, setClickValue updates it, and
	 * confirm returns it.
	 */
	private String imagePath;

	private List<String> thumbList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FontUtil.applyFontByContentView(this,
				R.layout.release_choose_cover_activity);

		String[] thumbArray = getIntent().getStringArrayExtra("thumbnuls_path");

		// The extra must be non-null and hold at least one path, because get(0) follows.
		// Arrays.asList gives a fixed-size list backed by the array.
		thumbList = Arrays.asList(thumbArray);
		imagePath = thumbList.get(0);

		initView();
		initData();
	}

	@Override
	public void bindComplete() {

	}

	private void initView() {

		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				QupaiReleaseCoverActivity.this.finish();
			}
		});

		ImageView confirmBtn = (ImageView) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("select_image_path", imagePath);
				QupaiReleaseCoverActivity.this.setResult(RESULT_OK, in);
				QupaiReleaseCoverActivity.this.finish();
			}
		});
	}

	private void initData() {

		coverImg = (ImageView) findViewById(R.id.choose_cover_image);
		String imageUrl = "file://" + thumbList.get(0);
		ImageLoader.getInstance().displayImage(imageUrl, coverImg);

		mThumbGrid = (HListView) findViewById(R.id.choose_cover_list);

		adapter = new CoverChooseAdapter(this, thumbList);

		mThumbGrid.setAdapter(adapter);

		mThumbGrid
				.setOnItemClickListener(new HAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(HAdapterView<?> parent, View view,
							int position, long id) {
						setClickValue(adapter.getItem(position));
					}
				});
		// Checks the first item so the list matches the initial imagePath.
		mThumbGrid.setItemChecked(0, true);
	}

	private void setClickValue(String thumbStr) {

		// Only records the choice; nothing is returned until confirm.
		imagePath = thumbStr;
		String imageUrl = "file://" + thumbStr;
		ImageLoader.getInstance().displayImage(imageUrl, coverImg);

	}

}
