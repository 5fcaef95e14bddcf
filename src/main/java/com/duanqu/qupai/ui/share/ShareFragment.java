/*
 * Shows an editable share message with a count of the characters still allowed. onCreate reads a
 * request type and a string array from the fragment's arguments. onCreateView inflates the layout,
 * and setData fills the text box with the formatted share_me string followed by one "@" mention
 * per array entry. A TextWatcher then recomputes the remaining count from the current text after
 * each edit.
 */
package com.duanqu.qupai.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.utils.FontUtil;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class ShareFragment extends BaseFragment {

    /**
     * The remaining count is this limit minus the text length, so 40 characters show 100 and
     * anything longer than 140 shows a negative number.
     */
    private static final int MAX_CONTENT_SIZE = 140;
    public static final String REQUESTTYPE = "requesttype";
    public static final String SHARECONTENT = "share_content";
    private String mTitle;
    private TextView tv_share_count;
    public EditText edit_share_content;
    public int requestType = 0;
    public Context mContext;
    /**
     * Held per instance, read from this fragment's own arguments.
     */
    private String[] share_content = null;
    private String code = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
    }

    /**
     * Arguments must be attached before onCreate runs; with no arguments, getArguments() returns
     * null and the first read throws.
     */
    private void getBundleData() {
        Bundle args = getArguments();
        requestType = args.getInt(REQUESTTYPE);
        share_content = args.getStringArray(SHARECONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.layout_invite_share, null, false);

        mContext = getActivity();
        edit_share_content = (EditText) view.findViewById(R.id.share_content);
        tv_share_count = (TextView) view.findViewById(R.id.tv_content_cout);
        setData();

        return view;
    }

    private void setData() {
        // Starts as a single space, so the mentions follow the prefix after a gap: entries
        // {"a","b"} give " @a@b", and the formatted share_me text is then put in front.
        String content = " ";

        if (share_content != null) {
            List<String> list = Arrays.asList(share_content);

            for (int i = 0; i < list.size(); i++) {
                content = content + "@" + list.get(i).toString();
            }
            String myShare = getResources().getString(R.string.share_me);
            content = String.format(myShare, code) + content;
            edit_share_content.setText(content);
        }

        // The watcher is added after the initial setText, so the first fill does not reach it; the
        // two lines after this block set the first count instead.
        edit_share_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                mTitle = edit_share_content.getText().toString();
                tv_share_count.setText("还可以输入:" + getLeftTextNum() + "个字");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });

        // mTitle must be assigned before getLeftTextNum is called, because that method calls
        // length() on it and it starts out null.
        mTitle = edit_share_content.getText().toString();
        tv_share_count.setText("还可以输入:" + getLeftTextNum() + "个字");
    }

    /**
     * String.length() counts UTF-16 units, so a character outside the Basic Multilingual Plane
     * uses two of the 140.
     */
    private int getLeftTextNum() {
        return MAX_CONTENT_SIZE - mTitle.length();
    }
}
