/*
 * Answers whether a network is usable and whether wifi is connected, using one ConnectivityManager
 * that init stores for both static checks.
 */
package com.telbera.meshequ.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	/**
	 * Set by init. Until then, both checks return false.
	 */
	private static ConnectivityManager connManager;
	
	/**
	 * Call once a Context exists and before either check is needed.
	 */
	public static void init(Context c) {
		connManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 判断是否有网络联接可用
	 * 
	 * @return
	 */
	public static boolean isConnect() {
		if (connManager == null) {
			return false;
		}
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// Reports isAvailable, not isConnected, for the active network.
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	
	/**
	 * 判断wifi连接是否已连接
	 * 
	 * @return
	 */
	public static boolean wifiConnect() {
		if (connManager == null) {
			return false;
		}
		// getNetworkInfo can give null, for example on a device without wifi, which is reported as
		// false.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi != null && mWifi.isConnected();
	}


}
