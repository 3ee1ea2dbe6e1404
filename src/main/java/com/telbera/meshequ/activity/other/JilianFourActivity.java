/*
 * A full-screen, four-level cascading picker in which every level is fetched from the same url.
 * Picking an item in one level loads that item's children into the next level by sending the
 * item's id. At startup, level one is loaded and then item 0 is selected at each level in turn,
 * following the chain getData, update2, update3, update4. When a wheel moves, onChanged first
 * resets every level below it to a blank placeholder and then requests the new children. OK
 * returns the selected WheelBean of each level as the extras "wheel1" to "wheel4"; the first two
 * are required and the last two are optional.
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

public class JilianFourActivity extends BaseActivity implements
		OnWheelChangedListener, View.OnClickListener {

	private WheelView wheelview1;
	private WheelView wheelview2;
	private WheelView wheelview3;
	private WheelView wheelview4;

	/**
	 * Each wheelBeansN array runs parallel to wheelArrN. Item i in a wheel shows wheelArrN[i] and
	 * maps to wheelBeansN[i], whose id is sent when the next level is fetched.
	 */
	private WheelBean[] wheelBeans1;
	private WheelBean[] wheelBeans2;
	private WheelBean[] wheelBeans3;
	private WheelBean[] wheelBeans4;

	private String[] wheelArr1;
	private String[] wheelArr2;
	private String[] wheelArr3;
	private String[] wheelArr4;
	
	private String url;

	@Override
	protected void initView() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_jilian_four);

		wheelview1 = (WheelView) generateFindViewById(R.id.wheelview1);
		wheelview2 = (WheelView) generateFindViewById(R.id.wheelview2);
		wheelview3 = (WheelView) generateFindViewById(R.id.wheelview3);
		wheelview4 = (WheelView) generateFindViewById(R.id.wheelview4);
		generateFindViewById(R.id.blank).setOnClickListener(this);
		generateFindViewById(R.id.close_btn).setOnClickListener(this);
		generateFindViewById(R.id.ok_btn).setOnClickListener(this);
		
		// Every level uses this same url. Only the "id" parameter added in buildParams tells a
		// top-level request apart from a child request.
		url=getIntent().getStringExtra("url");
		getData();
		
		wheelview1.addChangingListener(this);
		wheelview2.addChangingListener(this);
		wheelview3.addChangingListener(this);
		wheelview4.addChangingListener(this);
	}

	private void getData() {

		new MyHttpRequest(url) {

			@Override
			public void onSuccess(String resultStr) {

				wheelBeans1 = MyFunc.jsonParce(resultStr, WheelBean[].class);

				// An empty top-level list leaves wheel one without an adapter and wheelArr1 null,
				// so OK later only shows the failure toast.
				if (wheelBeans1.length > 0) {

					wheelArr1 = new String[wheelBeans1.length];
					for (int i = 0; i < wheelBeans1.length; i++) {
						wheelArr1[i] = wheelBeans1[i].text;
					}

					wheelview1.setViewAdapter(new ArrayWheelAdapter<String>(
							JilianFourActivity.this, wheelArr1));
					wheelview1.setCurrentItem(0);
					update2(0);
				}
			}
			
			@Override
			public void buildParams() {
				
			}
			
			@Override
			public void onFailure(String msg) {

				showToast(R.string.toast_connect_fail);
			}
		};
	}

	private void update2(final int pos) {

		new MyHttpRequest(url) {

			@Override
			public void onSuccess(String resultStr) {

				// Wheel one may have moved while this request was in flight. Dropping the response
				// keeps children of the old parent from replacing the placeholders set for the new
				// one.
				if (pos != wheelview1.getCurrentItem()) {
					return;
				}
				wheelBeans2 = MyFunc.jsonParce(resultStr, WheelBean[].class);

				if (wheelBeans2.length > 0) {

					wheelArr2 = new String[wheelBeans2.length];
					for (int i = 0; i < wheelBeans2.length; i++) {
						wheelArr2[i] = wheelBeans2[i].text;
					}

					wheelview2.setViewAdapter(new ArrayWheelAdapter<String>(
							JilianFourActivity.this, wheelArr2));
					wheelview2.setCurrentItem(0);
					update3(0);
				}
			}

			@Override
			public void buildParams() {

				// pos is the wheel-one position this request was made for, and it must be a valid
				// index into wheelBeans1.
				addParam("id", wheelBeans1[pos].id);
			}

			@Override
			public void onFailure(String msg) {

				showToast(R.string.toast_connect_fail);
			}
		};
	}

	private void update3(final int pos) {

		new MyHttpRequest(url) {

			@Override
			public void onSuccess(String resultStr) {

				wheelBeans3 = MyFunc.jsonParce(resultStr, WheelBean[].class);

				if (wheelBeans3.length > 0) {

					wheelArr3 = new String[wheelBeans3.length];
					for (int i = 0; i < wheelBeans3.length; i++) {
						wheelArr3[i] = wheelBeans3[i].text;
					}

					wheelview3.setViewAdapter(new ArrayWheelAdapter<String>(
							JilianFourActivity.this, wheelArr3));
					wheelview3.setCurrentItem(0);
					// Each level that loads successfully immediately loads the next one from item
					// 0, so a single startup request fills all four wheels in a chain.
					update4(0);
				}
			}

			@Override
			public void buildParams() {

				addParam("id", wheelBeans2[pos].id);
			}

			@Override
			public void onFailure(String msg) {

				showToast(R.string.toast_connect_fail);
			}
		};
	}

	private void update4(final int pos) {

		new MyHttpRequest(url) {

			@Override
			public void onSuccess(String resultStr) {

				wheelBeans4 = MyFunc.jsonParce(resultStr, WheelBean[].class);

				if (wheelBeans4.length > 0) {

					wheelArr4 = new String[wheelBeans4.length];
					for (int i = 0; i < wheelBeans4.length; i++) {
						wheelArr4[i] = wheelBeans4[i].text;
					}

					wheelview4.setViewAdapter(new ArrayWheelAdapter<String>(
							JilianFourActivity.this, wheelArr4));
					wheelview4.setCurrentItem(0);
				} else {
					initNullWheelValue4();
				}
			}

			@Override
			public void buildParams() {

				addParam("id", wheelBeans3[pos].id);
			}

			@Override
			public void onFailure(String msg) {

				initNullWheelValue4();
				showToast(R.string.toast_connect_fail);
			}
		};
	}

	/**
	 * Places a single entry with an empty id and empty text in level two. Index 0 then stays valid
	 * for getCurrentItem lookups while real children load. Because its text is empty, OK treats
	 * the entry as no selection.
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

	public void initNullWheelValue3() {

		WheelBean wheelBeanTemp = new WheelBean();
		wheelBeanTemp.id = "";
		wheelBeanTemp.text = "";
		wheelArr3 = new String[1];
		wheelArr3[0] = wheelBeanTemp.text;
		wheelBeans3 = new WheelBean[1];
		wheelBeans3[0] = wheelBeanTemp;

		wheelview3.setViewAdapter(new ArrayWheelAdapter<String>(this,
				wheelArr3));
		wheelview3.setCurrentItem(0);
	}

	public void initNullWheelValue4() {

		WheelBean wheelBeanTemp = new WheelBean();
		wheelBeanTemp.id = "";
		wheelBeanTemp.text = "";
		wheelArr4 = new String[1];
		wheelArr4[0] = wheelBeanTemp.text;
		wheelBeans4 = new WheelBean[1];
		wheelBeans4[0] = wheelBeanTemp;

		wheelview4.setViewAdapter(new ArrayWheelAdapter<String>(this,
				wheelArr4));
		wheelview4.setCurrentItem(0);
	}

	/**
	 * Example: moving wheel one from item 0 to item 2 blanks wheels two to four, then update2(2)
	 * asks for the children of wheelBeans1[2]. When they arrive, levels three and four load in
	 * turn. Moving wheel four triggers nothing.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		if (wheel == wheelview1) {
			initNullWheelValue2();
			initNullWheelValue3();
			initNullWheelValue4();
			update2(newValue);
		} else if (wheel == wheelview2) {
			initNullWheelValue3();
			initNullWheelValue4();
			update3(newValue);
		} else if (wheel == wheelview3) {
			initNullWheelValue4();
			update4(newValue);
		}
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
			// A null array here means level one or level two never loaded, not even as a
			// placeholder.
			if(wheelArr1==null || wheelArr2==null){
				showToast(R.string.toast_connect_fail);
				break;
			}
					
			// An entry with empty text, such as the blank placeholder, counts as no selection and
			// blocks OK for levels one and two.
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
			
			// Levels three and four are optional: a blank selection only leaves out "wheel3" or
			// "wheel4", and the result is still RESULT_OK. Example: if the level-four list came
			// back empty, the placeholder stays, so the intent carries only wheel1 to wheel3.
			if(wheelBeans3!=null 
					&& wheelBeans3.length!=0 
					&& wheelview3.getViewAdapter()!=null 
					&& wheelview3.getViewAdapter().getItemsCount()!=0 
					&& wheelBeans3[wheelview3.getCurrentItem()]!=null 
					&& !TextUtils.isEmpty(wheelBeans3[wheelview3.getCurrentItem()].text)){
				intent.putExtra("wheel3",wheelBeans3[wheelview3.getCurrentItem()]);
			}
			
			if(wheelBeans4!=null 
					&& wheelBeans4.length!=0 
					&& wheelview4.getViewAdapter()!=null 
					&& wheelview4.getViewAdapter().getItemsCount()!=0 
					&& wheelBeans4[wheelview4.getCurrentItem()]!=null 
					&& !TextUtils.isEmpty(wheelBeans4[wheelview4.getCurrentItem()].text)){
				intent.putExtra("wheel4",wheelBeans4[wheelview4.getCurrentItem()]);
			}
			
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
