/*
 * Shows a map of nearby users, groups and VR shares around the device and lets the user open each
 * one. initView reads the app's stored coordinates, builds the map, starts the location client and
 * calls loadDatas; each later location fix stores new coordinates and calls loadDatas again, so
 * the data is fetched again on every fix. A successful load clears the map, replaces the three
 * lists, bumps mMarkerGeneration and calls addMarker, which starts one reverse-geocode request per
 * item and draws that item's marker in the request's callback through addMarkView. Each marker
 * carries a JNearTmp under the key "dataObj", which showLocation reads back on a tap to build an
 * info window whose own tap opens a screen chosen by the item's type.
 */
package com.telbera.meshequ.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.x5.BrowserActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.campaign.TalentOrShopDetailActivity;
import com.telbera.meshequ.activity.group.JudgeAddToGroupUtil;
import com.telbera.meshequ.activity.login.QuickLoginActivity;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.JNearData;
import com.telbera.meshequ.bean.JNearTmp;
import com.telbera.meshequ.bean.JNearUser;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.layoutmanager.GroupCampaignBgLayoutMgr;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.view.other.CoreImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的群，好友，VR
 */
public class JNearbyFriendsActivity extends BaseActivity {
    private static final String TAG = JNearbyFriendsActivity.class.getSimpleName();
    private MapView mMapView;
    private LinearLayout mapLayout;
    private ImageView iv_location;
    private BaiduMap mBaiduMap;
    /**
     * Stays true until the first location fix arrives; the listener then clears it, so the map
     * animates to the device position only once and later fixes leave the camera where the user
     * put it.
     */
    boolean isFirstLoc = true;

    private LocationClient mLocClient;
    /**
     * Registered with mLocClient in initMap and unregistered in onDestroy before the client is
     * stopped.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private InfoWindow mInfoWindow;
    /**
     * Seeded from MyApplication in initView and overwritten by every location fix; buildParams
     * sends both values with each load request.
     */
    private double jlongitude;//经度
    private double jlatitude;//纬度
    /**
     * Reassigned on every addMarkView call, so it refers only to the icon of the marker drawn most
     * recently.
     */
    private BitmapDescriptor bitmap;
    /**
     * The three lists are filled only by a successful loadDatas, which clears them first;
     * addMarker reads them to start the marker requests.
     */
    private List<JNearUser> mDataFriend4Show = new ArrayList<>();
    private List<GroupBean> mDataGroup4Show = new ArrayList<>();
    private List<MoodShare> mDataVR4Show = new ArrayList<>();
    /**
     * Counts successful loads; addMarker captures the current value and each geocode callback
     * compares against it to drop markers from a superseded load.
     */
    private int mMarkerGeneration = 0;

