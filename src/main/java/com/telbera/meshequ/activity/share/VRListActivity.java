/*
 * Shows a paged, searchable list of shares of type "vr" fetched from the server, with a header
 * pull that reloads from the first page and a footer pull that fetches the next one. One loadData
 * request reads the shared fields keyword and page when it builds its parameters. A header pull, a
 * search, a voice result or an update broadcast without an id sets page to 1 first, so the
 * response replaces the list instead of extending it. Pages with rows are appended to
 * mMoodShareList, which both the adapter and item clicks read, and page advances only when a
 * request returns rows. A broadcast receiver registered in initView and unregistered in onDestroy
 * keeps the list in step with share changes announced elsewhere.
 */
package com.telbera.meshequ.activity.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.dialog.IdentifyVoiceDiaog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UmengUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

public class VRListActivity extends SwipeBackActivity {

	private Receiver mReceiver;
	private EditText et_input; private ImageView iv_micro;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;
	/**
	 * keyword stays empty until a typed search or a voice result sets it, and while empty no
	 * keyword parameter is sent. page is the next page number to request: it starts at 1 and goes
	 * up by one after each response that has rows.
	 */
	private String keyword = ""; private int page = 1;
	private MoodShareAdapter mMoodShareAdapter;
	private ArrayList<MoodShare> mMoodShareList = new ArrayList<MoodShare>();
	
	/**
	 * Starts the screen with no extras, so it always opens on the unfiltered first page.
	 */
	public static void launche(Context ctx){
		Intent intent = new Intent();
		intent.setClass(ctx, VRListActivity.class);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_vr_list);
		initSwipeBackView();
		UmengUtil.eventById(R.string.app_vr);
		titleText("VR");
		// The write button sends users who are not logged in to the login flow instead of the
		// publish screen.
		setRightBtnImg01(R.drawable.icon_top_right_write).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Tools.isUnLogin())
					AppUtil.toLogin();
				else 
					PublishVRActivity.launche(VRListActivity.this);
			}
		});
		//注册心情分享更新广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Main_Update_MoodShare);
		mReceiver = new Receiver();
		// The receiver registered here must be released by unregisterReceiver in onDestroy, or the
		// activity would stay registered after it closes.
		registerReceiver(mReceiver, intentFilter);
		et_input = (EditText) findViewById(R.id.et_input);
		iv_micro = (ImageView) findViewById(R.id.iv_micro);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes mMoodShareList directly, so the list must stay in the same
				// order as the adapter's rows.
				ShareDetailActivity.launche(VRListActivity.this,mMoodShareList.get(position),false,false,false);
			}
		});
		
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A header pull restarts at page 1. A footer pull keeps page, which already points
				// past the last loaded page. With no connection, onRefreshComplete is still called
				// so the indicator does not spin forever.
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						page = 1;
						loadData();
					} else {
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				} else {
					if (NetUtil.isConnect())
						loadData();
					else {
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				}
			}
		});
		
		// No other call in initView loads data, so this delayed setRefreshing, which goes through
		// the refresh listener above, is what fetches the first page.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
 				pull_refresh_scrollview.setRefreshing();
			}
		}, 300);
		
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				String searchStr = et_input.getText().toString().trim();
				// 按下搜索键或回车键时执行搜索
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (TextUtils.isEmpty(searchStr)) {
						Toast.makeText(VRListActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
						flag = true;
					} else {
						// A new search starts again at page 1 so its results replace the current
						// list; it runs without showing the pull indicator.
						keyword = searchStr;
						page = 1;
						loadData();
						flag = true;
					}
				}
				return flag;
			}
		});
		
		iv_micro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new IdentifyVoiceDiaog(VRListActivity.this,new IdentifyVoiceDiaog.VoiceInterface() {
					@Override
					public void voiceText(String content) {
						// The recognised text fills the box with the cursor at its end and runs
						// the same search as the keyboard path. Unlike typed input, it is used
						// without trimming.
						et_input.setText(content);
						et_input.setSelection(et_input.getText().toString().length());
						keyword = content;
						page = 1;
						loadData();
					}
					@Override
					public void errorTips(String tips) {
						showToast(tips);
					}
				});
			}
		});
		
	}
	
	private void loadData() {
		new MyHttpRequest(MyUrl.IP + "shareController.do?datagridForApp") {
			@Override
			public void onSuccess(String resultStr) {
				// The indicator is stopped before parsing, so it ends even when the response is
				// empty or unreadable.
				pull_refresh_scrollview.onRefreshComplete();
				
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (jsonObjNotNull(result)) {
					MoodShare[] datas = MyFunc.jsonParce(result.obj, MoodShare[].class);
					ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<MoodShare>();
					if (datas != null && datas.length > 0)
						mMoodShareListTemp.addAll(Arrays.asList(datas));
					
					// isFinishing keeps a late response from touching a closing screen. For
					// example, a first page of 10 rows clears the list, adds them and sets page to
					// 2, so the next footer pull sends pageNo=2.
					if (!isFinishing() && (mMoodShareListTemp != null && mMoodShareListTemp.size() > 0)) {
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						
						if (page == 1)
							mMoodShareList.clear();
						page++;
						
						mMoodShareList.addAll(mMoodShareListTemp);
						
						if (mMoodShareAdapter == null) {
							mMoodShareAdapter = new MoodShareAdapter(VRListActivity.this, mMoodShareList, false,true);
							listview_data_layout.setAdapter(mMoodShareAdapter);	
						} else 
							mMoodShareAdapter.notifyDataSetChanged();
						
					} else {
						// An empty page once page is 2 or more means rows are already shown, so
						// they are kept and only a toast appears. On page 1 the empty layout
						// replaces the list.
						if (page >= 2)
							showToast("没有更多数据了");
						else {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// An unparsable or object-less result is handled the same way as an empty
					// page.
					if (page >= 2)
						showToast("没有更多数据了");
					else {
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				// A failure leaves page and the list as they were, so the next pull retries the
				// same page.
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				if (!TextUtils.isEmpty(keyword))
					addParam("keyword", keyword);
				addParam("type", "vr");
				addParam("pageNo", "" + page);
				// The page size is fixed at 10 rows, and the type filter is always "vr".
				addParam("pageSize", "10");
			}
		};
	}
	
	/**
	 * An update with no id reloads everything from page 1. With an id, the change is handed to
	 * UpdateItemDataUtil together with the list, the adapter and both layouts, so it can edit one
	 * row and switch between the list and the empty view.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastConstant.Main_Update_MoodShare)) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");
				if (TextUtils.isEmpty(id)) {
					page = 1;
					loadData();
				} else 
					UpdateItemDataUtil.updateItemShareData(id, option,mMoodShareList, mMoodShareAdapter, listview_data_layout, null_data_layout);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(mReceiver);
	}
	
}
