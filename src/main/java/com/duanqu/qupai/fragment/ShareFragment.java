/*
 * Builds an editable share message and keeps a live count of how many characters remain. onCreate
 * reads a request type, an invite code and a list of names from the fragment arguments.
 * onCreateView finds the edit box and counter and calls setData, which pre-fills the text from a
 * formatted resource string plus "@name" tags. A TextWatcher then refreshes mTitle and the counter
 * on every edit. The DataLoader callbacks are empty.
 */
package com.duanqu.qupai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.R;
import com.duanqu.qupai.request.DataLoader;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class ShareFragment extends BaseFragment implements DataLoader.LoadListenner {
	public Context mContext;
	public int requestType = 0;
	public EditText edit_share_content;
	private TextView tv_share_count;
	private ImageView share_img;
	/**
	 * Limit used by getLeftTextNum: a 100-character text leaves 40.
	 */
	private static final int MAX_CONTENT_SIZE = 140;
	public static final String REQUESTTYPE = "requesttype";
	public static final String SHARECONTENT = "share_content";
	/**
	 * Names turned into "@" tags by setData; when null, the edit box starts without pre-filled
	 * text.
	 */
	private String[] share_content = null;
	public static final String CODE = "code";
	private String code = "";
	private String mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundleData();
	}

	/**
	 * Requires fragment arguments; getArguments() returning null throws here. share_content is
	 * held per instance, read from this fragment's own arguments.
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		requestType = bundle.getInt(REQUESTTYPE);
		code = bundle.getString(CODE);
		share_content = bundle.getStringArray(SHARECONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is set here, not in onCreate, so it stays null until the view is created.
		View view = inflater.inflate(R.layout.layout_invite_share, null);
		mContext = getActivity();

		edit_share_content = (EditText) view.findViewById(R.id.share_content);
		tv_share_count = (TextView) view.findViewById(R.id.tv_content_cout);
		setData();

		return view;
	}

	private void setData() {
		if (share_content != null) {
			List<String> content_list = Arrays.asList(share_content);
			// The leading space separates the tags from the default text, but names are joined
			// with no gap: ["a","b"] gives " @a@b".
			String temp_tag = " ";
			for (int i = 0; i < content_list.size(); i++) {
				temp_tag += ("@" + content_list.get(i).toString());
			}

			String temp = getResources().getString(R.string.invite_content_share);
			// The invite code from the arguments is placed into the resource template before the
			// tags are appended.
			String def_content = String.format(temp, code);
			edit_share_content.setText(def_content + temp_tag);
		}

		edit_share_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// mTitle must be refreshed first because getLeftTextNum reads it rather than the
				// CharSequence passed in.
				mTitle = edit_share_content.getText().toString();
				tv_share_count.setText("还可以输入:"+getLeftTextNum() + "个字");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mTitle = edit_share_content.getText().toString();
		tv_share_count.setText("还可以输入:"+getLeftTextNum() + "个字");
	}

	@Override
	public void onLoadEnd(Object data, Object pageData, int pageid) {
	}

	@Override
	public void onLoadError(Object data, int pageid, int errorCode) {
	}

	@Override
	public void onLoadStart(int type) {
	}

	/**
	 * Counts UTF-16 chars of mTitle, so callers must have set mTitle first; the result goes below
	 * zero once the text exceeds 140.
	 */
	private int getLeftTextNum() {
		return (MAX_CONTENT_SIZE - mTitle.length());
	}
}
