/*
 * Measures upload speed to each given IP on one background thread, trying the IPs in order. For
 * each IP, SpeedDetector posts a packet and times it, and the elapsed milliseconds and bytes per
 * second are stored in a SpeedDetectResult. When the loop ends, the callback gets every successful
 * result plus the fastest one. The best time so far is passed on as the cutoff for later probes,
 * so a slower host is abandoned at that time.
 */
package com.duanqu.qupai.detect.connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConnectSpeedDetect extends Thread {

	public static final String DETECT_URL = "/";
	public static final int PACKET_SIZE = 1024 * 1024 * 2;
	public static final int MAX_PACKET_SIZE = 1024 * 1024 * 10;
	
	/**
	 * 
	 * @param ips	待测试的IP地址
	 * @param packetSize	测试包大小
	 * @param callback	测试回调
	 */
	public static void detectSpeed(String[] ips, int packetSize, SpeedDetectCallback callback) {
		// Too large a size is rejected on the caller's thread; a null callback means no thread is
		// started at all.
		if(packetSize > MAX_PACKET_SIZE) {
			throw new IllegalArgumentException("Data packet size cannot be largger than " + MAX_PACKET_SIZE);
		}
		
		if(callback != null) {
			final String[] detectIps = ips;
			final SpeedDetectCallback speedDetectCallback = callback;
			final int size = packetSize;
			
			Thread detectThread = new Thread() {
				@Override
				public void run() {
					// A null IP array reports onError(null) and never calls onDetectResult.
					if(detectIps != null) {
						List<SpeedDetectResult> resultList = new ArrayList<SpeedDetectResult>();
						SpeedDetectResult fastestDetectResult = null;
						// Starting at Integer.MAX_VALUE gives the first probe an effectively
						// unbounded timer delay and connect/read timeout.
						long fastestDetectTime = Integer.MAX_VALUE;
						
						for(String ip : detectIps) {
							String detectUrl = new StringBuilder().append("http://").append(ip).toString();
							try {
								SpeedDetector detector = new SpeedDetector();
								long costTime = detector.executeDetect(size, detectUrl, fastestDetectTime);
								
								SpeedDetectResult detectResult = new SpeedDetectResult();
								detectResult.setIp(ip);
								detectResult.setCostTime(costTime);
								detectResult.setTransSpeed(calculateSpeed(size, costTime));
								
								resultList.add(detectResult);
								
								// A cut-off probe returns exactly fastestDetectTime, so the strict
								// comparison keeps it from replacing the current fastest result.
								if(fastestDetectTime > costTime || fastestDetectTime == 0) {
									fastestDetectTime = costTime;
									fastestDetectResult = detectResult;
								}
								
							} catch (IOException e) {
								// A failing IP is reported and skipped; the loop goes on, and
								// fastestDetectResult stays null if every IP fails.
								speedDetectCallback.onError(e);
							}
						}
						speedDetectCallback.onDetectResult(resultList, fastestDetectResult);
					} else {
						speedDetectCallback.onError(null);
					}
				}
				
			};
			
			detectThread.start();
		} 
	}
	
	public static void detectSpeed(String[] ips, SpeedDetectCallback callback) {
		detectSpeed(ips, PACKET_SIZE, callback);
	}
	
	private static int calculateSpeed(int packetSize, long costTime) {
		// Bytes per second, e.g. 2097152 bytes in 500 ms gives 2097152 / 0.5 = 4194304; a costTime
		// of 0 yields Infinity, which the int cast turns into Integer.MAX_VALUE.
		int speed = (int) (packetSize / (costTime / 1000.0));
		return speed;
	}
	
}
