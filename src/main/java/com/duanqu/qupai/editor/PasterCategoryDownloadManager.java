/*
 * Starts paster category downloads and single resource item downloads, and tracks each one in a
 * map keyed by id until its callback removes it. While an entry is tracked, repeat requests for
 * that category are ignored, and listeners can be attached or detached by id. Each category's
 * isLocal code is written through _Repo.updatePaster: 2 at start, 1 on success, 3 on a completed
 * failure. Each successful download sends a GET to the resource log path. Resource items report
 * through the inner resourceDownloadListener, which forwards to the current resourceListener.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.update.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the DownloadListener of each PasterCategoryDownload, so category outcomes
 * return to onDownloadCompleted and onDownloadFailed here.
 */
public class PasterCategoryDownloadManager extends AbstractDownloadManager implements AbstractDownloadManager.DownloadListener{

	/**
	 * Relative path passed to NetworkUtil.fetchDataFromNetByGet after every successful category or
	 * resource download.
	 */
	private static final String RESOURCELOG = "/syn/resource/log";
	/**
	 * An entry exists from download() until onDownloadCompleted or onDownloadFailed removes it.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer,PasterCategoryDownload> downloads = new HashMap<Integer, PasterCategoryDownload>();
	/**
	 * Removed only in resourceDownloadListener's failure and completion callbacks.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long,ResourceItemDownload> downloadResources = new HashMap<Long,ResourceItemDownload>();//resource item downloads
	private final DataProvider2 _Repo;
	/**
	 * Set by stop() and cleared again by the next downloadPasterCategory call that gets past the
	 * duplicate check.
	 */
	private boolean isStopped;
	private DownloadCategoryListener listener;
	private ResourceDownloadListener resourceListener;

	public boolean hasCategoryDownloading() {
		return downloads.size() != 0;
	}

	@Override
	public Set<Integer> getDownloadCategoryIds(){
		// The returned set is the map's live key view, so it shrinks as downloads finish.
		return downloads.keySet();
	}

	@Override
	public boolean isCategoryDownloading(int id){
		return downloads.containsKey(id);
	}

	@Override
	public void registItemCompletedListener(int id,OnItemDownloadCompleted itemListener){
		// An id that is not tracked is ignored, so the listener is dropped silently.
		PasterCategoryDownload categoryDownload = downloads.get(id);
		if (categoryDownload != null) {
			categoryDownload.setOnItemDownloadCompletedListener(itemListener);
		}
	}

	@Override
	public void unRegistItemCompletedListener(int id){
		PasterCategoryDownload categoryDownload = downloads.get(id);
		if (categoryDownload != null) {
			categoryDownload.setOnItemDownloadCompletedListener(null);
		}
	}

	@Override
	public void registProgressListener(int id,ProgressListener progressListener){
		PasterCategoryDownload categoryDownload = downloads.get(id);
		if (categoryDownload != null) {
			categoryDownload.setDownloadProgressListener(progressListener);
		}
	}

	@Override
	public void unRegistProgressListener(int id){
		PasterCategoryDownload categoryDownload = downloads.get(id);
		if (categoryDownload != null) {
			categoryDownload.setDownloadProgressListener(null);
		}
	}


	public PasterCategoryDownloadManager(DataProvider2 repo){
		_Repo = repo;
	}

	public void stop(){
		isStopped = true;
		// Entries stay in the map; they leave only through the completion or failure callbacks.
		for (PasterCategoryDownload categoryDownload : downloads.values()) {
			categoryDownload.stop();
		}
	}

	@Override
	public boolean isStopped(){
		return isStopped;
	}

	@Override
	public void setListener(DownloadCategoryListener l){
		listener = l;
	}

	@Override
	public void downloadPasterCategory(List<ResourceItem> list,DIYOverlayCategory specie,Context ctx ,String url){
		// A duplicate request returns without any callback or state change.
		if(isCategoryDownloading(specie.id)){
			return;
		}
		isStopped = false;
		// A null url fails at once and creates no downloader, so nothing is tracked.
		if(url == null){
			onDownloadFailed(specie);
		}else{
			this.download(ctx, url, list, specie);
		}
	}

	private void download(Context ctx,String downloadURL,List<ResourceItem> list,DIYOverlayCategory specie){
		// Without a network, a toast is shown and the category fails before anything is stored.
		if(!CommonDefine.hasNetwork(ctx)){
			ToastUtil.showToast(ctx, R.string.toast_network_unavailable, Gravity.CENTER, 0);
			onDownloadFailed(specie);
		}else{
			PasterCategoryDownload downloader = new PasterCategoryDownload(downloadURL,specie,_Repo);
			// Stored before downloadPasters so listeners can be registered by id once the download
			// runs. A repeated id is not started while the earlier download is tracked.
			downloads.put(specie.id, downloader);
			downloader.setDownloadListener(this);
			onDownloadStart(specie);
			downloader.downloadPasters(list,specie.id,specie.name);
		}
	}

