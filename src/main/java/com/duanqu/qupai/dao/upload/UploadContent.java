/*
 * Drives one resumable content upload. The constructor reads the file size, the MD5 and the list
 * of already uploaded ranges from the ContentSubmit, attaching an empty list if there is none.
 * startUploadToServer either resumes from the last recorded range with the saved temp cid, or
 * first asks the server through UploadVideoInfo for a cid and a starting range, then hands the
 * transfer to UploadMataContent. On each end path shown, the OnUploadListener hears of success or
 * an error code, and then NotifyUploadComplete is called. pause and cancel set a flag that later
 * steps check.
 */
package com.duanqu.qupai.dao.upload;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.UploadVideoInfo;
import com.duanqu.qupai.services.TokenClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadContent {
    /**
     * One part is 102400 bytes. This size is used only to estimate progress from the number of
     * finished ranges.
     */
    private static final long MAX_PART_SIZE = 100 * 1024L;
    /**
     * This is the same list object that contentSub holds. It grows by one range per finished part,
     * and its last entry is where a resumed upload starts.
     */
    private ArrayList<String> ranges;
	private OnUploadListener upLoaderListener;
	private TokenClient tokenClient;
	private UploadMataContent partUpload;
	private ProgressListener progressListener;
    private UploadService.GetShareTextListener shareTextListener;
	private long fileLength;
	private ContentSubmit contentSub;
	private NotifyUploadComplete completedListener;
	private String md5;
    private String mNetwork;
    private boolean canceled;
    private UploadVideoInfo uploadInfo;

	public UploadContent(TokenClient tc, ContentSubmit cs, String network) {
		tokenClient = tc;
		contentSub = cs;
        mNetwork = network;
		File file = cs.getVideo();
		// A missing file leaves fileLength at 0, which the type checks below treat as having no
		// video.
		if (file != null && file.exists()) {
			fileLength = file.length();
		}
		md5 = cs.getMd5();
        ranges = cs.getRanges();
        if (ranges == null) {
            ranges = new ArrayList<>();
            cs.setRanges(ranges);
        }
	}

	public interface OnUploadListener{		
		public void onLoadStart(ContentSubmit submit);

		/**上传成功回调
		 * @param c			成功的信息
		 * @param type			方法调用类型
		 */
		public void onLoadEnd(Object c, int limit, DataLoader.LoadType type);

		/**上传失败回调
		 * @param response		失败返回的错误码
		 * @param object			上传的信息
		 * @param type			方法调用类型
		 */
		public void onLoadError(int response, Object object, DataLoader.LoadType type);
	}
	
	public void uploadStart(){
		if (upLoaderListener != null) {
			upLoaderListener.onLoadStart(contentSub);
		}
	}

	public void startUploadToServer(){
        // When canceled, a start reports error 2 and completes without any network call.
        if (canceled) {
            if (upLoaderListener != null) {
                upLoaderListener.onLoadError(2, contentSub, DataLoader.LoadType.RELOAD);
            }
            if (completedListener != null) {
                completedListener.notifyUploadCompleted();
            }
            return;
        }
		String cid = contentSub.getTempCid();
        Log.d("UPLOAD", cid + "上传列表的大小： " + ranges.size());
		// A missing cid or an empty range list means there is nothing to resume. Type 0 with no
		// file data fails with 2; any other case asks the server for upload info.
		if(cid==null || ranges.size() == 0){
            if (contentSub.getType() == 0 && fileLength == 0) {
                if (upLoaderListener != null) {
                    upLoaderListener.onLoadError(2, contentSub, DataLoader.LoadType.RELOAD);
                }

                if (completedListener != null) {
                    completedListener.notifyUploadCompleted();
                }
            } else {
                uploadInfo = new UploadVideoInfo(tokenClient);
                uploadInfo.setContentSub(contentSub);
                // The values are passed in the order network, file length as a decimal string,
                // MD5.
                List<Object> values = new ArrayList<Object>();
                values.add(mNetwork);
                values.add(String.valueOf(fileLength));
                values.add(md5);
                uploadInfo.init(responseListener, progress, values);
                uploadInfo.loadData();
            }
		}else{
			// Resumes with the last recorded range and the temp cid saved by an earlier run.
			partUpload =new UploadMataContent(tokenClient,ranges.get(ranges.size()-1),contentSub.getVideo(),cid,uploadPartContentListener);
			partUpload.startUploadMataContent();
		}
	}

    public void setLoadListener(OnUploadListener onUploadListener){
        this.upLoaderListener = onUploadListener;
    }

	public void setShareTextListener(UploadService.GetShareTextListener shareTextListener) {
		this.shareTextListener = shareTextListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public void setCompletedListener(NotifyUploadComplete completedListener){
		this.completedListener = completedListener;
	}

	public String getUploadKey(){
		return md5;
	}

    /**
     * Only sets the flag. A request already in flight continues, and its callback sees the flag
     * and completes.
     */
    public void pause() {
        canceled = true;
    }

    public void resume() {
        canceled = false;
    }

    /**
     * Completion is notified here only when the info request was in flight. For a part upload,
     * this method does not notify completion.
     */
    public void cancel() {
        canceled = true;
        if (uploadInfo != null) {
            uploadInfo.cancel();
            uploadInfo = null;
            if (completedListener != null) {
                completedListener.notifyUploadCompleted();
            }
        }
        if (partUpload != null) {
            partUpload.cancel();
        }
    }


	/**
	 * Receives the result of the UploadVideoInfo request started in startUploadToServer.
	 */
	private final LoadListenner responseListener = new LoadListenner(){
		@Override
		public void onLoadEnd(Object obj, int state, DataLoader.LoadType type) {
            // Clearing uploadInfo stops a later cancel from notifying completion again.
            uploadInfo = null;
			if(state==200){
                if (canceled) {
                    if (completedListener != null) {
                        completedListener.notifyUploadCompleted();
                    }
                    return;
                }
                // Type 1 with no file data finishes with this response alone. The body is the
                // final SubstanceForm, and createtime must parse as a long or a
                // NumberFormatException is thrown.
                if (contentSub.getType() == 1 && fileLength == 0) {
                    String substance = (String) obj;
                    SubstanceForm subForm = JSON.parseObject(substance,SubstanceForm.class);
                    subForm.setUploadKey(contentSub.getMd5());
                    subForm.setCreateTime(Long.parseLong(contentSub.getCreatetime()));
                    if (upLoaderListener != null) {
                        upLoaderListener.onLoadEnd(subForm, 0, DataLoader.LoadType.RELOAD);
                    }

                    if (completedListener != null) {
                        completedListener.notifyUploadCompleted();
                    }
                    return;
                }
				// On success, the body gives the part range to start from, the new cid and the
				// share text.
				JSONObject json= JSONObject.parseObject((String) obj);
				String range = json.getString("range");
				String cid = json.getString("cid");
                String shareText = json.getString("shareText");
				partUpload = new UploadMataContent(tokenClient,range,contentSub.getVideo(),cid,uploadPartContentListener);
	    		partUpload.startUploadMataContent();
	    		// Saving the cid lets a later start resume through the range list instead of
	    		// asking again.
	    		contentSub.setTempCid(cid);
                if (shareTextListener != null) {
                    shareTextListener.getShareText(shareText);
                }
			}else {
                // Any non-200 state keeps the recorded ranges for a later resume and reports error
                // 3 unless the upload was canceled.
                contentSub.setRanges(ranges);
                if (canceled) {
                    if (completedListener != null) {
                        completedListener.notifyUploadCompleted();
                    }
                } else {
				    if(upLoaderListener!=null)
                        upLoaderListener.onLoadError(3,contentSub, DataLoader.LoadType.RELOAD);
                    if (completedListener != null) {
                        completedListener.notifyUploadCompleted();
                    }
                }
			}
		}

		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType type) {
            uploadInfo = null;
            if (canceled) {
                if (completedListener != null) {
                    completedListener.notifyUploadCompleted();
                }
                return;
            }
			// Server code 40057 maps to error 2 and does not save ranges. Other errors save ranges
			// and report 0.
			if (errorCode == 40057){
				if (upLoaderListener != null) {
					upLoaderListener.onLoadError(2,contentSub, DataLoader.LoadType.RELOAD);
				}

				if (completedListener != null) {
					completedListener.notifyUploadCompleted();
				}
			} else {
                contentSub.setRanges(ranges);
				if(upLoaderListener!=null)
					upLoaderListener.onLoadError(0,contentSub, DataLoader.LoadType.RELOAD);
				if(completedListener!=null)
					completedListener.notifyUploadCompleted();
			}
		}
	};
	
	/**
	 * Progress of the info request. With a file, the raw value is divided by 10, so 50 is reported
	 * as 5 and parts fill 10-100; without a file, it passes through as is. progressListener is
	 * called with no null check, so it must be set before starting.
	 */
	private final com.duanqu.qupai.dao.ProgressListener progress = new com.duanqu.qupai.dao.ProgressListener() {
		@Override
		public void onProgressUpdate(int progress) {
            Log.d("UPLOAD", "upload progress : " + progress / 10);
			progressListener.onProgressUpdate(contentSub.getMd5(), fileLength == 0 ? progress : progress / 10);
		}
	};
	
	private final UploadMataContent.UploadListener uploadPartContentListener = new UploadMataContent.UploadListener(){
		@Override
		public void uploadMataContentSuccess(SubstanceForm substanceForm) {
			substanceForm.setUploadKey(contentSub.getMd5());
			if(upLoaderListener!=null)
				upLoaderListener.onLoadEnd(substanceForm,0, DataLoader.LoadType.RELOAD);
			if(completedListener!=null)
				completedListener.notifyUploadCompleted();
		}

		@Override
		public void notifyUploadMataContentCompleted(String range) {
			// Each finished part appends its range, which feeds both resumption and the progress
			// estimate.
			ranges.add(range);
		}

		@Override
		public void uploadMataContentProgress(int bytesWritten) {
			// Counts ranges.size()-1 full parts (never fewer than 0) plus the bytes of the current one, scaled onto
			// 10-100 in long arithmetic. fileLength must be non-zero. For example, fileLength
			// 1024000, 3 ranges and 51200 bytes give (204800+51200)*90/1024000 = 22, plus 10, so
			// 32.
			int progress = (int) ((Math.max(ranges.size() - 1, 0) * MAX_PART_SIZE + bytesWritten) * 90L / fileLength) + 10;
            Log.d("UPLOAD", "upload progress : " + progress);
			progressListener.onProgressUpdate(contentSub.getMd5(), progress);
		}

		@Override
		public void uploadMataContentFailure(int statusCode) {
            partUpload = null;
			// Code 303 clears the saved ranges, which is the same list as ranges, so the restart
			// goes through the info request for a new cid and range.
			if(statusCode==303){
				contentSub.getRanges().clear();
                startUploadToServer();
			}else if(statusCode == 40057){
				if (upLoaderListener != null) {
					upLoaderListener.onLoadError(2,contentSub, DataLoader.LoadType.RELOAD);
				}
				
				if (completedListener != null) {
					completedListener.notifyUploadCompleted();
				}
			} else if (statusCode == 707){
                contentSub.setRanges(ranges);
                if(upLoaderListener!=null)
                    upLoaderListener.onLoadError(statusCode, contentSub, DataLoader.LoadType.RELOAD);
                if(completedListener!=null)
                    completedListener.notifyUploadCompleted();
            } else {
                contentSub.setRanges(ranges);
				if(upLoaderListener!=null)
					upLoaderListener.onLoadError(statusCode, contentSub, DataLoader.LoadType.RELOAD);
				if(completedListener!=null)
					completedListener.notifyUploadCompleted();
			}
		}
	};

	/**
	 * Percent runs from 0 to 100 and is keyed by the upload key, which is the content MD5.
	 */
	public interface ProgressListener{
		/**
		 * 上传进度回调
		 * @param percent 回调的进度
		 */
		public void onProgressUpdate(String uploadKey, int percent);
	}

	/**
	 * Called once an attempt ends, whether it succeeded, failed or was canceled.
	 */
	interface NotifyUploadComplete{
		public void notifyUploadCompleted();
	}
}
