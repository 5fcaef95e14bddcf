/*
 * Callback passing a new play count so a video's shown play count can be adjusted.
 */
package com.duanqu.qupai.Interface;

/**
 * 当播放次数增加的时候 视频logo的播放次数要进行调整
 */

public interface NotifyIncreasePlayTime {

	public void notifyPlayTimesChange(int playTimes);
}
