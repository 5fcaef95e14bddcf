/*
 * Switches a pull-to-refresh scroll view between hidden, a loading spinner and an error message.
 * Pulling is enabled only while the error shows, and a pull then calls the ErrorRefresh callback
 * when one is set.
 */
package com.duanqu.qupai.ui.home;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshScrollView;

public class WaitingMeditor {
	private ErrorRefresh mErrorRefresh;

	public interface ErrorRefresh {
		public void onErrorRefresh();
	}

	private final ProgressBar waitingBar;
	private final PullToRefreshScrollView mNoDataView;
	private final TextView text;

	public WaitingMeditor(View view) {
		// The view must be a PullToRefreshScrollView holding waiting_bar and empty_text, and it
		// starts hidden.
		mNoDataView = (PullToRefreshScrollView) view;
		mNoDataView.setVisibility(View.GONE);
		waitingBar = (ProgressBar) mNoDataView.findViewById(R.id.waiting_bar);
		text = (TextView) mNoDataView.findViewById(R.id.empty_text);
	}

	public void showWaiting() {
		mNoDataView.setVisibility(View.VISIBLE);
		waitingBar.setVisibility(View.VISIBLE);
		text.setVisibility(View.GONE);
		// Pulling is disabled so the user cannot trigger a refresh while loading.
		mNoDataView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	public void cancelWaiting() {
		// Ends any refresh animation still running before the view is hidden.
		onRefreshCompleted();
		mNoDataView.setVisibility(View.GONE);
	}

	public void showError(int resid) {
		mNoDataView.setVisibility(View.VISIBLE);
		waitingBar.setVisibility(View.GONE);
		text.setVisibility(View.VISIBLE);
		text.setText(resid);
		// Pulling is allowed only from the top, and each call sets a new listener that calls
		// mErrorRefresh at refresh time, so the callback can be set later.
		mNoDataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mNoDataView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						if (mErrorRefresh != null) {
							mErrorRefresh.onErrorRefresh();
						}
					}
				});
	}

	public void onRefreshCompleted() {
		mNoDataView.onRefreshComplete();

	}

	public void setmErrorRefresh(ErrorRefresh mErrorRefresh) {
		this.mErrorRefresh = mErrorRefresh;
	}

	public View getView() {
		return mNoDataView;
	}
}
