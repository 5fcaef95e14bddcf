/*
 * Wraps a DetailPageDialog that acts as the message page's input bar and shows it through the
 * hosting activity's support fragment manager. Keyboard and emoji calls go straight to the dialog.
 * Its send button is relayed to whichever OnActionBarListener is set at the moment of the click.
 */
package com.duanqu.qupai.ui.message;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duanqu.qupai.ui.detail.page.DetailPageDialog;

public class MsgPageBottom {
	public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;


    private View view;// 主界面的view
    private OnActionBarListener mOnActionListener;
    private OnKeybdsChangeListener mOnKeybdsChangeListener;
    DetailPageDialog dialog;
    volatile boolean flag = false;
    int lastDiff = 0;
    public interface OnActionBarListener {
        void onSendClick(String content);
    }
    
    public interface OnKeybdsChangeListener {
    	void onKeyBoardStateChange(int state);
    }
    
    public MsgPageBottom(View contentView, int height){
    	view = contentView;
        init(height);
	}

	private void init(int height) {
		// The dialog is built once here, and every later show, dismiss and keyboard call works on
		// this same instance.
		dialog = new DetailPageDialog();
	}

	public void showDialog() {
		// The content view's context must be a FragmentActivity, or this cast throws
		// ClassCastException.
		dialog.show(((FragmentActivity)view.getContext()).getSupportFragmentManager(), "dialog");
		// The listener is registered after each show. It reads mOnActionListener only when
		// clicked, so a listener set after showDialog still receives sends.
		setAction();
	}
	public void dismissActionDialog(){
		// Only a dialog that is on screen is dismissed; calling this while it is hidden does
		// nothing.
		if(dialog != null && dialog.isVisible())
		{
			dialog.setInputMode(0);
			dialog.dismiss();
		}
	}
	public void showInputBar() {
		showDialog();
	}

	private void setAction() {
		dialog.setOnStateChangeListener(new DetailPageDialog.OnStateChangeListener() {

			@Override
			public void onSendButtonClick(String comment) {
				if (mOnActionListener != null) {
					mOnActionListener.onSendClick(comment);
				}
			}
		});

	}

	public void closeKeyboard(){
		dialog.closeKeyboard();
	}
	
	public void openKeyboard() {
		dialog.openKeyboard();
	}
	
	public void openEmojiBoard() {
		dialog.showEmoji();
	}
	
	public void closeEmojiBoard() {
		dialog.hideEmoji();
	}

	public void setLikeState(int number, boolean isLiked) {

	}

	public void setForwardState(int number, boolean isForwarded) {
		
	}

	public void setOnActionListener(OnActionBarListener listener) {
		mOnActionListener = listener;
	}
	
	public void setOnKeybdsChangeListener(OnKeybdsChangeListener keyboardsChangeListener){
		mOnKeybdsChangeListener = keyboardsChangeListener;
	}
	
	public void setHint(String hint){

	}
	
}
