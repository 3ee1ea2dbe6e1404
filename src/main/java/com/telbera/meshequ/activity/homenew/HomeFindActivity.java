/*
 * Runs the discovery tab, which holds a list fragment and a map fragment in R.id.content and flips
 * between them from the title bar. isMapModel records the mode and currentFragment the fragment on
 * screen. A toggle click flips the mode, refreshTopUI updates the bar, and refreshContentUI hides
 * the current fragment and adds or shows the other through switchFragment. Fragments are tagged
 * "list" and "map", so after a recreation initView finds them again and takes the mode from
 * whichever is visible. A plus button opens a bubble popup menu whose entries start other screens,
 * most only after a login check.
 */
package com.telbera.meshequ.activity.homenew;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bubble.popupwindow.BubblePopupWindow;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.campaign.PublishCampaignActivity;
import com.telbera.meshequ.activity.contacts.NewFriendsActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.live.CreateLiveActivity;
import com.telbera.meshequ.activity.other.ChangeCityActivity;
import com.telbera.meshequ.adapter.PopWindowFunctionSelectAdapter;
import com.telbera.meshequ.util.PopWindowFunctionUtils;
import com.telbera.meshequ.util.ScreenUtil;
import com.zxing.android.CaptureActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 首页-发现(基础布局)
 */
