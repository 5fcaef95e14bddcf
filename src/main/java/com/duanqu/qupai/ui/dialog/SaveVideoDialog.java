/*
 * Downloads a video from a URL into a new local file while showing a progress dialog, then reports
 * the saved path to a SaveThumbnail callback. newInstance stores the URL, a save flag that decides
 * whether the progress text shows, and a type that picks the target file path. onStart issues the
 * HTTP GET once. The response handler dismisses the dialog and reports the result, and the back
 * key cancels the request and deletes the partial file. Each dismissal calls PlayHelper.resumePlay
 * when a helper is set.
 */
package com.duanqu.qupai.ui.dialog;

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
import com.duanqu.qupai.app.PublisherComponent;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

import org.apache.http.Header;

public class SaveVideoDialog extends DialogFragment {
	private static final String SAVE_FROM_URL = "video";
	private static final String SAVE_VIDEO_FLAG = "is_save";
	private static final String SAVE_CONTENT_TYPE = "type";
	/**
	 * Built once and reused together with responseFile, the file it writes to; requestHandler is
	 * kept so the back key can cancel the download.
	 */
	private FileAsyncHttpResponseHandler response;
	private File responseFile;
	private RequestHandle requestHandler;
	
	/**
	 * Defaults to showing the save text and to type 0 for the target path.
	 */
	public static SaveVideoDialog newInstance(String url) {
		return newInstance(url, true,0);
	}
	public static SaveVideoDialog newInstance(String url,boolean isSave,int type){
		SaveVideoDialog f=new SaveVideoDialog();
		Bundle b=new Bundle();
		b.putString(SAVE_FROM_URL, url);
		b.putInt(SAVE_CONTENT_TYPE, type);
		b.putBoolean(SAVE_VIDEO_FLAG, isSave);
		f.setArguments(b);
		return f;
	}
	
	private PlayHelper helper;
	public void setHelper(PlayHelper helper){
		this.helper=helper;
	}
	private SaveThumbnail saveThumbnail;
	public void setSaveThumbnail(SaveThumbnail saveThumbnail) {
		this.saveThumbnail = saveThumbnail;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_FRAME, R.style.Custom_Progress);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = FontUtil.applyFontByInflate(getActivity(),
				R.layout.dialog_save, container, false);
		View tv=v.findViewById(R.id.save_progress);
		if (getArguments().getBoolean(SAVE_VIDEO_FLAG)) {//保存视频到本地
			tv.setVisibility(View.VISIBLE);
			((TextView)tv).setText(R.string.progress_save_video);
		}else {//获取视频的本地路径
			tv.setVisibility(View.GONE);
		}
		
		// An empty BitmapDrawable takes the place of the window background.
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new BitmapDrawable());

		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Not cancelable, so back does not cancel the dialog through default handling; the key
		// listener below does the cancel itself.
		setCancelable(false);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back cancels the download, deletes the partly written file and dismisses;
					// returning false still passes the key on.
					if(requestHandler!=null){
						requestHandler.cancel(true);
						if(response!=null){
							responseFile.delete();
						}
					}
					SaveVideoDialog.this.dismiss();
				}
				return false;
			}
		});
		
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, whether after success, failure or back, so playback resumes in
		// each case.
		if (helper!=null) {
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
		// issues the GET.
		if (requestHandler == null) {
			saveVideoFromServer();
		}
		super.onStart();
	}
	private void saveVideoFromServer() {
		// A new path is made on each call, but the handler and responseFile keep the first one,
		// since the handler is built only while response is null.
		final File fi = new File(PublisherComponent.newIncomingFilePath(getArguments().getInt(SAVE_CONTENT_TYPE)));
		String saveUrl=getArguments().getString(SAVE_FROM_URL);
		if (response==null) {
			responseFile = fi;
			response = new FileAsyncHttpResponseHandler(fi) {
				@Override
				public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
					throwable.printStackTrace();
					SaveVideoDialog.this.dismiss();
					if (saveThumbnail!=null) {
						// Failure reports false with no path.
						saveThumbnail.notifySaveVideoResult(false,null);
					}
				}
	
				@Override
				public void onSuccess(int i, Header[] headers, File file) {
					// fi, the file captured when the handler was built, goes to the media scan,
					// and the callback gets file's absolute path.
					FileUtil.scanFile(getActivity(),fi);
					SaveVideoDialog.this.dismiss();
					if (saveThumbnail!=null) {
						saveThumbnail.notifySaveVideoResult(true,file.getAbsolutePath());
					}
				}
			};
		}
		// The returned handle is kept so the back key can cancel this request.
		requestHandler=HttpClient.get(saveUrl, response);
	}
	
	/**
	 * 保存缩略图接口
	 */
	public interface SaveThumbnail{
		/**
		 * Called with true and the saved file's absolute path on success, or with false and null
		 * on failure.
		 */
		public void notifySaveVideoResult(boolean isSucess,String fileName);
	}
	/**
	 * 操作视频播放接口
	 */
	public interface PlayHelper{
		public void resumePlay();
	}
}
