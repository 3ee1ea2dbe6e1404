/*
 * Starts a map view or a driving route in an installed navigation app, either Gaode (package
 * com.autonavi.minimap) or Baidu (com.baidu.BaiduMap). Each public method builds a URI by plain
 * string concatenation, turns it into an Intent with Intent.getIntent and starts it from the
 * caller's context. openMap and the route methods first ask isInstallPackage which app exists, and
 * show a toast when neither does. appeName, read once from the app's label, is sent as the source
 * application in the Gaode URIs.
 */
package com.telbera.meshequ.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.seldania.chat.CMApplication;
import com.telbera.meshequ.R;

import java.net.URISyntaxException;

/**
 * Opens an installed map app through a URI intent. If neither package is found, it shows a toast
 * instead.
 */
public class MapUtil {  
	
	/**
	 * Read once when the class loads, so CMApplication.applicationContext must be set before this
	 * class is first used.
	 */
	public static String appeName = CMApplication.applicationContext.getString(R.string.app_name);
	
    /** 
     * 判断是否安装目标应用 
     * @param packageName 目标应用安装后的包名 
     * @return 是否已安装目标应用 
     */  
    private static boolean isInstallPackage(String packageName) {  
        // The package counts as installed when PackageManager knows it.
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is turned into false. Flag 0 asks for no extra package details.
            CMApplication.applicationContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }  
  
    /** 
     * 跳转到路径规划页面 
     */  
  	public static void openMap(Context context,double lat,double lon,String title,String describle){
    	// This method checks the two packages in the opposite order from the route methods.
    	if(isInstallPackage("com.baidu.BaiduMap")){
    	    //跳转到百度地图
    		openBaiduMap(context,lat,lon,title,describle);
    	}else if(isInstallPackage("com.autonavi.minimap")){
    	    //跳转高德地图
    		openGaoDeMap(context,lat,lon,title,describle);
    	}else{
    		// Reached only when neither package is installed, and nothing is started.
    		Toast.makeText(context, "设备没有安装百度或高德导航软件！", Toast.LENGTH_LONG).show();
    	}
    }
  	
    /**
     * 
     * @param context
     * @param lat 纬度
     * @param lon 经度
     * @param title 不能传null字符串，可以传空字符串
     * @param describle 不能传null字符串，可以传空字符串
     */
  	public static void openGaoDeMap(Context context,double lat,double lon,String title,String describle){
    	// No install check is made here; openMap makes that check before calling this method.
    	try {
			// Values are concatenated without encoding. A null String becomes the text "null" in
			// the URI, so pass an empty string instead.
			String uri = "androidamap://viewMap?sourceApplication=";
			// The app label from appeName names the caller to Gaode.
			uri +=appeName;
			// The coordinates go in as Double.toString text, for example lat=39.9&lon=116.4, and
			// describle is the place name shown.
			uri += "&poiname="+describle+"&lat="+(lat)+"&lon="+(lon)+"&dev=0";
			// Both a parse failure and a startActivity failure are caught here and only logged.
			Intent intent = Intent.getIntent(uri);
		    context.startActivity(intent); 
		} catch (Exception e) {
			 e.printStackTrace();
		}
    }
  	
    /**
     * 
     * @param context
     * @param lat 纬度
     * @param lon 经度
     * @param title 不能传null字符串，可以传空字符串
     * @param describle 不能传null字符串，可以传空字符串
     */
    public static void openBaiduMap(Context context,double lat,double lon,String title,String describle){
        // No install check is made here either. When Baidu is absent, the start fails inside the
        // try and is only logged.
        try {
        	String uri = "intent://map/direction?";
        	// Each latlng pair is written latitude first, then longitude, with the label after a
        	// bar.
        	uri += "origin=latlng:"+(lat)+","+(lon)+"|name:我的位置";
        	uri += "&destination=latlng:"+(lat)+","+(lon)+"|name:"+describle;
        	// The "#Intent;...;end" suffix makes Intent.getIntent build an intent with scheme
        	// bdapp that is aimed at the named package.
        	uri += "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			Intent intent = Intent.getIntent(uri);
		    // As in openGaoDeMap, a failure to parse or to start is only printed, and the caller
		    // gets no signal.
		    context.startActivity(intent); 
		} catch (Exception e) {
			 e.printStackTrace();
		}
    }
    
