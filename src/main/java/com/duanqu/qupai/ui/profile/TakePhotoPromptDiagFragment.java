/*
 * A dialog anchored to the bottom of the screen that offers camera, file, cancel and, optionally,
 * show-header buttons. It reports the tapped button to a callbackHandler as an OPTION_ code and
 * then closes. The constructors store the handler, title and type. onCreateView inflates the
 * layout, attaches the shared onClick listener to the buttons and positions the window. The first
 * onResume stretches the window to full width. onResume and onPause bracket an analytics page.
 */
package com.duanqu.qupai.ui.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class TakePhotoPromptDiagFragment extends DialogFragment {

	/**
	 * Dialog types passed to the constructor. TYPE_NORMAL_SHOW_HEADER also shows the header
	 * button, and any other value makes onCreateView return null.
	 */
	public final static int TYPE_NORMAL = 1;
	public final static int TYPE_NORMAL_SHOW_HEADER = 2;

	/**
	 * Codes passed to callbackHandler.onCallback, one for each button.
	 */
	public final static int OPTION_CANCEL = 0;
	public final static int OPTION_CAMER = 1;
	public final static int OPTION_FILE = 2;
	public final static int OPTION_SHOW_HEADER = 3;

	private Button mTakePhotoButton;
	private Button mChooseFileButton;
	private Button mCancelButton;
	private Button mShowUserHeader;
	private TextView mTitleTextView;

	private int mDiagType = TYPE_NORMAL;
	/**
	 * Stays true until the first onResume sets the window size, so later resumes leave the size
	 * alone.
	 */
	private boolean mSetOnce = true;
	private String mTitle = "";
	/**
	 * Null when the fragment is built with the no-argument constructor and setCallBackHandler is
	 * never called; onClick then only dismisses.
	 */
	private callbackHandler mHandler;

	public static interface callbackHandler{
		public void onCallback(int msg);
	}

	/**
	 * The framework re-creates fragments through this constructor, which leaves mHandler null and
	 * mTitle "".
	 */
	public TakePhotoPromptDiagFragment() {}

	public TakePhotoPromptDiagFragment(callbackHandler handler) {
		this(handler, "");
	}

	public TakePhotoPromptDiagFragment(callbackHandler handler, String title) {
		this(handler, title, TYPE_NORMAL);
	}

	/**
	 * A null title makes onCreateView skip all wiring, so no button gets a listener.
	 */
	public TakePhotoPromptDiagFragment(callbackHandler handler, String title, int diagType) {
		mHandler = handler;
		mTitle = title;
		mDiagType = diagType;
	}

	public void setCallBackHandler(callbackHandler _handler) {
		this.mHandler = _handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Removes the dialog frame and applies the dialog's theme from resources.
		setStyle(STYLE_NO_FRAME, R.style.ChannelMoreDlgStyle);
	}

	/**
	 * Maps each button id to its OPTION_ code for mHandler; with no handler set (a dialog the
	 * system re-created), a click only dismisses.
	 * The dialog is dismissed after every click, even for an id not listed here.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mHandler == null) {
				dismiss();
				return;
			}
			// These are separate ifs rather than else-ifs, but the ids differ, so at most one
			// callback fires per click.
			if (v.getId() == R.id.take_photo_button) {
				mHandler.onCallback(OPTION_CAMER);
			}
			if (v.getId() == R.id.choose_file_button) {
				mHandler.onCallback(OPTION_FILE);
			}
			if (v.getId() == R.id.show_user_head_button) {
				mHandler.onCallback(OPTION_SHOW_HEADER);
			}
			if (v.getId() == R.id.cancel_button) {
				mHandler.onCallback(OPTION_CANCEL);
			}

			dismiss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View diag = FontUtil.applyFontByInflate(getActivity(),
				R.layout.layout_prompt_takephoto, container, false);

		mTitleTextView = (TextView) diag.findViewById(R.id.diag_title);

		// The buttons get their listeners for any non-null title, empty included, with or
		// without a handler.
		if (mTitle != null) {
			mTitleTextView.setText(mTitle);

			mShowUserHeader = (Button) diag
					.findViewById(R.id.show_user_head_button);
			mShowUserHeader.setOnClickListener(onClick);
			if (mDiagType == TYPE_NORMAL || mDiagType == TYPE_NORMAL_SHOW_HEADER) {

				// Hidden for both types here; only the show-header type makes it visible again
				// further down.
				mShowUserHeader.setVisibility(View.GONE);

				mTakePhotoButton = (Button) diag
						.findViewById(R.id.take_photo_button);
				mTakePhotoButton.setOnClickListener(onClick);

				mChooseFileButton = (Button) diag
						.findViewById(R.id.choose_file_button);
				mChooseFileButton.setOnClickListener(onClick);

				mCancelButton = (Button) diag.findViewById(R.id.cancel_button);
				mCancelButton.setOnClickListener(onClick);

				// Dialog sits at the bottom and dims what is behind it
				WindowManager.LayoutParams wl = getDialog().getWindow()
						.getAttributes();
				wl.gravity = Gravity.BOTTOM;
				wl.dimAmount = 0.5f;
				wl.windowAnimations = R.style.dialog_animation_trans;
				getDialog().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				// Only TYPE_NORMAL_SHOW_HEADER shows the header button again.
				if (mDiagType == TYPE_NORMAL_SHOW_HEADER) {
					mShowUserHeader.setVisibility(View.VISIBLE);
				}

				// The title view is hidden for both known types, so the text set above is never
				// seen.
				mTitleTextView.setVisibility(View.GONE);

			} else {
				// Any other type returns null, so the dialog gets no content
				// view.
				diag = null;
			}
		}

		return diag;
	}

	@Override
	public void onResume() {
		if (mSetOnce) {
			// Full width with height wrapping the content, applied only on the first resume of
			// this instance.
			getDialog().getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			mSetOnce = false;
		}
		super.onResume();

		// Paired with onPageEnd in onPause, using the same page name.
		MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
	}

}
