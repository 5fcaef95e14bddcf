package com.duanqu.qupai.editor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.trim.VideoDirBean;
import com.duanqu.qupai.trim.VideoInfoBean;
import com.duanqu.qupai.trim.VideoSortAdapter;
import com.duanqu.qupai.widget.android.widget.HAdapterView;
import com.duanqu.qupai.widget.android.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The importer's list of device media: queries the media store off the main thread (videos here,
 * other kinds through the query hooks a subclass overrides), fills the horizontal list newest
 * first, groups the files by folder for the file picker, and keeps the current item. The listener
 * hears onVideoSort when the list holds items (the current one is the newest), then onCompelete.
 */
public class ImportEditor {

    public interface ImportListener {
        void onCompelete(boolean isHave);
        void onPlayCurrent(String path);
        void onVideoSort();
    }

    protected final Context mContext;
    protected HListView videoList;
    protected VideoSortAdapter _adapter;
    protected ImportListener _Listener;
    protected String currentPath;

    public ArrayList<VideoInfoBean> dataList;
    public ArrayList<VideoDirBean> dirList;

    private SortTask _Task;
    private boolean _TaskCancel;

    private int col_data;
    private int col_id;
    private int col_title;
    private int col_mime_type;
    private int col_date_added;
    private int col_duration;

