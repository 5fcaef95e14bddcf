/*
 * Shows a title-less progress dialog placed over a given screen area, uploads a local video and
 * its thumbnail through UploadVideoMe, and reports success or failure to a SaveMeVideo callback.
 * Callers build it with newInstance, which packs the file paths, duration and placement into the
 * fragment arguments. They also set a TokenClient and a SaveMeVideo before showing it.
 * onCreateView reads the placement to size and place the window, onStart reads the paths and
 * starts the upload, and onStop cancels it. A successful upload also removes the project at
 * VideoUri through the ProjectManagerClient created in onCreate and released in onDestroy.
 */
package com.duanqu.qupai.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.loader.UploadVideoMe;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MD5Util;
import com.duanqu.qupai.widget.CircleProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *@function  上传视频到动态
 *
 */
public class SaveMeVideoDialog extends DialogFragment {
	/**
	 * Argument keys shared by newInstance, which writes them, and onCreateView and
	 * saveVideoFromServer, which read them back.
	 */
	private static final String SAVE_THUMBNAIL_URL = "me_thumbnail";
	private static final String SAVE_VIDEO_URL = "me_video";
	private static final String SAVE_DURATION = "duration";
	private static final String VIEW_X = "up_view_x";
	private static final String VIEW_Y = "up_view_y";
	private static final String VIEW_HEIGHT = "view_height";
	private static final String VIEW_WIDGHT = "view_widght";
	private static final String FRAME_TOP = "frame_top";
	private String url = null;
	private String thumbnailsStr = null;
	private Context mContext = null;
	private int dutation;
	/**
	 * Window placement and size in pixels as passed to newInstance; frame_top is subtracted from y
	 * before the window is placed.
	 */
	private int x, y,height,widght,frame_top;
	public ImageLoader mImageLoader=ImageLoader.getInstance();
	/**
	 * Thumbnail options: cached in memory and on disk, decoded with in-sample scaling into full
	 * ARGB_8888 colour.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();
	/**
	 * Project removed after a successful upload; while it is null, nothing is removed.
	 */
	private Uri VideoUri;

	public Uri getVideoUri() {
		return VideoUri;
	}

	public void setVideoUri(Uri videoUri) {
		VideoUri = videoUri;
	}

	
	/**
	 * Arguments go into a Bundle so the fragment can read them back after it is recreated; nothing
	 * here checks their values.
	 */
	public static SaveMeVideoDialog newInstance(String url,
			String thumbnailsStr,int duration,
			int x,int y,int height,int widght,int frame_top) {
		SaveMeVideoDialog f = new SaveMeVideoDialog();
		Bundle b = new Bundle();
		b.putString(SAVE_VIDEO_URL, url);
		b.putString(SAVE_THUMBNAIL_URL, thumbnailsStr);
		b.putInt(SAVE_DURATION, duration);
		b.putInt(VIEW_X, x);
		b.putInt(VIEW_Y, y);
		b.putInt(VIEW_HEIGHT, height);
		b.putInt(VIEW_WIDGHT, widght);
		b.putInt(FRAME_TOP, frame_top);
		
		f.setArguments(b);
		return f;
	}

	private TokenClient _TokenClient;
	private UploadVideoMe mUploadVideoMe;

