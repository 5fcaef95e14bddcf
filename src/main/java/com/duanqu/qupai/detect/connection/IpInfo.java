/*
 * Serializable holder pairing an IP address string with an int spdy value, exposed through plain
 * getters and setters.
 */
package com.duanqu.qupai.detect.connection;

import java.io.Serializable;

public class IpInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String ip;
	private int spdy;
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getSpdy() {
		return spdy;
	}
	public void setSpdy(int spdy) {
		this.spdy = spdy;
	}
	
}