    /**
     * The query starts once the caller's constructor has returned (posted on the main thread), so
     * a subclass's fields are set when the hooks run.
     */
    protected ImportEditor(Context context) {
        mContext = context;
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!_TaskCancel) {
                    _Task = new SortTask();
                    _Task.execute();
                }
            }
        });
    }

    /**
     * The video list of the importer: the list (with the header that opens the folder picker) and
     * its empty view from the root.
     */
    public ImportEditor(View root) {
        this(root.getContext());
        videoList = (HListView) root.findViewById(R.id.hlist_view);
        View headView = LayoutInflater.from(mContext).inflate(R.layout.item_header_qupai_import, videoList, false);
        videoList.addHeaderView(headView, null, false);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null: the header (pick by folder) rather than a video
                if (_Listener != null) {
                    _Listener.onPlayCurrent(null);
                }
            }
        });
        dataList = new ArrayList<VideoInfoBean>();
        _adapter = new VideoSortAdapter(dataList);
        videoList.setAdapter(_adapter);
        videoList.setEmptyView((TextView) root.findViewById(R.id.empty_view));
        videoList.setOnItemClickListener(new HAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
                setCurrentPath(_adapter.getItem(position - videoList.getHeaderViewsCount()).getFilePath());
                if (_Listener != null) {
                    _Listener.onPlayCurrent(currentPath);
                }
            }
        });
    }

    protected String generateSelection() {
        return null;
    }

    protected String[] fillSelectionArgs() {
        return null;
    }

    protected Uri generateQueryUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    protected String[] generateProjection() {
        return new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION};
    }

    protected String sortOrder() {
        return MediaStore.Video.Media.DATE_MODIFIED + " DESC";
    }

    protected int getImportType() {
        return 0;
    }

    protected void initCursorColume(Cursor cursor) throws IllegalArgumentException {
        col_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        col_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        col_title = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
        col_mime_type = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
        col_date_added = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
        col_duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
    }

    /**
     * Null for a row whose file is gone.
     */
    protected VideoInfoBean fillInfoToBeanFromCursor(Cursor cursor) {
        String path = cursor.getString(col_data);
        if (path == null || !new File(path).exists()) {
            return null;
        }
        VideoInfoBean info = new VideoInfoBean();
        info.setFilePath(path);
        info.setOrigId(cursor.getInt(col_id));
        info.setTitle(cursor.getString(col_title));
        info.setMimeType(cursor.getString(col_mime_type));
        if (col_date_added >= 0) {
            info.setAddTime(cursor.getLong(col_date_added));
        }
        if (col_duration >= 0) {
            info.setDuration(cursor.getLong(col_duration));
        }
        return info;
    }

    public void setListener(ImportListener listener) {
        _Listener = listener;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    /**
     * The item of the current path, or null when there is none.
     */
    public VideoInfoBean getCurrentList() {
        if (currentPath == null || dataList == null) {
            return null;
        }
        for (VideoInfoBean bean : dataList) {
            if (currentPath.equals(bean.getFilePath())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Drops the item from the list and its folder; the next item (or the last one) becomes current.
     */
    public void removeVideo(VideoInfoBean bean) {
        int index = dataList.indexOf(bean);
        if (index < 0) {
            return;
        }
        dataList.remove(index);
        File parent = new File(bean.getFilePath()).getParentFile();
        if (dirList != null && parent != null) {
            for (int i = 0; i < dirList.size(); i++) {
                VideoDirBean dir = dirList.get(i);
                if (dir.getDirPath().equals(parent.getPath())) {
                    dir.setFileCount(dir.getFileCount() - 1);
                    if (dir.getFileCount() <= 0) {
                        dirList.remove(i);
                    }
                    break;
                }
            }
        }
        currentPath = dataList.isEmpty() ? null : dataList.get(Math.min(index, dataList.size() - 1)).getFilePath();
        _adapter.notifyDataSetChanged();
    }

    public boolean isTaskCancel() {
        return _TaskCancel;
    }

    public void cancelTask() {
        _TaskCancel = true;
        if (_Task != null) {
            _Task.cancel(false);
        }
    }

    /**
     * Runs the query again when cancelTask stopped it before its list arrived.
     */
    public void resumeTask() {
        if (_TaskCancel && dirList == null) {
            _TaskCancel = false;
            _Task = new SortTask();
            _Task.execute();
        }
    }

    private ArrayList<VideoInfoBean> query() {
        ArrayList<VideoInfoBean> list = new ArrayList<VideoInfoBean>();
        Cursor cursor = mContext.getContentResolver().query(generateQueryUri(), generateProjection(),
                generateSelection(), fillSelectionArgs(), sortOrder());
        if (cursor == null) {
            return list;
        }
        try {
            initCursorColume(cursor);
            while (cursor.moveToNext() && !_TaskCancel) {
                VideoInfoBean bean = fillInfoToBeanFromCursor(cursor);
                if (bean != null) {
                    list.add(bean);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ArrayList<VideoDirBean> groupByDir(ArrayList<VideoInfoBean> list) {
        LinkedHashMap<String, VideoDirBean> dirs = new LinkedHashMap<String, VideoDirBean>();
        for (VideoInfoBean bean : list) {
            File parent = new File(bean.getFilePath()).getParentFile();
            if (parent == null) {
                continue;
            }
            VideoDirBean dir = dirs.get(parent.getPath());
            if (dir == null) {
                dir = new VideoDirBean();
                dir.setDirPath(parent.getPath());
                dir.setDirName(parent.getName());
                dirs.put(parent.getPath(), dir);
            }
            dir.setFileCount(dir.getFileCount() + 1);
        }
        return new ArrayList<VideoDirBean>(dirs.values());
    }

    private class SortTask extends AsyncTask<Void, Void, ArrayList<VideoInfoBean>> {
        private ArrayList<VideoDirBean> _Dirs;

        @Override
        protected ArrayList<VideoInfoBean> doInBackground(Void... params) {
            ArrayList<VideoInfoBean> list = query();
            _Dirs = groupByDir(list);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoInfoBean> list) {
            if (_TaskCancel) {
                return;
            }
            dataList.clear();
            dataList.addAll(list);
            dirList = _Dirs;
            _adapter.notifyDataSetChanged();

            boolean isHave = !dataList.isEmpty();
            if (isHave) {
                setCurrentPath(dataList.get(0).getFilePath());
                if (_Listener != null) {
                    _Listener.onVideoSort();
                }
            }
            if (_Listener != null) {
                _Listener.onCompelete(isHave);
            }
        }
    }
}
