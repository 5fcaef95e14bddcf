/*
 * Shows a frameless, non-cancelable saving indicator while downloading the URL passed to
 * newInstance into a timestamped mp4 file. The download starts from onStart. Its handler dismisses
 * the dialog and reports success or failure to the SaveThumbnail callback, while the back key
 * cancels the request and deletes the partial file. Every dismissal then runs onDismiss, which
 * resumes playback through PlayHelper. Callers set both callbacks before showing the dialog; a
 * callback left null is simply skipped.
 */
package com.duanqu.qupai.fragment.channel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class SaveVideoDialog extends DialogFragment {

	/**
	 * Argument key for the download URL, stored by newInstance and read by saveVideoFromServer.
	 */
	private static final String SAVE_VIDEO_URL = "video";
	private static final String SAVE_THUMBNAIL_URL = "thumbnail";
	private PlayHelper helper;
	private FileAsyncHttpResponseHandler response;
	private File responseFile;
	interface SaveThumbnail{
		void  notifySaveVideoResult(boolean isSuccess);
	}

	/**
	 * Stays null until the first download starts; onStart and the back-key handler both test it.
	 */
	private RequestHandle requestHandler;
	private SaveThumbnail saveThumbnail;
	static SaveVideoDialog newInstance(String url) {
		SaveVideoDialog fragment = new SaveVideoDialog();
		Bundle args = new Bundle();
		args.putString(SAVE_VIDEO_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	public interface PlayHelper {
		void resumePlay();
	}

	public void setHelper(PlayHelper helper) {
		this.helper = helper;
	}

	public void setSaveThumbnail(SaveThumbnail saveThumbnail) {
		this.saveThumbnail = saveThumbnail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle runs before super.onCreate so that the style is already in place when the
		// dialog is created.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ChannelMoreDlgStyle);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses a toast layout, showing the saving text with its loading indicator visible.
		View v = inflater.inflate(R.layout.toast_default_layout, container,
				false);
		TextView tv = (TextView) v.findViewById(R.id.toast_info);
		tv.setText(R.string.saving);
		v.findViewById(R.id.download_loading).setVisibility(View.VISIBLE);
		// 背景改为透明
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new BitmapDrawable());
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The dialog is not cancelable, so touches outside and the default back handling do not
		// dismiss it. The key listener below handles back itself.
		setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back cancels the running download and deletes its target file, then dismisses
				// the dialog. Returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (requestHandler != null) {
						requestHandler.cancel(true);
						if (response != null) {
							responseFile.delete();
						}
					}
					dismiss();
				}
				return false;
			}
		});
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs after success, failure and back alike, so playback resumes however the dialog ends.
		if (helper != null) {
			helper.resumePlay();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public void onStart() {
		// onStart runs each time the fragment becomes visible again, but only the first call
		// issues the GET. The handler and its target file are created only on the first call.
		if (requestHandler == null) {
			saveVideoFromServer();
		}
		super.onStart();
	}

	private void saveVideoFromServer() {
		final String name = createFileName("lv");
		final File fi = new File(name);
		String saveUrl = getArguments().getString(SAVE_VIDEO_URL);
		// The handler is built once and writes into fi. responseFile keeps that same file so the
		// back key can delete it.
		if (response == null) {
			responseFile = fi;
			response = new FileAsyncHttpResponseHandler(fi) {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					throwable.printStackTrace();
					dismiss();
					if (saveThumbnail != null) {
						saveThumbnail.notifySaveVideoResult(false);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						File file) {
				FileUtil.scanFile(getActivity(), fi);

				dismiss();
					if (saveThumbnail != null) {
						saveThumbnail.notifySaveVideoResult(true);
					}
				}

			};
		}
		// The returned handle is kept so that the back key can cancel the request.
		requestHandler = MicroChannelHttpClient.get(saveUrl, response);
	}

	/** 
	 * 在成品视频目录下创建带时间戳的 mp4 文件路径。
	 */
	private String createFileName(String str) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String time = sf.format(new Date(System.currentTimeMillis()));
		String fileName = FileUtil.getDoneVideoPath() + File.separator
				+ "video_" + time + str + ".mp4";
		return fileName;
	}

}
