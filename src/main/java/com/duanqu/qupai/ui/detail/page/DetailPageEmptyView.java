/*
 * Wraps an inflated placeholder layout that the list shows as a footer when comments or likes are
 * empty, loading or failed to load. Each state method records a type in mType and then goes
 * through setText. setText reveals the layout, shows the icon only for the comment type and sets
 * the message. clear hides the layout again, and callers place getView() in their list.
 */
package com.duanqu.qupai.ui.detail.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.AutoFillEmptyLayout;

/**
 * @AboutClass:负责评论以及点赞空View的逻辑
 */
public class DetailPageEmptyView {
	private AutoFillEmptyLayout root;
	private LinearLayout mEmptyLayout;
	private TextView mTextView;
	private ImageView mImageView;
	/**
	 * Defaults to the comment type, so setText shows the icon until setLikeEmpty or
	 * setLoadDataError with another type changes it.
	 */
	private int mType = LOAD_ERROR_COMMENT;
	public static final int LOAD_ERROR_COMMENT = 1;
	public static final int LOAD_ERROR_LIKE = 2;

	public DetailPageEmptyView(Context context) {
		initView(context);
	}

	private void initView(Context context) {
		root = (AutoFillEmptyLayout) FontUtil.applyFontByInflate(context, R.layout.detail_page_nodata, null, false);
		mEmptyLayout = (LinearLayout) root.findViewById(R.id.circle_page_nodata_empty_layout);
		mTextView = (TextView) root.findViewById(R.id.large_gray_text_view);
		mImageView = (ImageView) root.findViewById(R.id.circle_page__nodata_empty_icon);
	}

	public void setRefreshButtonClick(RefreshButtonClick refreshButtonClick) {

	}

	/**
	 * @AboutUI:点击回调接口
	 */
	public interface RefreshButtonClick {
		public abstract void onButtonClick(int type);
	}

	public void setLoadDataError(int type, RefreshButtonClick refreshButtonClick) {
		mType = type;
		setText(root.getContext().getString(R.string.message_load_error_data));
	}

	/**
	 * The icon is hidden before setText runs, but setText makes it visible again while mType is
	 * the comment type.
	 */
	public void showWatting() {
		mImageView.setVisibility(View.GONE);
		setText(root.getContext().getString(R.string.message_load_watting));
	}

	public void setCommentEmpty() {
		mType = LOAD_ERROR_COMMENT;
		setText(root.getContext().getString(R.string.message_comment_empty));
	}

	public void setLikeEmpty() {
		mType = LOAD_ERROR_LIKE;
		setText(root.getContext().getString(R.string.message_like_empty));
	}

	/**
	 * This method only ever switches the icon on, never off. Once shown, it stays visible after a
	 * later switch to the like type until showWatting hides it.
	 */
	public void setText(String text) {
		mEmptyLayout.setVisibility(View.VISIBLE);
		if (mType == LOAD_ERROR_COMMENT) {
			mImageView.setVisibility(View.VISIBLE);
		}
		mTextView.setText(text);
	}

	/**
	 * 做一些干净的清理工作
	 */
	public void clear() {
		// mType and the icon state are left as they are, and the next state method brings the
		// layout back.
		mTextView.setText("");
		mEmptyLayout.setVisibility(View.GONE);
	}

	/**
	 * 获取实际的view
	 */
	public View getView() {
		return root;
	}
}
