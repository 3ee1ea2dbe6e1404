/*
 * Shows a list of area requests in a ListView and opens a centered popup with one request's
 * details when a row is tapped. initView sets the layout and fills the shared datas list through
 * getTestData. It then calls findViews for the title bar, and setViews binds the list adapter and
 * click handlers, so datas must be filled before setViews runs. The popupWindow field holds the
 * most recently opened detail window, and that window's button listeners dismiss it through the
 * field. The title bar's back button finishes the activity.
 */
package com.telbera.meshequ.activity.shop.area;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.shop.area.adapter.AreaApplyAdapter;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaApplyActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = AreaLendActivity.class.getSimpleName();

    private Context ctx;
    private ImageButton topLeftIB;
    private TextView topTitleTv;

    /**
     * Rows shown by the list. The same list is handed to AreaApplyAdapter and indexed by tap
     * position, so both must keep the same order; getTestData fills it.
     */
    List<AreaData> datas = new ArrayList<>();
    /**
     * Replaced on every showFloatSetWindow call. The popup's button listeners read this field when
     * clicked, so they dismiss the latest window.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_area_apply);
        ctx = this;

        // Runs before setViews because setViews passes datas to the adapter and registers a tap
        // handler that indexes it.
        getTestData();

        findViews();
        setViews();
    }

    private void findViews() {
        topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
        topTitleTv.setText("场地申请");
        topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
        topLeftIB.setVisibility(View.VISIBLE);
        topLeftIB.setImageResource(R.drawable.icon_back);

    }

    private void setViews() {
        topLeftIB.setOnClickListener(this);

        ListView lv = (ListView) findViewById(R.id.listView1);
        AreaApplyAdapter adapter = new AreaApplyAdapter(getApplicationContext(), datas);
        lv.setAdapter(adapter);
        //为ListView注册监听事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes datas directly, so tapping row 4 opens the same object as row
                // 2, since getTestData adds some entries more than once.
                showFloatSetWindow(datas.get(position));
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled; any other view id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.bar_left_ib:
                finish();
                break;
        }
    }

    private void showFloatSetWindow(AreaData itemData)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_area_detail_window, null);
        Button okBtn = (Button) layout.findViewById(R.id.float_ok_btn);
        Button cancelBtn = (Button) layout.findViewById(R.id.float_cancel_btn);
        TextView float_subject_tv = (TextView) layout.findViewById(R.id.float_subject_tv);
        TextView float_desc_tv = (TextView) layout.findViewById(R.id.float_desc_tv);
        TextView float_author_tv = (TextView) layout.findViewById(R.id.float_author_tv);
        TextView float_phone_tv = (TextView) layout.findViewById(R.id.float_phone_tv);
        TextView float_status_tv = (TextView) layout.findViewById(R.id.float_status_tv);
        LinearLayout float_option_ll = (LinearLayout) layout.findViewById(R.id.float_option_ll);

        // Concatenating with an empty string turns a null field into the text "null" instead of
        // passing null to setText.
        float_subject_tv.setText(""+ itemData.getTitle());
        float_desc_tv.setText(""+itemData.getContent());
        float_author_tv.setText(""+itemData.getAuthor());
        float_phone_tv.setText(""+itemData.getPhone());
        float_status_tv.setText(itemData.isHandled()? "已处理":"待处理");

        // Hides float_option_ll for handled requests and shows it for pending ones, matching the
        // status text set just above.
        if (itemData.isHandled()) {
            float_option_ll.setVisibility(View.GONE);
        }else{
            float_option_ll.setVisibility(View.VISIBLE);
        }

        // Full screen width, with the height sized to the inflated content.
        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only closes the window and shows a toast. itemData and datas are not changed, so
                // a pending entry still reads as pending when reopened.
                popupWindow.dismiss();
                ToastUtil.showToast(AreaApplyActivity.this, "已提交专人处理");
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        // On older platform versions a PopupWindow needs a background drawable before outside
        // touches or the back key dismiss it. A BitmapDrawable with no bitmap meets that while
        // drawing nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Anchored to the activity's parent_ll view and centered with no x or y offset.
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);

    }

    private List<AreaData> getTestData()
    {
        // Cleared first so that a repeat call rebuilds the list instead of appending to it.
        datas.clear();

        AreaData area1 = new AreaData();
        area1.setTitle("办公室场地申请");
        area1.setAuthor("吴建华");
        area1.setContent("要求：空间整齐明亮，有电脑，可使用无线和有限网络，有独立会议室");
        area1.setPhone("13800000001");
        area1.setTime("十分钟前");
        area1.setHandled(false);
        datas.add(area1);

        AreaData area2 = new AreaData();
        area2.setTitle("多功能室使用申请");
        area2.setAuthor("何丽");
        area2.setContent("要求：可以容纳100人左右，所需设备：投影仪，音响等，可使用网络");
        area2.setPhone("13800000002");
        area2.setTime("5小时前");
        area2.setHandled(false);
        datas.add(area2);

        AreaData area3 = new AreaData();
        area3.setTitle("活动场地申请");
        area3.setAuthor("郑强");
        area3.setContent("要求：有至少100平空地，可按要求摆放桌椅，有空调，音响，网络等");
        area3.setPhone("13800000003");
        area3.setTime("一天前");
        area3.setHandled(true);
        datas.add(area3);

        AreaData area4 = new AreaData();
        area4.setTitle("办公室场地申请");
        area4.setAuthor("冯敏");
        area4.setContent("要求：时间紧急，请尽快回复。可以容纳30人左右，人员培训使用");
        area4.setPhone("13800000004");
        area4.setTime("2017-07-19 15:33");
        area4.setHandled(true);
        datas.add(area4);

        // The repeats add the same instances again, not copies, giving 11 rows. area3 sits at
        // indices 2, 4, 7 and 9, so a change to that object shows in all four rows.
        datas.add(area3);
        datas.add(area4);

        datas.add(area1);
        datas.add(area3);
        datas.add(area4);

        datas.add(area3);
        datas.add(area4);

        // Returns the field itself. initView ignores the return value and relies on datas being
        // filled in place.
        return datas;
    }

    /**
     * These lifecycle overrides only delegate to BaseActivity and add no behaviour of their own.
     */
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
