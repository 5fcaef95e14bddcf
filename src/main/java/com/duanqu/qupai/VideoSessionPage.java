/*
 * Lets VideoActivity ask the fragment in its root view which mode it serves.
 */
package com.duanqu.qupai;

import com.duanqu.qupai.project.UIMode;

/*
 *
 * 为VideoActivity的编辑界面和录制界面提供统一的编辑状态接口
 * */
public interface VideoSessionPage {

    UIMode getPageMode();
}