    /**
     * Starts this screen from any Context; no extras are passed, because the position comes from
     * MyApplication and the location client.
     */
    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, JNearbyFriendsActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jnearby_friends);
        titleText("附近的人和群");

        // Uses the last coordinates kept by MyApplication, so the first request has a position
        // before the location client reports one.
        jlongitude = MyApplication.curLongitude;
        jlatitude = MyApplication.curLatitude;
        // Runs before initMap builds the MapView.
        SDKInitializer.initialize(getApplicationContext());
        mapLayout = (LinearLayout) findViewById(R.id.map);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Order matters: initMap creates mBaiduMap, which setListener and the success callback of
        // loadDatas both use.
        initMap();
        setListener();
        loadDatas();
    }

    private void initMap() {
        BaiduMapOptions options = new BaiduMapOptions();
        options.compassEnabled(false);//设置指南针图层
        options.zoomControlsEnabled(false);//设置缩放图层
        options.scaleControlEnabled(false);//设置比例尺图层
        mMapView = new MapView(this, options);
        mapLayout.addView(mMapView);
        mBaiduMap = mMapView.getMap();
        //隐藏logo
        mMapView.removeViewAt(1);
        mBaiduMap.setMyLocationEnabled(false);//是否允许定位图层状态
        mBaiduMap.setMaxAndMinZoomLevel(18, 15);//设置地图缩放等级范围

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//bd09ll:返回的定位结果是百度经纬度,默认
        option.setScanSpan(10 * 60 * 1000);// 设置发起定位请求的间隔时间为10分钟 10 * 60 * 1000
        mLocClient.setLocOption(option);
        // From here the first fix, and then one about every ten minutes, reaches myListener, and
        // each fix triggers loadDatas.
        mLocClient.start();//定位SDK开始
    }

    private void setListener() {
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
            }

        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Markers are created only by addMarkView, so every tapped marker carries the
                // "dataObj" bundle that showLocation reads.
                showLocation(marker);
                return false;
            }
        });
    }

    //显示大头针图标的详情布局
    private void showLocation(final Marker marker) {
        //获取标记物中的bundle信息
        final JNearTmp tmpData = (JNearTmp) marker.getExtraInfo().getSerializable("dataObj");
        //生成一个布局作为气泡文字的布局
        View menuView = LayoutInflater.from(this).inflate(R.layout.pop_nearby_maker, null);
        //实例化控件
        RelativeLayout rl_item = (RelativeLayout) menuView.findViewById(R.id.rl_item);
        TextView tv_name = (TextView) menuView.findViewById(R.id.tv_name);
        CoreImageView iv_logo = (CoreImageView) menuView.findViewById(R.id.iv_logo);
        //展示数据
        if (tmpData.type == 0) {
            // Type codes match addMarker: 0 is a user, 1 a group, 2 a VR share; each bean's image
            // path is appended to a fixed server base, with a default drawable while it loads.
            tv_name.setText("" + tmpData.userData.userName);
            MyFunc.displayImage("http://203.0.113.10:8081/" + tmpData.userData.avatarUrl, iv_logo, R.drawable.default_user_bg_img);
        } else if (tmpData.type == 1) {
            tv_name.setText("" + tmpData.groupData.groupName);
            MyFunc.displayImage("http://203.0.113.10:8081/" + tmpData.groupData.logo, iv_logo, R.drawable.default_group_bg_img);
        } else if (tmpData.type == 2) {
            tv_name.setText("" + ((MoodShare) tmpData.vrData).title);
            MyFunc.displayImage("http://203.0.113.10:8081/" + ((MoodShare) tmpData.vrData).attachUrl1, iv_logo, R.drawable.default_loading_square_img);
        }
        //设置点击事件
        rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tmpData.type == 0) {
                    // An empty userId gives a connection-failure toast. The signed-in user's own
                    // marker opens the detail page, or the login screen when logged out. Any other
                    // user opens a chat keyed by userId.
                    if (TextUtils.isEmpty(tmpData.userData.userId)) {
                        Toast.makeText(JNearbyFriendsActivity.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    } else if (tmpData.userData.userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
                        if (Tools.isUnLogin()) {
                            Intent intent = new Intent(JNearbyFriendsActivity.this, QuickLoginActivity.class);
                            startActivity(intent);
                        } else {
                            TalentOrShopDetailActivity.launche(JNearbyFriendsActivity.this, tmpData.userData.userId, PrefereUtil.getInt(PrefereUtil.USERTYPE, 0), false);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(JNearbyFriendsActivity.this, ChatActivity.class);
                        intent.putExtra("userId", tmpData.userData.userId);
                        JNearbyFriendsActivity.this.startActivity(intent);
                    }
                } else if (tmpData.type == 1) {
                    // A group needs a non-empty id; the id, groupId and isMain are handed to
                    // JudgeAddToGroupUtil, which decides what happens next.
                    if (tmpData.groupData == null || TextUtils.isEmpty(tmpData.groupData.id)) {
                        Toast.makeText(JNearbyFriendsActivity.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        JudgeAddToGroupUtil.judgeAddToGroup(JNearbyFriendsActivity.this,
                                tmpData.groupData.id, tmpData.groupData.groupId, tmpData.groupData.isMain);
                    }
                } else if (tmpData.type == 2) {
                    // A VR share needs non-empty content, because that content, along with the
                    // title, is what BrowserActivity is given to open.
                    if (tmpData.vrData == null || TextUtils.isEmpty(((MoodShare) tmpData.vrData).content)) {
                        Toast.makeText(JNearbyFriendsActivity.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        BrowserActivity.launche(JNearbyFriendsActivity.this, ((MoodShare) tmpData.vrData).title, ((MoodShare) tmpData.vrData).content, tmpData.vrData);
                    }
                }
            }
        });

        //获取点击标记物的经纬度
        double latitude = marker.getPosition().latitude + 0.0004;
        // Shifts the window slightly north and east of the pin so it sits above the icon; for
        // example, a marker at 30.0, 120.0 puts the window at 30.0004, 120.00005.
        double longitude = marker.getPosition().longitude + 0.00005;
        LatLng pt = new LatLng(latitude, longitude);
        //新建一个InfoWindow,参数为：布局，经纬度，y轴偏移量
        mInfoWindow = new InfoWindow(menuView, pt, 0);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    //展示用户群和vr
    private void addMarker() {
        // Captured once per call; every callback started below compares this value with the field
        // before drawing.
        final int generation = mMarkerGeneration;
        //好友列表
        for (int i = 0; i < mDataFriend4Show.size(); i++) {
            final JNearUser itemData = mDataFriend4Show.get(i);
            if (TextUtils.isEmpty("" + itemData.latitude)
                    || TextUtils.isEmpty("" + itemData.longitude)) {
                continue;
            }
            // The coordinates are parsed with Double.valueOf, so a value that is not numeric
            // throws here and stops the loop for the remaining items.
            final LatLng latLng = new LatLng(Double.valueOf(itemData.latitude), Double.valueOf(itemData.longitude));
            //在子线程分析地图反坐标，然后回调主线程添加
            GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {

                }

                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // A newer load has cleared the map since this request started, so drawing now
                    // would bring back a marker from the old list.
                    if (generation != mMarkerGeneration) {
                        return;
                    }
                    //展示view
                    View view = View.inflate(JNearbyFriendsActivity.this, R.layout.map_campaign_live_marker_layout, null);
                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    //数据
                    JNearTmp tmpData = new JNearTmp();
                    tmpData.type = 0;
                    tmpData.userData = itemData;
                    MyFunc.displayImage("http://203.0.113.10:8081/" + itemData.avatarUrl, iv_icon, R.drawable.default_user_bg_img);
                    // The marker is added whatever the reverse-geocode result or rCode, so the
                    // query serves only as an asynchronous step before drawing.
                    addMarkView(view, tmpData, latLng, itemData.userName);
                }
            });
            //设置请求，经纬度坐标类型
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 300, GeocodeSearch.AMAP);
            //异步请求
            geocodeSearch.getFromLocationAsyn(query);
        }

        //群列表
        for (int i = 0; i < mDataGroup4Show.size(); i++) {
            // Same flow as the user loop, but with the group marker layout, type 1 and the group
            // name as the title.
            final GroupBean itemData = mDataGroup4Show.get(i);
            if (TextUtils.isEmpty("" + itemData.latitude)
                    || TextUtils.isEmpty("" + itemData.longitude)) {
                continue;
            }
            final LatLng latLng = new LatLng(Double.valueOf(itemData.latitude), Double.valueOf(itemData.longitude));
            //在子线程分析地图反坐标，然后回调主线程添加
            GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {

                }

                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (generation != mMarkerGeneration) {
                        return;
                    }
                    //展示view
                    View view = View.inflate(JNearbyFriendsActivity.this, R.layout.map_campaign_group_marker_layout, null);
                    TextView tv_group_marker = (TextView) view.findViewById(R.id.tv_group_marker);
                    GroupCampaignBgLayoutMgr.setGroupBgLayoutMgr("", tv_group_marker);
                    //数据
                    JNearTmp tmpData = new JNearTmp();
                    tmpData.type = 1;
                    tmpData.groupData = itemData;
                    addMarkView(view, tmpData, latLng, itemData.groupName);
                }
            });
            //设置请求，经纬度坐标类型
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 300, GeocodeSearch.AMAP);
            //异步请求
            geocodeSearch.getFromLocationAsyn(query);
        }

        //VR列表
        for (int i = 0; i < mDataVR4Show.size(); i++) {
            // Same flow again for VR shares; their marker layout gets no image, and the marker
            // uses type 2 with the share title.
            final MoodShare itemData = mDataVR4Show.get(i);
            if (TextUtils.isEmpty("" + itemData.latitude)
                    || TextUtils.isEmpty("" + itemData.longitude)) {
                continue;
            }
            final LatLng latLng = new LatLng(Double.valueOf(itemData.latitude), Double.valueOf(itemData.longitude));
            //在子线程分析地图反坐标，然后回调主线程添加
            GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {

                }

                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (generation != mMarkerGeneration) {
                        return;
                    }
                    //展示view
                    View view = View.inflate(JNearbyFriendsActivity.this, R.layout.map_vr_marker_layout, null);
                    //数据
                    JNearTmp tmpData = new JNearTmp();
                    tmpData.type = 2;
                    tmpData.vrData = itemData;
                    addMarkView(view, tmpData, latLng, itemData.title);
                }
            });
            //设置请求，经纬度坐标类型
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 300, GeocodeSearch.AMAP);
            //异步请求
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * Renders the inflated view into a bitmap icon, adds it to the map at latLng with the given
     * title, and attaches tmpData so showLocation can recover the item when the marker is tapped.
     */
    private void addMarkView(View view, JNearTmp tmpData, LatLng latLng,
                             String title) {
        //定义Maker坐标点
        LatLng point = new LatLng(latLng.latitude, latLng.longitude);
        //构建Marker图标
        bitmap = BitmapDescriptorFactory.fromView(view);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        //添加标题
        marker.setTitle(title);

        //往标记物中添加实体
        //bundle
        Bundle bundle = new Bundle();
        // The key must match the one read in showLocation; JNearTmp is stored as a Serializable in
        // the bundle.
        bundle.putSerializable("dataObj", tmpData);
        marker.setExtraInfo(bundle);
    }

    @Override
    protected void onDestroy() {
        // 退出时停止定位并注销监听
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        super.onDestroy();
        // Called after super.onDestroy(). mMapView is cleared so the location listener's null
        // check ignores any late callback.
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    protected void onResume() {
        // super runs first, then the map view is resumed with the activity.
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    /**
     * Posts the current jlongitude and jlatitude and fetches nearby users, groups and VR shares in
     * one response; it is called from initView and again from each location fix.
     */
    private void loadDatas() {
        new MyHttpRequest(MyUrl.IP + "userPositionController.do?getNearbyUserAndGroup") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The response's obj field holds the payload and is parsed a second time into
                // JNearData.
                JNearData dataObj = MyFunc.jsonParce(result.obj, JNearData.class);
                // When dataObj is null, the previous lists and markers stay on screen unchanged.
                if (dataObj != null) {
                    mDataFriend4Show.clear();
                    mDataGroup4Show.clear();
                    mDataVR4Show.clear();
                    // Clearing the map removes old markers and info windows, and bumping the
                    // generation at the same moment stops pending callbacks from the previous
                    // addMarker. For example, load one runs at generation 1; a new fix finishes
                    // load two at generation 2, so a late callback holding 1 returns without
                    // drawing.
                    mBaiduMap.clear();
                    mMarkerGeneration++;
                    //添加数据
                    if (dataObj.online_user != null && dataObj.online_user.size() > 0) {
                        mDataFriend4Show.addAll(dataObj.online_user);
                    }
                    if (dataObj.near_group != null && dataObj.near_group.size() > 0) {
                        mDataGroup4Show.addAll(dataObj.near_group);
                    }
                    if (dataObj.near_vr != null && dataObj.near_vr.size() > 0) {
                        mDataVR4Show.addAll(dataObj.near_vr);
                    }
                    addMarker();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed request leaves the current markers in place and only shows a toast.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Both values are sent as decimal strings built by string concatenation.
                addParam("longitude", "" + jlongitude);
                addParam("latitude", "" + jlatitude);
            }

        };
    }

    /**
     * 实现定位回调
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // The accuracy comes from the fix radius; the direction is fixed at 100 rather than
            // read from a sensor.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // Keeps the newest fix so the next request is centred on it.
            jlatitude = ll.latitude;
            jlongitude = ll.longitude;

            // Every fix reloads the data; with the ten-minute scan span set in initMap, this gives
            // roughly one refresh per interval after the first.
            loadDatas();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
