package com.duanqu.qupai.editor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.DraftsActivity;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.trim.VideoFileActivity;
import com.duanqu.qupai.trim.VideoInfoBean;
import com.duanqu.qupai.utils.FontUtil;
import com.google.common.net.MediaType;

import java.io.File;

import javax.inject.Inject;

/**
 * The importer tab of the drafts screen: lists the device's videos (type 0) or photos (type 1)
 * through the presenter of its type and hands the chosen one to the activity, which must be a
 * DraftsActivity (VideoListener, SessionPage).
 */
public class ImportVideoFragment extends Fragment {

    public interface VideoListener {
        void onSortStart(ImportVideoFragment fragment);
        void onSortComplete(ImportVideoFragment fragment);
        void onVideoSelect(ImportVideoFragment fragment, VideoInfoBean bean);
    }

    private static final String KEY_IMPORT_TYPE = "IMPORT_TYPE";

    /** request codes of the presenters: delete confirmation, crop, file picker */
    private static final int RC_DELETE_CONFIRMATION = 2;
    private static final int RC_CROP = 3;
    private static final int RC_PICK_FILE = 5;

    public static ImportVideoFragment create(int type) {
        ImportVideoFragment fragment = new ImportVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_IMPORT_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Inject
    Tracker _Tracker;

    private int _Type;
    private ImportResPresenter _Presenter;

    public DraftsActivity getHostActivity() {
        return (DraftsActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _Type = getArguments().getInt(KEY_IMPORT_TYPE);

        DaggerImportComponent.builder()
                .draftsActivityComponent(getHostActivity().getComponent())
                .build()
                .inject(this);
        _Tracker.onCreate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_qupai_import, container, false);
        if (_Type == 1) {
            _Presenter = new ImportPhotoPresenterImpl(this, root);
        } else {
            _Presenter = new ImportVideoPresenterImpl(this, root);
        }
        _Presenter.setUserVisibleHint(getUserVisibleHint());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        _Presenter.onResume();
    }

    @Override
    public void onStop() {
        _Presenter.onStop();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // null until the view is created; onCreateView applies the hint then
        if (_Presenter != null) {
            _Presenter.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_DELETE_CONFIRMATION:
                if (resultCode == Activity.RESULT_OK) {
                    _Presenter.delete();
                }
                break;
            case RC_CROP: {
                ProjectConnection connection = getHostActivity().getClipManager();
                if (resultCode == Activity.RESULT_OK) {
                    selectPhoto(connection);
                } else {
                    // the project made for the photo holds nothing without its crop
                    connection.removeProject();
                }
                break;
            }
            case RC_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    VideoInfoBean bean = new VideoInfoBean();
                    bean.setFilePath(data.getData().getPath());
                    bean.setIsSquare(data.getBooleanExtra(VideoFileActivity.RESULT_IS_SQUARE, false));
                    if (_Presenter instanceof ImportPhotoPresenterImpl) {
                        ((ImportPhotoPresenterImpl) _Presenter).handlePhoto(bean);
                    } else {
                        ((VideoListener) getActivity()).onVideoSelect(this, bean);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Gives the photo's project the clip of its picture, as the camera does (PhotoCaptureListener),
     * since the photo editor reads the picture's size from it; then opens the project.
     */
    void selectPhoto(ProjectConnection connection) {
        File photo = connection.getProject().getPhotoFile();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        Clip clip = new Clip();
        clip.mediaType = MediaType.ANY_IMAGE_TYPE;
        clip.src = photo.getPath();
        clip.width = size.outWidth;
        clip.height = size.outHeight;
        connection.getProject().getPrimaryTrack().addClip(clip);
        connection.saveProject(UIMode.EDITOR);
        getHostActivity().onSelect(null, connection.getProjectUri());
    }

    public boolean isCurrentListEmpty() {
        return _Presenter.isCurrentListEmpty();
    }

    public long getLastModifiedTimestamp() {
        return _Presenter.getLastModifiedTimestamp();
    }

    public void dispatchOnSelect() {
        _Presenter.dispatchOnSelect();
    }

    public void dispatchTouchEvent() {
        _Tracker.onTouch();
        if (_Presenter != null) {
            _Presenter.dispatchTouchEvent();
        }
    }
}
