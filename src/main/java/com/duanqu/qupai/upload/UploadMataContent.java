/*
 * Uploads a file in slices: a range string "start-end" is parsed, that slice is copied to a temp
 * file on a background task, then posted with the range and temporary content id. The shared
 * response handler decides what follows: code 206 records the finished range and repeats with the
 * next range and id from the reply, 200 confirms completion with the server before reporting
 * success, and other outcomes become failure codes for the listener. Local failures use their own
 * codes: 505 for an unparsable reply or malformed range, 606 when the slice can't be cut, 404 when
 * the completion call fails.
 */
package com.duanqu.qupai.upload;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadMataContent {
	private final String mataUploadApi = "/content/part/upload";
	private final String uploadCompleted = "/content/upload/complete";
	private File partFile;
	private File uploadFile;
	private String mRange;
	private String mTempCid;
	private final UploadListener uploadListener;

	public UploadMataContent(String range, File uploadFile, String tempCid, UploadListener listener) {
		this.mRange = range;
		this.uploadFile = uploadFile;
		this.mTempCid = tempCid;
		this.uploadListener = listener;
	}

	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		// Highest byte count reported for the current part; progress is only passed on when it
		// rises, and it is reset when a new part starts because this handler is reused for every
		// part.
		private int lastByteWritten;

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			if (bytesWritten > lastByteWritten) {
				lastByteWritten = bytesWritten;
				uploadListener.uploadMataContentProgress(bytesWritten);
			}
			super.onProgress(bytesWritten, totalSize);
		}

		@Override
		public void onSuccess(String ret) {
			JSONObject jsonObject = null;
			try {
				jsonObject = JSONObject.parseObject(ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject == null) {
				uploadListener.uploadMataContentFailure(505);
			} else {
				int errCode = jsonObject.getIntValue("code");
				// 206: the reply carries a next range, so the old range is reported before mRange
				// is replaced.
				if (errCode == 206) {
					uploadListener.notifyUploadMataContentCompleted(mRange);
					lastByteWritten = 0;
					jsonObject = jsonObject.getJSONObject("data");
					mRange = jsonObject.getString("range");
					mTempCid = jsonObject.getString("cid");
					startUploadMataContent();
				} else if (errCode == 30004) {
					uploadListener.uploadMataContentFailure(303);
				} else if (errCode == 200) {
					final String data = jsonObject.getString("data");
					ActionForm af = JSON.parseObject(data, ActionForm.class);
					RequestParams params = new RequestParams();
					params.put("cid", mTempCid);
					MicroChannelHttpClient.uploadByGet(uploadCompleted, params, new AsyncHttpResponseHandler() {
						public void onSuccess(String ret) {
							uploadListener.uploadMataContentSuccess(af);
							super.onSuccess(ret);
						}

						public void onFailure(int statusCode, Throwable error, String content) {
							uploadListener.uploadMataContentFailure(404);
							super.onFailure(statusCode, error, content);
						}
					});
				} else {
					uploadListener.uploadMataContentFailure(errCode);
				}
				super.onSuccess(ret);
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			uploadListener.uploadMataContentFailure(statusCode);
			super.onFailure(statusCode, error, content);
		}
	};

	public void startUploadMataContent() {

		final long[] range = getCuteRange(mRange);
		if (range == null) {
			uploadListener.uploadMataContentFailure(505);
		} else {
			// CuteFile always writes to the same temp path, so the previous part's file is deleted
			// before the next slice is cut.
			if (partFile != null) {
				partFile.delete();
				partFile = null;
			}
			AsyncTask<Void, Void, Void> pdealWork = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					CuteFile cuteFile = new CuteFile();
					partFile = cuteFile.cuteFile(uploadFile, range[0], range[1]);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// A null slice means the source file was missing or reading or writing failed
					// inside CuteFile.
					if (partFile == null) {
						uploadListener.uploadMataContentFailure(606);
						return;
					}
					try {
						RequestParams params = new RequestParams();
						params.put("video", partFile);
						params.put("range", mRange);
						params.put("cid", mTempCid);
						MicroChannelHttpClient.upload(mataUploadApi, params, responseHandler);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					super.onPostExecute(result);
				}
			};
			pdealWork.execute();
		}
	}

	/**
	 * Splits on '-', so "0-102399" gives [0, 102399]; anything that doesn't split into exactly two
	 * pieces yields null.
	 */
	private long[] getCuteRange(String range) {
		String[] strRange = range.split("-");
		if (strRange.length != 2) {
			return null;
		}
		long[] resultRange = { Long.valueOf(strRange[0]), Long.valueOf(strRange[1]) };
		return resultRange;
	}

	interface UploadListener {
		void uploadMataContentSuccess(ActionForm af);

		void uploadMataContentProgress(int progress);

		void uploadMataContentFailure(int errorCode);

		void notifyUploadMataContentCompleted(String range);
	}
}
