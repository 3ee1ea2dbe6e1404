/*
 * Loads images into ImageViews through Glide, always with the application context, and parses JSON
 * with fastjson. The string-URL loaders first filter out empty or placeholder URLs. The overloads
 * differ in whether a fallback drawable is shown and whether a listener or centerInside is
 * applied.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.telbera.meshequ.MyApplication;

public class MyFunc {
	
	// 单个ImageView加载
	public static void displayImage(String url, ImageView iv) {
		// Skips empty URLs, the text "null", and the fixed server prefix with nothing or "null"
		// after it. In those cases the view keeps its current image.
		if (TextUtils.isEmpty(url) || url.equals("null") || url.equals("http://203.0.113.10:8080/")
				|| url.equals("http://203.0.113.10:8080/null")) {
			return;
		}
		// Loads use the application context, so they are not tied to an Activity lifecycle.
		Glide.with(MyApplication.applicationContext).load(url).into(iv);
	}
	
	/**
	 * Loads a local drawable resource, and the fallback drawable is used while it loads or if it
	 * fails.
	 */
	public static void displayImage(int drawable, ImageView iv, int loadingOrFailDrawable) {
		RequestOptions options = new RequestOptions()
		.placeholder(loadingOrFailDrawable)
		.error(loadingOrFailDrawable);
		Glide.with(MyApplication.applicationContext)
		.load(drawable).apply(options).into(iv);
	}

	public static void displayImage(String url, ImageView iv, int loadingOrFailDrawable) {
		if (TextUtils.isEmpty(url) || url.equals("null") || url.equals("http://203.0.113.10:8080/")
				|| url.equals("http://203.0.113.10:8080/null")) {
			// Same checks as above, but the fallback drawable is shown instead of leaving the view
			// unchanged.
			iv.setImageResource(loadingOrFailDrawable);
			return;
		}
		RequestOptions options = new RequestOptions()
				.placeholder(loadingOrFailDrawable)
				.error(loadingOrFailDrawable);
		// A URL that passes the checks uses the same drawable as the placeholder while loading and
		// as the error image on failure.
		Glide.with(MyApplication.applicationContext)
				.load(url).apply(options).into(iv);
	}
	
	/**
	 * This overload applies no URL checks and passes every URL to Glide. The listener is told the
	 * result of each load, and centerInside scales the image to fit inside the view.
	 */
	public static void displayImage(String url, ImageView iv, int loadingOrFailDrawable, RequestListener mRequestListener) {
		RequestOptions options = new RequestOptions()
				.placeholder(loadingOrFailDrawable)
				.centerInside()
				.error(loadingOrFailDrawable);
		Glide.with(MyApplication.applicationContext)
				.load(url).apply(options).listener(mRequestListener).into(iv);
	}
	
	/**
	 * Returns null on any parse failure, so callers must check for null.
	 */
	public static <T> T jsonParce(String jsonStr, Class<T> c) {
		T t = null;
		try {			
			t = JSON.parseObject(jsonStr, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

}
