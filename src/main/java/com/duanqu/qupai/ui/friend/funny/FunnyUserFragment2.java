/*
 * Shows loaded users as a stack of up to three swipeable video cards inside one FrameLayout, whose
 * last child is the front card. onStart asks FunnyUserListLoader for data once a token manager
 * exists, and onLoadEnd fills mList and rebuilds the stack starting from mCurrentIndex. Closing,
 * deleting or turning a card right swaps one view in or out and moves mCurrentIndex around mList
 * with wrap. After each change, updateFunnyUserCardLayout restyles the cards by position and may
 * start the front video. onPause and onStop cancel loading and stop or drop the cards, and the
 * next onStart loads again.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.FunnyUserListLoader;
import com.duanqu.qupai.image.GaussianBitmapDisplayer;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.funny.FunnyLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunnyUserFragment2 extends Fragment {

	/**
	 * Every user the loader has returned, walked as a ring: positions past the end wrap to 0, so
	 * the card stack can cycle without another load.
	 */
	private ArrayList<FunnyUserForm> mList = new ArrayList<FunnyUserForm>();
	private FrameLayout funnyUserListLayout;
	private FunnyUserListLoader mFunnyUserListLoader = null ;
	/**
	 * Position in mList of the front card; the cards behind it hold the next one or two positions,
	 * with wrap.
	 */
	private int mCurrentIndex;
	private Context mContext;
	private FrameLayout mWaitingBar;
	private TokenClient tokenClient;

	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
			showImageOnFail(R.drawable.user_def_head).showImageOnLoading(R.drawable.user_def_head).
			bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();	//用户icon

	protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder().
			cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.videoonicon_default).
			showImageOnFail(R.drawable.videoonicon_default).showImageOnLoading(R.drawable.videoonicon_default)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();	//视频封面

	/**
	 * Default content options; createNewView replaces this field with color-placeholder options
	 * whenever a user has content.
	 */
	protected DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder().
			cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.shortvideo_default)
			.showImageOnFail(R.drawable.shortvideo_default).showImageOnLoading(R.drawable.shortvideo_default)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();	//视频内容

	/**
	 * Blurred variant, drawn through GaussianBitmapDisplayer and scaled exactly to the target,
	 * passed to each card together with the cover and content options.
	 */
	private DisplayImageOptions vagueOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.shortvideo_default)
			.showImageOnFail(R.drawable.shortvideo_default).showImageOnLoading(R.drawable.shortvideo_default).displayer(new GaussianBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();


	public static FunnyUserFragment2 newInstance() {
		FunnyUserFragment2 fragment = new FunnyUserFragment2();
		return fragment;
	}

	@Override
	public void onStop() {
		Log.d("Cancel", "Cancel:onStop--out");
		if(mFunnyUserListLoader != null){
			Log.d("Cancel", "Cancel:onStop--in");
			mFunnyUserListLoader.cancel();
		}
		// Dropping every card here means the stack is rebuilt from scratch after the load that the
		// next onStart starts.
		funnyUserListLayout.removeAllViews();

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("Cancel", "Cancel:onPause--out");
		if(mFunnyUserListLoader != null){
			Log.d("Cancel", "Cancel:onPause--in");
			mFunnyUserListLoader.cancel();
		}
		// Stops the front card, the last child, whose FunnnyItemLayout is read back from its
		// content view's tag, the same way VideoAutoPlayControl reads it when starting playback.
		int count = funnyUserListLayout.getChildCount();
		if(count > 0) {
			FunnyLayout fl = (FunnyLayout) funnyUserListLayout.getChildAt(count - 1);
			FunnnyItemLayout funnyMeditor = (FunnnyItemLayout) fl.getContentView().getTag();
			funnyMeditor.stopPlay();
		}
		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host is a BaseActivity; the token client is needed for every load and for
		// the per-user autoplay setting.
		tokenClient = ((BaseActivity) getActivity()).getTokenClient();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		mContext = getActivity();
		// Inflated without a parent; the returned root is attached by the fragment manager.
		View rootView = inflater.inflate(R.layout.fragment_funnuser_main, null);
		funnyUserListLayout = (FrameLayout)rootView.findViewById(R.id.funny_fouced_view);
		mWaitingBar = (FrameLayout)rootView.findViewById(R.id.waiting);
		return rootView ;
	}

	/**
	 * Rebuilds the stack from mCurrentIndex: takes up to three items in ring order, reverses them
	 * so the current item is added last and sits on top, then restyles.
	 */
	private void initFunnyUserListLayout() {

		ArrayList<FunnyUserForm> current = new ArrayList<FunnyUserForm>();
		int size = mList.size();
		if (size >= 3) {
			//先3个全加了 拿到当前要显示的三个视频数据
			if (mCurrentIndex + 3 > size) {
				// Wraps past the end: with size 5 and index 4 this takes item 4, then items 0 and
				// 1.
				current.addAll(mList.subList(mCurrentIndex, size));
				current.addAll(mList.subList(0, mCurrentIndex + 3 - size));
			} else {
				current.addAll(mList.subList(mCurrentIndex, mCurrentIndex + 3));
			}
		} else if (size == 2) {
			//如果是2 就直接加2个了
			if (mCurrentIndex == 0) {
				// Index 0 already gives current-then-next order, items 0 and 1.
				current.addAll(mList);
			} else {
				// Index 1: item 1 first, then item 0 wraps in after it.
				current.add(mList.get(mCurrentIndex));
				current.add(mList.get(0));
			}
		} else {
			//else直接加入
			current.addAll(mList);
		}
		// Reversal puts the farthest card first; in the size 5 example the children become 1, 0,
		// 4, so item 4 is the top child.
		Collections.reverse(current);
		funnyUserListLayout.removeAllViews();

		for (FunnyUserForm user : current) {
			View v = createNewView(user);
			funnyUserListLayout.addView(v);
		}
		updateFunnyUserCardLayout();
	}

	/**
	 * Styles each card by its position counted from the back. The front card gets full width, the
	 * 19 dp offset and the long background; a middle card gets 0.9 width and 8 dp; a third,
	 * rearmost card gets 0.8 width and no offset. Ends by applying the autoplay setting to the new
	 * front card.
	 */
	private void updateFunnyUserCardLayout() {

		// Offsets are converted from dp to pixels for the current screen density.
		float DISTANCE_Y_1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		float DISTANCE_Y_2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
		int count = funnyUserListLayout.getChildCount();

		for (int index = 0; index < count; ++index) {//根据index设定不同的背景
			FunnyLayout v = (FunnyLayout) funnyUserListLayout.getChildAt(index);
			if (count == 3 && 0 == index) {
				v.setScaleX(0.8f);
				v.setTranslationY(0);
				v.getContentView().setBackgroundResource(R.drawable.bottombackground_short);
			} else if (count == 3 && 1 == index || count == 2 && 0 == index) {
				v.setScaleX(0.9f);
				v.setTranslationY(DISTANCE_Y_1);
				v.getContentView().setBackgroundResource(R.drawable.bottombackground_midd);
			} else if (count == 3 && 2 == index || count == 2 && 1 == index || count == 1 && 0 == index) {
				v.setTranslationY(DISTANCE_Y_2);
				v.setScaleX(1f);
				v.getContentView().setBackgroundResource(R.drawable.bottombackground_long);
			}
		}

		setAutoPlay();
	}

	private void setAutoPlay(){
		AppGlobalSetting globalSetting = new AppGlobalSetting(getActivity());
		// The setting is stored per user id and defaults to 0; any value other than 1 or 2 means
		// no autoplay.
		int autoPlayType = globalSetting.getIntConfigItem("autoPlayType", 0, tokenClient.getUserForm().getUid());
		if(autoPlayType == 1){ // Wifi下自动播放
			int wifiState = CommonDefine.getNetWorkState(getActivity());
			if(wifiState == 1){		//判断是否为wifi状态
				//wifi状态下才继续

				VideoAutoPlayControl();
			}
		}else if(autoPlayType == 2){
			// Type 2 starts playback regardless of network state.
			VideoAutoPlayControl();
		}
	}

	private void VideoAutoPlayControl() {
		// With no cards there is nothing to start; otherwise only the top child, the front card,
		// is started.
		int count = funnyUserListLayout.getChildCount();
		if(count > 0){
			FunnyLayout fl = (FunnyLayout)funnyUserListLayout.getChildAt(count - 1);
			FunnnyItemLayout funnyMeditor = (FunnnyItemLayout) fl.getContentView().getTag();
			funnyMeditor.start();
		}
	}

	/**
	 * Builds one card: a FunnyLayout wrapping an inflated item view, wired to this fragment's
	 * close, turn-right and delete callbacks so that swipes on it drive the stack changes below.
	 */
	private View createNewView(FunnyUserForm user){//具体到每一个item 其实就是每一个视频的显示的item view
		FunnyLayout funny = new FunnyLayout(getActivity());
		FunnnyItemLayout funnyMeditor = new FunnnyItemLayout(FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_user_item, null, false));
		if (user.getContent() != null) {
			int bgColor = user.getContent().getBgColor();
			// Keeps the user's background color at alpha 127 of 255, roughly half opacity;
			// 0xFF336699 becomes 0x7F336699.
			int bgColorWithAlpha = Color.argb(127, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

			// 使用带alpha的color，显示图片
			mOptionsContent = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.showImageForEmptyUri(new ColorDrawable(bgColorWithAlpha))
					.showImageOnFail(new ColorDrawable(bgColorWithAlpha))
					.showImageOnLoading(new ColorDrawable(bgColorWithAlpha))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).build();

		}
		// The new options replace the field, so they are what this card and any later card without
		// content receive.
		funnyMeditor.setData(user, 0, ImageLoader.getInstance(), mOptionsCover, mOptionsContent, vagueOptions, null, deleteHelper, tokenClient, 0);
		// Assumes the host activity is a FunnyUserActivity.
		funnyMeditor.setSinaBind(((FunnyUserActivity)getActivity()).getSinaBindEntry());
		funny.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		funny.setContentView(funnyMeditor.getView());
		funny.setOnLayoutTurnRightListener(onLayoutTurnRightListener);
		funny.setLayoutCloseListener(onFunnyLayoutClose);
		return funny;
	}


	protected void onError() {
		if(mFunnyUserListLoader!= null && tokenClient.getTokenManager() != null){//加载出现异常的话 重新加载旧的数据
			// Retries as an UP load, which on success replaces mList rather than appending to it.
			mFunnyUserListLoader.loadData(LoadType.UP);

		}
	}


	@Override
	public void onStart() {
		super.onStart();
		innerInit();
	}

	/**
	 * Defers the first load until the token manager exists by registering a callback with the
	 * BaseActivity; with no token client nothing loads.
	 */
	private void innerInit() {
		if(tokenClient != null) {
			if (tokenClient.getTokenManager() == null) {
				((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
					@Override
					public void onTokenManagerAvailable() {
						showWaiting();
						Log.d("DynLoader", "innerInit");
						initFunnyUserList();
					}
				});
			} else {
				showWaiting();
				Log.d("DynLoader", "innerInit");
				initFunnyUserList();
			}
		}
	}

	private void showWaiting() {
		mWaitingBar.setVisibility(View.VISIBLE);
		// Raised above its siblings so the cards do not hide it.
		mWaitingBar.bringToFront();
	}
	private void cancelWaiting() {
		mWaitingBar.setVisibility(View.GONE);
	}

	/**
	 * The first call creates the loader and does a RELOAD, which appends to mList. Later calls,
	 * such as after each onStart, do an UP load, which clears mList before adding the new page.
	 */
	private void initFunnyUserList(){// 初始化数据
		if(mFunnyUserListLoader == null){
			initmFunnyUserListLoader();
			mFunnyUserListLoader.loadData(LoadType.RELOAD);

		}else{
			mFunnyUserListLoader.loadData(LoadType.UP);
		}
	}
	private void initmFunnyUserListLoader() {
		if (mFunnyUserListLoader == null) {
			mFunnyUserListLoader = new FunnyUserListLoader(tokenClient);
			mFunnyUserListLoader.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object msgjson, LoadType operation) {
					cancelWaiting();
					handError(errorCode, msgjson, operation);

				}

				@SuppressWarnings("unchecked")
				@Override
				public void onLoadEnd(Object data, int statecode, LoadType operation) {
					cancelWaiting();
					// data is cast to a list of FunnyUserForm; a null or empty list shows the
					// no-data state and leaves the stack untouched.
					List<FunnyUserForm> datalist = (List<FunnyUserForm>) data;
					if (datalist != null && datalist.size() > 0) {
						hideNoData();
						if(operation == LoadType.UP)
							mList.clear();
						mList.addAll(datalist);
						// A shorter replacement list could leave the index past the end, so it
						// restarts from 0; for example, index 7 with 5 items becomes 0.
						if(mCurrentIndex >= mList.size())
							mCurrentIndex = 0;

						initFunnyUserListLayout();

					} else {
						if (operation == LoadType.RELOAD) {
							showNoData();
						} else if (operation == LoadType.UP) {
							showNoData();
						}
					}

				}
			}, null, null);
		}
	}

	/**
	 * RELOAD failures show no data. UP and NEXT failures toast for errorCode 0 and show no data
	 * for 40056. Other codes and operations do nothing.
	 */
	private void handError(int errorCode, Object msgjson, LoadType operation) {
		if (operation == LoadType.RELOAD) {
			showNoData();
		} else if (operation == LoadType.UP || operation == LoadType.NEXT) {
			if (errorCode == 0)
				ToastUtil.showToast(mContext, R.string.toast_netdisable);
			else if (errorCode == 40056) {//没有用户
				showNoData();
			}
		}
	}

	private void hideNoData(){

	}
	private void showNoData(){

	}

	/**
	 * Steps the index back with wrap, then closes the front card, whose handler steps it forward
	 * again, so the item after the deleted one ends up in front. With A, B, C, D and B in front,
	 * removing B leaves index 0; the close adds A at the back and sets the index to 1, so C is in
	 * front.
	 */
	FunnnyItemLayout.DeleteHelper deleteHelper = new FunnnyItemLayout.DeleteHelper() {

		@Override
		public void deleteItemOnList(FunnyUserForm funnyUserForm) {
			mList.remove(funnyUserForm);
			mCurrentIndex--;
			if(mCurrentIndex < 0)
				mCurrentIndex = mList.size() - 1;
			int count = funnyUserListLayout.getChildCount();
			// Treats the front card, the last child, as the one whose user was deleted.
			FunnyLayout fl = (FunnyLayout)funnyUserListLayout.getChildAt(count - 1);
			onFunnyLayoutClose.onLayoutClose(fl);

		}
	};

	FunnyLayout.LayoutCloseListener  onFunnyLayoutClose = new FunnyLayout.LayoutCloseListener() {

		@Override
		public void onLayoutClose(FunnyLayout layout) {

			// Closing the front card pulls in item (mCurrentIndex + min(size, 3)) % size as the new back card
			// at index 0, then advances the index with wrap; with size 5 and index 3 the new card
			// is item 1 and the index becomes 4.
			funnyUserListLayout.removeView(layout);
			int size = mList.size();
			//上面左转 后面移除一个 前面加入一个 然后在重新定义最前面的位置 然后重新设置样式、
			FunnnyItemLayout funnyMeditor = (FunnnyItemLayout) layout.getContentView().getTag();
		    // Stops the closed card's video before the next card comes forward.
		    funnyMeditor.stopPlay();
			// An empty list leaves the remaining cards without a replacement and resets the index.
			if(size == 0) {
				mCurrentIndex = 0;
				return;
			}
			// min(size, 3) is the number of cards shown, so with only two items the closed card's
			// own item returns at the rear: size 2 and index 0 give newIndex 0.
			int newIndex = (mCurrentIndex + Math.min(size, 3)) % size;
			// Index 0 is the rear of the stack, below every other card.
			funnyUserListLayout.addView(createNewView(mList.get(newIndex)), 0);
			mCurrentIndex++;
			if(mCurrentIndex == size)
				mCurrentIndex = 0;
			updateFunnyUserCardLayout();
		}
	};

	/**
	 * Turning right brings the previous item back: the rear card is dropped and the previous item
	 * is added on top. With size 5 and index 0, the children 2, 1, 0 become 1, 0, 4, and the index
	 * becomes 4.
	 */
	FunnyLayout.OnLayoutTurnRightListener onLayoutTurnRightListener = new FunnyLayout.OnLayoutTurnRightListener() {

		@Override
		public void onLayoutTurnRight() {
			int newIndex = mCurrentIndex - 1;
			if (newIndex < 0) {
				newIndex = mList.size() - 1;
			}

			// 由于用户在右滑动的时候，如果当前正好有视频在播放，不会停止
			final int count = funnyUserListLayout.getChildCount();
			final FunnyLayout fl = (FunnyLayout)funnyUserListLayout.getChildAt(count - 1);
			// The old front card stays in the stack as the second card and is stopped 300 ms later
			// rather than at once.
			fl.postDelayed(new Runnable() {

				@Override
				public void run() {
					FunnnyItemLayout funnyMeditor = (FunnnyItemLayout) fl.getContentView().getTag();
					funnyMeditor.stopPlay();
				}
			}, 300);
			funnyUserListLayout.removeViewAt(0);//删除第一个 然后增加一个
			FunnyLayout funny = (FunnyLayout) createNewView(mList.get(newIndex));
			funnyUserListLayout.addView(funny);
			mCurrentIndex = newIndex;
			updateFunnyUserCardLayout();//根据 view的个数 动态改变background
			funny.turnLayoutRight();

		}
	};
}
