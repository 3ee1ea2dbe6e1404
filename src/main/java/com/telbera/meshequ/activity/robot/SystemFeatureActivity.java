/*
 * Shows a grid of feature images for one figure child, whose id comes from the "figureChildId"
 * intent extra. initView sets the layout, title and back button, then starts the list request. On
 * success, the returned array is parsed into the list shared with the grid adapter. The adapter is
 * created on the first non-empty load and only notified on later ones.
 */
package com.telbera.meshequ.activity.robot;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.SysFeatureBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemFeatureActivity extends BaseActivity {

    private ImageButton topLeftIB;
    private TextView topTitleTv;

    private GridView myGridView;

    private SysFeatureAdapter mAdapterSys;

    /**
     * Backing list shared with the grid adapter; it is refilled in place so the adapter sees the
     * new items.
     */
    private List<SysFeatureBean> sysFeatureBeans = new ArrayList<>();

    /**
     * Read from the intent in initView and sent as the request's only parameter.
     */
    private String figureChildId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only calls the base class; the layout, views and loading are handled in initView.
        super.onCreate(savedInstanceState);
    }

    private class LoadSysFeatureRequest extends MyHttpRequest {
        public LoadSysFeatureRequest(String url) {
            super(url);
        }

        @Override
        public void onSuccess(String jsonStr) {

            JsonResult result = MyFunc.jsonParce(jsonStr, JsonResult.class);
            final ArrayList<SysFeatureBean> listTmp = new ArrayList<>();
            SysFeatureBean[] datas = MyFunc.jsonParce(result.obj, SysFeatureBean[].class);

            // When the array is missing or empty nothing changes, and the grid keeps what it
            // showed before.
            if (datas != null && datas.length > 0) {
                listTmp.addAll(Arrays.asList(datas));

                if (listTmp != null && listTmp.size() > 0) {
                    sysFeatureBeans.clear();
                    sysFeatureBeans.addAll(listTmp);
                    // The adapter is created once, on the first non-empty response; later
                    // responses reuse it and only notify it.
                    if (mAdapterSys == null) {
                        mAdapterSys = new SysFeatureAdapter(SystemFeatureActivity.this, sysFeatureBeans);
                        myGridView.setAdapter(mAdapterSys);
                    } else {
                        mAdapterSys.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onFailure(String msg) {
            // A failed request only shows a toast and leaves the grid as it was.
            showToast(R.string.toast_connect_fail);
        }

        @Override
        public void buildParams() {
            addParam("figureChildId",figureChildId);
        }
    }
    private void loadSysData() {
        new LoadSysFeatureRequest(MyUrl.IP+"comFigureChildController.do?getMyFigureChildList");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_system_feature);
        // Read before loadSysData below, whose request sends it as figureChildId.
        figureChildId = getIntent().getStringExtra("figureChildId");

        topTitleTv = (TextView)findViewById(R.id.bar_title_tv);
        topTitleTv.setText("录入形象");
        topLeftIB = (ImageButton)findViewById(R.id.bar_left_ib);
        topLeftIB.setVisibility(View.VISIBLE);
        topLeftIB.setImageResource(R.drawable.icon_back);
        myGridView = (GridView) findViewById(R.id.noScrollgridview);
        // The back button is wired before the request starts.
        setView();
        loadSysData();
    }

    protected void setView() {
        topLeftIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
