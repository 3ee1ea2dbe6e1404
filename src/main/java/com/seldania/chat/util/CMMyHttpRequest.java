package com.seldania.chat.util;

import com.telbera.meshequ.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Each instance sends one POST from its constructor. The callbacks forward to the abstract hooks.
 */
public abstract class CMMyHttpRequest{
	private static final String TAG = CMMyHttpRequest.class.getSimpleName();

	public String url;
	public Map<String, String> params;
	public Object tag = "HttpRequest";
	/**
	 * Read by sendRequest inside the constructor. A value can only take effect if it is set from
	 * buildParams.
	 */
	public int idFlag = -1;

	public CMMyHttpRequest(String url) {
		this.url = url;
		this.params = new HashMap<String, String>();
		// buildParams runs inside this constructor, before subclass field initializers, so it must
		// not rely on subclass fields.
		buildParams();
		sendRequest();
	}

	public CMMyHttpRequest(String url, Object tag) {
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

	private void sendRequest() {
		((PostFormBuilder) OkHttpUtils.post()
				.url(url).tag(tag).id(idFlag))
				.params(params)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request, int id) {
						CMMyHttpRequest.this.onBefore(request);
					}

					@Override
					public void onAfter(int id) {
						CMMyHttpRequest.this.onAfter();
					}

					@Override
					public void inProgress(float progress, long total, int id) {
						CMMyHttpRequest.this.inProgress(progress, total);
					}

					@Override
					public void onFailure(Call call, Exception e, int id) {
						// The full URL with its parameters is logged before the hook receives only
						// the message.
						LogUtil.i(TAG, getUrlForBrowser(url, params) + "---" + e.getMessage());
						CMMyHttpRequest.this.onFailure(e.getMessage());
					}

					@Override
					public void onSuccess(String response, int id) {
						LogUtil.i(TAG, getUrlForBrowser(url, params) + "---" + response);
						CMMyHttpRequest.this.onSuccess(response);
					}
				});
	}
	
	//只在构造方法中调用
	public void addParam(String key, String value) {
		// Has effect only before sendRequest, which means only from within buildParams.
		params.put(key, value);
	}
	
	public static String getUrlForBrowser(String url, Map params){
        String u =  url;
        StringBuilder sb = new StringBuilder();
        sb.append(u);
        if(params!=null){
            Set<Map.Entry<Object, Object>> entrys = params.entrySet();
            for (Map.Entry<Object, Object> entry : entrys) {
                Object k = entry.getKey();
                Object value = entry.getValue();
                
                // The first pair gets "?" and later pairs get "&". For example, "u" with a=1 and
                // b=2 gives "u?a=1&b=2", with pairs in HashMap order.
                sb.append(sb.indexOf("?")==-1?"?":"&");
                sb.append(k).append("=").append(value);
            }
        }
        return sb.toString();
    }

}
