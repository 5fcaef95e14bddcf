/*
 * Marks the themed live playback view, adding nothing to BaseView.
 */
package com.duanqu.qupai.ui.live;

public interface LiveThemePlayView extends BaseView {
}
