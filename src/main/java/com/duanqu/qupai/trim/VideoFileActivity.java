package com.duanqu.qupai.trim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.recorder.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks one file of the importer's list by folder: the folders first ("dir_list"), then the files
 * of the chosen folder ("video_list"). The result carries the file as data and whether it is a
 * square picture ("isSquare"). Back from the files returns to the folders.
 */
public class VideoFileActivity extends Activity {

    public static class Request extends SessionPageRequest {

        public Request(SessionPageRequest original) {
            super(original);
        }
    }

    public static final String KEY_VIDEO_LIST = "video_list";
    public static final String KEY_DIR_LIST = "dir_list";
    public static final String RESULT_IS_SQUARE = "isSquare";

    private ListView _List;
    private TextView _Title;

    private ArrayList<VideoInfoBean> _Files = new ArrayList<VideoInfoBean>();
    private ArrayList<VideoDirBean> _Dirs = new ArrayList<VideoDirBean>();
    private final ArrayList<VideoInfoBean> _Shown = new ArrayList<VideoInfoBean>();
    private boolean _ShowingFiles;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qupai_video_file);

        _List = (ListView) findViewById(R.id.video_file_list);
        _Title = (TextView) findViewById(R.id.video_file_title);
        findViewById(R.id.video_file_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ArrayList<VideoInfoBean> files = (ArrayList<VideoInfoBean>) getIntent().getSerializableExtra(KEY_VIDEO_LIST);
        final ArrayList<VideoDirBean> dirs = (ArrayList<VideoDirBean>) getIntent().getSerializableExtra(KEY_DIR_LIST);
        if (files != null) _Files = files;
        if (dirs != null) _Dirs = dirs;

        _List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (_ShowingFiles) {
                    select(_Shown.get(position));
                } else {
                    showFiles(_Dirs.get(position));
                }
            }
        });

        showDirs();
    }

    private void showDirs() {
        _ShowingFiles = false;
        _Title.setText(R.string.qupai_video_file_title);

        final ArrayList<String> names = new ArrayList<String>();
        for (VideoDirBean dir : _Dirs) {
            names.add(dir.getDirName() + " (" + dir.getFileCount() + ")");
        }
        _List.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void showFiles(VideoDirBean dir) {
        _ShowingFiles = true;
        _Title.setText(dir.getDirName());

        _Shown.clear();
        final ArrayList<String> names = new ArrayList<String>();
        for (VideoInfoBean file : _Files) {
            final File parent = new File(file.getFilePath()).getParentFile();
            if (parent != null && parent.getPath().equals(dir.getDirPath())) {
                _Shown.add(file);
                names.add(file.getTitle() != null ? file.getTitle() : new File(file.getFilePath()).getName());
            }
        }
        _List.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void select(VideoInfoBean file) {
        boolean square = file.isSquare();
        final String mime = file.getMimeType();
        if (mime == null || mime.startsWith("image")) {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getFilePath(), opts);
            square = opts.outWidth > 0 && opts.outWidth == opts.outHeight;
        }

        final Intent data = new Intent();
        data.setData(Uri.fromFile(new File(file.getFilePath())));
        data.putExtra(RESULT_IS_SQUARE, square);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (_ShowingFiles) {
            showDirs();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
