/*
 * Shows a map of nearby groups and campaign or live events, fetched from the server around the map
 * centre, with search, voice input, POI lookup and city switching on top. A location fix or a
 * broadcast clears the markers and calls loadData; a camera move of 1000 m or more calls it again
 * from the new centre. loadData stores the server's MapDataBean list. addMarker turns each entry
 * into a group marker after an async reverse geocode, and into a campaign marker after an optional
 * image download. Marker clicks read the MapDataBean attached to each marker to open popups or
 * detail screens. MapView must receive every fragment lifecycle call, and onCreate must run before
 * onCreateView so the saved bundle reaches MapView.onCreate.
 */
package com.telbera.meshequ.activity.homenew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.amap.api.maps.AMapOptions;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.selectphoto.util.Bimp;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.SearchMapDataActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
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
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as its own location source, location listener, map event listener and POI search listener,
 * so all of these callbacks land on this instance and share its fields.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener, LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnPOIClickListener,
        PoiSearch.OnPoiSearchListener {

    private static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Request code passed to the search screen and matched in onActivityResult; results with any
     * other code are ignored there.
     */
    private static final int SEARCH_MAP_DATA = 101;// 地图数据搜索
    /**
     * Used to inflate views, register the receiver and build searches. onDestroy unregisters the
     * receiver from this same object, so it must not be replaced after onCreateView.
     */
    private Context ctx;
    private View main;

    private MapView mapView;
    private AMap aMap;
    /**
     * Kept from onCreate until initMap passes it to MapView.onCreate, because the map is only
     * built later in onCreateView.
     */
    private Bundle savedInstanceState;
    private AMapLocationClient mlocationClient;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged skips its update work while
     * this is null.
     */
    private LocationSource.OnLocationChangedListener mListener;

    private Receiver mReceiver;
    private EditText et_input;
    private ImageView iv_micro;
    private ImageView iv_location;
    /**
     * Starts true and is cleared by the first successful fix that resets the map. Only the
     * location button sets it again, so the next fix resets the map as well.
     */
    private boolean canRefreshMapData = true;// 是否可以刷新地图数据

    /**
     * Centre of the last data request, in degrees. Both start at 0.0, so a first camera stop at
     * least 1000 m from (0, 0) triggers a load even before any fix.
     */
    private Double latitude = 0.0;// 纬度
    private Double longitude = 0.0;// 经度
    private String address;

    private MapGroupPopupWindow mMapGroupPopupWindow;
    private MapCampaignPopupWindow mMapCampaignPopupWindow;
    private ShareThingsPopupWindow mShareThingsPopupWindow;
    /**
     * Latest server result. Each successful loadData replaces all of it before addMarker reads it.
     */
    private ArrayList<MapDataBean> mArrayList = new ArrayList<MapDataBean>();
    /**
     * Markers placed for tapped map POIs. They are taken off the map when another POI result
     * arrives, when the map is tapped or when the POI popup closes.
     */
    private ArrayList<Marker> mPoiMarkerList = new ArrayList<Marker>();// poi点列表
    /**
     * Group and campaign markers. Relocation and broadcast refreshes take them off the map;
     * camera-move reloads add new ones beside the old ones.
     */
    private ArrayList<Marker> mMarkerList = new ArrayList<Marker>();// 点列表
    /**
     * Centres of earlier successful loads, stored as string latitude/longitude pairs and sent back
     * with each request. It is cleared only together with the markers.
     */
    private JSONArray pointList = new JSONArray();// 给后台接口用的点
    /**
     * Last clicked marker; onMapClick dismisses the popups only once this is non-null.
     */
    private Marker currentMarker;// 当前点击的marker
    /**
     * Set once the camera has been fitted to the campaign points. Nothing here resets it, so the
     * fit happens at most once per fragment instance.
     */
    private boolean isAlreadyShowAllCampaign = false;// 是否已经显示完成了所有的活动与直播
    /**
     * Filled by addMarker and read by showAllCampaign. The fit runs as soon as 10 points are
     * collected or the last entry is reached.
     */
    private List<LatLng> campaignPointsList = new ArrayList<LatLng>();// 活动与直播的点列表(用来获取活动与直播的边界，显示在当前的地图中)

    /**
     * Radius in metres, so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137;// 地球赤道半径
    /**
     * Recreated on each POI tap, so only the latest search is kept.
     */
    private PoiSearch mPoiSearch;

    public MapFragment() {
    }

    /**
     * Sets ctx, which every inflate, receiver and search here uses. Without it, onCreateView
     * takes the host activity.
     */
    public MapFragment(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made with the no-argument constructor falls back to the host activity here.
        if (ctx == null) {
            ctx = getActivity();
        }
        // Inflated without a parent, so no container layout params are applied to the root.
        main = View.inflate(ctx, R.layout.fragment_map, null);
        initView();

        return main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only stored here. initMap consumes it, because mapView.onCreate is called from
        // onCreateView.
        this.savedInstanceState = savedInstanceState;
    }

    private void initView() {

        // Records an analytics event each time this view is built.
        MobclickAgent.onEvent(MyApplication.applicationContext, "app_mapmode");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbera.meshequ.main.update.map");
        intentFilter.addAction("com.telbera.meshequ.main.changecity");
        mReceiver = new Receiver();
        // Listens for the map-refresh and city-change broadcasts handled by Receiver; onDestroy
        // unregisters it.
        ctx.registerReceiver(mReceiver, intentFilter);

        et_input = (EditText) main.findViewById(R.id.et_input);
        iv_micro = (ImageView) main.findViewById(R.id.iv_micro);

        // Made non-focusable so that a tap fires onClick and opens the search screen instead of
        // the keyboard.
        et_input.setFocusable(false);
        et_input.setOnClickListener(this);
        iv_micro.setOnClickListener(this);

        // 初始化地图
        initMap(savedInstanceState);

    }

    private void initMap(Bundle savedInstanceState) {

        iv_location = (ImageView) main.findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);

        mapView = (MapView) main.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // getMap is only valid after mapView.onCreate, and setUpMap depends on it.
        aMap = mapView.getMap();
        setUpMap();

    }

    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));//设置定位蓝点的icon图标方法，需要用到BitmapDescriptor类对象作为参数。
        myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.strokeWidth(0f);//设置定位蓝点精度圆圈的边框宽度的方法。
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationRotateAngle(0);
        // With this fragment as the location source, enabling my-location below makes the map call
        // activate, which starts the location client.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.getUiSettings().setTiltGesturesEnabled(false);//禁止倾斜手势
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏默认的定位按钮,使用自定义定位按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.getUiSettings().setCompassEnabled(false);//是否显示指南针
        aMap.setOnMarkerClickListener(this);
        aMap.setOnPOIClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment lifecycle forwarded to it; onPause, onDestroy and
        // onSaveInstanceState do the same.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered from the same ctx it was registered on. deactivate then
        // stops and destroys the location client.
        ctx.unregisterReceiver(mReceiver);
        mapView.onDestroy();
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    // 定位成功后的回调函数
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Null fixes, and fixes arriving after deactivate cleared mListener, are dropped, but the
        // client is still stopped below.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Published to MyApplication and written to preferences as strings, in addition to
                // this fragment's own latitude and longitude.
                MyApplication.curLatitude = amapLocation.getLatitude();
                MyApplication.curLongitude = amapLocation.getLongitude();
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                address = amapLocation.getAddress();
                PrefereUtil.putString(PrefereUtil.LATITUDE, "" + latitude);
                PrefereUtil.putString(PrefereUtil.LONGITUDE, "" + longitude);
                PrefereUtil.putString(PrefereUtil.ADDRESS, "" + address);
                LatLng latLng = new LatLng(latitude, longitude);
                // latitude and longitude now equal this target, so the onCameraChangeFinish that
                // follows the animation sees almost zero distance and does not load again.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                // The flag is set again only by the location button, so each fix request resets
                // the map at most once.
                if (canRefreshMapData) {
                    canRefreshMapData = false;
                    // 每次网络请求前都要执行清空数据
                    pointList.clear();
                    campaignPointsList.clear();
                    // Group and campaign markers from every earlier load are taken off the map
                    // before the new request.
                    for (int i = 0; i < mMarkerList.size(); i++) {
                        mMarkerList.get(i).remove();
                    }
                    loadData();
                }
            } else {
                // A failed fix is only logged; the camera and the data stay as they were.
                String errText = "定位失败，" + amapLocation.getErrorCode() + "："
                        + amapLocation.getErrorInfo();
                LogUtil.d(TAG, errText);
            }
        }
        // Location is stopped after every callback, so each startLocation yields a single fix.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created only once. Later activate calls just replace the listener and do
        // not restart location.
        if (mlocationClient == null) {
            // Built on the application's base context rather than on ctx.
            mlocationClient = new AMapLocationClient(MyApplication.applicationContext.getBaseContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener first makes any late callback skip the update work in
        // onLocationChanged.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Nulling the client lets a later activate build a fresh one. While it is null, the
        // location button does nothing.
        mlocationClient = null;
    }

    @Override
    public void onPOIClick(Poi poi) {
        //根据POI Id来搜索POI，获取该POI点的位置信息。
        //初始化poisearch对象，query传null，按id检索
        mPoiSearch = new PoiSearch(ctx, null);
        //设置poi的相关信息的搜索监听，
        //搜索结果的回调在PoiSearch.OnPoiSearchListener中的onPoiItemSearched()方法中。
        mPoiSearch.setOnPoiSearchListener(this);
        //按照poiID搜索
        mPoiSearch.searchPOIIdAsyn(poi.getPoiId());
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
        //poiItem 为返回的poi的对象，其中包含了该poi的一些常用的信息。
        //移除已有的点
        for (int j = 0; j < mPoiMarkerList.size(); j++) {
            mPoiMarkerList.get(j).remove();
        }
        // Reached after the old POI markers are already removed, so a failed lookup leaves no POI
        // marker and no popup.
        if (poiItem == null || poiItem.getLatLonPoint() == null) {
            return;
        }
        LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark));
        markerOption.position(latLng);
        markerOption.title("poi").snippet("建筑物");
        Marker marker = aMap.addMarker(markerOption);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark));
        marker.setPosition(latLng);
        marker.setTitle("poi");
        marker.setSnippet("建筑物");
        mPoiMarkerList.add(marker);

        // Without a title only the marker is shown, with no popup. The address joins city, area
        // and title and skips empty parts; for example, city "A", an empty area and title "B" give
        // "AB".
        if (!TextUtils.isEmpty(poiItem.getTitle())) {
            String simpleAddress = "";
            simpleAddress += (!TextUtils.isEmpty(poiItem.getCityName()) ? poiItem.getCityName() : "");
            simpleAddress += (!TextUtils.isEmpty(poiItem.getAdName()) ? poiItem.getAdName() : "");
            simpleAddress += poiItem.getTitle();
            mMapGroupPopupWindow = new MapGroupPopupWindow(ctx, poiItem.getTitle(), simpleAddress, poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), null, true);
            mMapGroupPopupWindow.showAtLocation(main.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Closing the popup also takes the POI marker off the map.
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

    /**
     * PoiSearch is only used by id here, so keyword results have nothing to handle.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    /* 网络请求:获取地图数据,body上传:latitude/longitude/pointList,返回:对象数据List<MapDataBean>[],MapDataBean的字段:{latitude/longitude,List<> groupList/campaignList} */
    private void loadData() {
        // Sends a request to the nearby-groups endpoint. buildParams supplies the body, and one of
        // the two callbacks runs when the response arrives.
        new MyHttpRequest(MyUrl.IP + "groupController.do?nearGroupListByMap") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // If the response is not successful or has no obj, nothing changes: mArrayList and
                // pointList stay as they were.
                if (MapFragment.this.jsonIsSuccess(result) && MapFragment.this.jsonObjNotNull(result)) {
                    JSONObject jsonObject = new JSONObject();
                    // The centre is recorded only after success, so it is sent from the next
                    // request on. For example, the first load after a reset sends no pointList;
                    // afterwards the list holds one pair, and a later camera-move load sends it.
                    jsonObject.put("latitude", "" + String.valueOf(latitude));
                    jsonObject.put("longitude", "" + String.valueOf(longitude));
                    pointList.add(jsonObject);
                    MapDataBean[] datas = MyFunc.jsonParce(result.obj, MapDataBean[].class);
                    ArrayList<MapDataBean> mMapDataBeanListTemp = new ArrayList<MapDataBean>();
                    mMapDataBeanListTemp.addAll(Arrays.asList(datas));
                    // Markers are built only while ctx is set, because addMarker inflates views
                    // with it.
                    if (ctx != null && mMapDataBeanListTemp != null) {
                        mArrayList.clear();
                        mArrayList.addAll(mMapDataBeanListTemp);
                        // Existing markers are not removed here; callers that need an empty map
                        // remove the mMarkerList markers before calling loadData.
                        addMarker();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                MapFragment.this.showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Sends the current centre as strings. pointList is left out while it is empty, as
                // on the first load after a reset.
                addParam("latitude", "" + String.valueOf(latitude));
                addParam("longitude", "" + String.valueOf(longitude));
                if (pointList != null && pointList.size() > 0) {
                    addParam("pointList", pointList.toString());
                }
            }
        };
    }

    /**
     * Turns each MapDataBean into up to two markers at its position. The group marker appears when
     * its reverse geocode returns; the campaign marker appears when its image is ready or its
     * download fails. Either can be added after this method returns.
     */
    private void addMarker() {
        if (mArrayList != null) {
            for (int i = 0; i < mArrayList.size(); i++) {
                final MapDataBean mMapDataBean = mArrayList.get(i);
                // A group marker is made only when groupList has entries.
                if (!TextUtils.isEmpty("" + mMapDataBean.latitude) && !TextUtils.isEmpty("" + mMapDataBean.longitude) && mMapDataBean.groupList != null && mMapDataBean.groupList.size() > 0) {
                    final LatLng latLng = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);
                    //构造GeocodeSearch对象，并设置监听。
                    GeocodeSearch geocodeSearch = new GeocodeSearch(ctx);
                    //设置回调，监听搜索结果的回调在GeocodeSearch.OnGeocodeSearchListener。
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult mRegeocodeResult, int rCode) {
                            // Without an address this entry gets no group marker.
                            if (mRegeocodeResult == null || mRegeocodeResult.getRegeocodeAddress() == null) {
                                return;
                            }
                            String province = mRegeocodeResult.getRegeocodeAddress().getProvince() == null ? "" : mRegeocodeResult.getRegeocodeAddress().getProvince();
                            String township = mRegeocodeResult.getRegeocodeAddress().getTownship() == null ? "" : mRegeocodeResult.getRegeocodeAddress().getTownship();
                            // The title is the building name. Otherwise it is the formatted
                            // address with province, city, district and township removed; with
                            // parts "P", "C", "D" and "T", "PCDTRoad 1" becomes "Road 1".
                            String title = mRegeocodeResult.getRegeocodeAddress().getBuilding();
                            if (TextUtils.isEmpty(title)) {
                                title = mRegeocodeResult.getRegeocodeAddress().getFormatAddress().replace(province, "").replace(mRegeocodeResult.getRegeocodeAddress().getCity(), "").replace(mRegeocodeResult.getRegeocodeAddress().getDistrict(), "").replace(township, "");
                            }
                            // The snippet removes only province and township, so "PCDTRoad 1"
                            // becomes "CDRoad 1".
                            String simpleAddress = mRegeocodeResult.getRegeocodeAddress().getFormatAddress().replace(province, "").replace(township, "");
                            View view = View.inflate(ctx, R.layout.map_campaign_group_marker_layout, null);
                            TextView tv_group_marker = (TextView) view.findViewById(R.id.tv_group_marker);
                            // The background style comes only from the first group's biaoqian.
                            GroupCampaignBgLayoutMgr.setGroupBgLayoutMgr(mMapDataBean.groupList.get(0).biaoqian, tv_group_marker);
                            addGroupMarkView(view, mMapDataBean, latLng, title, simpleAddress);
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        }
                    });
                    //latLonPoint参数表示一个Latlng，第二参数表示范围多少米，GeocodeSearch.AMAP表示是国测局坐标系还是GPS原生坐标系
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 300, GeocodeSearch.AMAP);
                    //异步逆地理编码接口：getFromLocationAsyn(RegeocodeQuery latLonPoint)，结果回调由geocodeSearch.OnGeocodeSearchListener()完成。
                    geocodeSearch.getFromLocationAsyn(query);
                }

                // A campaign marker is made only for a non-empty campaignList. The first campaign
                // picks the background and the image, and the badge shows how many campaigns there
                // are.
                if (!TextUtils.isEmpty("" + mMapDataBean.latitude) && !TextUtils.isEmpty("" + mMapDataBean.longitude) && mMapDataBean.campaignList != null && mMapDataBean.campaignList.size() > 0) {
                    final MapCampaignLiveBean mapCampaignLiveBean = mMapDataBean.campaignList.get(0);
                    final LatLng latLngtemp = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);
                    // Added before the fit check below, so this entry already counts toward the
                    // 10-point limit.
                    campaignPointsList.add(latLngtemp);
                    final View view = View.inflate(ctx, R.layout.map_campaign_live_marker_layout, null);
                    final RelativeLayout bg_layout = (RelativeLayout) view.findViewById(R.id.bg_layout);
                    final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                    GroupCampaignBgLayoutMgr.setCampaignBgLayoutMgr(ctx, mapCampaignLiveBean.biaoqian, bg_layout);
                    tv_num.setText("" + mMapDataBean.campaignList.size());

                    // An empty attachUrl1 gives an empty url, which skips the image and adds the
                    // marker at once.
                    final String url = TextUtils.isEmpty(mapCampaignLiveBean.attachUrl1) ? "" : "http://203.0.113.10:8081/" + mapCampaignLiveBean.attachUrl1;
                    if (!TextUtils.isEmpty(url)) {
                        // Downloaded images are kept on disk under the campaign id, so a later
                        // load reuses the file instead of downloading it again.
                        String fileTemp = Tools.createImagePath("map_campaign_live_img_" + mapCampaignLiveBean.id + "_01.jpg");
                        final File temp = new File(fileTemp);
                        if (temp.exists()) {
                            showBitmap(view, iv_icon, temp, url, mMapDataBean, mapCampaignLiveBean);
                        } else {
                            FinalHttp mFinalHttp = new FinalHttp();
                            // If the download fails, the marker is added without the image.
                            mFinalHttp.download(url, fileTemp, new AjaxCallBack<File>() {

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    addCampaignMarkView(view, mMapDataBean, mapCampaignLiveBean);
                                }

                                @Override
                                public void onSuccess(File t) {
                                    super.onSuccess(t);
                                    // A successful download goes through showBitmap, just like a
                                    // file already on disk.
                                    showBitmap(view, iv_icon, t, url, mMapDataBean, mapCampaignLiveBean);
                                }
                            });

                        }
                    } else {
                        addCampaignMarkView(view, mMapDataBean, mapCampaignLiveBean);
                    }
                }
                boolean isLastOne = false;
                // Fires on the last entry or once 10 campaign points exist; for example, with 30
                // entries that each have a campaign, it fires at i = 9 with 10 points.
                if (i == mArrayList.size() - 1 || campaignPointsList.size() >= 10) {
                    isLastOne = true;
                }

                // Runs at most once per fragment, and only when there is at least one point to
                // fit.
                if (isLastOne && !isAlreadyShowAllCampaign && !campaignPointsList.isEmpty()) {
                    isAlreadyShowAllCampaign = true;
                    showAllCampaign();
                }


            }
        }
    }

    /**
     * Fits the camera to the bounds of campaignPointsList, using the map view's current width and
     * height with 100 px padding.
     */
    private void showAllCampaign() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng p : campaignPointsList) {
            builder = builder.include(p);
        }
        LatLngBounds latlngBounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, mapView.getWidth(), mapView.getHeight(), 100));
    }

    @SuppressWarnings("deprecation")
    private void showBitmap(View view, ImageView iv_icon, File file, final String url, MapDataBean mMapDataBean, MapCampaignLiveBean mapCampaignLiveBean) {
        // If the file is missing, this entry gets no campaign marker.
        if (file != null && file.exists()) {
            try {
                Bitmap btp = null;
                // The in-memory cache keyed by url is tried first; otherwise the file is decoded
                // through Bimp.revitionImageSize. Either way the bitmap is stored back under the
                // url.
                if (MyImageCache.getInstance().get(url) != null) {
                    btp = MyImageCache.getInstance().get(url);
                } else {
                    btp = Bimp.revitionImageSize(file.getAbsolutePath());
                }
                MyImageCache.getInstance().put(url, btp);
                iv_icon.setImageBitmap(btp);
                // The icon is a bitmap taken from the view, so the image has to be set before the
                // marker is built.
                addCampaignMarkView(view, mMapDataBean, mapCampaignLiveBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addCampaignMarkView(View view, MapDataBean mMapDataBean, MapCampaignLiveBean mapCampaignLiveBean) {
        LatLng latLng = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);
        // The title "活动/直播" marks a campaign marker, and onMarkerClick tests it to choose the
        // action. The entry itself is attached as the marker object.
        MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)).position(latLng).title("活动/直播").snippet(mapCampaignLiveBean.name);
        Marker marker = aMap.addMarker(markerOption);
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
        marker.setPosition(latLng);
        marker.setTitle("活动/直播");
        marker.setSnippet(mapCampaignLiveBean.name);
        marker.setObject(mMapDataBean);
        mMarkerList.add(marker);
    }

    private void addGroupMarkView(View view, MapDataBean mMapDataBean, LatLng latLng, String title, String simpleAddress) {
        MarkerOptions markerOption = new MarkerOptions();
        // Centred on its position, unlike campaign markers, which keep the default anchor.
        markerOption.anchor(0.5f, 0.5f);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(latLng);
        markerOption.title(title).snippet(simpleAddress);
        Marker marker = aMap.addMarker(markerOption);
        marker.setAnchor(0.5f, 0.5f);
        marker.setIcon(BitmapDescriptorFactory.fromView(view));//不可少
        marker.setPosition(latLng);
        marker.setTitle(title);
        marker.setSnippet(simpleAddress);
        // The attached entry supplies groupList to the popup in onMarkerClick.
        marker.setObject(mMapDataBean);
        mMarkerList.add(marker);
    }

    // 点击marker回调函数
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Stored for every clicked marker, POI markers included.
        currentMarker = marker;
        // A group marker is any marker that has an attached object and a title other than the
        // campaign title. POI markers have no object, so clicking them does nothing here.
        if (marker != null && marker.getObject() != null && !marker.getTitle().equals("活动/直播")) {
            mMapGroupPopupWindow = new MapGroupPopupWindow(ctx, marker.getTitle(), marker.getSnippet(), marker.getPosition().latitude, marker.getPosition().longitude, ((MapDataBean) marker.getObject()).groupList, true);
            mMapGroupPopupWindow.showAtLocation(main.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        if (marker != null && marker.getObject() != null && marker.getTitle().equals("活动/直播")) {
            // With one campaign, type "campaign" opens its detail screen and any other type goes
            // to live, which needs ctx to be an Activity. Several campaigns open a list popup; an
            // empty list does nothing.
            if (((MapDataBean) marker.getObject()).campaignList.size() == 1) {
                MapCampaignLiveBean mapCampaignLiveBean = ((MapDataBean) marker.getObject()).campaignList.get(0);
                if (mapCampaignLiveBean.type.equals("campaign")) {
                    CampaignDetailActivity.launche(ctx, mapCampaignLiveBean.id, false);
                } else {
                    JudgeGoToLiveUtil.GoToLive((Activity) ctx, mapCampaignLiveBean.id, mapCampaignLiveBean.zhiBoId, mapCampaignLiveBean.hxGroupId, mapCampaignLiveBean.ownerId, mapCampaignLiveBean.rtmpPublishUrl, mapCampaignLiveBean.rtmpLiveUrls);
                }
            } else if (((MapDataBean) marker.getObject()).campaignList.size() > 1) {
                mMapCampaignPopupWindow = new MapCampaignPopupWindow(ctx, ((MapDataBean) marker.getObject()).campaignList);
                mMapCampaignPopupWindow.showAtLocation((View) main.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
        // Returning true consumes the click, so the map does not run its default marker handling.
        return true;
    }

    // 点击地图回调函数
    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the map clears the POI markers.
        for (int j = 0; j < mPoiMarkerList.size(); j++) {
            mPoiMarkerList.get(j).remove();
        }
        // Popups are dismissed only after some marker has been clicked once; a POI popup opened
        // before any marker click stays open.
        if (currentMarker != null) {
            if (mMapGroupPopupWindow != null && mMapGroupPopupWindow.isShowing()) {
                mMapGroupPopupWindow.dismiss();
            }
            if (mMapCampaignPopupWindow != null && mMapCampaignPopupWindow.isShowing()) {
                mMapCampaignPopupWindow.dismiss();
            }
        }
        Tools.hideKeyBoard(getActivity());
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    // 地图移动结束后的回调函数
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition != null && cameraPosition.target != null) {
            // Distance in metres from the last request centre to the new camera centre.
            double distance = getDistance(latitude, longitude, cameraPosition.target.latitude, cameraPosition.target.longitude);
            // The new centre becomes the reference point for later moves. For example, a move of
            // 0.01° north is about 1113 m and reloads, while 0.005° (about 556 m) does not.
            if (distance >= 1000) {//移动大于1000米的情况下
                latitude = cameraPosition.target.latitude;
                longitude = cameraPosition.target.longitude;
                loadData();
            }
        }

    }

    /**
     * 计算地球上任意两点(经纬度)距离
     *
     * @param latitude1  第一点纬度
     * @param longitude1 第一点经度
     * @param latitude2  第二点纬度
     * @param longitude2 第二点经度
     * @return 返回距离 单位：米
     */
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // 纬度
        double Lat1 = rad(latitude1);
        double Lat2 = rad(latitude2);
        // 经度
        double Lng1 = rad(longitude1);
        double Lng2 = rad(longitude2);
        double a = Lat1 - Lat2;
        double b = Lng1 - Lng2;
        // Haversine formula on a sphere of radius EARTH_RADIUS; s is the central angle in radians.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round returns a long and the division by 10000 is integer division, so the result
        // is effectively whole metres: 1113.1949 m gives 11131949 / 10000 = 1113.
        s = Math.round(s * 10000d) / 10000;
        return s;
    }

    /**
     * 转化为弧度
     *
     * @param d 经度或纬度
     * @return 弧度
     */
    private static double rad(double d) {
        // For example, 180 gives π and 90 gives π/2.
        return d * Math.PI / 180.0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_input:
                // Opens the search screen with the current city and no keyword; its result returns
                // to onActivityResult under SEARCH_MAP_DATA.
                SearchMapDataActivity.launche(ctx, MyApplication.currentCity, "", SEARCH_MAP_DATA);
                break;
            case R.id.iv_location:
                // Works only after activate has created the client. Setting the flag makes the
                // fresh fix clear the markers and reload them.
                if (mlocationClient != null) {
                    canRefreshMapData = true;
                    mlocationClient.startLocation();
                }
                break;
            case R.id.iv_micro:
                // Recognised text opens the same search screen with that text as the keyword;
                // errors are shown as a toast.
                new IdentifyVoiceDiaog(ctx, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String text) {// 录音识别文字
                        SearchMapDataActivity.launche(ctx, MyApplication.currentCity, text, SEARCH_MAP_DATA);
                    }

                    @Override
                    public void errorTips(String text) {// 错误提示
                        showToast(text);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEARCH_MAP_DATA && resultCode == Activity.RESULT_OK && data != null) {
            SearchMapDataBean mSearchMapDataBean = (SearchMapDataBean) data.getSerializableExtra("mSearchMapDataBean");
            // Zero coordinates count as no location. Otherwise the camera jumps to zoom 17, and
            // onCameraChangeFinish reloads if that point is 1000 m or more from the last centre.
            if (mSearchMapDataBean != null && mSearchMapDataBean.latitude != 0 && mSearchMapDataBean.longitude != 0) {
                LatLng latLng = new LatLng(mSearchMapDataBean.latitude, mSearchMapDataBean.longitude);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
        }
        // super is still called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the two actions registered in initView.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes at the current centre: the same reset as a relocation, without moving the
            // camera.
            if (intent.getAction().equals("com.telbera.meshequ.main.update.map")) {
                //更新地图
                pointList.clear();
                campaignPointsList.clear();
                for (int i = 0; i < mMarkerList.size(); i++) {
                    mMarkerList.get(i).remove();
                }
                loadData();
            }

            if (intent.getAction().equals("com.telbera.meshequ.main.changecity")) {
                //更新地图
                AreaBean areaBean = (AreaBean) intent.getSerializableExtra("areaBean");
                if (areaBean != null) {
                    MyApplication.currentCity = areaBean.areaName;
                    // The centre is changed before the camera moves, so the move ends near it and
                    // onCameraChangeFinish does not reload; the old place's markers stay until
                    // another refresh.
                    latitude = areaBean.latitude;
                    longitude = areaBean.longitude;
                    // With a zero coordinate the camera stays where it is, although the centre has
                    // already been overwritten.
                    if (latitude != 0 && longitude != 0) {
                        LatLng latLng = new LatLng(latitude, longitude);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                    }
                }
            }
        }
    }
}
