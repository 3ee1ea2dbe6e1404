/*
 * A full-screen, two-level cascading picker. Level one is fetched from the url at startup. Each
 * choice in level one loads its children into level two by sending the chosen item's id to the
 * same url. When wheel one moves, wheel two is first reset to a single blank placeholder and then
 * the new children are requested. OK returns both selected WheelBeans as "wheel1" and "wheel2". A
 * blank selection shows a failure toast and keeps the picker open, while the close button or the
 * blank area finishes without setting a result.
 */
package com.telbera.meshequ.activity.other;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.example.datepicker.adapter.ArrayWheelAdapter;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.WheelBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.view.wheel.OnWheelChangedListener;
import com.telbera.meshequ.view.wheel.WheelView;

public class JilianTwoActivity extends BaseActivity implements
		OnWheelChangedListener, View.OnClickListener {

	private WheelView wheelview1;
	private WheelView wheelview2;

	private WheelBean[] wheelBeans1;
	private WheelBean[] wheelBeans2;

	private String[] wheelArr1;
	private String[] wheelArr2;
	
	private String url;

	@Override
	protected void initView() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_jilian_two);

		wheelview1 = (WheelView) generateFindViewById(R.id.wheelview1);
		wheelview2 = (WheelView) generateFindViewById(R.id.wheelview2);
		generateFindViewById(R.id.blank).setOnClickListener(this);
		generateFindViewById(R.id.close_btn).setOnClickListener(this);
		generateFindViewById(R.id.ok_btn).setOnClickListener(this);
		
		url=getIntent().getStringExtra("url");
		getData();
		
		wheelview1.addChangingListener(this);
		wheelview2.addChangingListener(this);
	}

	private void getData() {

		new MyHttpRequest(url) {

			@Override
			public void onSuccess(String resultStr) {

				wheelBeans1 = MyFunc.jsonParce(resultStr, WheelBean[].class);

				// An empty first-level list leaves wheel one without an adapter and both text
				// arrays null.
				if (wheelBeans1.length > 0) {

					wheelArr1 = new String[wheelBeans1.length];
					for (int i = 0; i < wheelBeans1.length; i++) {
						wheelArr1[i] = wheelBeans1[i].text;
					}

					wheelview1.setViewAdapter(new ArrayWheelAdapter<String>(
							JilianTwoActivity.this, wheelArr1));
					wheelview1.setCurrentItem(0);
					// Startup selects item 0 and loads its children directly, without waiting for
					// onChanged.
					update2(0);
				}
			}

			@Override
			public void onFailure(String msg) {

				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {

			}
		};
	}

	private void update2(final int pos) {

		new MyHttpRequest(url) {

			@Override
			public void onSuccess(String resultStr) {

				// Results for a first-level item that is no longer selected are ignored.
				if (pos != wheelview1.getCurrentItem()) {
					return;
				}

				wheelBeans2 = MyFunc.jsonParce(resultStr, WheelBean[].class);

				// A parent with no children leaves wheel two showing the blank placeholder from
				// onChanged. On the first load it leaves wheel two empty, with wheelArr2 null.
				if (wheelBeans2.length > 0) {

					wheelArr2 = new String[wheelBeans2.length];
					for (int i = 0; i < wheelBeans2.length; i++) {
						wheelArr2[i] = wheelBeans2[i].text;
					}

					wheelview2.setViewAdapter(new ArrayWheelAdapter<String>(
							JilianTwoActivity.this, wheelArr2));
					wheelview2.setCurrentItem(0);
				}
			}

			@Override
			public void buildParams() {

				// pos is the wheel-one index at the moment the request was made, and the id sent
				// belongs to that item.
				addParam("id", wheelBeans1[pos].id);
			}

			@Override
			public void onFailure(String msg) {

				showToast(R.string.toast_connect_fail);
			}
		};
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		// Only wheel one starts a reload; moving wheel two only changes the item that OK reads.
		// Example: moving wheel one to item 3 blanks wheel two, then update2(3) requests the
		// children of wheelBeans1[3].
		if (wheel == wheelview1) {
			initNullWheelValue2();
			update2(newValue);
		}
	}
	
	/**
	 * The placeholder keeps wheelBeans2 and wheelArr2 the same length and index 0 valid. Its empty
	 * text makes OK refuse it until real children arrive.
	 */
	public void initNullWheelValue2() {

		WheelBean wheelBeanTemp = new WheelBean();
		wheelBeanTemp.id = "";
		wheelBeanTemp.text = "";
		wheelArr2 = new String[1];
		wheelArr2[0] = wheelBeanTemp.text;
		wheelBeans2 = new WheelBean[1];
		wheelBeans2[0] = wheelBeanTemp;

		wheelview2.setViewAdapter(new ArrayWheelAdapter<String>(this,
				wheelArr2));
		wheelview2.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.blank:
			finish();
			break;
			
		case R.id.close_btn:
			finish();
			break;
			
		case R.id.ok_btn:
			Intent intent = new Intent();
			// A null array here means a level was never filled, for example when the first request
			// failed.
			if(wheelArr1==null || wheelArr2==null){
				showToast(R.string.toast_connect_fail);
				break;
			}
					
			if(wheelBeans1!=null 
					&& wheelBeans1.length!=0
					&& wheelview1.getViewAdapter()!=null 
					&& wheelview1.getViewAdapter().getItemsCount()!=0 
					&& wheelBeans1[wheelview1.getCurrentItem()]!=null 
					&& !TextUtils.isEmpty(wheelBeans1[wheelview1.getCurrentItem()].text)){
				intent.putExtra("wheel1",wheelBeans1[wheelview1.getCurrentItem()]);
			}else{
				showToast(R.string.toast_connect_fail);
				break;
			}
			
			// Example: if wheel two still shows the blank placeholder, its text is empty, so a
			// toast is shown and the activity stays open.
			if(wheelBeans2!=null 
					&& wheelBeans2.length!=0
					&& wheelview2.getViewAdapter()!=null 
					&& wheelview2.getViewAdapter().getItemsCount()!=0 
					&& wheelBeans2[wheelview2.getCurrentItem()]!=null 
					&& !TextUtils.isEmpty(wheelBeans2[wheelview2.getCurrentItem()].text)){
				intent.putExtra("wheel2", wheelBeans2[wheelview2.getCurrentItem()]);
			}else{
				showToast(R.string.toast_connect_fail);
				break;
			}
			
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
