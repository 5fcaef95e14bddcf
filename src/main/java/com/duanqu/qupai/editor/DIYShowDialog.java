/*
 * Shows a no-title dialog that previews a DIY animation asset and explains how to unlock it.
 * newInstance stores the asset id and file path as arguments, and onCreate reads them back.
 * onCreateView looks the asset up through the target fragment, which must be a VideoEditFragment2.
 * It reads the animation data and places a DIYOverlayController in a 200 dp preview area. The same
 * method assembles the explanation from five string resources with alternating black and bold
 * green spans. onStart and onStop resume and pause the preview animation, and the dialog can be
 * dismissed by its OK button, back or an outside touch.
 */
package com.duanqu.qupai.editor;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.utils.FontUtil;

public class DIYShowDialog extends DialogFragment{
	public static final String DATA_KEY = "id";
	public static final String URI_KEY = "contenturi";
	private long assetId;
	private String path;
	private TextView tv_need_share;
	private TextView ok;
	private FrameLayout animationView;
	DIYOverlayController controller;
	private DynamicImage data;
	
	public static DIYShowDialog newInstance(long id,String path) {
		DIYShowDialog i = new DIYShowDialog();
		Bundle b = new Bundle();
		b.putLong(DATA_KEY, id);
		b.putString(URI_KEY, path);
		i.setArguments(b);
		return i;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only when the dialog was created through newInstance.
		assetId = getArguments().getLong(DATA_KEY);
		path = getArguments().getString(URI_KEY);
		// A theme of 0 keeps the default dialog theme while dropping the title.
		setStyle(STYLE_NO_TITLE, 0);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		final View root = FontUtil.applyFontByInflate(getActivity(), R.layout.dlg_qupai_diy_show, null);
		animationView = (FrameLayout) root.findViewById(R.id.animation);
		tv_need_share = (TextView) root.findViewById(R.id.tv_need_share);
		ok = (TextView) root.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		// The target fragment must be set and be a VideoEditFragment2, or this cast and call
		// throw.
		AssetInfo asset = ((VideoEditFragment2)getTargetFragment()).getDataProvider().find(AssetRepository.Kind.DIY, assetId);
		if (asset!=null) {
			ProjectClient project_client = ((VideoEditFragment2)getTargetFragment()).getProjectClient();
			SceneFactory.Client scene_client = project_client.getSceneFactory().getClient();
			data = scene_client.readDIYAnimation(asset.getContentURIString());
			// A null font resolver gives the default typeface, and 200 dp becomes pixels by
			// density: at density 2.0 the target is 400 px, so a 320-unit element is drawn 200 px
			// wide. Passing false for isFirstAnimation hides the cancel button and activates the
			// view.
			controller = new DIYOverlayController(animationView,null, data, -2, path,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()), false, false);
		}
		String remark=getString(R.string.qupai_diy_locked_remark);
		String sms = getString(R.string.qupai_diy_locked_sms);
		String share = getString(R.string.qupai_diy_locked_share);
		String three = getString(R.string.qupai_diy_locked_three);
		String sucai = getString(R.string.qupai_diy_locked_sucai); 
		SpannableStringBuilder span = new SpannableStringBuilder(); 
		span.append(remark).append(sms).append(share).append(three).append(sucai);
		// Each span runs from the previous end over the next string's length: a 10-character
		// remark and 4-character sms give the sms span 10 to 14.
		int start = 0; 
		int end = remark.length(); 
		span.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.black)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		start = end; 
		end += sms.length();
		// The second and fourth pieces are bold and green; the others stay black.
		span.setSpan(new BoldTypefaceSpan("bold", Typeface.DEFAULT_BOLD,getResources().getColor(R.color.qupai_trim_green_default)),start,
				end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		start = end; 
		end += share.length();
		span.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.black)),start,
				end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start=end;
		end+=three.length();
		span.setSpan(new BoldTypefaceSpan("bold", Typeface.DEFAULT_BOLD,getResources().getColor(R.color.qupai_trim_green_default)),start,
				end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		start=end;
		end+=sucai.length();
		span.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.black)),start,
				end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_need_share.setText(span);
		
		return root;
	}
	
	/**
	 * Wraps one string in a single foreground colour span; color is a colour resource id, not a
	 * colour value.
	 */
	private SpannableStringBuilder setSpanable(String str,int color){
		SpannableStringBuilder sucaiblack = new SpannableStringBuilder(); 
		sucaiblack.append(str);
		sucaiblack.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sucaiblack;
	}
	/**
	 * Valid only while the host activity is a VideoActivity.
	 */
	private VideoActivity getHostActivity(){
		return (VideoActivity)getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog =  super.onCreateDialog(savedInstanceState);
		// Resizes the dialog window when the soft keyboard opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Allows closing by the back key and by touching outside the dialog.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	/**
	 * 获取样式
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getDialogTheme(boolean lightTheme) {
		final int version = Build.VERSION.SDK_INT;
		if (version < Build.VERSION_CODES.HONEYCOMB) {
			return android.R.style.Theme_Dialog;
		} else {
			return lightTheme ? android.R.style.Theme_Holo_Light_Dialog
					: android.R.style.Theme_Holo_Dialog;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		
		// The controller is null when the asset was not found, so there is nothing to play.
		if (controller!=null) {
			controller.start();
		}
		super.onStart();
	}
	@Override
	public void onStop() {
		// Pauses playback while the dialog is not visible; onStart resumes it.
		if (controller!=null) {
			controller.pause();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