public class HomeFindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so other classes can read and change the current city; in this class it is only
     * passed to ChangeCityActivity.
     */
    public static String currentCity="广州" ;
    public static String currentCityId="28241" ;

    private ImageButton topLeftIB,topRightMoreIB,topRightSwitchIB;
    public static TextView topLeftTv;
    private TextView topTitleTv;

    private PopWindowFunctionSelectAdapter dropDownAdapter;

    private boolean isMapModel=false;/*是否是地图模式，否代表是默认列表模式*/

    private FindFragment listFragment;
    private MapFragment mapFragment;

    /**
     * The fragment now on screen; switchFragment hides it, so it must be set before the first
     * switch, as initView does.
     */
    private Fragment currentFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_home_find);

        topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
        topTitleTv.setText("发现");

        topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
        topLeftIB.setVisibility(View.VISIBLE);
        topLeftIB.setImageResource(R.drawable.icon_back);/*back*/

        topLeftTv = (TextView) findViewById(R.id.bar_left_tv);

        topRightMoreIB = (ImageButton) findViewById(R.id.bar_right_2_ib);
        topRightMoreIB.setImageResource(R.drawable.em_add);

        topRightSwitchIB = (ImageButton) findViewById(R.id.bar_right_1_ib);
        topRightSwitchIB.setImageResource(R.drawable.ic_dt);
        topRightSwitchIB.setVisibility(View.VISIBLE);

        topLeftIB.setOnClickListener(this);
        topLeftTv.setOnClickListener(this);
        topRightMoreIB.setOnClickListener(this);
        topRightSwitchIB.setOnClickListener(this);

        mFragmentManager = getSupportFragmentManager();
        // Fragments the manager restored after a recreation are reused, and the mode follows
        // the one that is showing.
        listFragment = (FindFragment) mFragmentManager.findFragmentByTag("list");
        mapFragment = (MapFragment) mFragmentManager.findFragmentByTag("map");
        if (listFragment == null)
            listFragment = new FindFragment(this);
        // On a fresh start neither tag is found, so a new list fragment is added and list mode is
        // used. After a recreation with the map visible, both fragments are found, isMapModel
        // becomes true and nothing is added.
        isMapModel = mapFragment != null && !mapFragment.isHidden();
        currentFragment=isMapModel?mapFragment:listFragment;
        // A restored list fragment is already added, so this add happens only on a fresh start.
        if (!listFragment.isAdded()) {
            mFragmentManager.beginTransaction()
                    .add(R.id.content, listFragment, "list").commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }

        refreshTopUI();
    }


    /**
     * 设置地图fragment
     */
    private void setMapFragment() {
        // The map fragment is created on the first switch to map mode, and switchFragment adds it
        // under the "map" tag.
        if (mapFragment == null)
            mapFragment = new MapFragment(this);

        switchFragment(currentFragment,mapFragment);

    }
    /**
     * 设置列表fragment
     */
    private void setListFragment() {
        if (listFragment == null)
            listFragment = new FindFragment(this);

        switchFragment(currentFragment,listFragment);



    }

    /**
     * 切换fragment
     */
    private void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction transaction = mFragmentManager
                .beginTransaction();
        // A fragment is added only the first time it is shown. After that, hide and show keep both
        // fragments attached instead of replacing one with the other.
        if (!to.isAdded()) {
            transaction.hide(from)
                    .add(R.id.content, to, to == mapFragment ? "map" : "list").commitAllowingStateLoss();
            // Executed right away so isAdded already reports true on the next switch.
            mFragmentManager.executePendingTransactions();
        } else {
            transaction.hide(from)
                    .show(to).commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();

        }
        currentFragment = to;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_ib:
                finish();
                break;
            case R.id.bar_left_tv:
                ChangeCityActivity.launche(this,currentCity,false);
                break;


            case R.id.bar_right_1_ib:/*列表和地图转换的地方*/

                // Flips the mode; the bar is updated before the fragments are swapped.
                isMapModel=isMapModel?false:true;
                refreshTopUI();
                refreshContentUI();

                break;

            case R.id.bar_right_2_ib:

                initPopView(topRightMoreIB, PopWindowFunctionUtils.getMainFunction(this));

                break;

        }

    }

    /**
     * 刷新和UI相关
     */
    private void refreshTopUI(){

        // Both modes hide the city text and the plus button, so only the switch icon differs:
        // ic_hd in map mode, ic_dt in list mode.
        if(isMapModel){/*是地图模式*/
            topLeftTv.setVisibility(View.GONE);
            topRightMoreIB.setVisibility(View.GONE);
            topRightSwitchIB.setImageResource(R.drawable.ic_hd);

        }else{
            topLeftTv.setVisibility(View.GONE);
            topRightMoreIB.setVisibility(View.GONE);
            topRightSwitchIB.setImageResource(R.drawable.ic_dt);

        }

    }

    /**
     * 刷新和内容相关UI
     */
    private void refreshContentUI(){

        if(isMapModel){
            setMapFragment();
        }else{
            setListFragment();
        }

    }

    private BubblePopupWindow popView;

    /**
     * Builds a fresh menu on every call: a 150dp wide ListView over the given items, shown in a
     * new BubblePopupWindow anchored to view.
     */
    private void initPopView(View view, final List<HashMap<String, Object>> list) {


        // 自定义PopView 管理

        dropDownAdapter =new PopWindowFunctionSelectAdapter(this, list);
        int popWidth= ScreenUtil.dipToPx(this,150);

        final ListView listView = new ListView(this);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setSelector(getResources().getDrawable(R.drawable.listview_item_selecter));
        listView.setDividerHeight(1);
        listView.setLayoutParams(new LinearLayout.LayoutParams(popWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(dropDownAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The popup closes before dispatch, and the item's "name" value picks the screen.
                // Scanning opens without a login check; the other four entries open only when
                // checkLogin(false) returns true. A name that matches none of them does nothing.
                popView.dismiss();

                if (list.get(position).get("name").equals("扫一扫")) {
                    openActivity(CaptureActivity.class);
                } else if(list.get(position).get("name").equals("发布活动")) {

                    if(checkLogin(false)){
                        openActivity(PublishCampaignActivity.class);
                    }

                }else if(list.get(position).get("name").equals("创建群组")) {
                    if(checkLogin(false)){
                        openActivity(CreateGroupActivity.class);
                    }
                }else if(list.get(position).get("name").equals("发布直播")){
                    if(checkLogin(false)){
                        openActivity(CreateLiveActivity.class);
                    }
                }else if(list.get(position).get("name").equals("新的朋友")){
                    if(checkLogin(false)){
                        openActivity(NewFriendsActivity.class);
                    }
                }

            }
        });

        // A popup still showing is closed before the field is overwritten, so it is not left open
        // without a reference.
        if(popView!=null&&popView.isShowing()){
            popView.dismiss();
        }
        popView= new BubblePopupWindow(this);
        popView.setBubbleView(listView);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);


        /*右上角弹出*/
        popView.showDown(view, popWidth, -popWidth+ ScreenUtil.dipToPx(this, 11), 0);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map fragment's search screen is started from this activity, so its result comes here.
        if (mapFragment != null) mapFragment.onActivityResult(requestCode, resultCode, data);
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