	public void set_TokenClient(TokenClient _TokenClient) {
		this._TokenClient = _TokenClient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate, so the dialog is built without a title bar and
		// with Custom_Progress.
		setStyle(STYLE_NO_TITLE, R.style.Custom_Progress);
		// Owned by this fragment: created here and released in onDestroy, so it stays usable while
		// the upload runs.
		_PMClient = new ProjectManagerClient(getActivity(), null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_PMClient.release();
	}

	private CircleProgressView mProgressBar;
	private TextView tv_progress;
	private ImageView me_video_pic;
	private FrameLayout save_video_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View v = FontUtil.applyFontByInflate(getActivity(),
				R.layout.dialog_save_video, container, false);
		save_video_layout = (FrameLayout) v
				.findViewById(R.id.save_video_layout);
		mProgressBar = (CircleProgressView) v.findViewById(R.id.circleProgressView);
		me_video_pic = (ImageView) v.findViewById(R.id.me_video_pic);
		tv_progress = (TextView) v.findViewById(R.id.tv_progress);
		// With gravity LEFT|TOP, lp.x and lp.y are offsets from the top-left corner; for example
		// y=500 and frame_top=75 put the window at 425.
		WindowManager.LayoutParams lp=getDialog().getWindow().getAttributes();
		x = getArguments().getInt(VIEW_X);
		y = getArguments().getInt(VIEW_Y);
		height = getArguments().getInt(VIEW_HEIGHT);
		widght = getArguments().getInt(VIEW_WIDGHT);
		frame_top = getArguments().getInt(FRAME_TOP);
		getDialog().getWindow().setGravity(Gravity.LEFT|Gravity.TOP);
		lp.x=x;
		lp.y=y-frame_top;
		
		getDialog().getWindow().setAttributes(lp);
		Log.d("upVideo", "widght"+widght+"height"+height);
		// Sizes the content to the passed width and height so the dialog covers that area.
		save_video_layout.setLayoutParams(new FrameLayout.LayoutParams(widght,height));
		return v;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Not cancelable, so the back key does not close the dialog; it stays until the upload
		// code dismisses it.
		setCancelable(false);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves every key to default handling.
				return false;
			}
		});

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public void onStart() {
		// Runs before super.onStart and on every start; since onStop cancels the running upload,
		// each return to the foreground starts a new one.
		saveVideoFromServer();
		super.onStart();
	}

	private void saveVideoFromServer() {
		 url = getArguments().getString(SAVE_VIDEO_URL);
		 thumbnailsStr = getArguments().getString(SAVE_THUMBNAIL_URL);
		 dutation=getArguments().getInt(SAVE_DURATION);
		 mImageLoader.displayImage("file://"+thumbnailsStr, me_video_pic,  mOptionsUserIcon);
		 Log.d("saveVideoFromServer", "thumbnailsStr"+thumbnailsStr);
		File videos=new File(url);
		File thumbFile=new File(thumbnailsStr);
		upLoadUserVideo(videos,thumbFile);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the upload once the dialog is no longer visible; no result callback is sent from
		// here.
		if (mUploadVideoMe != null) {
			mUploadVideoMe.cancel();
		}
	}

	/**   
	 * @Description: 上传视频到动态接口
	 */

	private void upLoadUserVideo(File videos,File thumbFile) {
		try {

			if (_TokenClient != null) {

				mUploadVideoMe = new UploadVideoMe(_TokenClient);
				// Positional arguments for init: video file, thumbnail file, duration, video size
				// in bytes and the video's MD5.
				List<Object> args = new ArrayList<Object>();
				args.add(videos);
				args.add(thumbFile);
				args.add(dutation);
				args.add(videos.length());
				// The hash reads the whole file on the calling thread. An IOException here is
				// caught below, so the upload never starts and a failed result is sent.
				args.add(MD5Util.getFileMD5String(videos));
				mUploadVideoMe.init(new LoadListenner() {

					@Override
					public void onLoadError(int retCode, Object obj,
							DataLoader.LoadType load_type) {
						// Dismisses before reporting, so the caller handles the failure with the
						// dialog already closed.
						SaveMeVideoDialog.this.dismiss();
						mSaveMeVideo.saveVideoResult(false);
					}

					@Override
					public void onLoadEnd(Object data, int retCode,DataLoader.LoadType load_type) {
						// On success the dialog closes, the local project is removed if one was
						// set, and then success is reported.
						SaveMeVideoDialog.this.dismiss();
						if (VideoUri != null) {
							_PMClient.removeProject(VideoUri);	
						}
						mSaveMeVideo.saveVideoResult(true);
					}
				}, new ProgressListener() {

					@Override
					public void onProgressUpdate(int progress) {
						// Shows the progress value with a percent sign, for example 42 becomes
						// 42%.
						tv_progress.setText(progress+"%");
					}
				}, args);
				// RELOAD starts the request; results come back through the listeners given to
				// init.
				mUploadVideoMe.loadData(DataLoader.LoadType.RELOAD);

			}
		} catch (IOException e) {

			e.printStackTrace();
			SaveMeVideoDialog.this.dismiss();
			mSaveMeVideo.saveVideoResult(false);
		}

	}

	private SaveMeVideo mSaveMeVideo;
	private ProjectManagerClient _PMClient;

	public void setmSaveMeVideo(SaveMeVideo mSaveMeVideo) {
		this.mSaveMeVideo = mSaveMeVideo;
	}

	/**
	 * Receives true after a finished upload, and false after a load error or a failed hash.
	 */
	public interface SaveMeVideo {

		void saveVideoResult(boolean isSucess);

	}

}
