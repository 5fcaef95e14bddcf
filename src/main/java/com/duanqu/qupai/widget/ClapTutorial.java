/*
 * Shows a tutorial overlay in a translucent, non-cancelable dialog when the host attaches to a
 * window, and dismisses it on detach. Tapping either the root layout or the tutorial text hides
 * the layout, dismisses the dialog and stores false under PREFS_CLAP_TUTORIAL in the default
 * shared preferences. isEnabled reads that flag with a default of true, so callers can skip the
 * tutorial once it has been dismissed. onCreate does nothing.
 */
package com.duanqu.qupai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.duanqu.qupai.R;

public class ClapTutorial {
	private Dialog _FilterDialog;

	public static final String PREFS_CLAP_TUTORIAL = "com.duanqu.qupai.tutorial.CLAP_TUTORIAL";

	public ClapTutorial() {
	}

	public void onCreate(Context context) {
	}

	public void onAttachedToWindow(Context context) {
		showFilterDialog(context);
	}

	public void onDetachedFromWindow(Context context) {
		dismissFilterDialog();
	}

	private TextView tutorial_dialog_filter_all;
	private android.widget.FrameLayout layout_dialog_filter;

	private void showFilterDialog(Context context) {

		// A new Dialog is built on every attach, and _FilterDialog is replaced by it.
		_FilterDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Not focusable: the dialog window never takes focus, but still receives touches.
		_FilterDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// The dialog cannot be cancelled by the back key, so only the two click targets below can
		// close it.
		_FilterDialog.setCancelable(false);

		_FilterDialog.setContentView(R.layout.tutorial_dialog_clap);

		View view_root    = _FilterDialog.findViewById(R.id.view_root);
		// View.findViewById also matches the view itself, so this returns view_root again. The
		// root of tutorial_dialog_clap must therefore be a FrameLayout, or the cast throws.
		layout_dialog_filter = (android.widget.FrameLayout)view_root.findViewById(R.id.view_root);
		tutorial_dialog_filter_all = (TextView)view_root.findViewById(R.id.tutorial_dialog_clap_all);

		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		// The action bar height is resolved from the context's theme and falls back to 0 when the
		// attribute is absent.
		int actionbarSize = (int)a.getDimension(0, 0);
		a.recycle();

		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

		// Places the text right-aligned, 10 px above the bottom of the action bar area.
		params.setMargins(0,actionbarSize-10,0,0);
		params.gravity = Gravity.RIGHT;
		tutorial_dialog_filter_all.setLayoutParams(params);

		layout_dialog_filter.setOnClickListener(_OnClickListener);
		tutorial_dialog_filter_all.setOnClickListener(_OnClickListener);

		_FilterDialog.show();

	}

	private void dismissFilterDialog() {

		if(_FilterDialog != null) {

			_FilterDialog.dismiss();

			_FilterDialog = null;
		}
	}

	View.OnClickListener _OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both views, so the id tells them apart. Both branches do the
			// same work.
			if(v.getId() == R.id.tutorial_dialog_clap_all){
				layout_dialog_filter.setVisibility(View.GONE);
				onFilterDialogClick(v);
			}else if(v.getId() == R.id.view_root){
				layout_dialog_filter.setVisibility(View.GONE);
				onFilterDialogClick(v);
			}
		}
	};

	private void onFilterDialogClick(View v) {

		dismissFilterDialog();

		// commit() writes synchronously, so isEnabled returns false immediately after the tutorial
		// is dismissed.
		setEnabled(v.getContext(), false);
	}

	private static void setEnabled(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(PREFS_CLAP_TUTORIAL, value).commit();
	}

	public static boolean isEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so the tutorial is shown until it has been dismissed once.
		return prefs.getBoolean(PREFS_CLAP_TUTORIAL, true);
	}
}
