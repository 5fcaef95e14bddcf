package com.duanqu.qupai.dialog;

/**
 * Callbacks for a text input: one when input is confirmed, one on hide.
 */
public interface OnTextEditCompleted {
    /**
     * 当用户确定输入结束的时候调用该方法
     * @param text 用户输入的文本
     */
    void onTextEditCompleted(String text);

    /**
     * 当弹出键盘的时候，但是用户点击空白处隐藏输入框时隐藏键盘
     */
    void onTextInputHide();
}