    /** 
     * 高德坐标到百度坐标的转换算法
     */  
    private double[] gaoDeToBaidu(double gd_lon, double gd_lat) {  
        // Index 0 holds the converted longitude and index 1 the latitude, following the order of
        // the arguments.
        double[] bd_lat_lon = new double[2];  
        // Holds π scaled by 3000/180, used as the angular factor in the sine and cosine
        // corrections below.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;  
        double x = gd_lon, y = gd_lat;  
        // The radius of the point (x, y) taken as a plane vector, plus a small sine term driven by
        // the latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);  
        // The angle of the same vector, plus a small cosine term driven by the longitude.
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);  
        // Converts back to plane coordinates from the radius and angle, then shifts each one by a
        // fixed offset.
        bd_lat_lon[0] = z * Math.cos(theta) + 0.0065;  
        bd_lat_lon[1] = z * Math.sin(theta) + 0.006;  
        return bd_lat_lon;

    }  
  
    /** 
     * 驾车路径规划，调起应用端显示路线【前提是安装了高德或者百度】 （注意地图坐标系问题，高德的坐标系是国测局坐标，百度是百度墨卡托坐标） 
     *  
     * @param context 
     *            上下文 
     * @param startLatitude 
     *            所用的坐标系是国测局坐标系GCJ－02 
     * @param startLongtitude 
     *            所用的坐标系是国测局坐标系GCJ－02 
     * @param endLatitude 
     *            所用的坐标系是国测局坐标系GCJ－02 
     * @param endLongtitude 
     *            所用的坐标系是国测局坐标系GCJ－02 
     * @param startName 
     *            不能传null字符串，可以传空字符串
     * @param endName 
     *            不能传null字符串，可以传空字符串
     */  
	public static void routeByLocal(Context context,Double startLatitude,
			Double startLongtitude,Double endLatitude,Double endLongtitude
			,String startName,String endName) {
        try {
            // Coordinates are expected in GCJ-02. A null Double is written as "null". Only
            // URISyntaxException is caught, so an exception from startActivity reaches the caller.
            if (isInstallPackage("com.autonavi.minimap")) {
            	//导航
                Intent intent = Intent.getIntent("androidamap://route?sourceApplication="+appeName
                		+"&slat="+startLatitude+"&slon="+startLongtitude+"&sname="+startName
                		+"&dlat="+endLatitude+"&dlon="+endLongtitude+"&dname="+endName
                		+"&dev=0&m=0&t=2");
                // Gaode gets both ends as slat/slon and dlat/dlon together with their names, and
                // dev, m and t are passed as fixed values.
                context.startActivity(intent);  
            } else if (isInstallPackage("com.baidu.BaiduMap")) {  
                // Baidu gets the same points as latlng:lat,lon pairs with a name after the bar,
                // for example latlng:39.9,116.4|name:...
                Intent intent = Intent  
                        .getIntent("intent://map/direction?" + "origin=latlng:"  
                                + startLatitude + "," + startLongtitude  
                                + "|name:" + startName  
                                + "&destination=latlng:" + endLatitude + ","  
                                + endLongtitude + "|name:"+endName  
                                + "&mode=driving&"  
                                + "src=yourCompanyName|yourAppName#Intent;"  
                                + "scheme=bdapp;package=com.baidu.BaiduMap;end");  
                context.startActivity(intent);  
            } else {
                Toast.makeText(context, "设备没有安装百度或高德导航软件！", Toast.LENGTH_LONG).show();  
            }  
        } catch (URISyntaxException e) {  
            // Only Intent.getIntent declares URISyntaxException. When it is thrown, nothing is
            // started and no message is shown.
            e.printStackTrace();  
        } 
    }  
	
    /** 
     * 驾车路径规划，调起应用端显示路线【前提是安装了高德或者百度】 
     *  
     * @param context 
     *            上下文 
     * @param startName 
     *            不能传null字符串，可以传空字符串
     * @param endName 
     *            不能传null字符串，可以传空字符串
     */
    public static void routeByName(Context context,String startName,String endName) {
        try {
            // Gaode is checked before Baidu here, as in routeByLocal and routeByMine, and each
            // check is a separate PackageManager query.
            if (isInstallPackage("com.autonavi.minimap")) {  
                // Routes by place names only, with no coordinates in either URI.
                Intent intent = Intent.getIntent("androidamap://route?"+"sourceApplication="
                		+appeName+"&sname="+startName+"&dname="+endName+"&dev=0&m=0&t=2");
                context.startActivity(intent);  
            } else if (isInstallPackage("com.baidu.BaiduMap")) {  
                // Without coordinates, Baidu receives the raw names as origin and destination, so
                // the route depends on how the app resolves them.
                Intent intent = Intent.getIntent("intent://map/direction?" 
                				+ "origin="+startName
                                + "&destination="+endName
                                + "&mode=driving&" + "src=yourCompanyName|yourAppName#Intent;"  
                                + "scheme=bdapp;package=com.baidu.BaiduMap;end");  
                context.startActivity(intent);  
            } else {  
                Toast.makeText(context, "设备没有安装百度或高德导航软件！", Toast.LENGTH_LONG).show();  
            }  
        } catch (URISyntaxException e) {  
            e.printStackTrace();  
        }  
    }  
	
    /** 
     * 驾车路径规划，从我的位置出发，调起应用端显示路线【前提是安装了高德或者百度】 
     *  
     * @param context 
     *            上下文 
     * @param endLatitude 
     *            所用的坐标系是国测局坐标系GCJ－02 
     * @param endLongtitude 
     *            所用的坐标系是国测局坐标系GCJ－02 
     * @param endName 
     *            不能传null字符串，可以传空字符串
     */
    public static void routeByMine(Context context,Double endLatitude,Double endLongtitude
    		,String startName,String endName) {
        try {
            if (isInstallPackage("com.autonavi.minimap")) {  
                // The origin is fixed text. The second branch routes by endName alone, and the
                // coordinates go only into this branch's URI.
                Intent intent = Intent.getIntent("androidamap://route?"+"sourceApplication="
                		+appeName+"&sname=我的位置"+"&dlat="+endLatitude
                		+"&dlon="+endLongtitude+"&dname="+endName+"&dev=0&m=0&t=2");
                // An exception from startActivity is not a URISyntaxException, so it passes to the
                // caller.
                context.startActivity(intent);  
            } else if (isInstallPackage("com.baidu.BaiduMap")) {  
                Intent intent = Intent.getIntent("intent://map/direction?" 
                				+ "origin=我的位置"
                				+ "&destination="+endName
                                + "&mode=driving&" + "src=yourCompanyName|yourAppName#Intent;"  
                                + "scheme=bdapp;package=com.baidu.BaiduMap;end");  
                context.startActivity(intent);  
            } else {  
                Toast.makeText(context, "设备没有安装百度或高德导航软件！", Toast.LENGTH_LONG).show();  
            }  
        } catch (URISyntaxException e) {  
            e.printStackTrace();  
        }  
    }  
}
