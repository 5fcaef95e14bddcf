/*
 * Wraps an already inflated comment bar holding an edit field, a send button and an emotion image,
 * and tags the root view with the wrapper so that holders of the view can fetch it through
 * getTag(). Pressing send trims the text and checks it. If the text passes, it goes to the
 * OnStateChangeListener, the soft keyboard is hidden and the field is emptied. An int input mode
 * records the bar's state: openKeyboard() switches it to keyboard, clearContent() resets it, and
 * the two predicates read it. comment() shows the bar, focuses the field and raises the keyboard
 * after a short delay.
 */
package com.duanqu.qupai.fragment.detailpage;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.ToastUtil;

public class DetailPageEditView {
    private EditText mEditView;
    private Button mSend;
    private ImageView comment_emotion;
    private View view;
    public static final int INPUT_MODE_NOTHING = 0;
    public static final int INPUT_MODE_EMO = 1;
    public static final int INPUT_MODE_KEYBOARD = 2;

    /**
     * Holds one of the INPUT_MODE_ constants; it changes only in init, clearContent,
     * openKeyboard() and setInputMode, and never when the keyboard is hidden.
     */
    private int mInputMode;


    public static final int SEND_BYTE_LIMIT = 420;

    public DetailPageEditView(View view){
        init(view);
    }


    public void setHint(String text){
        mEditView.setHint(text);
    }

    private void init(View droomviews){
        view = droomviews;
        view.setTag(this);
        mInputMode = INPUT_MODE_NOTHING;
        mEditView = (EditText) view.findViewById(R.id.comment_edit);
        mSend  = (Button) view.findViewById(R.id.comment_send);
        comment_emotion = (ImageView) view.findViewById(R.id.comment_emotion);

        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace is trimmed before both checks, so a field holding only spaces counts
                // as empty, and the trimmed text is what the listener receives.
                String content = mEditView.getText().toString()
                        .trim();
                if(!TextUtils.isEmpty(content)){
                    // The limit counts chars of the trimmed string: 139 characters are sent, while
                    // 140 or more show the too-long toast.
                    if (content.length()<140){
                        if(mOnStateChangeListener != null){
                            mOnStateChangeListener.onSendButtonClick(content);
                        }
                        closeKeyboard();
                        // The field is emptied only after a successful hand-off; on either toast
                        // path the typed text stays for editing.
                        mEditView.setText("");
                    }else{
                        ToastUtil.showToast(view.getContext(), R.string.comment_large_content);
                    }
                }else{
                    ToastUtil.showToast(view.getContext(), R.string.comment_no_content);
                }
            }
        });

        comment_emotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initView(){
        view.setVisibility(View.VISIBLE);
        // Focus is taken at once, and the keyboard request is posted on the edit field to run 200
        // ms later, after the bar has been made visible.
        requestFocusForKeyboard(true);
        openKeyboard(200);
    }

    public View getView(){
        return view;
    }


    private void showAlertDialog(String phone) {
    }

    public void clearContent() {
        mInputMode = INPUT_MODE_NOTHING;

        // Resets the mode and fills the field with a resource string instead of emptying it.
        mEditView.setText(view.getContext().getString(R.string.comment_some));

    }

    public void showEmoji() {


    }

    public void hideEmoji() {

    }

    /**
     * 收起键盘
     */
    public void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft input attached to the edit field's window; mInputMode is left as it was,
        // so hasInputKeyboard() can still report true afterwards.
        inputManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
    }



    public void comment() {
        setCurrentMsgType(2);
        initView();
    }

    public void setCurrentMsgType(int type){

    }
    public EditText getEditView(){
        return mEditView;
    }

    /**
     * True only for INPUT_MODE_KEYBOARD, which openKeyboard() or setInputMode sets.
     */
    public boolean hasInputKeyboard() {
        if(mInputMode == INPUT_MODE_KEYBOARD){
            return true;
        }else{
            return false;
        }
    }

    public boolean isEmoInputMode() {
        if(mInputMode == INPUT_MODE_EMO){
            return true;
        }else{
            return false;
        }

    }

    /**
     * The mode is recorded first, and focus is requested before showSoftInput because the input
     * method shows for the view that holds focus.
     */
    public void openKeyboard(){
        mInputMode = INPUT_MODE_KEYBOARD;
        requestFocusForKeyboard(true);
        ((InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditView,
                0);
    }

    /**
     * Focuses at once; the mode becomes keyboard only when the posted call runs after delayMillis.
     */
    public void openKeyboard(int delayMillis){
        requestFocusForKeyboard(true);
        mEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                openKeyboard();
            }

        },delayMillis);
    }

    /**
     * Enables focus in both normal and touch mode and requests it both ways, so the field can take
     * focus while the device is in touch mode.
     */
    public void requestFocusForKeyboard(boolean isTouchMode){
        mEditView.setFocusable(true);
        // 这个是设置可以触摸，相当于点击事件
        mEditView.setFocusableInTouchMode(true);
        // 请求获得焦点
        mEditView.requestFocus();
        // 请求焦点
        mEditView.requestFocusFromTouch();
    }

    private OnStateChangeListener mOnStateChangeListener;
    public void setOnStateChangeListener(
            OnStateChangeListener onStateChangeListener) {
        mOnStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onSendButtonClick(String content);
    }

    /**
     * Posts on the wrapped root view, not on the edit field; the two focus setters below also act
     * on the root view.
     */
    public void postDelayed(Runnable runnable,long delayMillis){
        view.postDelayed(runnable,delayMillis);
    }

    /**
     * Any int is stored as given; only 1 and 2 are recognised by the predicates.
     */
    public void setInputMode(int inputMode){
        mInputMode = inputMode;
    }

    public void setFocusable(boolean focusable){
        view.setFocusable(focusable);
    }

    public void setFocusableInTouchMode(boolean focusableInTouchMode){
        view.setFocusableInTouchMode(focusableInTouchMode);
    }


}
