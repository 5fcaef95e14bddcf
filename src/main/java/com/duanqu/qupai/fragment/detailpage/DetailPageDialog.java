/*
 * Shows a bottom-anchored comment bar with a text field, a send button and a toggle between the
 * soft keyboard and a three-page emoji grid. The host passes an arguments bundle holding either
 * "comment" (a draft to restore) or "hint", and onCreateView reads it. mInputMode records whether
 * the keyboard or the emoji panel is active; touching the field sets it at once, while the
 * keyboard open and close requests set it from runnables posted 300 ms later. Send passes the
 * trimmed text to OnStateChangeListener. Back, caught before the IME sees it, dismisses the dialog
 * and reports the current text to OnDialogBackListener. Any dismissal also notifies the
 * OnDismissListener.
 */
package com.duanqu.qupai.fragment.detailpage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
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

import com.duanqu.qupai.R;
import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.emoji.People;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class DetailPageDialog extends DialogFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, EmojiconEditText.OnKeyPreImeListener {

    //用于保存emoji表情
    private List<GridView> gridList = new ArrayList<GridView>();

    private ViewPager vp;

    private LinearLayout emoji_keyboard; // 表情键盘

    private RadioGroup _PageSelector;

    private LinearLayout comment_input_layout;
    public EmojiconEditText mEditView;
    private Button mSend;
    private ImageView comment_emotion;

    private OnStateChangeListener mOnStateChangeListener;

    private DialogInterface.OnDismissListener mOnDismissListener;

    public OnDialogBackListener mOnDialogBackListener;
    /**
     * Holds one of the InputMode flags; FLAG_INIT until the first delayed keyboard runnable or a
     * touch on the field changes it.
     */
    private int mInputMode;


    public static DetailPageDialog newInstance() {
        DetailPageDialog frag = new DetailPageDialog();

        return frag;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the input row before notifying the host listener, which DetailPageBottom uses to
        // call onCommentInputHide.
        super.onDismiss(dialog);
        //隐藏输入栏
        comment_input_layout.setVisibility(View.GONE);

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceContent) {
        Dialog dialog = super.onCreateDialog(savedInstanceContent);
        if (dialog != null) {
            // Consumes Back at dialog level so that it only hides the bar and dismisses, rather
            // than reaching the activity.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            comment_input_layout.setVisibility(View.GONE);

                            dialog.dismiss();

                            return true;

                    }
                    return false;
                }
            });
        }
        // ADJUST_RESIZE lets the window shrink when the soft keyboard appears, keeping the
        // bottom-anchored bar visible above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceContent) {

        // 初始化模式
        mInputMode = DetailPageDialog.InputMode.FLAG_INIT;

        // Views must be found before initGridView runs, because the grids are created with the
        // pager's context.
        View contentview = inflater.inflate(R.layout.row_comment_bottom, null);
        comment_input_layout = (LinearLayout) contentview.findViewById(R.id.comment_input_layout);
        //输入框
        mEditView = (EmojiconEditText) contentview.findViewById(R.id.comment_edit);
        mEditView.setmOnKeyPreImeListener(this);
        //发表按钮
        mSend = (Button) contentview.findViewById(R.id.comment_send);
        //表情
        comment_emotion = (ImageView) contentview.findViewById(R.id.comment_emotion);

        emoji_keyboard = (LinearLayout) contentview.findViewById(R.id.emoji_keyboard);
        vp = (ViewPager) contentview.findViewById(R.id.emoji_pager_comment);
        _PageSelector = (RadioGroup) contentview.findViewById(R.id.ll);
        _PageSelector.check(R.id.guide_page_1);

        initGridView();

        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(this);
        vp.setCurrentItem(0);

        // Bottom gravity, full width and a 0.5 dim are set on the live window attributes of the
        // dialog created by onCreateDialog.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow()
                .getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.5f;

        // The arguments must be non-null and contain "comment" or "hint"; with a draft the cursor
        // is placed after its last character, otherwise the hint text is shown.
        if(getArguments().get("comment") != null){
            mEditView.setText(getArguments().getString("comment").toString());
            //默认光标放置文字最后
            mEditView.setSelection(getArguments().getString("comment").toString().length());

        }else {
            setHint(getArguments().get("hint").toString());
        }

        setOnClick();
        hideEmoji();
        // The keyboard opens about 300 ms after the view is created, through
        // mOpenKeyboardRunnable.
        openKeyboard();

        return contentview;
    }

    private void initGridView() {
        // Clearing first keeps gridList at exactly three pages if the view is created again, which
        // EmojiPagerAdapter relies on.
        gridList.clear();

        ArrayList<Emojicon[]> ii = new ArrayList<Emojicon[]>();
        ii.add(People.DATA_FIRST);
        ii.add(People.DATA_SECOND);
        ii.add(People.DATA_Third);

        for (int i = 0; i < 3; i++) {
            GridView grid = new GridView(vp.getContext());
            grid.setLayoutParams(new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            // Each page shows one People data array in seven columns, and this dialog handles item
            // clicks for all three pages.
            grid.setNumColumns(7);
            grid.setHorizontalSpacing(5);
            grid.setVerticalSpacing(5);

            grid.setAdapter(new EmojiAdapter(vp.getContext(), ii.get(i)));
            grid.setOnItemClickListener(this);

            gridList.add(grid);
        }
    }

    private void setOnClick() {
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInputMode != DetailPageDialog.InputMode.FLAG_OPEN_KEYBOARD) {
                    DetailPageDialog.this.hideEmoji();
                }
            }
        });

        mEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The mode switches to keyboard immediately on touch, because tapping the field
                // brings up the IME without the delayed runnable; returning false lets the
                // EditText still handle the touch for focus and cursor placement.
                if (mInputMode != DetailPageDialog.InputMode.FLAG_OPEN_KEYBOARD) {
                    DetailPageDialog.this.hideEmoji();
                    setInputMode(DetailPageDialog.InputMode.FLAG_OPEN_KEYBOARD);
                }
                return false;
            }
        });

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed before checking, so input made only of spaces counts as empty
                // and shows the no-content toast.
                String inputText = mEditView.getText().toString().trim();

                if (TextUtils.isEmpty(inputText)) {
                    ToastUtil.showToast(getActivity(), R.string.comment_no_content);
                    return;
                }

                // Only trimmed text shorter than 140 characters is sent; 139 characters passes,
                // while 140 shows the too-long toast and keeps the text in the field.
                if (inputText.length() < 140) {

                    if (mOnStateChangeListener != null) {
                        mOnStateChangeListener.onSendButtonClick(inputText);
                    }

                    // After sending, the keyboard closes, the field is emptied and the input row
                    // is hidden.
                    closeKeyboard();
                    mEditView.setText("");
                    comment_input_layout.setVisibility(View.GONE);

                } else {
                    ToastUtil.showToast(getActivity(), R.string.comment_large_content);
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

    /**
     * Inserts the emoji in place of the current selection; Math.min and Math.max handle a
     * selection made backwards, so a selection from 5 back to 2 replaces characters 2 to 5. With
     * no cursor (start < 0) the emoji is appended.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /**
     * Simulates a soft-keyboard delete key press, so the EditText removes text before the cursor
     * the same way the IME's delete key would.
     */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }


    /**
     * 在软键盘与表情键盘之间切换
     */
    public void showOrHideIMM(View v) {
        // The choice is based on mInputMode, which the close and open runnables update only 300 ms
        // after each request, so a second tap inside that window still sees the previous mode.
        if (mInputMode == DetailPageDialog.InputMode.FLAG_OPEN_KEYBOARD) {
            closeKeyboard();
            showEmoji();
        } else {
            hideEmoji();
            openKeyboard();
        }
    }

    public void setHint(String hint) {
        mEditView.setHint(hint);
    }

    /**
     * Shows the emoji panel only after the view exists, and requests the keyboard to close so the
     * two do not overlap.
     */
    public void showEmoji() {
        if (emoji_keyboard != null) {
            this.closeKeyboard();
            emoji_keyboard.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmoji() {
        if (emoji_keyboard != null) {
            emoji_keyboard.setVisibility(View.GONE);
        }
    }

    /**
     * True while mode is FLAG_CLOSE_KEYBOARD, the state set when the keyboard was closed to show
     * emoji; same test as isEmoInputMode.
     */
    public boolean isShowEmoji() {
        return mInputMode == DetailPageDialog.InputMode.FLAG_CLOSE_KEYBOARD;
    }

    /**
     * Both keyboard requests are posted with a 300 ms delay on the edit field, and the mode flag
     * changes inside the runnables rather than here.
     */
    public void closeKeyboard() {
        mEditView.postDelayed(mCloseKeyboardRunnable, 300);
    }


    public void openKeyboard() {
        mEditView.postDelayed(mOpenKeyboardRunnable, 300);

    }

    public void requestFocusForKeyboard(boolean selectEnd) {
        mEditView.setFocusable(true);//输入框能获得焦点
        mEditView.setFocusableInTouchMode(true);
        mEditView.requestFocus();//输入框获取焦点
        mEditView.requestFocusFromTouch();

    }


    /**
     * Records emoji mode before hiding the IME for the field's window.
     */
    private Runnable mCloseKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            mInputMode = DetailPageDialog.InputMode.FLAG_CLOSE_KEYBOARD;
            //直接隐藏键盘
            InputMethodManager inputMethodManager = (InputMethodManager) mEditView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
        }
    };

    private Runnable mOpenKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // When DetailPageUtils.hasKeyboard() returns true, nothing happens and the mode is
            // left unchanged.
            if (!DetailPageUtils.hasKeyboard()) {
                Log.d("DetailPageBottom", "弹出软键盘。");

                mInputMode = DetailPageDialog.InputMode.FLAG_OPEN_KEYBOARD;

                // Any exception thrown while showing the IME, including one from getActivity()
                // returning null after the fragment detaches, is caught and printed.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEditView, 0);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    };

    public void setInputMode(int inputMode) {
        this.mInputMode = inputMode;
    }

    public boolean hasInputKeyboard() {
        return mInputMode == InputMode.FLAG_OPEN_KEYBOARD;
    }

    public boolean isEmoInputMode() {
        return mInputMode == InputMode.FLAG_CLOSE_KEYBOARD;
    }


    /**
     * Only a holder for the three mode constants; the private constructor prevents instances.
     */
    private static class InputMode {
        private InputMode() {
        }

        public static final int FLAG_INIT = 0x00;
        /**
         * 关闭键盘
         */
        public static final int FLAG_CLOSE_KEYBOARD = 0x01;
        /**
         * 打开键盘
         */
        public static final int FLAG_OPEN_KEYBOARD = 0x02;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Applies the enter and exit animation style to the window, which exists by this point.
        lp.windowAnimations = com.duanqu.qupai.R.style.replycom_dialog_animation;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Dialog", "Dialog oncreate的时间：" + System.currentTimeMillis());
        // setStyle has to run before onCreateDialog builds the dialog, so it is called here.
        setStyle(DialogFragment.STYLE_NO_FRAME, com.duanqu.qupai.R.style.ChannelMoreDlgStyle);
    }

    @Override
    public void onResume() {
        // Forces full width and content height on every resume, overriding the size the style
        // would give the window.
        getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        int idx = -1;

        // Maps pager positions 0 to 2 onto the three indicator radio buttons; any other position
        // leaves idx at -1, and check(-1) clears the selection.
        switch (arg0) {
            case 0:
                idx = R.id.guide_page_1;
                break;
            case 1:
                idx = R.id.guide_page_2;
                break;
            case 2:
                idx = R.id.guide_page_3;
                break;
        }

        _PageSelector.check(idx);
    }

    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at three, matching the number of grids built by initGridView.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the grid view itself as the page key, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The modulo keeps the index inside gridList's size.
            View view = gridList.get(position % gridList.size());
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = gridList.get(position % gridList.size());
            ((ViewPager) container).addView(view, 0);
            return view;
        }

    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.mOnStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        public void onSendButtonClick(String inputText);
    }


    class EmojiAdapter extends ArrayAdapter<Emojicon> {
        private Context mContext;

        public EmojiAdapter(Context context, Emojicon[] data) {
            super(context, R.layout.emojicon_item, data);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered; recycled rows carry their
            // ViewHolder in the tag, which avoids repeated findViewById calls.
            if (v == null) {
                v = View.inflate(getContext(), R.layout.emojicon_item, null);

                holder = new ViewHolder();
                holder.icon = (TextView) v
                        .findViewById(R.id.emojicon_icon);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            Emojicon emoji = getItem(position);
            holder.icon.setText(emoji.getEmoji());

            return v;
        }

        class ViewHolder {
            TextView icon;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // codePointAt reads a full code point, so an emoji stored as a surrogate pair is compared
        // as a single value; any code point other than the two special ones is inserted with
        // input.
        int char_point = Character.codePointAt(((Emojicon) parent.getItemAtPosition(position)).getEmoji(), 0);
        // 0x1F000 为删除键，0x1F001 为空位
        if (char_point == 0x1F000) {
            backspace(mEditView);
        } else if (char_point != 0x1F001)
            input(mEditView, (Emojicon) parent.getItemAtPosition(position));

    }

    @Override
    public boolean onKeyPreIme(EmojiconEditText view, int keyCode, KeyEvent event) {
        // Runs before the IME handles the key, so Back is caught here even while the keyboard is
        // open. The input row is hidden and the dialog dismissed, and the current text, even
        // empty, is reported so the host can keep or clear its draft. Returning true stops Back
        // from reaching the IME; every other key returns false and passes through.
        boolean handle = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                comment_input_layout.setVisibility(View.GONE);
                this.dismiss();

                if (mOnDialogBackListener != null)
                    mOnDialogBackListener.onDetailDialogBackClick(mEditView.getText().toString());

                break;
            default:
                handle = false;
                break;
        }
        return handle;
    }


    public void setmOnDialogBackListener(OnDialogBackListener mOnDialogBackListener) {
        this.mOnDialogBackListener = mOnDialogBackListener;
    }

    public interface OnDialogBackListener {
        public void onDetailDialogBackClick(String comment);
    }
}
