/*
 * Drives one video upload: it posts the video's metadata, reads back a byte range and a temporary
 * content id, then hands both to UploadMataContent, which sends the file part by part. Finished
 * ranges collect in ranges and, with the temporary id, are saved on the ContentSubmit when an
 * error is reported, so a later run can resume from the last range instead of resending metadata.
 * Error and success paths report to the load listener and then to the completion listener, which
 * lets a queue move on. setLoadListener and setProgressListener must be called before
 * startUploadToServer, because both listeners are used without null checks.
 */
package com.duanqu.qupai.upload;

import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class UploadContent {

	private String apiName = "/content/meta/upload";
	private ContentSubmit contentSub;
	private long fileLength;
	private String md5;
	private String mNetwork;
	/**
	 * Ranges the server has accepted, in order; its size times MAX_PART_SIZE is taken as the bytes
	 * already sent.
	 */
	private ArrayList<String> ranges;
	private DataLoader.LoadListenner upLoaderListener;// 上传成功后接口是要通知发布成功
	private ProgressListener progressListener;
	private NotifyUploadComplete uploadMataContentcompletedListener;
	private final static long MAX_PART_SIZE = 100 * 1024; // 100kb

	public UploadContent(ContentSubmit contentSub, String mNetWork) {
		this.contentSub = contentSub;
		this.mNetwork = mNetWork;
		File file = contentSub.getVideo();
		if (file != null) {
			this.fileLength = file.length();
		}
		this.md5 = contentSub.getMd5();
		ranges = contentSub.getRanges();
		if (ranges == null) {
			ranges = new ArrayList<String>();
		}
	}

	/**
	 * Builds the metadata form: thumbnail file, share flags, location, sizes, tags and the file's
	 * length and MD5; returns null when the video is missing or the thumbnail can't be opened,
	 * which startUploadToServer reports as a parameter error.
	 */
	private RequestParams fillUploadParams() {
		File file = contentSub.getVideo();
		if (file == null || !file.exists())
			return null;
		RequestParams params = new RequestParams();
		try {
			params.put("thumbnails", contentSub.getThumbnails());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		params.put("shareSina", String.valueOf(contentSub.getShareSina()));
		params.put("shareTencent", String.valueOf(contentSub.getShareTencent()));
		params.put("shareTencentWeiBo", String.valueOf(contentSub.getShareTencentWeiBo()));
		params.put("shareRenren", String.valueOf(contentSub.getShareRenren()));
		params.put("isPrivate", String.valueOf(contentSub.getIsPrivate()));
		params.put("longitude", String.valueOf(contentSub.getLongitude()));
		params.put("latitude", String.valueOf(contentSub.getLatitude()));
		params.put("createtime", String.valueOf(contentSub.getCreatetime()));
		params.put("playTime", String.valueOf(contentSub.getPlayTime()));
		params.put("width", String.valueOf(contentSub.getWidth()));
		params.put("height", String.valueOf(contentSub.getHeight()));
		params.put("location", contentSub.getLocation());
		params.put("description", contentSub.getDescription());
		params.put("tags", contentSub.getTags());
		params.put("activedId", String.valueOf(contentSub.getActiveId()));
		params.put("atUserDuanqu", contentSub.getAtUserDuanqu());
		params.put("atUserSina", contentSub.getAtUserSina());
		params.put("atUserTencent", contentSub.getAtUserTencent());
		params.put("sendCount", String.valueOf(contentSub.getSendCount()));
		params.put("network", mNetwork);
		params.put("fileLength", String.valueOf(fileLength));
		params.put("groupNames", contentSub.getGroupNames());
		params.put("fileMD5", md5);
		return params;
	}

	public void startUploadToServer() {
		String tempCid = contentSub.getTempCid();
		Log.d("UPLOAD", tempCid + "上传列表的大小： " + ranges.size());
		// A saved temporary id plus at least one recorded range means an earlier attempt got
		// partway, so part uploads restart at the last recorded range with that id and the
		// metadata request is skipped.
		if (tempCid != null && ranges.size() != 0) {// 服务器断点了，检测列表
			UploadMataContent uploadMataContent = new UploadMataContent(ranges.get(ranges.size() - 1),
					contentSub.getVideo(), tempCid, uploadPartContentListener);
			uploadMataContent.startUploadMataContent();
		} else {
			RequestParams params = fillUploadParams();
			if (params == null) {
				upLoaderListener.onLoadError(contentSub, 2, R.string.upload_params_error);
				if (uploadMataContentcompletedListener != null) {
					uploadMataContentcompletedListener.notifyUploadCompleted();
				}
			} else {
				MicroChannelHttpClient.upload(apiName, params, responseListener);
			}
		}
	}

	/**
	 * Handles the metadata response: code 200 carries the first range and temporary id in data;
	 * unparsable JSON or any other code is reported as an error with the ranges saved for a retry.
	 */
	private final AsyncHttpResponseHandler responseListener = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			Log.d("UPLOAD", content);
			JSONObject jsonObject = null;
			try {
				jsonObject = JSONObject.parseObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject == null) {
				contentSub.setRanges(ranges);
				upLoaderListener.onLoadError(contentSub, 0, R.string.slow_network);
				if (uploadMataContentcompletedListener != null) {
					uploadMataContentcompletedListener.notifyUploadCompleted();
				}
			} else {
				int ret = jsonObject.getIntValue("code");
				if (ret == 200) {
					jsonObject = jsonObject.getJSONObject("data");
					String range = jsonObject.getString("range");
					String tempCid = jsonObject.getString("cid");
					UploadMataContent uploadMataContent = new UploadMataContent(range, contentSub.getVideo(), tempCid,
							uploadPartContentListener);
					uploadMataContent.startUploadMataContent();
					// The id is stored so a later startUploadToServer, including the retry on code
					// 303, can take the resume branch once ranges is non-empty.
					contentSub.setTempCid(tempCid);
				} else {
					contentSub.setRanges(ranges);
					upLoaderListener.onLoadError(contentSub, 0, R.string.server_error);
					if (uploadMataContentcompletedListener != null) {
						uploadMataContentcompletedListener.notifyUploadCompleted();
					}
				}
				super.onSuccess(content);
			}
		}

		public void onFailure(int statusCode, Throwable error, String content) {
			error.printStackTrace();
			contentSub.setRanges(ranges);
			upLoaderListener.onLoadError(contentSub, 0, R.string.slow_network);
			if (uploadMataContentcompletedListener != null) {
				uploadMataContentcompletedListener.notifyUploadCompleted();
			}
			super.onFailure(statusCode, error, content);
		}
	};

	/**
	 * Receives part-upload events and turns them into load, progress and completion callbacks for
	 * this upload.
	 */
	private final UploadMataContent.UploadListener uploadPartContentListener = new UploadMataContent.UploadListener() {

		@Override
		public void uploadMataContentSuccess(ActionForm af) {
			upLoaderListener.onLoadEnd(af, md5, 0);
			if (uploadMataContentcompletedListener != null) {
				uploadMataContentcompletedListener.notifyUploadCompleted();
			}
		}

		@Override
		public void uploadMataContentProgress(int progress) {
			// Counts each recorded range as MAX_PART_SIZE bytes and adds the bytes sent of the
			// current part, as a percentage of the file: 3 ranges and 51200 bytes of a
			// 1024000-byte file give (307200 + 51200) * 100 / 1024000 = 35.
			progress = (int) (((ranges.size() * MAX_PART_SIZE + progress) * 100) / fileLength);
			progressListener.onProgressUpdate(contentSub.getMd5(), progress);
		}

		@Override
		public void uploadMataContentFailure(int errorCode) {
			// 303 comes from the part uploader when the server answers 30004; the upload is
			// restarted through startUploadToServer instead of being reported as failed.
			if (errorCode == 303) {
				startUploadToServer();
			} else {
				contentSub.setRanges(ranges);
				upLoaderListener.onLoadError(contentSub, errorCode, R.string.slow_network);
				if (uploadMataContentcompletedListener != null) {
					uploadMataContentcompletedListener.notifyUploadCompleted();
				}
			}
		}

		@Override
		public void notifyUploadMataContentCompleted(String range) {
			// Only a range equal to the last one recorded is skipped, so a repeated report of the
			// same part doesn't add it twice.
			if (ranges.isEmpty() || !ranges.get(ranges.size() - 1).equals(range)) {
				ranges.add(range);
			}
		}
	};

	public void setLoadListener(DataLoader.LoadListenner upLoaderListener) {
		this.upLoaderListener = upLoaderListener;
	}

	/**
	 * Implemented by UploadManager to start its next queued upload; called on the error and
	 * success paths that end this upload.
	 */
	interface NotifyUploadComplete {
		void notifyUploadCompleted();
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public static interface ProgressListener {
		public void onProgressUpdate(String md5, int progress);
	}

	public void setCompletedListener(NotifyUploadComplete l) {
		uploadMataContentcompletedListener = l;
	}

}
