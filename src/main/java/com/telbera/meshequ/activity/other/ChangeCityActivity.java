/*
 * Drives a two-level picker, provinces first and then cities. One list and one adapter serve both
 * levels: loadArea fills mAreaList and mNameList side by side, and mProvince records which level
 * is shown, which the item click and the back key both read. Any choice, whether from the list or
 * the stored located city, ends in selectCity. selectCity updates the static city fields,
 * broadcasts the choice, sets a result when one was asked for, and finishes. A province whose
 * lookup returns no cities is chosen as the city itself.
 */
package com.telbera.meshequ.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.homenew.HomeFindActivity;
import com.telbera.meshequ.bean.AreaBean;
import com.telbera.meshequ.bean.WheelBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换城市. Provinces come from areaController.do?queryAreaCombobox and the cities of one
 * province from the same request with its "id". The located city can be picked at once. The
 * choice is sent as the "com.telbera.meshequ.main.changecity" broadcast with an AreaBean under
 * "areaBean" (read by HomeFragment01 and MapFragment), and stored in MyApplication.currentCity and
 * HomeFindActivity's current city. With isForResult the caller (an Activity) also gets it back
 * in onActivityResult under REQUEST_CHANGE_CITY.
 */
public class ChangeCityActivity extends SwipeBackActivity {

    /**
     * Public so that receivers can register for the same string that selectCity broadcasts.
     */
    public static final String ACTION_CHANGE_CITY = "com.telbera.meshequ.main.changecity";
    /**
     * The request code a caller matches in onActivityResult; launche uses it only when isForResult
     * is true and ctx is an Activity.
     */
    public static final int REQUEST_CHANGE_CITY = 1201;

    private TextView tv_current_city;
    private TextView tv_locate_city;
    private TextView tv_level_tips;
    private ListView lv_area;
    private LinearLayout null_data_layout;

    /**
     * mAreaList and mNameList keep the same length and order, so one adapter position indexes
     * both. The adapter holds mNameList itself, which is why both lists are cleared and refilled
     * rather than replaced.
     */
    private final List<WheelBean> mAreaList = new ArrayList<WheelBean>();
    private final List<String> mNameList = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    /** Province whose cities are listed, or null while provinces are listed. */
    private WheelBean mProvince;
    /**
     * Read from the intent in initView; selectCity sets an activity result only when it is true.
     */
    private boolean isForResult = false;

    public static void launche(Context ctx, String currentCity, boolean isForResult) {
        Intent intent = new Intent();
        intent.setClass(ctx, ChangeCityActivity.class);
        intent.putExtra("currentCity", currentCity);
        intent.putExtra("isForResult", isForResult);
        // Only an Activity can receive a result, so any other context falls back to a plain start
        // even when isForResult is true.
        if (isForResult && ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, REQUEST_CHANGE_CITY);
        } else {
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_city);
        initSwipeBackView();
        titleText("切换城市");

        isForResult = getIntent().getBooleanExtra("isForResult", false);
        String currentCity = getIntent().getStringExtra("currentCity");

        tv_current_city = (TextView) findViewById(R.id.tv_current_city);
        tv_locate_city = (TextView) findViewById(R.id.tv_locate_city);
        tv_level_tips = (TextView) findViewById(R.id.tv_level_tips);
        lv_area = (ListView) findViewById(R.id.lv_area);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        // A null or empty current city is shown as 未知.
        tv_current_city.setText("当前城市：" + (TextUtils.isEmpty(currentCity) ? "未知" : currentCity));

