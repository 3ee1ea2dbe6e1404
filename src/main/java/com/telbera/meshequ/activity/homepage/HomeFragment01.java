/*
 * Shows the home map screen: it puts the user's location on an AMap map, asks the server for
 * nearby groups and campaigns or lives, and draws them as markers that open popups or detail
 * screens when tapped. After a location fix, an update broadcast or a camera move of at least 1000
 * m, loadData posts the query center. It also posts pointList, the earlier centers. Each returned
 * row goes through addMarker. There a group row waits for a reverse geocode and a campaign row
 * waits for its image, then addGroupMarkView or addCampaignMarkView puts the row on the marker as
 * its object. onMarkerClick later reads that object back. onCreate must keep the saved state
 * before onCreateView calls initView and initMap, and every fragment lifecycle call is forwarded
 * to the MapView.
 */
package com.telbera.meshequ.activity.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bubble.popupwindow.BubblePopupWindow;
import com.example.selectphoto.util.Bimp;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.PublishCampaignActivity;
import com.telbera.meshequ.activity.campaign.SearchMapDataActivity;
import com.telbera.meshequ.activity.contacts.NewFriendsActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.live.CreateLiveActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.activity.other.ChangeCityActivity;
import com.telbera.meshequ.adapter.PopWindowFunctionSelectAdapter;
import com.telbera.meshequ.bean.AreaBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MapCampaignLiveBean;
import com.telbera.meshequ.bean.MapDataBean;
import com.telbera.meshequ.bean.SearchMapDataBean;
import com.telbera.meshequ.dialog.IdentifyVoiceDiaog;
import com.telbera.meshequ.layoutmanager.GroupCampaignBgLayoutMgr;
import com.telbera.meshequ.popupwindow.MapCampaignPopupWindow;
import com.telbera.meshequ.popupwindow.MapGroupPopupWindow;
import com.telbera.meshequ.popupwindow.ShareThingsPopupWindow;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyImageCache;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PopWindowFunctionUtils;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;
import com.zxing.android.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 首页
 */
public class HomeFragment01 extends BaseFragment implements View.OnClickListener, LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnPOIClickListener, PoiSearch.OnPoiSearchListener {
    private static final String TAG = HomeFragment01.class.getSimpleName();

    private TextView tv_city;
    private ImageView iv_add;
    private EditText et_input;
    private ImageView iv_micro;
    private ImageView iv_location;
    private Context ctx;
    private View main;

    /**
     * Request code passed to SearchMapDataActivity.launche and matched in onActivityResult to read
     * back the chosen search result.
     */
    private static final int SEARCH_MAP_DATA = 101;

    /**
     * Default city shown until a changecity broadcast replaces it; currentCity is passed to the
     * search and city picker screens.
     */
    private String currentCity = "广州";
    private String currentCityId = "28241";

    //更新地图、切换城市广播
    class Receiver extends BroadcastReceiver {
        /**
         * Handles the two actions registered in initView. update.map wipes the point history and
         * the markers, then reloads. changecity swaps the city and recenters the map.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //更新地图
            if (intent.getAction().equals("com.telbera.meshequ.main.update.map")) {
                // Clearing pointList means the next request sends no pointList parameter, because
                // buildParams only adds it when the list is non-empty.
                pointList.clear();
                campaignPointsList.clear();
                // Takes every group and campaign marker off the map before loadData adds the new
                // ones.
                for (int i = 0; i < mMarkerList.size(); i++) {
                    mMarkerList.get(i).remove();
                }
                loadData();
            }
            //切换城市
            if (intent.getAction().equals("com.telbera.meshequ.main.changecity")) {
                // A missing areaBean leaves city, coordinates and camera unchanged.
                AreaBean areaBean = (AreaBean) intent.getSerializableExtra("areaBean");
                if (areaBean != null) {
                    currentCityId = areaBean.id;
                    currentCity = areaBean.areaName;

                    // The query center becomes the city's coordinates, so later camera-move
                    // distances are measured from the city rather than from the last fix.
                    latitude = areaBean.latitude;
                    longitude = areaBean.longitude;
                    // A zero latitude or longitude is treated as "no coordinates": the center is
                    // still overwritten, but the camera stays put.
                    if (latitude != 0 && longitude != 0) {
                        LatLng latLng = new LatLng(latitude, longitude);
                        // If the camera listener fires for this move, it measures the distance
                        // from these same coordinates, which is about zero. That is under 1000 m,
                        // so no reload follows.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                    }

                    tv_city.setText(currentCity);
                }
            }
        }
    }

    /**
     * Registered on ctx in initView and unregistered on the same ctx in onDestroy.
     */
    private Receiver mReceiver;

