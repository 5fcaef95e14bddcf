/*
 * Sends a file to the server as a chain of byte-range slices. The current range is a "start-end"
 * string. startUploadMataContent reads that slice of the file and sends it with the range and a
 * cid through UploadVideoMata. A 206 reply carries the next range and cid, and the next slice is
 * sent from it. A 200 reply carries a SubstanceForm: the file is copied into the video disc cache
 * under the form's big video URL, a completion notice is sent with the cid, and success is
 * reported. The canceled flag is checked before reading, before sending and on each reply, and
 * each of those checks reports failure code 707 to the listener.
 */
package com.duanqu.qupai.dao.upload;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.UploadVideoCompleted;
import com.duanqu.qupai.dao.http.loader.UploadVideoMata;
import com.duanqu.qupai.services.TokenClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadMataContent {
	
	/**
	 * Set only by cancel. It is checked at each step, so a running chain stops at its next read,
	 * send or reply.
	 */
	private boolean canceled;
	
	private TokenClient tokenManager;

	/**
	 * A range in "start-end" form, parsed by getCuteRange and replaced by the server's range on
	 * each 206 reply.
	 */
	private String mRange;
	private File uploadFile;	
	
	/**
	 * The highest byte count reported for the current slice. It is reset to 0 on each 206 reply,
	 * so progress only moves forward within a slice.
	 */
	private int lastByteWritten;
	
	/**
	 * A running total of bytes handed to requests across all slices, added up in
	 * startUploadMataContent and only logged.
	 */
	long length;
	
	private final UploadListener listener;
	
	/**
	 * The request in flight. Each reply nulls it, so cancel only aborts and reports while a
	 * request is pending.
	 */
	UploadVideoMata uploadMata;
	
	/**
	 * Sent with every slice and with the completion notice, and replaced from each 206 reply.
	 */
	private String mTempCid;
	
	public UploadMataContent(TokenClient tokenManager,String mRange,File uploadFile,String cid,UploadListener listener) {
		this.tokenManager = tokenManager;
		this.mRange = mRange;
		this.uploadFile = uploadFile;
		this.mTempCid = cid;
		this.listener = listener;
	}
	
	private final LoadListenner responseHandler = new LoadListenner() {
		
		@Override
		public void onLoadError(int statecode, Object data, DataLoader.LoadType type) {
			uploadMata = null;
			if(canceled) {
				listener.uploadMataContentFailure(707);
			}else{
				// An error that is not a cancel first tells the listener the range is done and
				// then reports failure. Code 30004 is passed on as 303, and every other code is
				// passed on unchanged.
				listener.notifyUploadMataContentCompleted(mRange);
				if (statecode == 30004) {
					listener.uploadMataContentFailure(303);
				}else if (statecode == 40057) {
					listener.uploadMataContentFailure(40057);
				}
				else {
					listener.uploadMataContentFailure(statecode);
				}
			}
		}
		
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType type) {
			uploadMata = null;
			// The response body is expected as a String, for both JSON parsing and logging.
			String content = (String) data;
			Log.d("UPLOAD", content);
			if(statecode == 200){
				Log.d("UPLOAD", "uploadfile length : "+uploadFile.length()+" length : "+length);
				SubstanceForm sf = JSON.parseObject(content, SubstanceForm.class);
				
				String url = sf.getVideoUrlBig();
				File target = VideoLoader.getInstance().getDiscCache().get(url);
				// Copies the uploaded file into the disc-cache file keyed by the returned big
				// video URL.
				FileUtil.copyFile(uploadFile.getAbsolutePath(), target.getAbsolutePath());
				
				List <Object> param = new ArrayList<Object>();
				param.add(mTempCid);
				// The completion notice carries the temporary cid. Its error handler calls
				// loadData again, so it is resent after an error, a bounded number of times.
				final UploadVideoCompleted completed = new UploadVideoCompleted(tokenManager);
				completed.setSubstanceForm(sf);
				completed.init(new LoadListenner() {
					
					private int retries;
					
					@Override
					public void onLoadError(int errorCode, Object message, DataLoader.LoadType operation) {
						// With retries starting at 0, the first, second and third errors each
						// resend, and the fourth error stops, so the notice is sent at most four
						// times.
						if (retries++ < 3) {
							completed.loadData();
						}
					}
					
					@Override
					public void onLoadEnd(Object result, int code, DataLoader.LoadType operation) {
					}
				}, null, param);
				completed.loadData();
				// Success is reported as soon as the notice is sent, without waiting for its
				// reply.
				listener.uploadMataContentSuccess(sf);
			}
			//继续服务端还没收到完整文件继续上传
			else if (statecode == 206) {
				listener.notifyUploadMataContentCompleted(mRange);
				lastByteWritten = 0;
				if(canceled) {
					listener.uploadMataContentFailure(707);
				}else{
					JSONObject json = JSONObject.parseObject(content);
					// The 206 body is JSON whose "range" and "cid" fields drive the next slice.
					mRange = json.getString("range");
					mTempCid = json.getString("cid");
					startUploadMataContent();					
				}
			}else{
				// Any status other than 200 or 206 is reported as 303.
				listener.uploadMataContentFailure(303);
			}			
		}
	};

	private final ProgressListener progress = new ProgressListener() {
		
		@Override
		public void onProgressUpdate(int progress) {
			// Turns a percentage into bytes of the current slice. For example, range "0-1000" at
			// 40 gives length 1000 and write 400, which is reported only if it exceeds the last
			// value sent.
			long[] range  = getCuteRange(mRange);
			int length = (int)(range[1] - range[0]);
			int write = length*progress/100;
			if(write > lastByteWritten) {
				lastByteWritten = write;
				listener.uploadMataContentProgress(write);
			}
		}
	};
	
	public void startUploadMataContent() {
		if(canceled) {		
			listener.uploadMataContentFailure(707);
		}else{
			final long[] mRangeCute = getCuteRange(mRange);
			// A null range means the string did not split into exactly two parts on "-". In that
			// case failure code 505 is reported and nothing is read.
			if(mRangeCute == null){
				listener.uploadMataContentFailure(505);
			}else{
				int start = (int) mRangeCute[0];
				int end = (int) mRangeCute[1];
				int at = start;
				InputStream is;
				ByteArrayInputStream bais = null;
				try {
					is = new FileInputStream(uploadFile);
					// skip may skip fewer bytes than asked, so it repeats until the stream sits at
					// the slice start.
					while (at > 0) {
						long amt = is.skip(at);
						if (amt == -1) {
							throw new RuntimeException(uploadFile + " : unexpected EOF");
						}
						at -= amt;
					}
					// The buffer is end minus start bytes long, so the end is exclusive: "0-1000"
					// reads file bytes 0 through 999.
					byte[] buff = new byte[end - start];
					int read = is.read(buff);
					if(read != -1) {
						bais = new ByteArrayInputStream(buff);
					}
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// bais stays null when opening or reading throws, or when the read hits end of
				// file at once. Either case reports failure code 606.
				if(bais == null) 
					listener.uploadMataContentFailure(606);
				else if(canceled) 
					listener.uploadMataContentFailure(707);
				else{
					List<Object> param = new ArrayList<Object>();
					// On a fresh ByteArrayInputStream, available equals the buffer length, so the
					// total grows by the slice size.
					length += bais.available();
					Log.d("UPLOAD", "uploadfile length : "+bais.available()+" length : "+length);
					// The parameters go in by position: the stream, then the range, then the cid.
					param.add(bais);
					param.add(mRange);
					param.add(mTempCid);
					uploadMata = new UploadVideoMata(tokenManager);
					uploadMata.init(responseHandler, progress, param);
					
					uploadMata.loadData();
				}
			}
		}
	}

	private long[] getCuteRange(String mRange){
		String[] ranges = mRange.split("-");
		if(ranges.length != 2){
			return null;
		}
		long[] mRangeCute = new long[]{
				Long.valueOf(ranges[0]),
				Long.valueOf(ranges[1]),
		};	
		return mRangeCute;
	}
	
	/**
	 * Sets the flag for later steps. If a request is in flight, it is aborted and 707 is reported
	 * straight away.
	 */
	public void cancel(){
		canceled = true;
		if (uploadMata != null) {
			uploadMata.cancel();
			listener.uploadMataContentFailure(707);
		}
	}
	
	interface UploadListener{
		void uploadMataContentProgress(int mUploadBytesWritten);
		void uploadMataContentFailure(int statecode);	
		void uploadMataContentSuccess(SubstanceForm sf);
		void notifyUploadMataContentCompleted(String mRange);
	}
}
