/*
 * Starts Baidu Maps driving navigation from application context, using the Baidu Maps app when its
 * package is installed and a browser marker page when it is not. One entry passes both start and
 * end coordinates; the other passes only the destination. isInstallByread makes the choice by
 * asking PackageManager for the package.
 */
package com.telbera.meshequ.util.robot;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.telbera.meshequ.MyApplication;


/**
 * 启动百度地图导航（客户端或网页版）
 */
public class NavMapUtil {
	/**
	 * 打开百度地图客户端
	 * @param startLat
	 * @param startLon
	 * @param endLat
	 * @param endLon
	 * @param endPosStr
	 */
	public static void openBaiduMap(double startLat, double startLon, double endLat, double endLon, String endPosStr){
		try {
			// Builds an intent: URI that carries the origin as latlng with a display name, the
			// destination coordinates and driving mode. Intent.getIntent can throw a
			// URISyntaxException, which the catch below swallows.
			Intent intent = Intent
					.getIntent("intent://map/direction?" + "origin=latlng:"
							+ startLat + "," + startLon + "|name:我的位置"
							+ "&destination=" + endLat + "," + endLon + "&mode=driving"
							+ "&src=yourCompanyName|yourAppName#Intent;"
							+ "scheme=bdapp;package=com.baidu.BaiduMap;end");
			if (isInstallByread("com.baidu.BaiduMap")) {
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.applicationContext.startActivity(intent);// 启动调用
				Log.e("GasStation", "百度地图客户端已经安装");
			} else {
				// The web fallback only uses the destination and its name, so the start
				// coordinates are dropped on this path.
				openBaiduMapBrowser(endLat, endLon, endPosStr);
				Log.e("GasStation", "没有安装百度地图客户端");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 打开百度地图网页版
	 * @param endLat
	 * @param endLon
	 * @param endPosStr
	 */
	private static void openBaiduMapBrowser(double endLat, double endLon, String endPosStr){
		// The name is passed through Uri.encode so that spaces, & or Chinese characters stay
		// inside the content parameter.
		Uri mUri = Uri
				.parse("http://api.map.baidu.com/marker?location="
						+ endLat
						+ ","
						+ endLon
						+ "&title=目的地&content="+ Uri.encode(endPosStr) +"&output=html");
		Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// No try block here; exceptions go to the caller's catch.
		MyApplication.applicationContext.startActivity(mIntent);
	}
	
	/** 只是到达
	 * 打开百度地图客户端
	 * @param endLat
	 * @param endLon
	 * @param endPosStr
	 */
	public static void openBaiduMapLocation(double endLat, double endLon, String endPosStr){
		try {
			// The end coordinates are passed as the destination and no origin is given.
			Intent intent = Intent
					.getIntent("intent://map/direction?" +

					 "destination=latlng:" + endLat + "," + endLon + 
					 "&mode=driving" +

					 "&src=yourCompanyName|yourAppName#Intent;" +
					 "scheme=bdapp;package=com.baidu.BaiduMap;end");
			// Same install check and browser fallback as openBaiduMap.
			if (isInstallByread("com.baidu.BaiduMap")) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.applicationContext.startActivity(intent);// 启动调用
				Log.e("GasStation", "百度地图客户端已经安装");
			} else {
				openBaiduMapLocationBrowser(endLat, endLon, endPosStr);
				Log.e("GasStation", "没有安装百度地图客户端");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 打开百度地图目的地网页版
	 * @param endLat
	 * @param endLon
	 * @param endPosStr
	 */
	private static void openBaiduMapLocationBrowser(double endLat, double endLon, String endPosStr){
		// Builds the same marker URL as openBaiduMapBrowser from the same arguments.
		Uri mUri = Uri
				.parse("http://api.map.baidu.com/marker?location="
						+ endLat
						+ ","
						+ endLon
						+ "&title=目的地&content="+ Uri.encode(endPosStr) +"&output=html");
		Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.applicationContext.startActivity(mIntent);
	}
	
	/**
     * 判断用户是否安装某应用程序（通过 PackageManager 查询）
     * @param packageName
     * @return
     */
    public static boolean isInstallByread(String packageName) {
        // The package counts as installed when PackageManager knows it.
        try {
            // Flags 0 request no extra package details; only whether the lookup throws matters.
            MyApplication.applicationContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is not installed. Other runtime exceptions
            // are not caught here.
            return false;
        }
    }
}
