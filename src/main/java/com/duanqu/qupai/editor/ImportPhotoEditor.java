/*
 * Lists device images, except GIFs, in a horizontal list that starts with a header tile, and turns
 * each media-store row into a VideoInfoBean. The protected hooks return the content URI,
 * projection, selection, selection arguments and newest-first sort order for images and their
 * thumbnails. initCursorColume must run on a cursor before fillInfoToBeanFromCursor reads rows
 * through the cached column indexes. Clicking a row records its path as current and reports it to
 * the listener, while clicking the header reports a null path.
 */
package com.duanqu.qupai.editor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.trim.VideoInfoBean;
import com.duanqu.qupai.trim.VideoSortAdapter;
import com.duanqu.qupai.widget.android.widget.HAdapterView;
import com.duanqu.qupai.widget.android.widget.HListView;

import java.io.File;
import java.util.ArrayList;

public class ImportPhotoEditor extends ImportEditor {

	private String[] mediaColumns = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DATE_ADDED };

	private String[] thumbColumns = { MediaStore.Images.Thumbnails.DATA,
			MediaStore.Images.Thumbnails.IMAGE_ID };

	int col_mine_type;
	int col_data;
	int col_title;
	int col_id;
	int col_date_added;

    /**
     * Formats to "mime_type != ?"; with the single argument "image/gif" from fillSelectionArgs,
     * rows whose MIME type is GIF are left out.
     */
    protected String generateSelection(){
        return String.format("%1$s != ?", MediaStore.Video.Media.MIME_TYPE);
    }

    protected String[] fillSelectionArgs(){
        return new String[]{"image/gif"};
    }

    protected Uri generateQueryUri(){
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    protected String[] generateProjection(){
        return mediaColumns;
    }

    protected String sortOrder(){
        return MediaStore.Video.Media.DATE_MODIFIED + " DESC";
    }

    protected String generateThumbnailSelection(){
        return MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
    }

    protected Uri generateThumbnailQueryUri(){
        return MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    }

    protected String[] generateThumbnailProjection(){
        return thumbColumns;
    }

    protected String getThumbnailPathColumn(){
        return MediaStore.Images.Thumbnails.DATA;
    }

    protected int getImportType(){
        return 1;
    }

    private final View.OnClickListener _albumButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(_Listener!=null){
				_Listener.onPlayCurrent(null);
			}
		}
	};

	public ImportPhotoEditor(View v){
		super(v.getContext());
		init(v);
	}

	private void init(View root){
		videoList = (HListView) root.findViewById(R.id.hlist_view);
		View headView = LayoutInflater.from(mContext).inflate(R.layout.item_header_qupai_import,videoList,false);
		// The header is added as non-selectable, so list positions run one ahead of adapter
		// positions.
		videoList.addHeaderView(headView, null, false);
		headView.setOnClickListener(_albumButtonOnClickListener);
		dataList = new ArrayList<VideoInfoBean>();
		_adapter = new VideoSortAdapter(dataList);

		videoList.setAdapter(_adapter);
		TextView empty_view = (TextView) root.findViewById(R.id.empty_view);
		videoList.setEmptyView(empty_view);
		videoList.setOnItemClickListener(new HAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
				// Subtracting the header count maps a list position to an adapter index, e.g.
				// position 3 with one header reads adapter item 2.
				currentPath = _adapter.getItem(position - videoList.getHeaderViewsCount()).getFilePath();
				setCurrentPath(currentPath);
				if(_Listener!=null){
					_Listener.onPlayCurrent(currentPath);
				}
			}
		});
	}

	/**
	 * Caches the column indexes used by fillInfoToBeanFromCursor; the first four calls throw
	 * IllegalArgumentException when their column is absent from the cursor.
	 */
	protected void initCursorColume(Cursor cursor) throws IllegalArgumentException {
		col_mine_type = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
		col_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		col_title = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
		col_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		col_date_added = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
	}

	protected VideoInfoBean fillInfoToBeanFromCursor(Cursor cursor) {
		VideoInfoBean photoInfo = null;
		String mine_type = cursor.getString(col_mine_type);
		String path = cursor.getString(col_data);
		// check file is exists
		File file = new File(path);
		// Rows whose file no longer exists on disk yield null instead of a bean, so callers must
		// skip null results.
		if(!file.exists()){
			return null;
		}
		photoInfo = new VideoInfoBean();
		String title = cursor.getString(col_title);
		photoInfo.setFilePath(path);
		photoInfo.setMimeType(mine_type);
		photoInfo.setTitle(title);
		int id = cursor.getInt(col_id);
		photoInfo.setOrigId(id);
		long addtime = cursor.getLong(col_date_added);
		photoInfo.setAddTime(addtime);
		return photoInfo;
	}

}
