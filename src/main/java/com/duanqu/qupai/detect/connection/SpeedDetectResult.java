/*
 * Result of one speed probe: the IP tested, elapsed time in milliseconds, and transfer speed in
 * bytes per second as computed by ConnectSpeedDetect.
 */
package com.duanqu.qupai.detect.connection;

public class SpeedDetectResult {

	private String ip;	//IP地址
	private long costTime;	//测试耗时
	private int transSpeed;	//传输速度
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public long getCostTime() {
		return costTime;
	}
	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}
	public int getTransSpeed() {
		return transSpeed;
	}
	public void setTransSpeed(int transSpeed) {
		this.transSpeed = transSpeed;
	}
}
