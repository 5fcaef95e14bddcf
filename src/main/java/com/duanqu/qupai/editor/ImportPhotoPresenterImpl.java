/*
 * Drives the photo import screen: it adds a preview layout into the import container, builds an
 * ImportPhotoEditor over the same root view and reacts to the editor's listener callbacks. When
 * the editor selects a path, displayImage loads the file, sizes the preview to the container and
 * places the delete and camera buttons around the picture. Tapping the preview, or
 * dispatchOnSelect, checks whether the loaded bitmap is square and hands the item to handlePhoto,
 * which prepares a project and either launches cropping or copies the file and calls selectPhoto.
 * Deleting removes the current item and shows the next one or the empty-state layout.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duanqu.qupai.dialog.AlertDialogFragment;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.ui.crop.ImageCropActivity;
import com.duanqu.qupai.trim.VideoDirBean;
import com.duanqu.qupai.trim.VideoFileActivity;
import com.duanqu.qupai.trim.VideoInfoBean;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.google.common.io.Files;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImportPhotoPresenterImpl implements ImportResPresenter {

	private ImageView image;
	private ImportEditor _importEditor;
	private View mImageView;
	private View _DeleteButton;
	private FrameLayout sFLayout;
	private LinearLayout systemCameraLayout;
    private LinearLayout layout_no_video_data;
    private View root;
	private ImportVideoFragment mFragment;

	public ImportPhotoPresenterImpl(ImportVideoFragment fragment, View view){
		mFragment = fragment;
		root = view;
		sFLayout = (FrameLayout) view.findViewById(R.id.import_layout);
        layout_no_video_data = (LinearLayout) view.findViewById(R.id.layout_no_video_data);
		// The preview must exist before the editor is created, because the editor's callbacks
		// display images into it and adjust its buttons.
		initImageView();
		_importEditor = new ImportPhotoEditor(view);
		_importEditor.setListener(importListener);
	}

	private void initImageView() {
		mImageView = FontUtil.applyFontByInflate(mFragment.getActivity(), R.layout.import_photo_texture_view, (ViewGroup) root, false);
		sFLayout.addView(mImageView);
		systemCameraLayout = (LinearLayout) mImageView.findViewById(R.id.drfat_system_camera_layout);
		_DeleteButton = mImageView.findViewById(R.id.btn_delete);
		_DeleteButton.setOnClickListener(_Delete_OnClickListener);
		image = (ImageView) mImageView.findViewById(R.id.import_surface);
		image.setOnClickListener(imageOnClickListener);
	}

	/**
	 * Ignores its View argument, so dispatchOnSelect can call it with null; squareness comes from
	 * the bitmap currently shown, e.g. 1080x1080 counts as square and 1080x1920 does not.
	 */
	private final View.OnClickListener imageOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			VideoInfoBean currentBean = _importEditor.getCurrentList();
			if(currentBean == null){
				return;
			}
			BitmapDrawable drawable=(BitmapDrawable)image.getDrawable();
			Bitmap bitmap=drawable.getBitmap();
			int real_image_width = bitmap.getWidth();
			int real_image_height = bitmap.getHeight();
			currentBean.setIsSquare(real_image_width == real_image_height);
			handlePhoto(currentBean);
		}
	};

	/**
	 * With a project already open, it is removed first. Then a project is created, a
	 * target file reserved, the project saved, and then the photo is cropped (non-square) or
	 * copied (square).
	 */
	public void handlePhoto(VideoInfoBean currentBean){
		// An existing project is dropped so each selection starts from a fresh one.
		ProjectConnection projectConnection = mFragment.getHostActivity().getClipManager();
		if(projectConnection.getProjectUri() != null) {
			projectConnection.removeProject();
		}
		{
			projectConnection.createNewProject(1);
			String imagePath = currentBean.getFilePath();
			// Takes everything from the last dot, e.g. "/sdcard/DCIM/a.jpg" gives ".jpg", so the
			// reserved file keeps the source extension.
			String fileNameSuffix = imagePath.substring(imagePath.lastIndexOf("."));
			String fileName = "";
            File photoFile2 = projectConnection.newFile(fileName, fileNameSuffix);
			// When no target file can be reserved, nothing further happens for this selection.
			if(photoFile2 != null) {
				File oldFile = new File(imagePath);
				projectConnection.getProject().setPhotoFile(photoFile2);
				projectConnection.setCouldCropPhoto(true);
				projectConnection.getProject().setCropPhotoPath(imagePath);
				projectConnection.getProject().setGeneratePreview(false);
				projectConnection.saveProject(UIMode.EDITOR);
				if(!currentBean.isSquare()) {
					ImageCropActivity.Launcher builder = new ImageCropActivity.Launcher();
					builder.setCropImagePath(imagePath)
                    .setSaveImagePath(photoFile2.getPath());
					// Request code 3 tags the crop activity's result; the cropped image is written
					// to the reserved project file.
					builder.start(mFragment, 3);
				} else {
					// Copying is skipped when the source already is the reserved file.
					if(!oldFile.equals(photoFile2)){
						try {
							Files.copy(oldFile, photoFile2);
						} catch (IOException e) {
							e.printStackTrace();
							// On a failed copy the new project is removed and selectPhoto is not
							// called.
							projectConnection.removeProject();
							return;
						}
					}
					mFragment.selectPhoto(projectConnection);
				}
			}
		}
	}

	@Override
	public void onStop() {
		if(_importEditor!=null){
			_importEditor.cancelTask();
		}
	}

	@Override
	public void onResume() {
		if(_importEditor!=null){
			_importEditor.resumeTask();
		}
	}

	@Override
	public void delete() {
		deleteCurrentVideo();
	}

	@Override
	public boolean isCurrentListEmpty() {
		return _importEditor.getCurrentList()==null;
	}

	@Override
	public long getLastModifiedTimestamp() {
		return getVideoLastModifiedTimestamp();
	}

	@Override
	public void dispatchTouchEvent() {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The hint argument is not used; the preview is hidden only when the data list exists and
		// is empty, and shown otherwise, including when the list is null.
		if(_importEditor.dataList!=null&&_importEditor.dataList.size()<=0){
			mImageView.setVisibility(View.INVISIBLE);
		}else{
			mImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dispatchOnSelect() {
		imageOnClickListener.onClick(null);
	}

	public void displayImage(String path){
        File file = new File(path);
        // A path whose file has vanished is removed from the list and rescanned instead of being
        // loaded.
        if(!file.exists()){
            deleteCurrentItem(path);
            return;
        }
		// The custom displayer sizes the preview and places its buttons before the bitmap is set,
		// so the image appears at its final size.
		DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new BitmapDisplayer() {

			@Override
			public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
				resetImageSize(bitmap);
				imageAware.setImageBitmap(bitmap);
			}
		}).build();

		ImageLoader.getInstance().displayImage("file://"+path,image, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Every failure type shows the same decode-failed message, and the image view is
				// then cleared.
				if(FailReason.FailType.DECODING_ERROR==failReason.getType()){
					showUser(R.string.qupai_photo_decode_failed);
				}else if(FailReason.FailType.IO_ERROR==failReason.getType()){
					showUser(R.string.qupai_photo_decode_failed);
				}else if(FailReason.FailType.OUT_OF_MEMORY==failReason.getType()){
					showUser(R.string.qupai_photo_decode_failed);
				}else{
					showUser(R.string.qupai_photo_decode_failed);

				}
				if(view!=null){
					((ImageView)view).setImageDrawable(null);
				}
			}
		});
	}

	private void resetImageSize(Bitmap bitmap) {
		// The delete button is shown whenever there is a current item, even when the early return
		// below skips the layout.
		if(_importEditor.getCurrentList()!=null){
			_DeleteButton.setVisibility(View.VISIBLE);
		}
		int view_width = sFLayout.getWidth();
		int view_height = sFLayout.getHeight();
		// Before the container has been laid out its size is zero, and no sizing is done then.
		if(view_width==0||view_height==0){
			return;
		}
		int image_width = 0;
		int image_height = 0;
		if(bitmap!=null){
			image_width = bitmap.getWidth();
			image_height = bitmap.getHeight();
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);

		// Portrait images at least as wide as the container fill its width and keep their ratio,
		// e.g. container width 720 and image 1080x1920 give 720x1280.
		if(image_height>image_width&&image_width>=view_width){
			lp.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			lp.width = view_width;
			lp.height = lp.width*image_height/image_width;
			lp.setMargins(0, 0, 0, 0);
		}else if(image_height<image_width){
			lp.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
            float scale_x = (float) view_width/image_width;
            float scale_y = (float) view_height/image_height;
            float scale = scale_x;
            if(scale_x>scale_y){
                scale = scale_y;
            }
			lp.gravity = Gravity.CENTER;
			lp.width = (int) (image_width*scale);
			lp.height = (int) (image_height*scale);
			lp.setMargins(0, 0, 0, 0);
		}else if(image_width==image_height){
			lp.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			lp.width = view_width>view_height?view_height:view_width;
			lp.height = view_width>view_height?view_height:view_width;
			lp.setMargins(0, 0, 0, 0);
		}else if(image_width<view_width&&image_height<view_height){
            float scale_x = (float) view_width/image_width;
            float scale_y = (float) view_height/image_height;
            if(scale_x>scale_y){
                scale_x = scale_y;
            }
			lp.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			lp.width = (int) (image_width*scale_x);
			lp.height = (int) (image_height*scale_x);
			lp.setMargins(0, 0, 0, 0);
		}else{
			lp.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;

			lp.width = image_width;
			lp.height = image_height;
			lp.setMargins(0, 0, 0, 0);
		}


		int padding = mFragment.getResources().getDimensionPixelOffset(R.dimen.qupai_sys_camera_margin);
		FrameLayout.LayoutParams dellp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
		dellp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// Buttons sit at the edge of the displayed picture, offset by half the gap between
		// container and picture plus the fixed padding, e.g. container height 960 and picture
		// height 405 give a bottom margin of 277 plus padding; square pictures hide the camera
		// layout.
		if(image_width==image_height){
			dellp.rightMargin = padding;
			dellp.bottomMargin = (view_height-lp.height)/2+padding;
			systemCameraLayout.setVisibility(View.GONE);
		}else{
			FrameLayout.LayoutParams sysCameralp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
			sysCameralp.gravity = Gravity.BOTTOM;
			// For portrait pictures the gap is horizontal, so the buttons are inset from the
			// sides; for landscape pictures it is vertical, so they are raised from the bottom.
			if(image_height>image_width){
				sysCameralp.bottomMargin = padding;
				sysCameralp.leftMargin = (view_width-lp.width)/2+padding;

				dellp.bottomMargin = padding;
				dellp.rightMargin = (view_width-lp.width)/2+padding;
			}else{
				sysCameralp.bottomMargin = (view_height-lp.height)/2+padding;
				sysCameralp.leftMargin = padding;

				dellp.rightMargin = padding;
				dellp.bottomMargin = (view_height-lp.height)/2+padding;
			}
			systemCameraLayout.setLayoutParams(sysCameralp);
			systemCameraLayout.setVisibility(View.VISIBLE);
		}
		_DeleteButton.setLayoutParams(dellp);
		image.setLayoutParams(lp);
	}

	private void deleteCurrentItem(String videoPath){
		deleteCurrentVideo();
		// Rescanning the missing file lets the media store drop its entry.
		FileUtil.scanFile(mFragment.getActivity(), new File(videoPath));
		showUser(R.string.qupai_no_photo_file);
	}

	private void showUser(int toastId){
		Toast toast = Toast.makeText(mFragment.getActivity(), mFragment.getResources().getText(toastId), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private final View.OnClickListener _Delete_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(R.string.qupai_sure_delete_current_photo,
															R.string.qupai_dlg_button_yes, R.string.qupai_dlg_button_no);
			// Request code 2 tags the dialog's answer for the fragment; nothing is deleted here.
			dialogFragment.setTargetFragment(mFragment, 2);
			mFragment.getFragmentManager().beginTransaction().add(dialogFragment, null).commit();
		}
	};

	private long getVideoLastModifiedTimestamp(){
		VideoInfoBean bean = _importEditor.getCurrentList();
		if(bean==null){
			// -1 marks that there is no current item; for an existing bean, File.lastModified
			// returns 0 if the file is gone.
			return -1L;
		}else{
			String path = bean.getFilePath();
			File f = new File(path);
			return f.lastModified();
		}
	}

	private void deleteCurrentVideo(){
		VideoInfoBean bean = _importEditor.getCurrentList();
		if(bean!=null){
			_importEditor.removeVideo(bean);
			// After removal the editor's current item decides what follows: with none left, the
			// current path is cleared and the empty-state layout shown, otherwise the new current
			// path is displayed.
			if(_importEditor.getCurrentList()==null){
				_importEditor.setCurrentPath(null);
				systemCameraLayout.setVisibility(View.GONE);
				_DeleteButton.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                layout_no_video_data.setVisibility(View.VISIBLE);
			}else{
				displayImage(_importEditor.getCurrentPath());
			}
		}
	}

	private ImportEditor.ImportListener importListener = new ImportEditor.ImportListener() {
		@Override
		public void onCompelete(boolean isHave) {
			// Results from a cancelled task are ignored; the host activity must implement
			// ImportVideoFragment.VideoListener or the cast throws.
			if(!_importEditor.isTaskCancel()){
				if(!isHave){
					layout_no_video_data.setVisibility(View.VISIBLE);
				}
				((ImportVideoFragment.VideoListener) mFragment.getActivity()).onSortComplete(mFragment);
			}

		}

		@Override
		public void onPlayCurrent(String path) {
			// A null path comes from the header tile: the image and directory lists are passed to
			// VideoFileActivity under request code 5, and the activity must be a SessionPage.
			if(path==null){
				if(_importEditor.dataList!=null&&_importEditor.dirList!=null){
					Activity activity = mFragment.getActivity();
					ArrayList<VideoInfoBean> videoList = _importEditor.dataList;
					ArrayList<VideoDirBean> dirList = _importEditor.dirList;
					SessionPage page = (SessionPage) activity;
					Intent intent = new VideoFileActivity.Request(page.getPageRequest()).toIntent(mFragment.getActivity());
					intent.putExtra("video_list", videoList);
					intent.putExtra("dir_list", dirList);
					mFragment.startActivityForResult(intent, 5);
				}
			}else{
				displayImage(path);
			}
		}

		@Override
		public void onVideoSort() {
			if(!_importEditor.isTaskCancel()){
				((ImportVideoFragment.VideoListener) mFragment.getActivity()).onSortStart(mFragment);
				displayImage(_importEditor.getCurrentPath());
			}
		}
	};

}