    //下拉菜单
    private PopWindowFunctionSelectAdapter dropDownAdapter;
    //泡泡窗口
    private BubblePopupWindow popView;

    //地图
    private MapView mapView;
    private AMap aMap;
    // 定位
    private AMapLocationClient mlocationClient;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Center of the last server query, 0.0 until the first fix. A location fix, a city change or a
     * camera move of at least 1000 m overwrites it. Boxed values are unboxed when passed to
     * getDistance.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private String address;
    /**
     * Starts true so the first fix reloads markers; onLocationChanged sets it false, and only the
     * location button sets it true again.
     */
    private boolean canRefreshMapData = true; //能否刷新地图上数据
    /**
     * Kept from onCreate because initMap runs later, from onCreateView, and mapView.onCreate needs
     * it.
     */
    private Bundle savedInstanceState;

    /**
     * Stores the context used for inflation, receiver registration, popups and launching screens.
     */
    public HomeFragment01(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * No-arg form for framework re-creation; ctx then stays null until onCreateView fills it from
     * the host activity.
     */
    public HomeFragment01() {
    }

    /**
     * Relies on ctx from the one-argument constructor, or on the host activity when the fragment
     * was created without one. Inflation, receiver registration and everything after use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ctx == null) ctx = getActivity();
        // Inflated without a parent; the returned view is attached by the fragment framework.
        main = View.inflate(ctx, R.layout.fragment_01, null);

        // initView looks views up in main, so it must run after the inflation above.
        initView();

        return main;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only stored here, because the map view is created later in initMap.
        this.savedInstanceState = savedInstanceState;
    }

    //初始化view
    private void initView() {
        //注册、动态註冊广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // Receiver.onReceive compares against exactly these two action strings, so both lists must
        // change together.
        intentFilter.addAction("com.telbera.meshequ.main.update.map");
        intentFilter.addAction("com.telbera.meshequ.main.changecity");
        mReceiver = new Receiver();
        // Registering on ctx ties the receiver to the same object onDestroy unregisters from.
        ctx.registerReceiver(mReceiver, intentFilter);


        tv_city = (TextView) main.findViewById(R.id.tv_city);
        iv_add = (ImageView) main.findViewById(R.id.iv_add);
        et_input = (EditText) main.findViewById(R.id.et_input);
        iv_micro = (ImageView) main.findViewById(R.id.iv_micro);

        tv_city.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        // Not focusable, so a tap brings up no keyboard and goes to onClick, which opens the
        // search screen instead.
        et_input.setFocusable(false);
        et_input.setOnClickListener(this);
        iv_micro.setOnClickListener(this);


        //初始化地图
        initMap(savedInstanceState);

    }

    private void initMap(Bundle savedInstanceState) {
        iv_location = (ImageView) main.findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);

        mapView = (MapView) main.findViewById(R.id.map);
        // Passes the saved state to the map view before its map is read. The resume, pause,
        // destroy and save-state forwards below complete the lifecycle the MapView needs.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // Custom location icon; the next three lines make the accuracy circle invisible so only
        // the icon shows.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(0);

        // Making this fragment the location source means AMap calls activate and deactivate, and
        // enabling the location layer below leads AMap to call activate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setLogoPosition(2);// logo位置
        aMap.getUiSettings().setTiltGesturesEnabled(false);//禁止地图倾斜手势
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//禁止定位导航按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.getUiSettings().setCompassEnabled(false);// 指南针不显示

        // All four map listeners are this fragment: marker taps, POI taps, plain map taps and
        // camera moves.
        aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
        aMap.setOnPOIClickListener(this);//地图上的POI点击
        aMap.setOnMapClickListener(this);//地图点击
        aMap.setOnCameraChangeListener(this); //对amap添加移动地图事件监听器
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the fragment's resume and pause.
        mapView.onResume();

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    /**
     * 方法必须重写
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播接收器
        ctx.unregisterReceiver(mReceiver);
        mapView.onDestroy();
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view write its state into the bundle that comes back to onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // mListener is null after deactivate, so fixes arriving then are ignored except for
        // stopping the client below.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // Hands the fix to the map's location layer so the location icon moves.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Also published as statics on MyApplication and persisted as strings through
                // PrefereUtil.
                MyApplication.curLatitude = amapLocation.getLatitude();
                MyApplication.curLongitude = amapLocation.getLongitude();

                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                address = amapLocation.getAddress();

                PrefereUtil.putString(PrefereUtil.LATITUDE, "" + latitude);
                PrefereUtil.putString(PrefereUtil.LONGITUDE, "" + longitude);
                PrefereUtil.putString(PrefereUtil.ADDRESS, "" + address);

                LatLng latLng = new LatLng(latitude, longitude);
                // Recenters at zoom 17 on every successful fix. The center was just set to this
                // fix, so the resulting camera-finish distance stays below 1000 m.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                // Only the first fix after start or after a location button tap clears and reloads
                // the markers; later fixes just move the camera.
                if (canRefreshMapData) {
                    canRefreshMapData = false;

                    pointList.clear();
                    campaignPointsList.clear();
                    for (int i = 0; i < mMarkerList.size(); i++) {
                        mMarkerList.get(i).remove();
                    }
                    loadData();
                }


            } else {
                // The fix's error code and message are written to the log.
                String errText = "定位失败，" + amapLocation.getErrorCode() + "：" + amapLocation.getErrorInfo();
                LogUtil.d(TAG, errText);
            }
        }
        // Runs after every callback, success or error, so each startLocation yields one fix; the
        // location button starts another.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The client is built once per activation; later fixes come from onClick restarting it,
        // not from a new client.
        mListener = listener;
        if (mlocationClient == null) {
            // Built on the application's base context instead of ctx.
            mlocationClient = new AMapLocationClient(MyApplication.applicationContext.getBaseContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            // High-accuracy mode is requested before the client is started.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Nulling the listener makes onLocationChanged ignore further fixes. Nulling the client
        // means the location button does nothing until AMap calls activate again.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    //POI点击事件
    private PoiSearch mPoiSearch;//地图搜索

    @Override
    public void onPOIClick(Poi poi) {
        // A new search per tap, created with a null query because it looks a place up by id; the
        // answer arrives in onPoiItemSearched.
        mPoiSearch = new PoiSearch(ctx, null);
        mPoiSearch.setOnPoiSearchListener(this);
        mPoiSearch.searchPOIIdAsyn(poi.getPoiId());
    }

    /**
     * An id lookup reports through onPoiItemSearched, so this keyword-search callback has no work.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(final PoiItem poiItem, int i) {
        // A failed lookup, no item or no position returns before any marker or popup is made.
        if (i != AMapException.CODE_AMAP_SUCCESS || poiItem == null || poiItem.getLatLonPoint() == null) return;
        // Takes earlier POI markers off the map so only the tapped place is marked.
        for (int j = 0; j < mPoiMarkerList.size(); j++) {
            mPoiMarkerList.get(j).remove();
        }

        LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark));
        markerOption.position(latLng);
        markerOption.title("poi");
        markerOption.snippet("建筑物");

        // The setters repeat the values already in the options on the returned marker.
        Marker marker = aMap.addMarker(markerOption);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark));
        marker.setPosition(latLng);
        marker.setTitle("poi");
        marker.setSnippet("建筑物");

        // POI markers carry no object, so onMarkerClick ignores taps on them.
        mPoiMarkerList.add(marker);

        if (!TextUtils.isEmpty(poiItem.getTitle())) {
            // Joins city, district and title, skipping empty parts: city "A", district "" and
            // title "C" give "AC".
            String str = (TextUtils.isEmpty(poiItem.getCityName()) ? "" : poiItem.getCityName()) + (TextUtils.isEmpty(poiItem.getAdName()) ? "" : poiItem.getAdName()) + poiItem.getTitle();
            mMapGroupPopupWindow = new MapGroupPopupWindow(ctx, poiItem.getTitle(), str, poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), null, true);
            // Anchored at the bottom center of the root view.
            mMapGroupPopupWindow.showAtLocation((View) main.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            // Closing the place popup also removes the place marker.
            mMapGroupPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    for (int j = 0; j < mPoiMarkerList.size(); j++) {
                        mPoiMarkerList.get(j).remove();
                    }
                }
            });
        }
    }


    //加载数据
    private void loadData() {
        // Constructing this request is all loadData does. buildParams supplies the fields, and
        // onSuccess or onFailure handle the reply.
        new MyHttpRequest(MyUrl.IP + "groupController.do?nearGroupListByMap") {

            @Override
            public void onSuccess(String str) {
                JsonResult result = MyFunc.jsonParce(str, JsonResult.class);
                // Markers are built only when the result reports success and carries an obj.
                if (jsonIsSuccess(result)) {
                    if (jsonObjNotNull(result)) {
                        // After a successful load, the center just queried is appended to
                        // pointList, so the next request sends it. Example: a load at A succeeds,
                        // giving [A]. A move to B then sends [A] and appends B, giving [A,B].
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("latitude", "" + String.valueOf(latitude));
                        jsonObject.put("longitude", "" + String.valueOf(longitude));
                        pointList.add(jsonObject);

                        MapDataBean[] datas = MyFunc.jsonParce(result.obj, MapDataBean[].class);
                        ArrayList<MapDataBean> mMapDataBeanListTemp = new ArrayList<MapDataBean>();
                        mMapDataBeanListTemp.addAll(Arrays.asList(datas));
                        // mArrayList is replaced, not extended, so addMarker only walks this
                        // response's rows.
                        if (ctx != null) {
                            if (mMapDataBeanListTemp != null) {
                                mArrayList.clear();
                                mArrayList.addAll(mMapDataBeanListTemp);

                                addMarker();//添加marker
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(String str) {
                // A failed request leaves pointList and the markers as they were.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("latitude", "" + String.valueOf(latitude));
                addParam("longitude", "" + String.valueOf(longitude));

                if (pointList != null && pointList.size() > 0) {
                    // Sent as JSON array text, e.g. [{"latitude":"23.1","longitude":"113.2"}].
                    addParam("pointList", pointList.toString());
                }
            }
        };
    }


    /**
     * mArrayList holds the rows of the latest response, and mPoiMarkerList the markers for tapped
     * places. mMarkerList holds the group and campaign markers that are removed on reload.
     */
    private ArrayList<MapDataBean> mArrayList = new ArrayList<MapDataBean>();
    private ArrayList<Marker> mPoiMarkerList = new ArrayList<Marker>();
    private ArrayList<Marker> mMarkerList = new ArrayList<Marker>();

    /**
     * JSON objects of the centers loaded since the last clear, sent with each request.
     */
    private JSONArray pointList = new JSONArray();

    //添加标记
    private void addMarker() {
        // One row can yield two markers at the same point: a group marker once its reverse geocode
        // returns, and a campaign marker once its image is ready. Both arrive asynchronously, in
        // no fixed order.
        if (mArrayList != null) {
            for (int i = 0; i < mArrayList.size(); i++) {
                final MapDataBean mMapDataBean = mArrayList.get(i);

                if (!TextUtils.isEmpty("" + mMapDataBean.latitude) && !TextUtils.isEmpty("" + mMapDataBean.longitude)) {
                    // Group markers exist only for rows with at least one group.
                    if (mMapDataBean.groupList != null && mMapDataBean.groupList.size() > 0) {
                        //定位
                        final LatLng latLng = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);

                        GeocodeSearch geocodeSearch = new GeocodeSearch(ctx);
                        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                                // A failed or empty reverse geocode means this row gets no group
                                // marker.
                                if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getRegeocodeAddress() == null) return;
                                // The title is the building name if present, otherwise the
                                // formatted address with province, city, district and township
                                // removed. The snippet keeps city and district. Example: address
                                // "ProvCityDistTownRoad1" gives title "Road1" and snippet
                                // "CityDistRoad1".
                                String title = result.getRegeocodeAddress().getBuilding();
                                if (TextUtils.isEmpty(title)) {
                                    title = result.getRegeocodeAddress().getFormatAddress().replace(result.getRegeocodeAddress().getProvince(), "").replace(result.getRegeocodeAddress().getCity(), "").replace(result.getRegeocodeAddress().getDistrict(), "").replace(result.getRegeocodeAddress().getTownship(), "");
                                }

                                String str = result.getRegeocodeAddress().getFormatAddress().replace(result.getRegeocodeAddress().getProvince(), "").replace(result.getRegeocodeAddress().getTownship(), "");

                                View view = View.inflate(ctx, R.layout.map_campaign_group_marker_layout, null);
                                TextView tv_group_marker = (TextView) view.findViewById(R.id.tv_group_marker);
                                // The badge background is picked from the first group's biaoqian.
                                GroupCampaignBgLayoutMgr.setGroupBgLayoutMgr(mMapDataBean.groupList.get(0).biaoqian, tv_group_marker);

                                addGroupMarkView(view, mMapDataBean, latLng, title, str);
                            }

                            @Override
                            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                            }
                        });
                        // 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 300,
                                GeocodeSearch.AMAP);
                        geocodeSearch.getFromLocationAsyn(query); // 设置异步逆地理编码请求

                    }
                }

                if (!TextUtils.isEmpty("" + mMapDataBean.latitude) && !TextUtils.isEmpty("" + mMapDataBean.longitude)) {
                    // Campaign markers exist only for rows with campaigns. The first campaign
                    // picks the background and image, and the badge shows the count: 3 campaigns
                    // show "3".
                    if (mMapDataBean.campaignList != null && mMapDataBean.campaignList.size() > 0) {
                        final MapCampaignLiveBean mapCampaignLiveBean = mMapDataBean.campaignList.get(0);
                        //定位
                        final LatLng latLngtemp = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);
                        // The point is recorded at once, before the marker exists, so
                        // showAllCampaign can frame it even while its image is still downloading.
                        campaignPointsList.add(latLngtemp);

                        final View view = View.inflate(ctx, R.layout.map_campaign_live_marker_layout, null);
                        RelativeLayout bg_layout = (RelativeLayout) view.findViewById(R.id.bg_layout);
                        final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                        TextView tv_num = (TextView) view.findViewById(R.id.tv_num);

                        GroupCampaignBgLayoutMgr.setCampaignBgLayoutMgr(ctx, mapCampaignLiveBean.biaoqian, bg_layout);
                        tv_num.setText("" + mMapDataBean.campaignList.size());

                        // The full image address is also the memory-cache key in showBitmap.
                        final String url = "http://203.0.113.1:8081/" + mapCampaignLiveBean.attachUrl1;
                        if (!TextUtils.isEmpty(mapCampaignLiveBean.attachUrl1)) {
                            // The image is stored under a file name built from the campaign id and
                            // reused when present. Otherwise it is downloaded first. A failed
                            // download still adds the marker, without the image.
                            String fileTemp = Tools.createImagePath("map_campaign_live_img_" + mapCampaignLiveBean.id + "_01.jpg");
                            final File temp = new File(fileTemp);
                            if (temp.exists()) {
                                showBitmap(view, iv_icon, temp, url, mMapDataBean, mapCampaignLiveBean);
                            } else {
                                FinalHttp mFinalHttp = new FinalHttp();
                                mFinalHttp.download(url, fileTemp, new AjaxCallBack<File>() {
                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        addCampaignMarkView(view, mMapDataBean, mapCampaignLiveBean);
                                    }

                                    @Override
                                    public void onSuccess(File t) {
                                        super.onSuccess(t);
                                        showBitmap(view, iv_icon, t, url, mMapDataBean, mapCampaignLiveBean);
                                    }
                                });
                            }
                        } else {
                            // With no attachment, the marker uses the layout's default icon.
                            addCampaignMarkView(view, mMapDataBean, mapCampaignLiveBean);
                        }
                    }
                }

                boolean isLastOne = false;

                // The framing check fires at the last row, or as soon as 10 campaign points exist.
                // Example: campaigns in rows 0 to 9 of 25 trigger it at row 9, framing those 10.
                if (i == mArrayList.size() - 1 || campaignPointsList.size() >= 10) {
                    isLastOne = true;
                }

                // Nothing in this class sets the flag back to false, so the map is framed on
                // campaigns at most once per fragment instance, and only when there is a point to
                // frame.
                if (isLastOne && !isAlreadyShowAllCampaign && !campaignPointsList.isEmpty()) {
                    isAlreadyShowAllCampaign = true;

                    showAllCampaign();
                }
            }
        }
    }

    private boolean isAlreadyShowAllCampaign = false;
    /**
     * Cleared with pointList on broadcast or location reloads, but not on camera-move reloads, so
     * those keep adding points.
     */
    private List<LatLng> campaignPointsList = new ArrayList<LatLng>();

    //显示所有活动
    private void showAllCampaign() {
        // addMarker only calls this with at least one point, so the bounds always have something
        // to include.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng p : campaignPointsList) {
            builder = builder.include(p);
        }
        LatLngBounds latlngBounds = builder.build();

        // Fits the bounds into the map view's current size with 100 px padding, so it depends on
        // the view already having a width and height.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, mapView.getWidth(), mapView.getHeight(), 100));
    }

    private void showBitmap(final View view, final ImageView iv_icon, File file, String url, MapDataBean mMapDataBean, MapCampaignLiveBean mapCampaignLiveBean) {
        // If the file is missing, no marker is added for this campaign.
        if (file != null && file.exists()) {
            try {
                Bitmap btp;
                // The memory cache is tried first. On a miss, the file is decoded at reduced size
                // by Bimp.revitionImageSize, and the result is cached by url for the next reload.
                if (MyImageCache.getInstance().get(url) != null) {
                    btp = MyImageCache.getInstance().get(url);
                } else {
                    btp = Bimp.revitionImageSize(file.getAbsolutePath());
                }
                MyImageCache.getInstance().put(url, btp);
                iv_icon.setImageBitmap(btp);
                // The image is set before the marker is built, so the icon taken from the view
                // includes it.
                addCampaignMarkView(view, mMapDataBean, mapCampaignLiveBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //添加活动marker
    private void addCampaignMarkView(View view, MapDataBean mMapDataBean, MapCampaignLiveBean mapCampaignLiveBean) {
        LatLng latLng = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);

        MarkerOptions markerOption = new MarkerOptions();
        // The marker icon is drawn from the view as it is at this point.
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(latLng);
        // This fixed title is what onMarkerClick uses to tell campaign markers from group markers.
        markerOption.title("活动/直播");
        markerOption.snippet(mapCampaignLiveBean.name);

        Marker marker = aMap.addMarker(markerOption);
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
        marker.setPosition(latLng);
        marker.setTitle("活动/直播");
        marker.setSnippet(mapCampaignLiveBean.name);
        // The whole row rides on the marker so a tap can reach its groupList and campaignList.
        marker.setObject(mMapDataBean);

        mMarkerList.add(marker);
    }

    //添加圈子marker
    private void addGroupMarkView(View view, MapDataBean mMapDataBean, LatLng latLng, String title, String str) {
        MarkerOptions markerOption = new MarkerOptions();
        // Centered on the point, unlike campaign markers, which keep the default anchor.
        markerOption.anchor(0.5f, 0.5f);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(latLng);
        markerOption.title(title);
        markerOption.snippet(str);

        Marker marker = aMap.addMarker(markerOption);
        marker.setAnchor(0.5f, 0.5f);
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
        marker.setPosition(latLng);
        marker.setTitle(title);
        marker.setSnippet(str);
        marker.setObject(mMapDataBean);

        mMarkerList.add(marker);
    }


    /**
     * Last tapped marker; onMapClick closes popups only once this is set.
     */
    private Marker currentMarker;
    private MapGroupPopupWindow mMapGroupPopupWindow;
    private MapCampaignPopupWindow mMapCampaignPopupWindow;
    private ShareThingsPopupWindow mShareThingsPopupWindow;

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;

        // A marker whose title differs from the campaign title is a group marker. It opens the
        // group popup with the geocoded title and snippet. Markers without an object, such as
        // place markers, are skipped.
        if (marker != null && marker.getObject() != null) {
            if (!marker.getTitle().equals("活动/直播")) {
                mMapGroupPopupWindow = new MapGroupPopupWindow(ctx, marker.getTitle(), marker.getSnippet(), marker.getPosition().latitude, marker.getPosition().longitude, ((MapDataBean) marker.getObject()).groupList, true);
                mMapGroupPopupWindow.showAtLocation((View) main.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }

        if (marker != null && marker.getObject() != null) {
            if (marker.getTitle().equals("活动/直播")) {
                // A single campaign opens directly, and several open a list popup. A campaign
                // typed "campaign" goes to its detail screen; any other type is treated as a live
                // and handed to JudgeGoToLiveUtil.
                if (((MapDataBean) marker.getObject()).campaignList.size() == 1) {

                    MapCampaignLiveBean mapCampaignLiveBean = ((MapDataBean) marker.getObject()).campaignList.get(0);
                    if (mapCampaignLiveBean.type.equals("campaign")) {
                        CampaignDetailActivity.launche(ctx, mapCampaignLiveBean.id, false);
                    } else {
                        //直播
                        JudgeGoToLiveUtil.GoToLive((Activity) ctx, mapCampaignLiveBean.id,
                                mapCampaignLiveBean.zhiBoId, mapCampaignLiveBean.hxGroupId,
                                mapCampaignLiveBean.ownerId, mapCampaignLiveBean.rtmpPublishUrl, mapCampaignLiveBean.rtmpLiveUrls);
                    }
                } else if (((MapDataBean) marker.getObject()).campaignList.size() > 1) {
                    mMapCampaignPopupWindow = new MapCampaignPopupWindow(ctx, ((MapDataBean) marker.getObject()).campaignList);
                    mMapCampaignPopupWindow.showAtLocation((View) main.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        }

        // Reports the tap as handled for every marker.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map clears place markers, closes any open group or campaign popup and
        // hides the keyboard.
        for (int j = 0; j < mPoiMarkerList.size(); j++) {
            mPoiMarkerList.get(j).remove();
        }

        if (currentMarker != null) {
            if (mMapGroupPopupWindow != null) {
                if (mMapGroupPopupWindow.isShowing()) {
                    mMapGroupPopupWindow.dismiss();
                }
            }

            if (mMapCampaignPopupWindow != null) {
                if (mMapCampaignPopupWindow.isShowing()) {
                    mMapCampaignPopupWindow.dismiss();
                }
            }
        }

        Tools.hideKeyBoard(getActivity());
    }

    //移动地图事件监听器

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Reloads when the view center has moved at least 1000 m from the last query center. Example:
     * from (23.0, 113.0) to (23.01, 113.0) is about 1113.19 m, so the center moves and markers
     * load. Existing markers stay on the map.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition != null && cameraPosition.target != null) {
            double length = getDistance(latitude, longitude, cameraPosition.target.latitude, cameraPosition.target.longitude);

            if (length >= 1000) {
                latitude = cameraPosition.target.latitude;
                longitude = cameraPosition.target.longitude;

                loadData();
            }
        }
    }

    /**
     * Earth radius in metres used by getDistance.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    // 两点间球面距离（米），保留4位小数
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double Lat1 = rad(latitude1);
        double Lat2 = rad(latitude2);
        double latDiff = Lat1 - Lat2; // 纬度弧度差
        double lngDiff = rad(longitude1) - rad(longitude2); // 经度弧度差

        double s = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2.0), 2.0)
                + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(lngDiff / 2.0), 2.0))) * EARTH_RADIUS;
        return Math.round(10000.0 * s) / 10000.0;
    }

    /**
     * Degrees to radians: 180 gives PI.
     */
    private static double rad(double d) {
        return Math.PI * d / 180.0;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // Opens the bubble menu under the add button with the main function list.
                initPopView(iv_add, PopWindowFunctionUtils.getMainFunction(ctx));
                break;
            case R.id.et_input:
                // An empty keyword opens the search screen; its result comes back through
                // onActivityResult.
                SearchMapDataActivity.launche(ctx, currentCity, "", SEARCH_MAP_DATA);
                break;
            case R.id.iv_location:
                // With the client released, the button does nothing. Otherwise canRefreshMapData
                // is set before starting, so the coming fix clears and reloads the markers.
                if (mlocationClient != null) {
                    canRefreshMapData = true;
                    mlocationClient.startLocation();
                }
                break;
            case R.id.iv_micro:
                //弹出语音对话框
                new IdentifyVoiceDiaog(ctx, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String text) {
                        SearchMapDataActivity.launche(ctx, currentCity, text, SEARCH_MAP_DATA);
                    }

                    @Override
                    public void errorTips(String error) {
                        showToast(error);
                    }
                });
                break;
            case R.id.tv_city:
                ChangeCityActivity.launche(ctx, currentCity, false);
                break;
        }
    }

    // 添加布局显示
    private void initPopView(View view, final List<HashMap<String, Object>> list) {

        dropDownAdapter = new PopWindowFunctionSelectAdapter(ctx, list);

        // A 150 dp width in pixels sets the list width and the popup's horizontal offset.
        int width = 150;
        int widthPx = ScreenUtil.dipToPx(ctx, width);

        ListView listView = new ListView(ctx);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        // Transparent cache hint so scrolling draws no colored background.
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setSelector(getResources().getDrawable(R.drawable.listview_item_selecter));
        listView.setDividerHeight(1);
        listView.setLayoutParams(new LinearLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(dropDownAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The menu closes before any screen opens.
                popView.dismiss();

                // Items are matched by their "name" entry. Scan opens directly, the other four
                // need checkLogin(false) to pass, and any other name does nothing.
                if (list.get(position).get("name").equals("扫一扫")) {
                    openActivity(CaptureActivity.class);
                } else if (list.get(position).get("name").equals("发布活动")) {
                    if (checkLogin(false)) {
                        openActivity(PublishCampaignActivity.class);
                    }
                } else if (list.get(position).get("name").equals("创建群组")) {
                    if (checkLogin(false)) {
                        openActivity(CreateGroupActivity.class);
                    }

                } else if (list.get(position).get("name").equals("发布直播")) {
                    if (checkLogin(false)) {
                        openActivity(CreateLiveActivity.class);
                    }
                } else if (list.get(position).get("name").equals("新的朋友")) {
                    if (checkLogin(false)) {
                        openActivity(NewFriendsActivity.class);
                    }
                }
            }

        });

        // 创建一个PopupWindow
        if (popView != null && popView.isShowing()) {
            // An open menu is closed before a new one replaces it, so only one shows.
            popView.dismiss();
        }
        popView = new BubblePopupWindow(ctx);
        popView.setBubbleView(listView);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        popView.showDown(view, widthPx, -widthPx + ScreenUtil.dipToPx(ctx, 11), 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the search request code, an OK result and a present intent.
        if (requestCode == SEARCH_MAP_DATA && resultCode == Activity.RESULT_OK && data != null) {
            SearchMapDataBean mSearchMapDataBean = (SearchMapDataBean) data.getSerializableExtra("mSearchMapDataBean");
            if (mSearchMapDataBean != null) {
                // Zero coordinates count as missing. Otherwise the camera moves to zoom 17, and a
                // move of at least 1000 m triggers a reload through onCameraChangeFinish.
                if (mSearchMapDataBean.latitude != 0 && mSearchMapDataBean.longitude != 0) {
                    LatLng latLng = new LatLng(mSearchMapDataBean.latitude, mSearchMapDataBean.longitude);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                }
            }
        }
        // The base class receives every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
