/*
 * Keeps a user's list of liked items and performs like and unlike requests for single items.
 * setmClient and setUid must be called before the first likeDataLoader. That first call builds one
 * ProfileLikeLoader from them, merges each loaded page into likeList according to the load type
 * and forwards the result to the LikeLoadListenner. like sends a request for one SubstanceForm and
 * keeps its view disabled until the reply. It then updates the item and likeList and tells the
 * LikeListenner.
 */
package com.duanqu.qupai.ui.profile;

import com.duanqu.qupai.R;
import android.view.View;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.LikeLoader;
import com.duanqu.qupai.dao.http.loader.ProfileLikeLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LikeModel {

	/**
	 * Flags kept for callers; this class only stores and returns them.
	 */
	private boolean isUpdate = false;

	private LikeListenner mLikeListenner;
	private LikeLoadListenner mLikeLoadListenner;
	/**
	 * getLikeList returns this live list and setLikeList swaps the reference. After a swap, both
	 * the load and like callbacks update the new list.
	 */
	private List<Object> likeList = new ArrayList<Object>();
	private ProfileLikeLoader mLikeLoader;

	private TokenClient	mClient;
	private long uid;
	private boolean isReleased;

	public static LikeModel newInstance(){
		return new LikeModel();
	}

	public void setmLikeListenner(LikeListenner mLikeListenner) {
		this.mLikeListenner = mLikeListenner;
	}

	public void setmLikeLoadListenner(LikeLoadListenner mLikeLoadListenner) {
		this.mLikeLoadListenner = mLikeLoadListenner;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isFrash) {
		this.isUpdate = isFrash;
	}

	public boolean isReleased() {
		return isReleased;
	}

	public void setReleased(boolean isReleased) {
		this.isReleased = isReleased;
	}

	public void likeDataLoader(DataLoader.LoadType mLoadType) {
		// The loader, its listener and the uid argument are fixed on the first call, so later
		// setUid or setmClient calls do not reach it. A loader set beforehand through
		// setmLikeLoader skips this setup entirely.
		if(mLikeLoader == null){
			mLikeLoader = new ProfileLikeLoader(mClient);
			List<Object> args=new ArrayList<Object>();
			args.add(uid);
			mLikeLoader.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
					if(mLikeLoadListenner!=null){
						mLikeLoadListenner.onLoadError(errorCode,obj,operation);
					}
				}

				@Override
				public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
					// An empty page clears the list for every load type except NEXT.
					// mLikeLoadListenner must be set before loading, because this path calls it
					// without a null check.
					if(((List<?>) data).size()<=0){
						if(operation != DataLoader.LoadType.NEXT){
							likeList.clear();
						}
						mLikeLoadListenner.onLoadEnd(data,statecode,operation);
					}else{
						// Non-empty page: RELOAD and UP replace the list, NEXT appends, and any
						// other type leaves it as is but still notifies. For example, 20 held
						// items plus a NEXT page of 10 give 30, and a RELOAD of 10 gives 10.
						if (operation == DataLoader.LoadType.RELOAD) {
							likeList.clear();
							likeList.addAll((List<?>)data);
						}
						else if(operation == DataLoader.LoadType.NEXT){
							likeList.addAll((List<?>)data);
						}
						else if(operation == DataLoader.LoadType.UP){
							likeList.clear();
							likeList.addAll((List<?>)data);
						}

						mLikeLoadListenner.onLoadEnd(data,statecode,operation);
					}
				}
			}, null, args);

			mLikeLoader.loadData(mLoadType);
		}else{
			mLikeLoader.loadData(mLoadType);
		}
	}

	public boolean isLastPage(){
		// Throws until likeDataLoader has created the loader, whereas getTotal returns 0 in that
		// case.
		return mLikeLoader.isLastPage();
	}

	public int getTotal() {
		return mLikeLoader!=null?mLikeLoader.getTotal():0;
	}

	public void cancel(){
		if(mLikeLoader!=null){
			mLikeLoader.cancel();
		}
	}

	public void like(final SubstanceForm sf,final View v,final int likeType){
		// uploads in these states cannot be liked yet
		if(sf.getUpload() != 3
				&& sf.getUpload() != -1
				&& sf.getUpload() != 1
				&& sf.getUpload() != 4){

			if (CommonDefine.hasNetwork(v.getContext())) {
				// The view stays disabled until either callback re-enables it, which blocks repeat
				// taps during the request.
				v.setEnabled(false);
				List<Object> args=new ArrayList<Object>();
				args.add(String.valueOf(sf.getCid()));
				args.add(String.valueOf(likeType));
				LikeLoader l = new LikeLoader(mClient);
				l.init(new LoadListenner() {

					@Override
					public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
						// Three known error codes get their own toast and every other code gets
						// the generic network one. mLikeListenner must be set, as it is called
						// without a null check.
						if(errorCode == 10003){
							ToastUtil.showToast(v.getContext(), R.string.forbidden_word);
						}else if(errorCode ==10005){
							ToastUtil.showToast(v.getContext(), R.string.toast_in_black_list);
						}else if(errorCode ==30001){
							ToastUtil.showToast(v.getContext(), R.string.toast_like_forbidden);
						}else{
							ToastUtil.showToast(v.getContext(), R.string.global_network_not_good);
						}
						v.setEnabled(true);
						mLikeListenner.onLikeError(obj,errorCode,operation);
					}

					@Override
					public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
						v.setEnabled(true);
						int likenum = sf.getLikeNum();
						boolean isLike = sf.isLike();
						// Not yet liked: the count goes up, the item is added and marked liked for
						// any likeType. Already liked: only likeType 0 counts down, removes and
						// unmarks, while another type keeps the count. For example, 5 unliked with
						// type 1 becomes 6 liked, and 5 liked with type 0 becomes 4.
						if(!isLike){
							likenum++;
							likeList.add(sf);
							sf.setLike(true);
						}else{
							if(likeType==0){
								likenum--;
								likeList.remove(sf);
								sf.setLike(false);
							}
						}
						// The listener runs before the new count and likeType are written, so it
						// sees the updated like flag but the old count.
						mLikeListenner.onAddLoadSuccess(data,statecode,operation);
						sf.setLikeNum(likenum);
						sf.setLikeType(likeType);
					}

				},null, args);
				l.loadData();
			}else{
				ToastUtil.showToast(v.getContext(), R.string.toast_no_network);
			}

		}else{
			ToastUtil.showToast(v.getContext(), R.string.toast_video_not_uploaded_cannot_like);
		}
	}

	public List<Object> getLikeList() {
		return likeList;
	}

	public void setLikeList(List<Object> likeList) {
		this.likeList = likeList;
	}

	public DataLoader getmLikeLoader() {
		return mLikeLoader;
	}

	public void setmLikeLoader(ProfileLikeLoader mLikeLoader) {
		this.mLikeLoader = mLikeLoader;
	}

	public void setmClient(TokenClient mClient) {
		this.mClient = mClient;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public static interface LikeListenner{
		void onAddLoadSuccess(Object data, int statecode, DataLoader.LoadType operation);
		void onLikeError(Object obj, int errorCode, DataLoader.LoadType operation);
	}

	public static interface LikeLoadListenner{
		void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation);
		void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation);
	}
}
