/*
 * Collects a country calling code and a phone number, then asks the server to send a verification
 * code to that number. The code field is prefilled in the background from a bundled country asset
 * keyed by the network country ISO, or it can come from the fragment arguments or a chooser
 * activity. A text watcher enables the next button, and a tap on it starts ObtainVCodeLoader. On
 * success the code and trimmed number go to the host through PhoneListener; on failure the button
 * is re-enabled and an error line is shown. Keyboard resize events go through mHandler, which
 * shifts the input block upward. The host activity is cast to both BindPhoneActivity and
 * PhoneListener, so it must be both.
 */
package com.duanqu.qupai.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.CountryCodeForm;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.ResizeLayout;
import com.duanqu.qupai.widget.ResizeLayout.OnResizeListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPhoneFragment extends Fragment implements OnTouchListener{
	
	/**
	 * Implemented by the host activity; onLoadEnd calls it with bind=true after a code request
	 * succeeds.
	 */
	public interface PhoneListener {
		void changerFragment(boolean bind,String stateCode,String PhoneNUmber);
	}
	
	/**
	 * Matched in onActivityResult to recognise the chooser's reply.
	 */
	public final static int REQUEST_CODE_CHOOSE_STATE_CODE = 100;
		
	private Context mContext;
	
	private LinearLayout mStateCodeLayout;
	private TextView mStateCodeTxt;
	private EditText mPhoneTxt;
	private ImageButton backBtn;
	private ImageButton nextBtn;
	private TextView jumpTxt;
	private TextView errorTxt;
	/**
	 * Created on the first next tap and reused for every later request; cancelled on back and in
	 * onStop.
	 */
	private ObtainVCodeLoader    obtainLoader;
	private LinearLayout inputLayout;
	
	/**
	 * Maps ISO country code to calling code. It is filled on the AsyncTask's worker thread and
	 * read in onPostExecute.
	 */
	private Map<String, String> countryMap = new HashMap<String, String>();
	
	private LoadListenner obtainListener = new LoadListenner(){

		@Override
		public void onLoadEnd(Object data, int statecode, LoadType operation) {
			// After success the button stays disabled until the text watcher sees new text.
			nextBtn.setEnabled(false);
			String content = (String)data;
			// A non-empty server message replaces the default success toast.
			if(content != null && !content.isEmpty()){
				ToastUtil.showToast(mContext, content, Toast.LENGTH_SHORT,Gravity.CENTER);
			}else{
				// getResources needs the fragment to be attached, so the default toast is skipped
				// once it is detached.
				if(isAdded()){
					ToastUtil.showToast(mContext, getResources().getString(R.string.sendvcode_success), Toast.LENGTH_SHORT,Gravity.CENTER);
				}
			}
			// The number is trimmed here, although obtainVCode sent the untrimmed text.
			String stateCode = mStateCodeTxt.getText().toString() ;
			String phone = mPhoneTxt.getText().toString().trim();
			((PhoneListener)getActivity()).changerFragment(true,stateCode,phone);
		}

		@Override
		public void onLoadError(int errorcode, Object errorbody, LoadType operation) {
			// Re-enabled so the user can retry after any error.
			nextBtn.setEnabled(true);
			
			errorTxt.setVisibility(View.VISIBLE);
			
			// Each known server code picks its own message, and any other code falls back to the
			// generic failure text.
			if(errorcode == 20104){
				//电话号码被注册了
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("num_taken");
				errorTxt.setText(R.string.register_phone_tips);
			}else if(errorcode == 20106){
				//电话号码有问题
				UmengTrackingAgent.getInstance(getActivity()).sendEvent("num_error");
				errorTxt.setText(R.string.register_phone_error);
			}else if(errorcode == 20107){
				errorTxt.setText(R.string.register_phone_registered);
			}else if(errorcode == 20108){
				errorTxt.setText(R.string.register_phone_fast);
			}else if(errorcode == 20110){
				errorTxt.setText(R.string.register_send_error);
			}else if(errorcode == 10006){
				// For this code the message also depends on the edition check.
				if(EditionUtils.EditionIsCommon(mContext)){
					errorTxt.setText(R.string.send_verify_error);
				}else{
					errorTxt.setText(R.string.register_num_tips);
				}
				
			}else{
				errorTxt.setText(R.string.register_verify_code_failed);
			}
		}
	};
	
	private OnClickListener stateClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent in = new Intent(mContext, ChooseStateCodeActivity.class);
			// The chosen code comes back through onActivityResult.
			startActivityForResult(in, REQUEST_CODE_CHOOSE_STATE_CODE);
			
		}
	};
	
	private OnClickListener backBtnListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			UmengTrackingAgent.getInstance(getActivity()).sendEvent("num_back");
			// Stops any pending code request before the activity is finished.
			if(obtainLoader != null){
				obtainLoader.cancel();
			}
			// Creates a QQ SDK client from the app id in resources and logs it out, then closes
			// the host activity.
			String mPPID = mContext.getString(R.string.qq_open_id);
			Tencent mTencent = Tencent.createInstance(mPPID, getActivity());
			mTencent.logout(getActivity());
			getActivity().finish();
		}
	};
	
	private OnClickListener nextBtnListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tracking event is sent only for new users who are not binding. Platform 0, 1 or
			// any other value picks the event name.
			if(((BindPhoneActivity)mContext).isNewUser() && ((BindPhoneActivity)mContext).isBinding() == 0){
				if(((BindPhoneActivity)mContext).getPlatForm() == 0){
					UmengTrackingAgent.getInstance(getActivity()).sendEvent("num_verify");
				}else if(((BindPhoneActivity)mContext).getPlatForm() == 1){
					UmengTrackingAgent.getInstance(getActivity()).sendEvent("num_fromwb_verify");
				}else{
					UmengTrackingAgent.getInstance(getActivity()).sendEvent("num_fromqq_verify");
				}
			}
			hideSoftInput();
			// Checking and then disabling the button lets repeated taps start at most one request
			// until a result arrives.
			if(nextBtn.isEnabled()){
				nextBtn.setEnabled(false);
				obtainVCode();
			}
		}
	};
	
	private OnClickListener cancelBtnListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			UmengTrackingAgent.getInstance(getActivity()).sendEvent("num_skip");
			hideSoftInput();
			((BindPhoneActivity)getActivity()).changerFragment(false,mStateCodeTxt.getText().toString(),mPhoneTxt.getText().toString(),"");
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The listeners later cast this context to BindPhoneActivity.
		mContext = getActivity();
		 View rootView = FontUtil.applyFontByInflate(getActivity(),R.layout.fragment_input_phone, container, false);
		 mStateCodeLayout = (LinearLayout)rootView.findViewById(R.id.layout_state_code);
		 mStateCodeTxt = (TextView)rootView.findViewById(R.id.txt_state_code);
		 mPhoneTxt = (EditText)rootView.findViewById(R.id.edit_phone);
		 backBtn = (ImageButton)rootView.findViewById(R.id.btn_back);
		 nextBtn = (ImageButton)rootView.findViewById(R.id.btn_next);
		 jumpTxt = (TextView)rootView.findViewById(R.id.txt_jump);
		 errorTxt = (TextView)rootView.findViewById(R.id.txt_error);
		 mPhoneTxt.addTextChangedListener(phoneWatch);
		 mPhoneTxt.setFocusable(true);
		 mPhoneTxt.setFocusableInTouchMode(true);
		 mPhoneTxt.requestFocus();
		 mStateCodeLayout.setOnClickListener(stateClickListener);
		 backBtn.setOnClickListener(backBtnListener);
		 nextBtn.setOnClickListener(nextBtnListener);
		 // Starts disabled. initPhoneNumber's setText later fires the watcher, which enables the
		 // button if the argument number is non-empty.
		 nextBtn.setEnabled(false);
		 backBtn.setOnTouchListener(this);
		 nextBtn.setOnTouchListener(this);
		 initResize(rootView);
		 initJumpBtn();
		 initStateCode();
		 initPhoneNumber();
		return rootView;
	}
	
	private void initResize(View root){
		 inputLayout = (LinearLayout)root.findViewById(R.id.input_layout);
		 ResizeLayout parent = (ResizeLayout)root.findViewById(R.id.resize_layout);
		 parent.setOnResizeListener(new OnResizeListener(){
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 200 marks a shrinking height, as when the keyboard opens, and 100 any other
				// change. arg2 carries the new height for mHandler.
				int change = 100;
				if(h<oldh){
					change = 200;
				}
				Message msg = new Message();
				msg.what = 32;
				msg.arg1 = change;
				msg.arg2 = h;
				mHandler.sendMessage(msg);
				
			}
		 });
	}
	
	private void initJumpBtn(){
		// The skip link appears only for new, non-binding users whose platform is not 0, and it
		// replaces the back button.
		if(((BindPhoneActivity)mContext).isNewUser() && ((BindPhoneActivity)mContext).isBinding() == 0 && ((BindPhoneActivity)mContext).getPlatForm() != 0){
			jumpTxt.setVisibility(View.VISIBLE);
			jumpTxt.setOnClickListener(cancelBtnListener);
			backBtn.setVisibility(View.GONE);
		}
	}
	
	private void initPhoneNumber(){
		// Optional arguments "stateCode" and "phoneNumber" prefill both fields.
		Bundle bundle = getArguments();
		if(bundle != null){
			mStateCodeTxt.setText(bundle.getString("stateCode"));
			mPhoneTxt.setText(bundle.getString("phoneNumber"));
			
		}
	}

	private void initStateCode(){
		// Without a ready SIM the field shows a prompt to choose a country instead.
		if(MobileUtil.isSimCardReady(mContext)){
			new AsyncTask<Void, Void, Boolean>(){

				@Override
				protected Boolean doInBackground(Void... params) {
					
					InputStream istream ;
					try{
						// If the asset cannot be opened the task returns false, and onPostExecute
						// leaves the field unchanged.
						istream = mContext.getAssets().open("country/country_json.txt");	
					}catch(IOException e)  {
						return false;
					}
					StringWriter sw = new StringWriter();
					FileUtil.copy(istream, sw);
					
					JSONObject object;
					try {
						object = new JSONObject(sw.toString());
					} catch (JSONException e) {
						return false;
					}
					
					try{
						String list = object.getString("state");
								
						// The "state" member holds a JSON array string parsed with fastjson. A
						// duplicate ISO key keeps the last code read.
						List<CountryCodeForm> dataList = JSON.parseArray(list, CountryCodeForm.class);
						for(CountryCodeForm item:dataList){
							countryMap.put(item.getIso(), item.getCode());
						}
					}catch(JSONException e){
						throw new AssertionError(e);
					}
					return true;
				}
				
				@Override
				protected void onPostExecute(Boolean result){
					if(result){
						// The network ISO is uppercased to match the map keys, for example "us"
						// becomes "US". An ISO missing from the map sets null text.
						String stateName= MobileUtil.getNetworkCountryIso(mContext).toUpperCase();
						String stateCode = countryMap.get(stateName);
						mStateCodeTxt.setText(stateCode);
					}
				}
			}.execute();
		}else{
			mStateCodeTxt.setText(R.string.choose_state);
		}
		
	}
	
	@Override
	public void onStop(){
		// Cancels any in-flight code request whenever the fragment stops.
		if(obtainLoader != null){
			obtainLoader.cancel();
		}
		super.onStop();
	}
	
	private void obtainVCode(){
		// Parameters are sent in this order: calling code, raw number text, binding flag, edition
		// string.
		int isBind =((BindPhoneActivity)getActivity()).isBinding();
		ArrayList<Object> paramsList = new ArrayList<Object>();
		paramsList.add(mStateCodeTxt.getText().toString());
		paramsList.add(mPhoneTxt.getText().toString());
		paramsList.add(isBind);
		if(EditionUtils.EditionIsCommon(mContext)){
			paramsList.add("common");
		}else{
			paramsList.add("common");
		}
		// init resets the listener and parameters on the reused loader before reload sends the
		// request.
		if(obtainLoader == null){
			obtainLoader = new ObtainVCodeLoader(null);
		}
		obtainLoader.init(obtainListener, null, paramsList);
		obtainLoader.reload();
	}
	
	private TextWatcher phoneWatch = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String phone = mPhoneTxt.getText().toString();
			// Together with afterTextChanged this keeps the next button enabled exactly when the
			// field is non-empty.
			if(phone.isEmpty()){
				nextBtn.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			String phone = mPhoneTxt.getText().toString();
			if(!phone.isEmpty()){
				nextBtn.setEnabled(true);
			}
		}
	};
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Only messages posted from initResize are handled here.
			case 32:
				switch (msg.arg1) {
				// When the height did not shrink, the top padding returns to 0.
				case 100:
					inputLayout.setPadding(inputLayout.getPaddingLeft(),0,inputLayout.getPaddingRight(),inputLayout.getPaddingBottom());
					break;
				default:
					// If 333dp converts to 666px and the new height is 500px, the offset is 166
					// and the top padding becomes -166, pulling the block upward. If the layout
					// fits, the padding is left unchanged.
					int screenHeight = msg.arg2;// 屏幕高度
					int layoutHeight = DataUtils.dip2px(getActivity(), 333);
					int offestHeight =0;
					if(layoutHeight > screenHeight){
						offestHeight = layoutHeight - screenHeight;
					}
					if(offestHeight > 0){
					
						inputLayout.setPadding(inputLayout.getPaddingLeft(),-offestHeight,inputLayout.getPaddingRight(),inputLayout.getPaddingBottom());
					}
					break;
				}

				break;

			default:
				break;
			}
		}

	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Scales the back button on press and release, and the next button only while it is
		// enabled. Returning false lets the click listeners still fire.
		if(v.getId() == R.id.btn_back){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				ImageUtil.imageZoomInAnima(backBtn);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				ImageUtil.imageZoomOutAnima(backBtn);
			}
		}else if(v.getId() == R.id.btn_next){
			if(nextBtn.isEnabled()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ImageUtil.imageZoomInAnima(nextBtn);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					ImageUtil.imageZoomOutAnima(nextBtn);
				}
			}
		}
		return false;
	}
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The next button's window token identifies the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(nextBtn.getWindowToken(), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled chooser leaves the current code as it is.
		if(requestCode == REQUEST_CODE_CHOOSE_STATE_CODE && resultCode == Activity.RESULT_OK){
			String stateCode = data.getStringExtra("choose_country_code");
			mStateCodeTxt.setText(stateCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