	@Override
	public void onDownloadCompleted(DIYOverlayCategory specie,boolean success){
		// A false result is still a completion, so it records 3 rather than going through
		// onDownloadFailed.
		specie.isLocal = success ? 1 : 3;
		_Repo.updatePaster(specie);

		// The listener runs before removal, so isCategoryDownloading(specie.id) is still true
		// inside its callback.
		if(listener!= null){
			listener.onDownloadCompleted(specie,success);
		}
		downloads.remove(specie.id);

		HashMap<String,String> onlinePasterParams = new HashMap<String,String>();
		onlinePasterParams.put("rid", String.valueOf(specie.id));
		onlinePasterParams.put("resourceType", String.valueOf(3));
		// For example, recommend 0 sends type "2" and any other value sends "3"; resourceType is
		// fixed at 3 for categories.
		onlinePasterParams.put("type", String.valueOf(specie.recommend == 0 ? 2 : 3));
		NetworkUtil.fetchDataFromNetByGet(_Repo.getContext(),RESOURCELOG,onlinePasterParams,false);
	}

	@Override
	public void onDownloadFailed(DIYOverlayCategory specie){
		// Only the in-progress code 2 is reset to 0; for example, 1 stays 1 and 3 stays 3.
		specie.isLocal = (specie.isLocal == 2) ? 0 : specie.isLocal;
		_Repo.updatePaster(specie);
		if(listener!= null){
			listener.onDownloadFailed(specie);
		}
		downloads.remove(specie.id);
	}

	/**
	 * Called before downloadPasters, so the stored state is 2 while the download runs.
	 */
	public void onDownloadStart(DIYOverlayCategory specie){
		specie.isLocal = 2;
		_Repo.updatePaster(specie);
		if(listener!= null){
			listener.onDownloadStart(specie);
		}
	}

	//下面是apter resource的下载
	AbstractDownloadManager.ResourceDownloadListener resourceDownloadListener = new AbstractDownloadManager.ResourceDownloadListener() {
		// One instance serves every ResourceItemDownload, forwarding each event to whichever
		// resourceListener is set at that moment.
		@Override
		public void onDownloadStart(ResourceItem item) {
			if (resourceListener != null) {
				resourceListener.onDownloadStart(item);
			}
		}

		@Override
		public void onDownloadFailed(ResourceItem item) {
			if(resourceListener!= null){
				resourceListener.onDownloadFailed(item);
			}
			// Removed after forwarding, so isResourceDownloading(item.getId()) is still true
			// inside the forwarded callback.
			downloadResources.remove(item.getId());
		}

		@Override
		public void onDownloadCompleted(ResourceItem item) {
			if(resourceListener!= null){
				resourceListener.onDownloadCompleted(item);
			}
			HashMap<String,String> onlineCollageParams = new HashMap<String,String>();
			onlineCollageParams.put("rid", String.valueOf(item.getId()));
			onlineCollageParams.put("resourceType", String.valueOf(item.getResourceType()));
			// Same rule as for categories, but resourceType comes from the item itself.
			onlineCollageParams.put("type", String.valueOf(item.getRecommend() == 0 ? 2 : 3));
			NetworkUtil.fetchDataFromNetByGet(_Repo.getContext(),RESOURCELOG,onlineCollageParams,false);
			downloadResources.remove(item.getId());
		}
	};

	@Override
	public void setResourcesListener(ResourceDownloadListener downloadListener){
		this.resourceListener = downloadListener;
	}

	@Override
	public boolean isResourceDownloading(long id){
		return downloadResources.containsKey(id);
	}

	@Override
	public void registResourceDownloadProgressListener(long id,ProgressListener progressListener){
		ResourceItemDownload itemDownload = downloadResources.get(id);
		if(itemDownload!= null){
			itemDownload.setDownloadProgressListener(progressListener);
		}
	}

	@Override
	public void unRegistResourceDownloadProgressListener(long id){
		ResourceItemDownload itemDownload = downloadResources.get(id);
		if(itemDownload!= null){
			itemDownload.setDownloadProgressListener(null);
		}
	}

	@Override
	public void registResourceDecompressListener(long id,ResourceDecompressListener progressListener){
		ResourceItemDownload itemDownload = downloadResources.get(id);
		if(itemDownload!= null){
			itemDownload.setResourceDecompressListener(progressListener);
		}
	}

	@Override
	public void unRegistResourceDecompressListener(long id){
		ResourceItemDownload itemDownload = downloadResources.get(id);
		if(itemDownload!= null){
			itemDownload.setResourceDecompressListener(null);
		}
	}

	@Override
	public void downloadResourcesItem(Context ctx, ResourceItem item, View position, String url, ResourceDownloadListener listener, ProgressListener progressListener, ResourceDecompressListener decompressListener) {
		// Replaces the single manager-wide listener that the shared forwarder calls for every
		// item.
		this.setResourcesListener(listener);
		if(!CommonDefine.hasNetwork(ctx)){
			ToastUtil.showToast(ctx, R.string.toast_network_unavailable, Gravity.CENTER, 0);
			// The listener passed in is already stored, so it receives this failure.
			this.resourceDownloadListener.onDownloadFailed(item);
		}else{
			ResourceItemDownload downloader = new ResourceItemDownload(ctx, item, url, _Repo);
			// There is no duplicate check here, so a second request for the same id replaces the
			// tracked downloader.
			downloadResources.put(item.getId(), downloader);
			downloader.setDownloadListener(this.resourceDownloadListener);
			// Progress and decompress listeners are attached before download starts, so early
			// events are not missed.
			downloader.setDownloadProgressListener(progressListener);
			downloader.setResourceDecompressListener(decompressListener);
			downloader.download(position);
		}
	}

}
