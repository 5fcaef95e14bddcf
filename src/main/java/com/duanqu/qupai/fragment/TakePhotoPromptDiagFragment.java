/*
 * Shows a dialog anchored to the bottom with camera, file, optional "show header" and cancel
 * buttons. Each click reports one OPTION_* code to the callbackHandler and then dismisses the
 * dialog. Constructors fix the callback, title and type. onCreate applies a frameless style.
 * onCreateView wires the buttons and, for TYPE_NORMAL and TYPE_NORMAL_SHOW_HEADER, moves the
 * window to the bottom, dims what is behind it and hides the title. onResume widens the window
 * once, and onResume and onPause bracket the page for MobclickAgent.
 */
package com.duanqu.qupai.fragment;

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
import com.umeng.analytics.MobclickAgent;

/** 自定义Dialog提示对话框Fragement */
@SuppressLint("ValidFragment")
public class TakePhotoPromptDiagFragment extends DialogFragment{

	private callbackHandler mHandler;//回调函数
	private TextView mTitleTextView;//提示语
	private Button mTakePhotoButton;//相机
	private Button mChooseFileButton;//文件
	private Button mCancelButton;//取消按钮
	private Button mShowUserHeader;// 查看头像
	/**
	 * Codes passed to callbackHandler.onCallback; each one matches exactly one button id in
	 * onClick.
	 */
	public static final int OPTION_CANCEL = 0;
	public static final int OPTION_CAMER = 1;
	public static final int OPTION_FILE = 2;
	public static final int OPTION_SHOW_HEADER = 3;

	/**
	 * Chooses the button set in onCreateView: TYPE_NORMAL hides the header button and
	 * TYPE_NORMAL_SHOW_HEADER shows it.
	 */
	private int mDiagType = 1;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_NORMAL_SHOW_HEADER = 2;
	/**
	 * Lets onResume resize the window only the first time it runs for this instance.
	 */
	private boolean mSetOnce = true;
	private String mTitle = "";

	/**
	 * Leaves the title empty, the type TYPE_NORMAL and no callback, so a button click only
	 * dismisses.
	 */
	public TakePhotoPromptDiagFragment() {
		super();
	}
	
	public TakePhotoPromptDiagFragment(callbackHandler callback) {
		this(callback, "");
	}
	
	public TakePhotoPromptDiagFragment(callbackHandler callback, String title) {
		this(callback, title, TYPE_NORMAL);
	}
	
	/**
	 * 构造函数,用于自定义中重写
	 * @param callback
	 */
	public TakePhotoPromptDiagFragment(callbackHandler callback, String title, int  diag_type) {
		mHandler = callback;
		mTitle = title;
		mDiagType = diag_type;
	}
	
	/**
	 * 点击任何按钮后的处理方式
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Without a callback, any click just closes the dialog and reports no option.
			if (mHandler == null) {
				TakePhotoPromptDiagFragment.this.dismiss();
				return;
			}
			// The ids are distinct, so at most one callback fires per click; a click whose id
			// matches none of them still falls through to dismiss.
			if(v.getId() == R.id.take_photo_button){
				mHandler.onCallback(OPTION_CAMER);// 调用相机
			}
			if(v.getId() == R.id.choose_file_button){
				mHandler.onCallback(OPTION_FILE);// 使用文件
			}
			if(v.getId() == R.id.show_user_head_button){
				mHandler.onCallback(OPTION_SHOW_HEADER);// 显示头像
			}
			if(v.getId() == R.id.cancel_button){
				mHandler.onCallback(OPTION_CANCEL);
			}
			TakePhotoPromptDiagFragment.this.dismiss();
		}
	};
	
	/**
	 * 设置回调函数
	 * @param callback 回调函数
	 */
	public void setCallBackHandler(callbackHandler callback) {
		mHandler = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ChannelMoreDlgStyle); // 必须添加,才能设置背景透明
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.layout_prompt_takephoto, container);
		mTitleTextView = (TextView) view.findViewById(R.id.diag_title);
		
		// Buttons get listeners and the window is styled for any non-null title, empty included,
		// with or without a callback.
		if (mTitle != null) {
			mTitleTextView.setText(mTitle);
		
			mShowUserHeader = (Button) view.findViewById(R.id.show_user_head_button);
			mShowUserHeader.setOnClickListener(onClick);
		
			switch (mDiagType) {
			case TYPE_NORMAL:
				break;
			case TYPE_NORMAL_SHOW_HEADER:
				break;
			default:
				view = null;
				break;
			}
		
			/**
			 * 当对话框类型是：1和2时调用
			 */
			if(mDiagType == TYPE_NORMAL ||
			   mDiagType == TYPE_NORMAL_SHOW_HEADER) {
				mShowUserHeader.setVisibility(View.GONE);
			
				mTakePhotoButton = (Button) view.findViewById(R.id.take_photo_button);
				mTakePhotoButton.setOnClickListener(onClick);
			
				mChooseFileButton = (Button) view.findViewById(R.id.choose_file_button);
				mChooseFileButton.setOnClickListener(onClick);
			
				mCancelButton = (Button) view.findViewById(R.id.cancel_button);
				mCancelButton.setOnClickListener(onClick);
			
				//对齐
				WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
				layoutParams.gravity = Gravity.BOTTOM;
				layoutParams.dimAmount = 0.5f;
				layoutParams.windowAnimations = R.style.dialog_animation_trans;
				getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
				if (mDiagType == TYPE_NORMAL_SHOW_HEADER) {
					mShowUserHeader.setVisibility(View.VISIBLE);
				}
				mTitleTextView.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		//用dialog自带的方法,无法达到放大效果
		if (mSetOnce) {
			// Full width and content height are applied before super.onResume, on the first resume
			// only.
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			mSetOnce = false;
		}
		
		super.onResume();
		// The same page name is used by TimelineBottomOpFragment, so both dialogs count as one
		// page in the analytics.
		MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
	}


	/**
	 * Implemented by the host to receive OPTION_CANCEL, OPTION_CAMER, OPTION_FILE or
	 * OPTION_SHOW_HEADER.
	 */
	public interface callbackHandler {
		/**
		 * @param operation 按了哪个按钮
		 */
		public void onCallback(int operation);
	}
	
}
