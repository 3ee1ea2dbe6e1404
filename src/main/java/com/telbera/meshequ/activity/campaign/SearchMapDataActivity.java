/*
 * Lets the user type a place name, runs an AMap POI keyword search limited to the city passed in,
 * and returns the chosen place's name and coordinates to the caller through setResult. Edits to
 * the input box drive the flow: non-empty text calls search(), whose asynchronous callback
 * onPoiSearched fills the list, while empty text shows the history panel built by initHistory().
 * Search history lives in one preference string of "#"-prefixed entries, which an item click
 * appends to and initHistory reads back newest first.
 */
package com.telbera.meshequ.activity.campaign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.SearchMapDataAdapter;
import com.telbera.meshequ.bean.SearchMapDataBean;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SearchMapDataActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener{

	/**
	 * 搜索框
	 */
	private EditText et_input;

	/**
	 * 数据列表
	 */
	private MyListView listview_data_layout;

	/**
	 * 空数据
	 */
	private LinearLayout null_data_layout;

	/**
	 * 历史搜索数据
	 */
	private LinearLayout history_layout;

	/**
	 * 有历史数据
	 */
	private LinearLayout has_history_layout;

	/**
	 * 历史数据内容
	 */
	private LinearLayout history_data_layout;

	/**
	 * 无历史数据
	 */
	private LinearLayout null_history_layout;

	/**
	 * 删除历史
	 */
	private TextView delete_history;

	/**
	 * Holds the trimmed current input; onItemClick records it in history and onPoiSearched checks
	 * it before showing results.
	 */
	private String searchStr="";
	private String currentCity="";	

	/**
	 * 搜索界面适配器
	 */
	private SearchMapDataAdapter mSearchMapDataAdapter;

	/**
	 * Results of the latest search, replaced in place; list positions in onItemClick index
	 * straight into it.
	 */
	private ArrayList<PoiItem> mAddressList=new ArrayList<PoiItem>();

	// 存放历史搜索记录
	private String[] historyList;

	/**
	 * ctx is cast to Activity, so it must be one; the picked place comes back in onActivityResult
	 * under requestcode.
	 */
	public static void launche(Context ctx,String currentCity,String searchStr,int requestcode) {
		Intent intent = new Intent();
		intent.putExtra("currentCity",currentCity);
		intent.putExtra("searchStr",searchStr);
		intent.setClass(ctx, SearchMapDataActivity.class);
		((Activity) ctx).startActivityForResult(intent,requestcode);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_map_data);

		currentCity = getIntent().getStringExtra("currentCity");
		searchStr = getIntent().getStringExtra("searchStr");

		et_input = (EditText) findViewById(R.id.et_input);
		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		history_layout = (LinearLayout) findViewById(R.id.history_layout);
		has_history_layout = (LinearLayout) findViewById(R.id.has_history_layout);
		history_data_layout = (LinearLayout) findViewById(R.id.history_data_layout);
		null_history_layout = (LinearLayout) findViewById(R.id.null_history_layout);
		delete_history = (TextView) findViewById(R.id.delete_history);

		et_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 取出输入框中的内容
				searchStr = et_input.getText().toString().trim();
				// The test uses the untrimmed text, so input of only spaces still takes this
				// branch with an empty searchStr.
				if (!TextUtils.isEmpty(s)) {
					// 有内容的时候处理
					history_layout.setVisibility(View.GONE);
					listview_data_layout.setVisibility(View.VISIBLE);
					null_data_layout.setVisibility(View.GONE);
					search(searchStr);
				} else {
					// 无内容时处理
					initHistory();
					// Rebuilding first makes the panel reflect entries added or cleared since it
					// was last drawn.
					history_layout.setVisibility(View.VISIBLE);
					listview_data_layout.setVisibility(View.GONE);
					null_data_layout.setVisibility(View.GONE);
				}
			}
		});

		if(!TextUtils.isEmpty(searchStr)&&!searchStr.equals("null")){
			// Besides an empty value, the literal text "null" is skipped; setText fires
			// afterTextChanged, which starts the first search.
			et_input.setText(searchStr);
			et_input.setSelection(et_input.getText().length());
		}

		initHistory();

		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 历史记录以"#"分隔保存，将本次搜索移到末尾
				if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.ADDRESS_HISTORY))) {
					// The stored string begins with "#", so the first character is dropped before
					// splitting, e.g. "#a#b" gives ["a","b"].
					String[] historyListTemp = PrefereUtil.getString(PrefereUtil.ADDRESS_HISTORY).substring(1).split("#");
					for (int i = 0; i < historyListTemp.length; i++) {
						if (searchStr.equals(historyListTemp[i])) {
							StringBuilder newHistory = new StringBuilder();
							for (String item : historyListTemp) {
								if (!searchStr.equals(item)) {
									newHistory.append("#").append(item);
								}
							}
							PrefereUtil.putString(PrefereUtil.ADDRESS_HISTORY, newHistory.toString());
							break;
						} 
					}
					// Reads the preference again so it builds on the rewritten value; if the
					// rewrite left "", the result is just "#" plus the keyword.
					PrefereUtil.putString(PrefereUtil.ADDRESS_HISTORY,(PrefereUtil.getString(PrefereUtil.ADDRESS_HISTORY))+ "#" + searchStr);
				} else {
					PrefereUtil.putString(PrefereUtil.ADDRESS_HISTORY, "#" + searchStr);
				}

				SearchMapDataBean mSearchMapDataBean=new SearchMapDataBean();
				// The adapter was built over mAddressList, so the clicked position lines up with
				// this list.
				mSearchMapDataBean.name=mAddressList.get(position).getTitle();
				mSearchMapDataBean.latitude=mAddressList.get(position).getLatLonPoint().getLatitude();
				mSearchMapDataBean.longitude=mAddressList.get(position).getLatLonPoint().getLongitude();

				Intent intent=new Intent();
				intent.putExtra("mSearchMapDataBean",mSearchMapDataBean);
				// The caller reads the bean from the "mSearchMapDataBean" extra.
				setResult(RESULT_OK,intent);
				
				Tools.hideKeyBoard(SearchMapDataActivity.this);				
				finish();
			}
		});
	}

	private void initHistory() {
		String search_history = PrefereUtil.getString(PrefereUtil.ADDRESS_HISTORY);
		if (!TextUtils.isEmpty(search_history)) {
			// Same "#"-separated format that onItemClick writes.
			historyList = search_history.substring(1).split("#");
		} else {
			historyList = null;
		}
		// 设置历史数据
		if (historyList != null && historyList.length > 0) {
			// 显示有历史搜索条目
			has_history_layout.setVisibility(View.VISIBLE);
			null_history_layout.setVisibility(View.GONE);
			// 先清除原来已加过的历史记录
			history_data_layout.removeAllViews();

			// Walks backwards because new entries are appended, so the most recent search is drawn
			// at the top.
			for (int i = historyList.length -1; i >= 0; i--) {
				View view = View.inflate(this, R.layout.item_history, null);
				TextView tv_history = (TextView) view.findViewById(R.id.tv_history);
				tv_history.setText(historyList[i].toString());
				tv_history.setGravity(Gravity.CENTER_VERTICAL);
				// 12dp horizontal padding, 1dp top, none at the bottom.
				tv_history.setPadding(ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 1),ScreenUtil.dipToPx(this, 12), ScreenUtil.dipToPx(this, 0));

				history_data_layout.addView(view);
				final String tempString = historyList[i];
				tv_history.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// setText also fires the text watcher, which hides history and shows the
						// result list before the search below.
						et_input.setText(tempString);
						et_input.setSelection(tempString.length());
						search(tempString);
					}
				});
			}
			// 清空历史记录
			delete_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the stored string is cleared; the old rows stay in history_data_layout
					// but are hidden with has_history_layout until initHistory rebuilds them.
					PrefereUtil.putString(PrefereUtil.ADDRESS_HISTORY, "");
					has_history_layout.setVisibility(View.GONE);
					null_history_layout.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// 显示没有历史搜索条目
			has_history_layout.setVisibility(View.GONE);
			null_history_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 搜索地址
	 */
	private void search(String str) {
	   // The empty type argument leaves the category open; setCityLimit keeps results inside
	   // currentCity, and the query asks only for the first page of 20 items without sub-POIs.
	   PoiSearch.Query mPoiSearchQuery = new PoiSearch.Query(str, "", currentCity);// 参数依次为搜索关键字、POI搜索类型、搜索城市
		mPoiSearchQuery.setCityLimit(true);
		mPoiSearchQuery.requireSubPois(false);
		mPoiSearchQuery.setPageSize(20);
		mPoiSearchQuery.setPageNum(1);
		PoiSearch poiSearch = new PoiSearch(this, mPoiSearchQuery);
		poiSearch.setOnPoiSearchListener(this);
		// Each call makes a new PoiSearch; the result comes back through onPoiSearched on this
		// activity.
		poiSearch.searchPOIAsyn();//异步搜索
	}

	@Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // If the box was cleared before the response arrived, the results are dropped and the
        // history panel stays visible.
        if (!TextUtils.isEmpty(searchStr)) {
            // 不为空的时候进行处理
            history_layout.setVisibility(View.GONE);
        	if (poiResult != null) {
        	    List<PoiItem> poiItems = poiResult.getPois(); //取得第一页的PoiItem数据
        	if (poiItems != null && poiItems.size() > 0) {
               listview_data_layout.setVisibility(View.VISIBLE);
               null_data_layout.setVisibility(View.GONE);

               // Clearing and refilling the shared list, then binding a new adapter, keeps list
               // positions matching mAddressList for onItemClick.
               mAddressList.clear();
               mAddressList.addAll(poiItems);
               mSearchMapDataAdapter=new SearchMapDataAdapter(this,mAddressList);
               listview_data_layout.setAdapter(mSearchMapDataAdapter);

            } else {
                // rCode is not checked; a null result and an empty page both show the empty-data
                // layout.
                listview_data_layout.setVisibility(View.GONE);
                null_data_layout.setVisibility(View.VISIBLE);
            }
        } else {
            listview_data_layout.setVisibility(View.GONE);
            null_data_layout.setVisibility(View.VISIBLE);
        }
    }
}

	/**
	 * Required by OnPoiSearchListener; search() issues only keyword queries, so nothing is handled
	 * here.
	 */
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {

}
}
