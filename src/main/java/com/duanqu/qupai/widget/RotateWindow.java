/*
 * Draws a pull-to-refresh indicator, made of a rotating image and a status text, either as
 * floating window views or as children of a supplied FrameLayout. showOverlayProgress listens to a
 * ScrollOverListView's padding changes and turns each reported state into moves of the indicator.
 * States 0 and 1 place the text at the pull offset, states 2 and 6 start a per-frame rotation
 * loop, and state 3 starts a loop that slides the indicator up until it passes TOP. Both loops run
 * on the image view's message queue and stop by clearing their Runnable field, which also lets a
 * later gesture start a new loop. removeView detaches the views and drops mRotateView, after which
 * each listener call and each loop run returns early.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.utils.DensityUtil;

public class RotateWindow {

	/**
	 * Y value below which the hide loop stops reposting; it is also the starting top position of
	 * the image in the FrameLayout and window setups.
	 */
	private static final int TOP = -100;
	/**
	 * Y value the hide loop starts from after a refresh has run, or when the pull offset is not
	 * above TOP.
	 */
	private static final int TOP_LIMIT = 35;

	private static int POSITION_X = 1000;

	private int status = -1;
	private RotateView mRotateView;
	public RotateWindow(Context context) {
		init(context, null);
	}

	public RotateWindow(Context context,FrameLayout frameLayout){
		init(context,frameLayout);
	}

	private void init(Context context ,FrameLayout frameLayout) {
		mRotateView = new RotateView();
		mRotateView.init(context,frameLayout);
		POSITION_X = DensityUtil.dip2px(context, (float) (20));
	}

	public void hide() {
		if (mRotateView != null) {
			mRotateView.setVisibility(View.GONE);
		}
	}

	/**
	 * Detaches both views and nulls mRotateView; the listener and both loops test for null, so
	 * later callbacks do nothing and running loops end on their next run.
	 */
	public void removeView(){
		if (mRotateView != null) {
			mRotateView.removeView();
			mRotateView = null;
		}
	}

	public void show() {
		if (mRotateView != null) {
			mRotateView.setVisibility(View.VISIBLE);
		}
	}

	private Runnable mRotateRun;
	private Runnable mHideRun;

	/**
	 * Installs a padding listener on the list; with a null list nothing is registered.
	 */
	public void showOverlayProgress(ScrollOverListView pinnedListView) {
		if (pinnedListView != null) {
			pinnedListView
					.setOnPaddingChangeListener(new ScrollOverListView.OnPaddingChangeListener() {
						// Latest state reported by the list, read by the rotation loop on each run
						// to decide when to stop.
						private int mCurrentState;
						// Records that the rotation loop was started, so the hide loop starts from
						// TOP_LIMIT rather than from the pull offset.
						private boolean isRefreshing = false;
						// Set by states 0 and 1; states 2, 6 and 3 act only after it is set, and
						// the hide loop clears it once it finishes.
						private boolean isScrolling = false;

						@Override
						public void onPaddingChage(int currentState,
                                                   final int offset) {
							if (mRotateView == null)
								return;
							this.mCurrentState = currentState;

							/**
							 * 下拉或松开时,显示刷新提示
							 */
							if (mCurrentState == 0 || mCurrentState == 1) {
								isScrolling = true;
								mRotateView.updateViewLayout();
								mRotateView.setVisibility(View.GONE);
								mRotateView.setRefreshVisibility(View.VISIBLE);;
								mRotateView.setRefreshText(mCurrentState);
								// Keeps the text at the current pull offset while the image stays
								// hidden.
								mRotateView.setY(offset);
							}

							/**
							 * 开启旋转图标
							 */
							if (isScrolling) {
								if (mCurrentState == 2 || mCurrentState == 6) {
									// A non-null mRotateRun means a loop is already posted, so
									// repeated 2 or 6 states do not start a second one.
									if (mRotateRun == null) {
										mRotateView.setVisibility(View.GONE);
										mRotateView
												.setRefreshVisibility(View.VISIBLE);
										mRotateView
												.setRefreshText(mCurrentState);
										isRefreshing = true;
										mRotateRun = new Runnable() {
											private int increase = 0;
											@Override
											public void run() {
												if (mRotateView == null) {
													mRotateRun = null;
													return;
												}
												// Rotation is twice the offset, negated, plus 10
												// more each frame: with offset 30 the runs pass -50,
												// -40, -30 and so on.
												increase -= 10;
												Log.d("onPaddingChage", ""+(-(offset * 2) - (increase)));
												mRotateView
														.rotate(-(offset * 2)
																- increase);
												if(mRotateView.getCurrentY()!=70){
													mRotateView.setY(80);
													mRotateView.updateViewLayout();
												}
												// Reposts itself every frame until the listener
												// reports state 3; clearing the field lets the next
												// refresh start a fresh loop.
												if (mCurrentState != 3) {
													mRotateView.post(mRotateRun);
												} else {
													mRotateRun = null;
												}
											}
										};
										// The first frame runs at once inside the callback; later
										// frames come from post.
										mRotateRun.run();
									}
								}

								/**
								 * 下拉结束,提示上移后隐藏
								 */
								if (mCurrentState == 3) {
									if (mHideRun == null) {
										mHideRun = new Runnable() {
											private int increase = 0;
											@Override
											public void run() {
												if (mRotateView == null) {
													mHideRun = null;
													return;
												}
												// Start height: TOP_LIMIT after a refresh, otherwise
												// the offset plus 20 when the offset is above TOP,
												// otherwise TOP_LIMIT.
												int off = TOP_LIMIT;
	                                            if(isRefreshing) {
	                                                off = TOP_LIMIT;
	                                            } else if (offset > TOP ) {
													off = (offset +20);
												}
												// Each run moves the views up by 20 more. Starting
												// from 35, the y values are 15, -5, and so on down
												// to -105, so the seventh run ends the loop because
												// y drops under TOP.
												mRotateView.setY(off
														+ (increase -= 20));
												mRotateView.updateViewLayout();
												// Reposts every 10 ms while y is still at or above
												// TOP; otherwise it resets the flags so the next
												// pull starts from scratch.
												if (mRotateView.getCurrentY() >= TOP) {
													mRotateView.postDelayed(
															mHideRun, 10);
												} else {
													isScrolling = false;
													isRefreshing = false;
													mHideRun = null;
												}
												// Both views are set GONE on every run, the first
												// included, so the slide happens while they are
												// hidden.
												mRotateView.setVisibility(View.GONE);
												mRotateView.setRefreshVisibility(View.GONE);
											}
										};
										mHideRun.run();
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Holds the image and text views and whether they live in a WindowManager window or in a
	 * parent FrameLayout; getCurrentY reads the window y or the image top margin according to
	 * useWindow.
	 */
	public class RotateView {

		private WindowManager mWindowManager;
		private WindowManager.LayoutParams mWindowParams;

		private ViewGroup.MarginLayoutParams mImageParams;
		private ViewGroup.MarginLayoutParams mTextParms;

		private RotateImageView mOverlayImage;
		private TextView mReFreshText;

		private FrameLayout mParentView;
		private boolean useWindow;
		private int mWidth;
		protected transient Drawable mDrawable;

		private void initImage(FrameLayout frameLayout){
			useWindow = false;
			mParentView = frameLayout;
			mParentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			mReFreshText = new TextView(mParentView.getContext());
			mReFreshText.setTextColor(mParentView.getContext().getResources().getColor(R.color.white_70));
			mOverlayImage = new RotateImageView(mParentView.getContext());
			mParentView.addView(mOverlayImage);
			mParentView.addView(mReFreshText,layoutParams);
			// Read only after addView, because the parent assigns the params; FrameLayout supplies
			// FrameLayout.LayoutParams, which makes the margin casts valid.
			mImageParams = (ViewGroup.MarginLayoutParams) mOverlayImage.getLayoutParams();
			mTextParms = (ViewGroup.MarginLayoutParams) mReFreshText.getLayoutParams();
			mDrawable = mParentView.getContext().getResources().getDrawable(R.drawable.animated_rotate_flower);
			mWidth = mDrawable.getIntrinsicWidth();
			Log.d("mOverlayImage","widgh"+(DensityUtil.getActualScreenWidth() / 2) + "left" +mWidth);
			// Centers the image horizontally: a 1080 px screen and a 120 px drawable give a left
			// margin of 540 - 60 = 480.
			mImageParams.leftMargin = (DensityUtil.getActualScreenWidth() / 2) - (mWidth / 2);
			mImageParams.topMargin = DensityUtil.px2dip(TOP);

			mTextParms.topMargin = DensityUtil.px2dip(200);
			mOverlayImage.setVisibility(View.GONE);
		}

		private void initWindow(Context context){
			useWindow = true;
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mReFreshText = new TextView(context);
			mOverlayImage = new RotateImageView(context);
			mReFreshText.setTextColor(context.getResources().getColor(R.color.white_70));
			mOverlayImage.setScaleType(ImageView.ScaleType.CENTER);
			mWindowParams = new WindowManager.LayoutParams();
			mWindowParams.gravity = Gravity.CENTER_HORIZONTAL;
			mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			mWindowParams.format = 1;
			// The overlay window takes no key focus and lets touches outside it reach the windows
			// behind.
			mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mWindowParams.y = DensityUtil.px2dip(TOP);
			mWindowParams.width = mOverlayImage.getImageWidth();
			mWindowParams.height = mOverlayImage.getImageHeight();
			// Both views share one params object, so both get the image's size and the same y.
			mWindowManager.addView(mOverlayImage, mWindowParams);
			mWindowManager.addView(mReFreshText, mWindowParams);
			mOverlayImage.setVisibility(View.GONE);
		}

		public int  getCurrentY(){
			return useWindow ? mWindowParams.y : mImageParams.topMargin;
		}

		public void init(Context context , FrameLayout frameLayout) {
			/** frameLayout 为空时先添加到window */
			if(frameLayout == null)
				initWindow(context);
			else
				initImage(frameLayout);
		}
		
		/**
		 * View.post runs the runnable on the UI thread, so both loops touch the views from that
		 * thread.
		 */
		public void post(Runnable runnable){
			mOverlayImage.post(runnable);
		}
		
		public void postDelayed(Runnable runnable , int delay){
			mOverlayImage.postDelayed(runnable, delay);
		}
		
		public void setOverLayImageLoadBg(Drawable drawable){
			mOverlayImage.setmDrawable(drawable);;
		}

		public void removeView(){
			// Clearing mWindowManager makes a second call skip the window removal.
			if(useWindow && mWindowManager!=null){
				mWindowManager.removeView(mOverlayImage);
				mWindowManager.removeView(mReFreshText);
				mWindowManager = null;
			}
			if(mParentView!=null){
				mParentView.removeView(mOverlayImage);
				mParentView.removeView(mReFreshText);
			}
		}

		public void rotate(int value) {
			mOverlayImage.show(value);
		}

		public void setVisibility(int visibility) {
			mOverlayImage.setVisibility(visibility);
		}
		
		public void setRefreshVisibility(int visibility){
			mReFreshText.setVisibility(visibility);
		}

		/**
		 * Any other state leaves the text as it was.
		 */
		public void setRefreshText(int currentState) {
			if (currentState == 1)
				mReFreshText.setText("下拉刷新");
			else if (currentState == 0)
				mReFreshText.setText("松开刷新");
			else if (currentState == 2 || currentState == 6)
				mReFreshText.setText("正在刷新");
		}
		
		/**
		 * Both margins are written in either mode; the window y is written only in window mode.
		 */
		public void setY(int y){
			if(useWindow)
				mWindowParams.y = y;
			mImageParams.topMargin = y;
			mTextParms.topMargin = y;
		}
		
		public void updateViewLayout(){
			if(useWindow)
				mWindowManager.updateViewLayout(mOverlayImage, mWindowParams);
			mOverlayImage.setLayoutParams(mImageParams);
		}
	}
}
