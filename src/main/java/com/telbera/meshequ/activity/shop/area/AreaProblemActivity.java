/*
 * Shows a fixed list of sample fault reports and opens a centered popup with the details of
 * whichever row is tapped. initView sets the layout, fills the shared datas list, looks up the
 * title bar and then binds the list. setViews hands datas to the adapter, and the item click reads
 * back from that same list by position. The item's handled flag decides the popup's status text
 * and whether its option row shows. The popup's OK and cancel buttons both dismiss it through the
 * popupWindow field.
 */
package com.telbera.meshequ.activity.shop.area;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.shop.area.adapter.AreaProblemAdapter;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaProblemActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = AreaProblemActivity.class.getSimpleName();

	/**
	 * Shared by reference with the adapter, so a clicked position indexes the same objects the row
	 * displays; it holds repeated references to the same entries.
	 */
	List<AreaData> datas = new ArrayList<AreaData>();

	private Context ctx;
	private TextView topTitleTv;
	private ImageButton topLeftIB;
	/**
	 * Holds the most recently created popup; each tap replaces it, and the button listeners
	 * dismiss whichever window this field points to when they run.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_area_problem);
		ctx = this;
		// Filled before setViews so the adapter is built over the full list of rows.
		getTestData();
		findViews();
		setViews();
	}

	private void findViews() {
		topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
		topTitleTv.setText("故障报修");
		topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
		topLeftIB.setVisibility(View.VISIBLE);
		topLeftIB.setImageResource(R.drawable.icon_back);

	}

	private void setViews() {
		topLeftIB.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listView1);
		AreaProblemAdapter adapter = new AreaProblemAdapter(getApplicationContext(), datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is used directly on datas, which matches the tapped row because the
				// adapter wraps this same list instance.
				showFloatSetWindow(datas.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_ib:
			finish();
			break;

		default:
			break;
		}
	}

	private void showFloatSetWindow(AreaData itemData) {
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup's width and height are given explicitly when the
		// PopupWindow is built below.
		View view = layoutInflater.inflate(R.layout.pop_area_detail_window,
				null);

		Button okBtn = (Button) view.findViewById(R.id.float_ok_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.float_cancel_btn);
		TextView float_subject_tv = (TextView) view.findViewById(R.id.float_subject_tv);
		TextView float_desc_tv = (TextView) view.findViewById(R.id.float_desc_tv);
		TextView float_author_tv = (TextView) view.findViewById(R.id.float_author_tv);
		TextView float_phone_tv = (TextView) view.findViewById(R.id.float_phone_tv);
		TextView float_status_tv = (TextView) view.findViewById(R.id.float_status_tv);
		LinearLayout float_option_ll = (LinearLayout) view.findViewById(R.id.float_option_ll);
		// Concatenating with an empty string converts each value, null included, to text before it
		// is shown.
		float_subject_tv.setText("" + itemData.getTitle());
		float_desc_tv.setText("" + itemData.getContent());
		float_author_tv.setText("" + itemData.getAuthor());
		float_phone_tv.setText("" + itemData.getPhone());
		// A handled item gets the handled label and a hidden option row; any other item gets the
		// pending label with the option row visible.
		float_status_tv.setText(itemData.isHandled() ? "已处理" : "待处理");
		if (itemData.isHandled()) {
			float_option_ll.setVisibility(View.GONE);
		} else {
			float_option_ll.setVisibility(View.VISIBLE);
		}

		// Fills the screen width and wraps its content height.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Only OK shows a confirmation toast after dismissing; neither button changes the
				// item's handled flag, so the list is unchanged afterwards.
				ToastUtil.showToast(AreaProblemActivity.this, "已提交专人处理");
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Focusable plus outside-touchable with a background drawable lets a touch outside the
		// popup or the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to parent_ll, which must exist in activity_area_problem, and centered with no
		// offset.
		popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER,
				0, 0);

	}

	private List<AreaData> getTestData() {
		// Clearing first keeps a repeated call from appending a second set of sample rows.
		datas.clear();

		AreaData area1 = new AreaData();
		area1.setTitle("急,网络无法正常使用，请尽快处理");
		area1.setAuthor("张小妹");
		area1.setContent("描述：办公网络早上开始无法使用，无线网络正常");
		area1.setPhone("10000000001");
		area1.setTime("5分钟前");
		area1.setHandled(false);
		datas.add(area1);

		AreaData area2 = new AreaData();
		area2.setTitle("二栋办公楼2号电梯故障");
		area2.setAuthor("李小姐");
		area2.setContent("描述：2栋办公楼2号电梯无法打开，请联系电梯公司派人维修");
		area2.setPhone("10000000002");
		area2.setTime("28分钟前");
		area2.setHandled(false);
		datas.add(area2);

		AreaData area3 = new AreaData();
		area3.setTitle("2001多功能室投影仪无法连接电脑");
		area3.setAuthor("林先生");
		area3.setContent("描述：笔记本电脑无法正常连接投影仪");
		area3.setPhone("10000000003");
		area3.setTime("一天前");
		area3.setHandled(true);
		datas.add(area3);

		AreaData area4 = new AreaData();
		area4.setTitle("我的停车位被别人占了，23号停车位");
		area4.setAuthor("张女士");
		area4.setContent("描述：7月18日早上，我的停车位被粤A 888888 号牌车占用，导致我无法停车");
		area4.setPhone("10000000004");
		area4.setTime("2017-07-18 11:28");
		area4.setHandled(true);
		datas.add(area4);

		// The same objects are appended again: 4 distinct entries plus 7 repeats give 11 rows, and
		// changing one object changes every row that refers to it.
		datas.add(area3);
		datas.add(area4);

		datas.add(area1);

		datas.add(area3);

		datas.add(area4);

		datas.add(area3);

		datas.add(area4);

		return datas;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
