package com.iflytek.msc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获取当前网络的接入点类型。
 */
public class APNMgr {
	/**
	 * wifi, the carriers' net APNs (no proxy) and their wap APNs (used as the proxy name); none
	 * when there is no active network or its APN is not one of these.
	 */
	public enum NetworkType {
		none, wifi, cmnet, cmwap, uninet, uniwap, ctnet, ctwap
	}

	private ConnectivityManager mConMgr;

	public APNMgr(Context context) {
		mConMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 当前网络类型：wifi，或移动网络的接入点名称（NetworkInfo的extra info）。
	 */
	public NetworkType getAPNType() {
		NetworkInfo info = mConMgr.getActiveNetworkInfo();
		if (null == info) {
			return NetworkType.none;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.wifi;
		}
		String apn = info.getExtraInfo();
		if (null == apn) {
			return NetworkType.none;
		}
		try {
			return NetworkType.valueOf(apn.toLowerCase());
		} catch (IllegalArgumentException e) {
			return NetworkType.none;
		}
	}
}
