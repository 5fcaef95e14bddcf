/*
 * Times one HTTP POST of a zero-filled packet, with the Host header set to a fixed test host. A
 * Timer set to fastestDetectTime milliseconds raises interruptFlag and disconnects the HttpClient,
 * so a probe slower than the best so far is cut off. A cut-off probe returns fastestDetectTime
 * instead of its own time, while any other failure leaves as IOException.
 */
package com.duanqu.qupai.detect.connection;

import com.duanqu.qupai.detect.connection.http.HttpCallback;
import com.duanqu.qupai.detect.connection.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedDetector {

	/**
	 * volatile because the Timer thread sets it while the detecting thread reads it after the
	 * request.
	 */
	private volatile boolean interruptFlag = false;
	public static final String HOST = "uploadtest.cdnpe.com";

	public long executeDetect(int packetSize, String url, long fastestDetectTime) throws IOException {
		byte[] packet = new byte[packetSize];
		interruptFlag = false;

		long startTime = System.currentTimeMillis();
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("HOST", HOST);
		final HttpClient httpClient = new HttpClient();
		TimerTask	interruptTask = new InterruptTask(httpClient, new InterruptListener() {
			@Override
			public void onInterrupt() {
				interruptFlag = true;
			}
		});
		Timer interruptTimer = new Timer();
		// Timer.schedule rejects a negative delay, so fastestDetectTime must be zero or more.
		interruptTimer.schedule(interruptTask, fastestDetectTime);
		try {
			httpClient.doPost(url, packet, new HttpCallback() {

				@Override
				public void onSuccess(String content) {
					// ignore
				}

				@Override
				public void onFailed(int code, Throwable e) {
					// A 413 status becomes an exception that escapes doPost and is rewrapped as
					// IOException below, unless the timer has already fired.
					if(code == 413) {						
						throw new IllegalArgumentException("Data packet size is too large");
					} 
				}
				
			}, headers, (int)fastestDetectTime);
		} catch (Throwable e) {
			// Only a request cut off by the interrupt task is ignored; it counts as fastestDetectTime.
			if(!interruptFlag) {
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
		} finally {
			// Cancelling stops a later disconnect of a finished request and ends the Timer's
			// thread.
			interruptTimer.cancel();
		}
		
		long endTime = System.currentTimeMillis();
			
		if(!interruptFlag) { 
			return endTime - startTime;
		} else {
			return fastestDetectTime;
		}
	}
	
	interface InterruptListener {
		void onInterrupt();
	}
	
	static class InterruptTask extends TimerTask {
		public HttpClient httpClient;
		public InterruptListener listener;
		
		public InterruptTask(HttpClient httpClient, InterruptListener listener) {
			this.httpClient = httpClient;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			if(listener != null) {
				listener.onInterrupt();
			}
			
			if(httpClient != null) {
				httpClient.interruptHttpRequest();
			} 
		}
	}
}
