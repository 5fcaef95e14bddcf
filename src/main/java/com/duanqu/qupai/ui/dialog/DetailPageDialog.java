/*
 * Bottom-anchored comment input dialog that lets the user type text with the system keyboard or
 * pick emoji from a three-page grid panel. onCreateView builds the three emoji grids, binds them
 * to the pager, pre-fills the text or hint from the arguments, then opens the keyboard after a
 * delay. The keyboard and emoji panel are swapped through two delayed runnables, which also keep
 * mInputMode current (1 for emoji, 2 for keyboard, 0 before either has run). Sending hands the
 * trimmed text to the OnStateChangeListener, and the close runnable then dismisses the dialog
 * because dialogDisMiss is set.
 */
package com.duanqu.qupai.ui.dialog;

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
import com.duanqu.qupai.ui.detail.page.DetailPageUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论输入dialog，从底部弹出
 */
public class DetailPageDialog extends DialogFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    private ViewPager vp;
    private RadioGroup _PageSelector;
    private LinearLayout emoji_keyboard;//表情分页控件
    private ImageView comment_emotion;//表情图标
    private LinearLayout comment_input_layout;
    /**
     * Set in onCreateView, so it is null until the view exists; every keyboard and emoji helper
     * below posts to or edits this view and must not run earlier.
     */
    public EmojiconEditText mEditView;
    private Button mSend;
    /**
     * Optional external listener; onDismiss forwards to it after hiding the input row.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    public interface OnDialogBackListener{
         void onDetailDialogBackClick(String content);
    };
    public interface OnStateChangeListener{
        void onSendButtonClick(String content);
    }
    public OnDialogBackListener mOnDialogBackListener;

    public void setmOnDialogBackListener(OnDialogBackListener mOnDialogBackListener) {
        this.mOnDialogBackListener = mOnDialogBackListener;
    }

    private OnStateChangeListener mOnStateChangeListener;
    /**
     * Set only by a successful send; mCloseKeyboardRunnable reads it to decide whether hiding the
     * keyboard should also dismiss the dialog.
     */
    private boolean dialogDisMiss;//dialog状态

    /**
     * 当前输入模式，1表情，2输入法
     */
    private int mInputMode;

    public static DetailPageDialog newInstance() {
        DetailPageDialog detailPageDialog = new DetailPageDialog();
        return detailPageDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The input row is hidden before the caller's listener runs, so the listener sees the
        // collapsed layout.
        super.onDismiss(dialog);
        comment_input_layout.setVisibility(View.GONE);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            // Back is consumed here (returns true) so the dialog closes itself with the input row
            // hidden; every other key returns false and keeps its default handling.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            comment_input_layout.setVisibility(View.GONE);
                            dialog.dismiss();
                            result = true;
                            break;
                    }
                    return result;
                }
            });
        }
        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, so the bottom
        // input row stays above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets to "neither mode" on each view creation; the first delayed openKeyboard below
        // moves it to 2.
        mInputMode = 0;
        View contentview = inflater.inflate(R.layout.detail_page_dialog_view,null);
        comment_input_layout =(LinearLayout) contentview.findViewById(R.id.comment_input_layout);
        mEditView = (EmojiconEditText) contentview.findViewById(R.id.comment_edit);
        mSend = (Button) contentview.findViewById(R.id.comment_send);
        comment_emotion =(ImageView)contentview.findViewById(R.id.comment_emotion);
        emoji_keyboard= (LinearLayout) contentview.findViewById(R.id.emoji_keyboard);
        vp = (ViewPager) contentview.findViewById(R.id.vp);
        _PageSelector=(RadioGroup) contentview.findViewById(R.id.page_selector);
        // Page 0 is checked up front because onPageSelected only fires on a later page change, not
        // for the initial setCurrentItem(0).
        _PageSelector.check(R.id.page0_selector);
        // Must run before the adapter is set, since EmojiPagerAdapter reads gridList when the
        // pager asks for pages.
        initGridView();
        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(this);
        vp.setCurrentItem(0);
        // Changes the live window attributes: pinned to the bottom, full width, background dimmed
        // to half.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.5f;
	    // Arguments are required: when "comment" is present the text is restored with the cursor
	    // at its end (e.g. a 12-char draft puts the cursor at 12); otherwise a "hint" entry must
	    // exist.
	    if(getArguments().get("comment")!=null) {
            mEditView.setText(getArguments().getString("comment").toString());
            int length=getArguments().getString("comment").toString().length();
            mEditView.setSelection(length);
        }
        else
        setHint(getArguments().get("hint").toString());
        // The emoji panel starts hidden and the keyboard opens after a 300 ms delay, so the dialog
        // always opens in keyboard mode.
        setOnClick();
        hideEmoji();
        openKeyboard();
        return contentview;
    }

    /**
     * The three emoji pages, built once per view and shared by index with EmojiPagerAdapter.
     */
    private List<GridView> gridList=new ArrayList<>();
    /**
     *  初始化表情容器
     * */
    private void initGridView() {
        // Cleared first so a recreated view does not append three more grids to the previous ones.
        gridList.clear();
        List<Emojicon[]> emojilist = new ArrayList<>();
        emojilist.add(People.DATA_FIRST);
        emojilist.add(People.DATA_SECOND);
        emojilist.add(People.DATA_Third);
        // Three pages to match the three People arrays and EmojiPagerAdapter.getCount(); each grid
        // shows seven emoji per row and sends item clicks to this dialog.
        for (int i = 0; i < 3; i++) {
            GridView gird = new GridView(vp.getContext());
            gird.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gird.setNumColumns(7);
            gird.setHorizontalSpacing(5);
            gird.setVerticalSpacing(5);
            gird.setAdapter(new EmojiAdapter(vp.getContext(), emojilist.get(i)));
            gird.setOnItemClickListener(this);
            gridList.add(gird);
        }
    }

    private void setOnClick(){
        //输入框的点击事件
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the text field while in emoji mode or mode 0 hides the emoji panel so
                // the keyboard can take its place.
                if(mInputMode != 2) {
                    hideEmoji();
                }
            }
        });

        mEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch sets mode 2 straight away rather than waiting for mOpenKeyboardRunnable;
                // returning false keeps the normal touch handling (cursor placement, keyboard) on
                // the EditText.
                if(mInputMode != 2) {

                    hideEmoji();
                    setInputMode(2);
                }
                return false;
            }
        });
        //发送按钮
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are removed first, so input made only of spaces
                // counts as empty.
                String comment = mEditView.getText().toString().trim();
                if(!TextUtils.isEmpty(comment)){
                    // Accepts at most 139 characters after trimming: 139 is sent, 140 shows the
                    // too-long toast and keeps the text.
                    if(comment.length() < 140) {
                        if(mOnStateChangeListener!=null){
                            mOnStateChangeListener.onSendButtonClick(comment);
                        }
                        // Flag is set before closeKeyboard so that, 300 ms later, the close
                        // runnable dismisses the dialog after hiding the keyboard.
                        dialogDisMiss = true;
                        closeKeyboard();
                        mEditView.setText("");
                        comment_input_layout.setVisibility(View.GONE);
                    }else{
                        ToastUtil.showToast(getActivity(),R.string.player_comment_too_long);
                    }
                }else{
                    ToastUtil.showToast(getActivity(),R.string.player_no_comment_input);
                }

            }
        });

        //表情点击
        comment_emotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideIMM(v);
            }
        });
    }

    /**
     * 在光标位置输入表情
     */
    public static void input(EditText editText, Emojicon emojicon) {
        // Null input is a no-op so callers can pass an unset field or item.
        if (editText == null || emojicon == null) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means no cursor, so the emoji goes at the end of the text.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // Replaces the selected range with the emoji; min/max handles a selection made
            // backwards, e.g. start 5 and end 2 replaces chars 2 to 5, and an empty selection
            // simply inserts at the cursor.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /**
     *  删除图标执行事件
     * */
    public static void backspace(EditText editText) {
        // Builds a key-down event (action 0) for the delete key and dispatches it to the field, so
        // the EditText removes the character before the cursor as a hardware delete would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }
    /**
     *  显示或隐藏输入法
     * */
    public void showOrHideIMM(View view) {
        // Toggles on the current mode: from keyboard mode it hides the keyboard and shows the
        // emoji panel; from emoji mode or mode 0 it hides the panel and opens the keyboard.
        if(mInputMode == 2) {
            closeKeyboard();
            showEmoji();
        } else {
            hideEmoji();
            openKeyboard();
        }
    }
    /**
     *  设置输入框显示文本
     *  @param hint  输入框提示
     * */
    public void setHint(String hint){
        mEditView.setHint(hint);
    }
    /**
     *  显示表情键盘
     * */
    public void showEmoji() {
        // Closing the keyboard is scheduled here too, so showing the panel always leads to the
        // close runnable setting mode 1.
        if(emoji_keyboard != null) {
            closeKeyboard();
            emoji_keyboard.setVisibility(View.VISIBLE);
        }
    }
    /**
     *  隐藏表情键盘
     * */
    public void hideEmoji() {
        if(emoji_keyboard != null) {
            emoji_keyboard.setVisibility(View.GONE);
        }
    }
    /**
     *  是否为表情输入
     * */
    public boolean isShowEmoji() {
        return mInputMode == 1;
    }
    /**
     *  关闭键盘
     * */
    public void closeKeyboard(){
        // Posted on the edit view, so the hide runs on the UI thread 300 ms later; the mode switch
        // and any dismiss after a send happen then, not immediately.
        mEditView.postDelayed(mCloseKeyboardRunnable, 300L);
    }
    /**
     *  打开键盘，延时300ms
     * */
    public void openKeyboard(){
        // The 300 ms delay gives the dialog window time to attach before the keyboard is requested
        // for the field.
        mEditView.postDelayed(mOpenKeyboardRunnable, 300L);
    }

    /**
     * The boolean argument is not read; the method only makes the field focusable in both modes
     * and requests focus normally and from touch.
     */
    public void requestFocusForKeyboard(boolean mShowEmoji){
        mEditView.setFocusable(true);
        mEditView.setFocusableInTouchMode(true);
        mEditView.requestFocus();
        mEditView.requestFocusFromTouch();
    }

    /**
     * Writes the shared mode directly; hasInputKeyboard and isEmoInputMode read the same field (2
     * and 1).
     */
    public void setInputMode(int mode){
        mInputMode = mode;
    }


    /**
     * 是否弹出键盘
     * */
    public boolean hasInputKeyboard(){
        return mInputMode == 2;
    }
    /**
     * 是否显示emoji键盘
     * */
    public boolean isEmoInputMode(){
        return mInputMode == 1;
    }

    /**
     * HideKeyboardRunnable，隐藏键盘用
     * */
    private Runnable mCloseKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Mode 1 is set whenever the keyboard is hidden, including the hide that follows a
            // send.
            mInputMode = 1;
            InputMethodManager inputManager = (InputMethodManager) mEditView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
            // Only after a successful send does hiding the keyboard also dismiss the dialog.
            if(dialogDisMiss){
                dismiss();
            }
        }
    };

    /**
     * ShowKeyboardRunnable，显示键盘用
     * */
    private Runnable mOpenKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // The keyboard is requested and mode 2 set only when DetailPageUtils.hasKeyboard()
            // returns false; otherwise the mode is left as it was.
            if (!DetailPageUtils.hasKeyboard()) {
                Log.d("DetailPageBottom", "弹出软键盘。");
                mInputMode = 2;
                // Any exception from the lookup or show call is printed and not rethrown, e.g.
                // when the fragment is detached and getActivity() returns null.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEditView, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Grid adapter for one page of emoji: each cell is a TextView showing the emoji string.
     */
    class EmojiAdapter extends ArrayAdapter<Emojicon> {
        public EmojiAdapter(Context context, Emojicon[] data) {
            super(context, R.layout.emojicon_item, data);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // Cells are inflated once and reused through the ViewHolder tag, so scrolling does not
            // repeat findViewById.
            if (v == null) {
                v = View.inflate(getContext(), R.layout.emojicon_item, null);
                holder = new ViewHolder();
                holder.icon = (TextView) v.findViewById(R.id.emojicon_icon);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            Emojicon emoji = getItem(position);

            holder.icon.setText(emoji.getEmoji());
            return v;
        }

        private Context mContext;
        class ViewHolder {
            TextView icon;
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window animation is set here, after the dialog has been created in onCreateDialog.
        super.onActivityCreated(savedInstanceState);
        //设置dialog动画
        getDialog().getWindow().getAttributes().windowAnimations = R.style.anim_window;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Dialog","Dialog oncreate的时间："+System.currentTimeMillis());
        // setStyle has to run in onCreate, before onCreateDialog builds the dialog, for the
        // frameless theme to take effect.
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public void onResume() {
        // Layout is set on every resume so the dialog window stays full width and only as tall as
        // its content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 to 2 map to the three radio buttons; any other position leaves -1, and
        // RadioGroup.check(-1) clears the selection.
        int medalId = -1;
        switch (position) {
            case 0:
                medalId = R.id.page0_selector;
                break;
            case 1:
                medalId = R.id.page1_selector;
                break;
            case 2:
                medalId = R.id.page2_selector;
                break;
        }
        _PageSelector.check(medalId);

    }
    private class EmojiPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at three pages, matching the three grids built in initGridView.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key object is the grid view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The modulo keeps the index within gridList; with three pages and three grids it maps
            // each position to its own grid.
            View view = gridList.get(position % gridList.size());
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The same grid instance is reused every time the page is created; it is removed in
            // destroyItem before being added again.
            View v = gridList.get(position % gridList.size());
            ((ViewPager) container).addView(v, 0);
            return v;
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.mOnStateChangeListener = onStateChangeListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch is on the first Unicode code point of the tapped item's emoji string.
        int item = Character.codePointAt(((Emojicon) parent.getItemAtPosition(position)).getEmoji(), 0);
        switch (item) {
            // The delete cell deletes the character before the cursor instead of inserting text.
            case 0x1F000:  //删除按钮
                backspace(mEditView);
                break;
            // This code point is ignored: the method returns without touching the text.
            case 0x1F001:
                return;
            default:
                input(mEditView, (Emojicon) parent.getItemAtPosition(position));
                break;
        }
    }
}
