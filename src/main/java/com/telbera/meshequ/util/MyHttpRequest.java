/*
 * Sends one form POST per object: constructing a subclass fills params through its buildParams and
 * at once posts them to url through OkHttpUtils. The library's StringCallback then hands each
 * stage to the overridable hooks onBefore, inProgress, onAfter, onFailure and onSuccess, so
 * everything a request needs must be ready when the constructor runs. The static autoLogin is one
 * such subclass: it posts the stored credentials and saves the returned user.
 */
package com.telbera.meshequ.util;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Each instance sends one POST from its constructor. The callbacks forward to the abstract hooks.
 */
public abstract class MyHttpRequest{
	private static final String TAG = MyHttpRequest.class.getSimpleName();

	public String url;
	public Map<String, String> params;
	/**
	 * Passed to the request builder as its tag; the two-argument constructor replaces this default
	 * before the request is sent.
	 */
	public Object tag = "HttpRequest";
	/**
	 * Read by sendRequest inside the constructor. A value can only take effect if it is set from
	 * buildParams.
	 */
	public int idFlag = -1;

	/**
	 * Creating the object is what sends the request; there is no separate send call and no way to
	 * send the same object twice.
	 */
	public MyHttpRequest(String url) {
		this.url = url;
		this.params = new HashMap<String, String>();
		// buildParams runs inside this constructor, before subclass field initializers, so it must
		// not rely on subclass fields.
		buildParams();
		sendRequest();
	}

	/**
	 * The tag is stored before buildParams and sendRequest, so both see the caller's tag rather
	 * than the default.
	 */
	public MyHttpRequest(String url, Object tag) {
		this.url = url;
		this.tag = tag;
		this.params = new HashMap<String, String>();
		buildParams();
		sendRequest();
	}

	public abstract void buildParams();//只在构造方法中调用
	public void onBefore(Request request) {}
	public void onAfter() {}
	public void inProgress(float progress, long total) {}
	public abstract void onFailure(String info);
	public abstract void onSuccess(String response);

	/**
	 * The id sent is idFlag and comes back to every callback, but the callbacks drop it, so the
	 * hooks get only their own arguments.
	 */
	private void sendRequest() {
		((PostFormBuilder) OkHttpUtils.post()
				.url(url).tag(tag).id(idFlag))
				.params(params)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request, int id) {
						MyHttpRequest.this.onBefore(request);
					}

					@Override
					public void onAfter(int id) {
						MyHttpRequest.this.onAfter();
					}

					@Override
					public void inProgress(float progress, long total, int id) {
						MyHttpRequest.this.inProgress(progress, total);
					}

					@Override
					public void onFailure(Call call, Exception e, int id) {
						// The URL without its parameters is logged before the hook receives only
						// the message.
						LogUtil.i(TAG, url + "---" + e.getMessage());
						MyHttpRequest.this.onFailure(e.getMessage());
					}

					@Override
					public void onSuccess(String response, int id) {
						LogUtil.i(TAG, url + "---" + response);
						MyHttpRequest.this.onSuccess(response);
					}
				});
	}
	
	//只在构造方法中调用
	public void addParam(String key, String value) {
		// Has effect only before sendRequest, which means only from within buildParams.
		params.put(key, value);
	}
	
	/** 自动登录的回调 */
	public interface LoginCallBack {
		void onSuccess(String resultStr);

		void onFailure(String msg);
	}

	/**
	 * Logs in again with the stored account and password (after the server reported
	 * sessionTimeOut) and saves the user; callBack may be null.
	 */
	public static void autoLogin(final LoginCallBack callBack) {
		new MyHttpRequest(MyUrl.IP + "loginController.do?checkuser") {
			@Override
			public void buildParams() {
				// PrefereUtil.getString gives "" for a missing key, so without stored credentials
				// the server still gets both fields, empty.
				addParam("userName", PrefereUtil.getString(PrefereUtil.USERACCOUNT));
				addParam("password", PrefereUtil.getString(PrefereUtil.USERPASSWORD));
			}

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// A missing success value (null) counts as failure, as does a null result from
				// jsonParce.
				if (result != null && result.success != null && result.success) {
					// The user is saved only when result.obj parses; callBack.onSuccess is called
					// either way, with the raw response text.
					User user = MyFunc.jsonParce(result.obj, User.class);
					if (user != null) {
						MyApplication.applicationContext.saveUser(user);
					}
					if (callBack != null) {
						callBack.onSuccess(resultStr);
					}
				} else if (callBack != null) {
					// With no JsonResult the raw response text is passed on, otherwise the
					// server's msg.
					callBack.onFailure(result == null ? resultStr : result.msg);
				}
			}

			@Override
			public void onFailure(String msg) {
				if (callBack != null) {
					callBack.onFailure(msg);
				}
			}
		};
	}

}
