/*
 * Callback interface that receives an int privacy choice.
 */
package com.duanqu.qupai.ui.release;

/**
 * 作者可见性点击事件监听类
 */
public interface SecretChooseListener {
    void onItemClick(int privacy);
}