        // The located city comes from preferences; when none is stored the row is hidden and
        // cannot be tapped.
        final String locateCity = PrefereUtil.getString(PrefereUtil.CITY);
        if (TextUtils.isEmpty(locateCity)) {
            tv_locate_city.setVisibility(View.GONE);
        } else {
            tv_locate_city.setText("定位城市：" + locateCity);
            tv_locate_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The located city has no area id, so id is empty and selectCity leaves
                    // HomeFindActivity.currentCityId unchanged. Latitude and longitude default to
                    // 0 when none are stored.
                    AreaBean areaBean = new AreaBean();
                    areaBean.id = "";
                    areaBean.areaName = locateCity;
                    areaBean.latitude = PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d);
                    areaBean.longitude = PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d);
                    selectCity(areaBean);
                }
            });
        }

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNameList);
        lv_area.setAdapter(mAdapter);
        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps into mAreaList because that list is filled in step with the
                // adapter's names. At the province level (mProvince null) a tap loads that
                // province's cities; at the city level it picks the city, with no coordinates set.
                WheelBean item = mAreaList.get(position);
                if (mProvince == null) {
                    loadArea(item);
                } else {
                    AreaBean areaBean = new AreaBean();
                    areaBean.id = item.id;
                    areaBean.areaName = item.text;
                    selectCity(areaBean);
                }
            }
        });
        // Starts at the province level, a request sent without an id.
        loadArea(null);
    }

    /** Loads the provinces (parent null) or the cities of one province. */
    private void loadArea(final WheelBean parent) {
        // The tip changes at once, while the list and mProvince change only when the reply
        // arrives.
        tv_level_tips.setText(parent == null ? "选择省份" : parent.text + " · 选择城市");
        new MyHttpRequest(MyUrl.IP + "areaController.do?queryAreaCombobox") {
            @Override
            public void onSuccess(String resultStr) {
                // A reply that arrives after the screen began closing is dropped, so no views of a
                // finishing activity are touched.
                if (isFinishing()) {
                    return;
                }
                // A null parse leaves both lists empty, and entries that are null or have empty
                // text are skipped, so they never take a row.
                WheelBean[] datas = MyFunc.jsonParce(resultStr, WheelBean[].class);
                mAreaList.clear();
                mNameList.clear();
                if (datas != null) {
                    for (WheelBean bean : datas) {
                        if (bean != null && !TextUtils.isEmpty(bean.text)) {
                            mAreaList.add(bean);
                            mNameList.add(bean.text);
                        }
                    }
                }
                // A province without cities (or a city-level province) is picked itself.
                if (parent != null && mAreaList.isEmpty()) {
                    AreaBean areaBean = new AreaBean();
                    areaBean.id = parent.id;
                    areaBean.areaName = parent.text;
                    selectCity(areaBean);
                    return;
                }
                // mProvince is set only once the new level's rows are in place, so clicks and back
                // act on the level actually shown. An empty province list shows the empty-data
                // layout.
                mProvince = parent;
                mAdapter.notifyDataSetChanged();
                null_data_layout.setVisibility(mAreaList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String msg) {
                // Only a toast appears; the lists and mProvince stay as they were.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Only the city request carries the parent id; the province request sends no
                // parameters.
                if (parent != null) {
                    addParam("id", parent.id);
                }
            }
        };
    }

    private void selectCity(AreaBean areaBean) {
        // Both static current-city fields take the name, but currentCityId changes only when an id
        // is known. Picking the located city therefore keeps the previous id.
        MyApplication.currentCity = areaBean.areaName;
        HomeFindActivity.currentCity = areaBean.areaName;
        if (!TextUtils.isEmpty(areaBean.id)) {
            HomeFindActivity.currentCityId = areaBean.id;
        }
        // topLeftTv is static and is updated only when it is not null.
        if (HomeFindActivity.topLeftTv != null) {
            HomeFindActivity.topLeftTv.setText(areaBean.areaName);
        }

        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_CHANGE_CITY);
        broadcast.putExtra("areaBean", areaBean);
        sendBroadcast(broadcast);

        // The same AreaBean goes to the broadcast and, when asked for, to the result, each under
        // "areaBean".
        if (isForResult) {
            Intent data = new Intent();
            data.putExtra("areaBean", areaBean);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // From the city list, back returns to the provinces.
        if (mProvince != null) {
            // mProvince is cleared at once instead of waiting for the reply, so a second back
            // press leaves the screen even while provinces are still loading.
            mProvince = null;
            loadArea(null);
        } else {
            super.onBackPressed();
        }
    }
}
