/*
 * Empty marker type for the themed live recording view; unlike LiveThemePlayView, it does not
 * extend BaseView.
 */
package com.duanqu.qupai.ui.live;

public interface LiveThemeRecordView {
}
