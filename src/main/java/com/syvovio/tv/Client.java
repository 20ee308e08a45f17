/*
 * Keeps one IP address shared across callers through a single, lazily created instance.
 */
package com.syvovio.tv;

public class Client {
	private static Client mClient = null;
	private String ip = null;
	
	public static Client getInstance() {
		if (mClient == null)
			mClient = new Client();
		return mClient;
	}
	
	public void setIPAddress(String ip) {
		this.ip = ip;
	}
	
	public String getIPAddress() {
		return ip;
	}
}
