/*
 * Shows a bottom-anchored, full-width comment dialog with an edit text, a send button, an emotion
 * toggle, and six pages of emoji grids in a ViewPager. mInputMode drives the toggle: 2 shows the
 * emoji panel and hides the keyboard, and any other value hides the panel and opens the keyboard
 * after a delay. closeKeyboard sets the mode to 1, and the delayed keyboard runnable sets it to 2.
 * The arguments bundle must carry a "hint" string and may carry a boolean "inputmode" that picks
 * the starting mode. Sends are trimmed, length-checked and passed to OnStateChangeListener, and
 * dismissal is passed to the stored OnDismissListener.
 */
package com.duanqu.qupai.ui.detail.page;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.emoji.People;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailPageDialog extends DialogFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    public EditText mEditView;
    private ViewPager vp;
    private RadioGroup _PageSelector;
    private List<GridView> gridList = new ArrayList<GridView>();
    private LinearLayout comment_input_layout;
    private LinearLayout emoji_keyboard;
    private Button mSend;
    private ImageView comment_emotion;
    /**
     * 0 while the view is being built, 1 after the keyboard is closed, and 2 once the keyboard is
     * requested or the edit text is touched.
     */
    private int mInputMode;
    private OnStateChangeListener mOnStateChangeListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Arguments with a "hint" entry must be set before the dialog is shown, because onCreateView
     * reads it.
     */
    public static DetailPageDialog newInstance() {
        DetailPageDialog frag = new DetailPageDialog();
        return frag;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The input layout is hidden first, and the keyboard is closed only while an activity is
        // still attached, because closeKeyboard gets its service from getActivity().
        comment_input_layout.setVisibility(View.GONE);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        if (getActivity() != null) {
            closeKeyboard();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        if (null != d) {
            d.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the back key is consumed: it hides the input layout and dismisses the
                    // dialog. All other keys return false and keep their default handling.
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        comment_input_layout.setVisibility(View.GONE);
                        dialog.dismiss();
                        flag = true;
                    }
                    return flag;
                }
            });
        }
        // Adjust-resize lets the bottom-anchored window move up above the soft keyboard.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        return d;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInputMode = 0;
        View contentview = FontUtil.applyFontByInflate(getActivity(), R.layout.detail_page_comment_dialog, null, false);
        comment_input_layout = (LinearLayout) contentview.findViewById(R.id.comment_input_layout);
        mEditView = (EditText) contentview.findViewById(R.id.comment_edit);
        mSend = (Button) contentview.findViewById(R.id.comment_send);
        comment_emotion = (ImageView) contentview.findViewById(R.id.comment_emotion);
        emoji_keyboard = (LinearLayout) contentview.findViewById(R.id.emoji_keyboard);
        vp = (ViewPager) contentview.findViewById(R.id.emoji_pager_comment);
        _PageSelector = (RadioGroup) contentview.findViewById(R.id.emoji_page_selector);
        // The first page indicator is checked up front to match setCurrentItem(0) below.
        _PageSelector.check(R.id.emoji_page_0);
        initGridView();
        PagerAdapter adapter = new EmojiPagerAdapter();
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(this);
        vp.setCurrentItem(0);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A missing "hint" argument makes get() return null, and the toString call then throws.
        setHint(getArguments().get("hint").toString());
        setOnClick();
        boolean showEmoji = getArguments().getBoolean("inputmode", false);
        // inputmode true gives mode 2, so the showOrHideIMM call below opens the emoji panel and
        // closes the keyboard. False gives mode 1, so it hides the panel and opens the keyboard.
        mInputMode = showEmoji ? 2 : 1;
        comment_emotion.setActivated(false);
        showOrHideIMM(comment_emotion);

        return contentview;
    }

    private void initGridView() {
        gridList.clear();
        List<Emojicon[]> emojilist = new ArrayList<Emojicon[]>();
        emojilist.add(People.DATA_FIRST);
        emojilist.add(People.DATA_SECOND);
        emojilist.add(People.DATA_Third);
        emojilist.add(People.DATA_Four);
        emojilist.add(People.DATA_Five);
        emojilist.add(People.DATA_Six);
        // One 7-column grid per data array. The count of 6 must match the adapter's getCount and
        // the six cases in onPageSelected.
        for(int i = 0; i < 6; i ++){

            final GridView gird = new GridView(vp.getContext());
            gird.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gird.setNumColumns(7);
            gird.setHorizontalSpacing(5);
            gird.setVerticalSpacing(5);
            gird.setSelector(new ColorDrawable(Color.TRANSPARENT));
            EmojiAdapter adapter = new EmojiAdapter(vp.getContext(), emojilist.get(i));
            gird.setAdapter(adapter);
            gird.setOnItemClickListener(this);
            gridList.add(gird);

        }
    }

    private void setOnClick() {
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInputMode != 2) {
                    DetailPageDialog.this.hideEmoji();
                }
            }
        });
        mEditView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text switches to keyboard mode (2) before the keyboard appears.
                // Returning false lets the edit text still handle the touch for focus and cursor
                // placement.
                if (mInputMode != 2) {
                    DetailPageDialog.this.hideEmoji();
                    setInputMode(2);
                }
                return false;
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditView.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // As in the inline bar, a trimmed length of 139 passes and 140 is rejected.
                    // The field is cleared only after a send.
                    if ((text.length()) < 140) {
                        if (null != mOnStateChangeListener) {
                            mOnStateChangeListener.onSendButtonClick(text);
                        }
                        mEditView.setText("");
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.comment_too_long);
                    }

                } else {
                    ToastUtil.showToast(getActivity(), R.string.comment_no_content);
                }
            }
        });
        comment_emotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showOrHideIMM(v);
            }
        });
    }

    public static void input(EditText editText, Emojicon emojicon) {
        if (editText==null||emojicon==null) {
            return;
        }

        // With no selection (start below 0) the emoji is appended. Otherwise it replaces the
        // selected range, and min/max handle a reversed selection, so 5..2 becomes 2..5.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    public static void backspace(EditText editText) {
        // A synthetic DEL key-down, flagged as coming from the soft keyboard, deletes before the
        // cursor as a real key press would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }



    private class EmojiPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {

            // The modulo keeps the index within gridList. With 6 grids and a count of 6, position
            // maps straight to its grid.
            View view = gridList.get(position % gridList.size());
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position)
        {

            View view = gridList.get(position % gridList.size());
            ((ViewPager) container).addView(view, 0);
            return view;
        }

    }


    public void showOrHideIMM(View view){
        // Mode 2 opens the emoji panel and closes the keyboard, which sets mode 1, so the next
        // call takes the other branch and swaps back.
        if (mInputMode == 2) {
            view.setActivated(true);
            DetailPageDialog.this.showEmoji();
            DetailPageDialog.this.closeKeyboard();
        } else {
            view.setActivated(false);
            DetailPageDialog.this.hideEmoji();
            DetailPageDialog.this.openKeyboard();
        }
    }

    public void setHint(String hint) {
        mEditView.setHint(hint);
    }

    public void showEmoji() {
        if (null != emoji_keyboard) {
            emoji_keyboard.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmoji() {
        if (null != emoji_keyboard) {
            emoji_keyboard.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the mode is 1, the value closeKeyboard sets; DetailPageBottom relies on it
     * to keep this dialog open.
     */
    public boolean isShowEmoji() {
        return mInputMode == 1;
    }

    public void closeKeyboard() {
        mInputMode = 1;
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
    }

    public void openKeyboard() {
        // The 300 ms delay posts the show request after the dialog view is laid out; the runnable
        // also switches the mode to 2.
        mEditView.postDelayed(mOpenKeyboardRunnable, 300);
    }

    public void requestFocusForKeyboard(boolean focusable) {
        // The focusable argument is not read; focus in touch mode is always enabled and then
        // requested both ways.
        mEditView.setFocusable(true);
        mEditView.setFocusableInTouchMode(true);
        mEditView.requestFocus();
        mEditView.requestFocusFromTouch();
    }

    public void setInputMode(int mInputMode) {
        this.mInputMode = mInputMode;
    }

    public boolean hasInputKeyboard() {
        return mInputMode == 2;
    }

    public boolean isEmoInputMode() {
        return mInputMode == 1;
    }

    private Runnable mOpenKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Mode 2 is set only when DetailPageUtils.hasKeyboard() returns false, and a failure
            // to show the keyboard is printed without changing the mode back.
            if (!DetailPageUtils.hasKeyboard()) {
                Log.d("DetailPageBottom", "弹出软键盘。");
                mInputMode = 2;
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEditView, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Dialog", "Dialog oncreate的时间：" + System.currentTimeMillis());
        // Draws the dialog with no frame, using the comment dialog style.
        setStyle(DialogFragment.STYLE_NO_FRAME, com.duanqu.qupai.common.R.style.CommentDlgStyle);
    }

    @Override
    public void onResume() {
        // Sets the window to full width and content height before the base class resumes.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    @Override
    public void onPageSelected(final int arg0) {
        // Positions outside 0 to 5 keep -1, and RadioGroup.check(-1) clears the indicator
        // selection.
        int checkId = -1;
        switch (arg0) {
            case 0:
                checkId = R.id.emoji_page_0;
                break;
            case 1:
                checkId = R.id.emoji_page_1;
                break;
            case 2:
                checkId = R.id.emoji_page_2;
                break;
            case 3:
                checkId = R.id.emoji_page_3;
                break;
            case 4:
                checkId = R.id.emoji_page_4;
                break;
            case 5:
                checkId = R.id.emoji_page_5;
                break;
            default:
                break;
        }
        _PageSelector.check(checkId);
    }

    public interface OnStateChangeListener {
        void onSendButtonClick(String commentTxt);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.mOnStateChangeListener = onStateChangeListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // codePointAt reads a full surrogate pair, so an emoji outside the BMP yields its whole
        // code point, not half of it.
        int unicode = Character.codePointAt(((Emojicon) parent.getItemAtPosition(position)).getEmoji(), 0);
        // code point 126976 deletes, 126977 is ignored
        if (unicode == 126976) {
            backspace(mEditView);
        } else if (unicode != 126977) {
            input(mEditView, ((Emojicon) parent.getItemAtPosition(position)));
        }
    }

    class EmojiAdapter extends ArrayAdapter<Emojicon> {
        private Context mContext;

        public EmojiAdapter(Context context, Emojicon[] data) {
            super(context, R.layout.emojicon_item, data);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder pattern: a new cell is inflated and its TextView looked up only when no
            // recycled view is passed in.
            View v = convertView;
            if (v == null) {
                v = FontUtil.applyFontByInflate(parent.getContext(), R.layout.emojicon_item, null, false);
                ViewHolder holder = new ViewHolder();
                holder.icon = (TextView) v.findViewById(R.id.emojicon_icon);
                v.setTag(holder);
            }

            Emojicon emoji = getItem(position);
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.icon.setText(emoji.getEmoji());
            return v;
        }

        class ViewHolder {
            TextView icon;
        }
    }
}
