package com.duanqu.qupai.editor;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.trim.VideoFileActivity;
import com.duanqu.qupai.trim.VideoInfoBean;

import java.io.File;

/**
 * Video import tab: plays the chosen video of the device's list in import_layout; tapping it (or
 * the next button) hands the video to the activity, which goes on to trimming.
 */
public class ImportVideoPresenterImpl implements ImportResPresenter {

    private final ImportVideoFragment mFragment;
    private final ImportEditor _importEditor;
    private final VideoView _VideoView;
    private final View layout_no_video_data;

    public ImportVideoPresenterImpl(ImportVideoFragment fragment, View root) {
        mFragment = fragment;
        FrameLayout sFLayout = (FrameLayout) root.findViewById(R.id.import_layout);
        layout_no_video_data = root.findViewById(R.id.layout_no_video_data);
        _VideoView = new VideoView(fragment.getActivity());
        _VideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        sFLayout.addView(_VideoView);
        _VideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchOnSelect();
            }
        });

        _importEditor = new ImportEditor(root);
        _importEditor.setListener(importListener);
    }

    @Override
    public void onStop() {
        _VideoView.stopPlayback();
        _importEditor.cancelTask();
    }

    @Override
    public void onResume() {
        if (_importEditor.getCurrentPath() != null) {
            play(_importEditor.getCurrentPath());
        }
        _importEditor.resumeTask();
    }

    @Override
    public void delete() {
        VideoInfoBean bean = _importEditor.getCurrentList();
        if (bean != null) {
            _importEditor.removeVideo(bean);
            if (_importEditor.getCurrentPath() == null) {
                _VideoView.stopPlayback();
                layout_no_video_data.setVisibility(View.VISIBLE);
            } else {
                play(_importEditor.getCurrentPath());
            }
        }
    }

    @Override
    public boolean isCurrentListEmpty() {
        return _importEditor.getCurrentList() == null;
    }

    @Override
    public long getLastModifiedTimestamp() {
        VideoInfoBean bean = _importEditor.getCurrentList();
        return bean == null ? -1L : new File(bean.getFilePath()).lastModified();
    }

    @Override
    public void dispatchTouchEvent() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        _VideoView.setVisibility(isVisibleToUser ? View.VISIBLE : View.INVISIBLE);
        if (!isVisibleToUser) {
            _VideoView.pause();
        } else if (_importEditor.getCurrentPath() != null) {
            _VideoView.start();
        }
    }

    @Override
    public void dispatchOnSelect() {
        VideoInfoBean bean = _importEditor.getCurrentList();
        if (bean != null) {
            ((ImportVideoFragment.VideoListener) mFragment.getActivity()).onVideoSelect(mFragment, bean);
        }
    }

    private void play(String path) {
        _VideoView.setVideoPath(path);
        if (mFragment.getUserVisibleHint()) {
            _VideoView.start();
        }
    }

    private final ImportEditor.ImportListener importListener = new ImportEditor.ImportListener() {
        @Override
        public void onCompelete(boolean isHave) {
            if (!_importEditor.isTaskCancel()) {
                layout_no_video_data.setVisibility(isHave ? View.GONE : View.VISIBLE);
                ((ImportVideoFragment.VideoListener) mFragment.getActivity()).onSortComplete(mFragment);
            }
        }

        @Override
        public void onPlayCurrent(String path) {
            // null: pick the file by folder
            if (path == null) {
                if (_importEditor.dataList != null && _importEditor.dirList != null) {
                    SessionPage page = (SessionPage) mFragment.getActivity();
                    Intent intent = new VideoFileActivity.Request(page.getPageRequest()).toIntent(mFragment.getActivity());
                    intent.putExtra(VideoFileActivity.KEY_VIDEO_LIST, _importEditor.dataList);
                    intent.putExtra(VideoFileActivity.KEY_DIR_LIST, _importEditor.dirList);
                    mFragment.startActivityForResult(intent, 5);
                }
            } else {
                play(path);
            }
        }

        @Override
        public void onVideoSort() {
            if (!_importEditor.isTaskCancel()) {
                ((ImportVideoFragment.VideoListener) mFragment.getActivity()).onSortStart(mFragment);
                play(_importEditor.getCurrentPath());
            }
        }
    };
}
