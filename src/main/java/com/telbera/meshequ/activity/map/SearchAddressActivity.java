/*
 * Lets the user search for a place by name and returns the chosen place's id to the calling
 * screen. initView picks the city, wires the list and the text box, and each non-empty edit of the
 * text box starts an asynchronous POI query through search. The reply comes back to onPoiSearched,
 * which refills the shared mAddressList and switches between the list and the empty view.
 * searchStr is written by the text watcher and read by the callback, so a reply that arrives after
 * the box was cleared changes nothing.
 */
package com.telbera.meshequ.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.SearchMapDataAdapter;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址. Places matching the typed words in the current city are listed (AMap POI search); the
 * one tapped goes back to SelectAddressMapActivity with RESULT_OK as "poiId".
 */
public class SearchAddressActivity extends SwipeBackActivity implements PoiSearch.OnPoiSearchListener {

    private EditText et_input;
    private ListView listview_data_layout;
    private LinearLayout null_data_layout;

    /**
     * Backing list of the adapter created in initView; it is always changed in place (clear,
     * addAll), never replaced, so the adapter keeps pointing at the current data.
     */
    private final ArrayList<PoiItem> mAddressList = new ArrayList<PoiItem>();
    private SearchMapDataAdapter mAdapter;
    /**
     * Last trimmed input; onPoiSearched checks it to drop replies once the box is empty.
     */
    private String searchStr = "";
    private String currentCity = "";

    /** ctx must be an Activity; the pick comes back to it under requestCode. */
    public static void launche(Context ctx, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(ctx, SearchAddressActivity.class);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_address);
        initSwipeBackView();
        titleText("搜索地址");

        // The city held by MyApplication wins; the saved preference is read only when that value
        // is empty.
        currentCity = MyApplication.currentCity;
        if (TextUtils.isEmpty(currentCity)) {
            currentCity = PrefereUtil.getString(PrefereUtil.CITY);
        }

        et_input = (EditText) findViewById(R.id.et_input);
        listview_data_layout = (ListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        mAdapter = new SearchMapDataAdapter(this, mAddressList);
        listview_data_layout.setAdapter(mAdapter);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes mAddressList directly, which matches the rows because the
                // adapter draws that same list.
                intent.putExtra("poiId", mAddressList.get(position).getPoiId());
                setResult(RESULT_OK, intent);
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                Tools.hideKeyBoard(SearchAddressActivity.this);
                finish();
            }
        });

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, so typing "  " clears the
                // list instead of searching.
                searchStr = s.toString().trim();
                if (TextUtils.isEmpty(searchStr)) {
                    mAddressList.clear();
                    mAdapter.notifyDataSetChanged();
                    // Only the empty view is hidden here; the list view keeps whatever visibility
                    // the last reply gave it, and it now shows no rows.
                    null_data_layout.setVisibility(View.GONE);
                } else {
                    search(searchStr);
                }
            }
        });
    }

    private void search(String str) {
        // The keyword is searched within currentCity, and only the first page of at most 20
        // results is requested; no later page is ever fetched.
        PoiSearch.Query query = new PoiSearch.Query(str, "", currentCity);
        query.setPageSize(20);
        query.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(this, query);
        // The activity is its own listener, so the reply is delivered to onPoiSearched below.
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A reply for words since cleared is dropped.
        if (TextUtils.isEmpty(searchStr) || isFinishing()) {
            return;
        }
        // A null result and a result with a null list both leave mAddressList empty, which shows
        // the empty view.
        List<PoiItem> poiItems = poiResult == null ? null : poiResult.getPois();
        mAddressList.clear();
        if (poiItems != null) {
            mAddressList.addAll(poiItems);
        }
        mAdapter.notifyDataSetChanged();
        // After every accepted reply exactly one of the two views is visible: the empty view for
        // no results, the list otherwise.
        null_data_layout.setVisibility(mAddressList.isEmpty() ? View.VISIBLE : View.GONE);
        listview_data_layout.setVisibility(mAddressList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }
}
