/*
 * Shows one group's or one campaign's location as a custom marker on an AMap map, with a button
 * that recentres on the device and a right-hand title button that hands the point to
 * MapUtil.openMap. launche packs the beans into the intent, and initView reads them back, builds
 * the map, wraps whichever bean is present in a MapDataBean and calls addMarker. A group marker is
 * added only after an asynchronous reverse geocode and then an image load finish; a campaign
 * marker waits only on the image load. The map calls activate and deactivate as a LocationSource,
 * and the shared loadMyLocation flag decides whether the camera follows the marker or the device
 * fix.
 */
package com.telbera.meshequ.activity.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.MapCampaignLiveBean;
import com.telbera.meshequ.bean.MapDataBean;
import com.telbera.meshequ.layoutmanager.GroupCampaignBgLayoutMgr;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MapUtil;
import com.telbera.meshequ.util.MyFunc;

import java.util.ArrayList;

/**
 * 展示点的位置
 */

public class GroupCampaignMapActivity extends BaseActivity implements LocationSource, AMapLocationListener, View.OnClickListener {

    private static final String TAG = GroupCampaignMapActivity.class.getSimpleName();
    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener mListener;
    /**
     * Bundle handed to onCreate, kept so initMap can pass it on to mapView.onCreate.
     */
    private Bundle savedInstanceState;
    private AMapLocationClient mlocationClient;
    private ImageView iv_location;
    /**
     * While false, each added marker moves the camera and location fixes do not; the location
     * button sets it true and the title resets it to false.
     */
    private boolean loadMyLocation = false;

    private GroupBean mGroupBean;
    private Campaign mCampaign;

    /**
     * Points to mark; initView adds at most one entry, built from the group or the campaign.
     */
    private ArrayList<MapDataBean> mArrayList = new ArrayList<>();

    /**
     * Every marker placed on the map; the shown code only appends to it.
     */
    private ArrayList<Marker> mMarkerList = new ArrayList<>();

    /**
     * Either bean may be null; both go in as serializable extras under the keys initView reads
     * back, so with both null the page shows a bare map with no right-hand button.
     */
    public static void launche(Context ctx, GroupBean mGroupBean, Campaign mCampaign) {
        Intent intent = new Intent();
        intent.setClass(ctx, GroupCampaignMapActivity.class);
        intent.putExtra("mGroupBean", mGroupBean);
        intent.putExtra("mCampaign", mCampaign);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_campaign_map);

        // Keys must match the ones launche writes, or the casts yield null and nothing is marked.
        mGroupBean = (GroupBean) getIntent().getSerializableExtra("mGroupBean");
        mCampaign = (Campaign) getIntent().getSerializableExtra("mCampaign");

        titleText("地图");
        findViewById(R.id.tv_title).setOnClickListener(this);
        // The right-hand text gets its click listener only when there is a point to navigate to;
        // onClick handles it under title_right_txt.
        if (mGroupBean != null || mCampaign != null) {
            setRightText("到这里去").setOnClickListener(this);
        }
        // The map must exist before addMarker, because its callbacks call aMap.addMarker and
        // aMap.moveCamera.
        initMap(savedInstanceState);

        //加载数据
        if (mGroupBean != null) {
            titleText("群组所在位置");

            // The group branch wins when both beans are given, so only the group is marked, while
            // the title and right-hand handlers in onClick check the campaign first.
            MapDataBean mMapDataBean = new MapDataBean();
            mMapDataBean.latitude = mGroupBean.latitude;
            mMapDataBean.longitude = mGroupBean.longitude;
            mMapDataBean.groupList = new ArrayList<>();
            mMapDataBean.groupList.add(mGroupBean);

            mArrayList.add(mMapDataBean);
        } else if (mCampaign != null) {
            titleText("所在位置");
            MapDataBean mMapDataBean = new MapDataBean();
            mMapDataBean.latitude = mCampaign.latitude;
            mMapDataBean.longitude = mCampaign.longitude;

            mMapDataBean.campaignList = new ArrayList<>();
            // Copies the campaign into the marker bean field by field; userId becomes ownerId and
            // type is fixed to "campaign".
            MapCampaignLiveBean mMapCampaignLiveBean = new MapCampaignLiveBean();
            mMapCampaignLiveBean.id = mCampaign.id;
            mMapCampaignLiveBean.name = mCampaign.name;
            mMapCampaignLiveBean.ownerId = mCampaign.userId;
            mMapCampaignLiveBean.biaoqian = mCampaign.biaoqian;
            mMapCampaignLiveBean.type = "campaign";

            mMapCampaignLiveBean.campaignNum = mCampaign.campaignNum;
            mMapCampaignLiveBean.groupId = mCampaign.groupId;
            mMapCampaignLiveBean.hxGroupId = mCampaign.hxGroupId;
            mMapCampaignLiveBean.latitude = mCampaign.latitude;
            mMapCampaignLiveBean.longitude = mCampaign.longitude;
            mMapCampaignLiveBean.attachUrl1 = mCampaign.attachUrl1;
            mMapDataBean.campaignList.add(mMapCampaignLiveBean);

            mArrayList.add(mMapDataBean);
        }
        //添加Marker
        addMarker();
    }


    /**
     * 初始化高德地图
     */
    private void initMap(Bundle savedInstanceState) {
        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map);
        // Forwards the saved state to the MapView; this has to happen before getMap and the later
        // lifecycle calls.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        aMap = mapView.getMap();
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.location_icon));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(0);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(0);
        myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(0);
        // Registering this object as the LocationSource is what makes the map call activate and
        // deactivate.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setLogoPosition(2);// 设置高德logo位置
        aMap.getUiSettings().setTiltGesturesEnabled(false);// 禁用倾斜手势
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示，非必需设置。
        // Turning location on makes the map call activate, which creates the location client and
        // asks for the first fix.
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        aMap.getUiSettings().setCompassEnabled(true);
    }

    /**
     * Only starts asynchronous work; each marker is added later from a callback, so markers appear
     * in whatever order the geocode and image loads finish.
     */
    private void addMarker() {
        if (mArrayList != null) {
            for (int i = 0; i < mArrayList.size(); i++) {
                final MapDataBean mMapDataBean = mArrayList.get(i);

                if (mMapDataBean.groupList != null && mMapDataBean.groupList.size() > 0) {
                    final LatLng latLng = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);
                    //逆地理编码
                    final GeocodeSearch geocodeSearch = new GeocodeSearch(this);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult result,
                                                        int rCode) {
                            // rCode is not checked; a null result means no group marker is added
                            // at all.
                            if (result != null) {
                                final GroupBean mGroupBean = mMapDataBean.groupList.get(0);
                                final String finalTitle = mGroupBean.groupName;
                                // Removes every occurrence of the province and township text from
                                // the formatted address, e.g. format "PCTR" with province "P" and
                                // township "T" gives "CR", which becomes the marker snippet.
                                final String simpleAddress = result.getRegeocodeAddress().getFormatAddress()
                                        .replace(result.getRegeocodeAddress().getProvince(), "")
                                        .replace(result.getRegeocodeAddress().getTownship(), "");

                                // Inflated with no parent; it is never attached, only rendered
                                // into the marker bitmap later.
                                final View view = View.inflate(GroupCampaignMapActivity.this, R.layout.map_campaign_group_marker_layout, null);
                                final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                // The logo path is appended to a fixed server prefix; both
                                // callbacks add the marker, so a failed load still places it with
                                // the default image, and returning false leaves Glide's normal
                                // target handling in place.
                                MyFunc.displayImage("http://203.0.113.10:8080/" + mGroupBean.logo, iv_icon, R.drawable.default_group_bg_img, new RequestListener() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                        addGroupMarkView(view, mMapDataBean, latLng, finalTitle, simpleAddress);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                        // The drawable is set here by hand because fromView takes
                                        // the bitmap straight away, so the image has to be in the
                                        // view before addGroupMarkView runs.
                                        iv_icon.setImageDrawable((Drawable) resource);
                                        addGroupMarkView(view, mMapDataBean, latLng, finalTitle, simpleAddress);
                                        return false;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult result, int rCode) {

                        }
                    });

                    // Asks for the address within 300 metres of the point, with coordinates given
                    // in AMap's own system; the answer arrives in onRegeocodeSearched.
                    RegeocodeQuery que = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 300, "autonavi");
                    geocodeSearch.getFromLocationAsyn(que);
                }

                if (mMapDataBean.campaignList != null && mMapDataBean.campaignList.size() > 0) {
                    // Only the first campaign is drawn, while tv_num shows the list size, which is
                    // 1 for the list initView builds.
                    final MapCampaignLiveBean mMapCampaignLiveBean = mMapDataBean.campaignList.get(0);
                    final View view = View.inflate(this, R.layout.map_campaign_live_marker_layout, null);
                    RelativeLayout bg_layout = (RelativeLayout) view.findViewById(R.id.bg_layout);
                    final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                    // The marker background is chosen from biaoqian by GroupCampaignBgLayoutMgr.
                    GroupCampaignBgLayoutMgr.setCampaignBgLayoutMgr(GroupCampaignMapActivity.this, mMapCampaignLiveBean.biaoqian, bg_layout);
                    tv_num.setText("" + mMapDataBean.campaignList.size());
                    MyFunc.displayImage("http://203.0.113.10:8080/" + mMapCampaignLiveBean.attachUrl1, iv_icon, R.drawable.default_group_bg_img, new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            addCampaignMarkView(view, mMapDataBean, mMapCampaignLiveBean);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            iv_icon.setImageDrawable((Drawable) resource);
                            addCampaignMarkView(view, mMapDataBean, mMapCampaignLiveBean);
                            return false;
                        }
                    });
                }
            }
        }
    }

    private void addGroupMarkView(View view, final MapDataBean mMapDataBean, LatLng latLng, String title, String simpleAddress) {
        MarkerOptions markerOption = new MarkerOptions();
        // Centres the icon on the point; the campaign marker below keeps the default anchor.
        markerOption.anchor(0.5f, 0.5f);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(latLng);
        markerOption.title(title);
        markerOption.snippet(simpleAddress);

        Marker marker = aMap.addMarker(markerOption);
        mMarkerList.add(marker);

        // Centres on the new marker at zoom 12 unless the user has asked for their own position,
        // so a late callback does not pull the view away.
        if (!loadMyLocation)
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
    }

    private void addCampaignMarkView(View view, final MapDataBean mMapDataBean, final MapCampaignLiveBean mapCampaignLiveBean) {
        // Position comes from the MapDataBean, which initView filled from the same campaign
        // coordinates.
        final LatLng latLng = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(latLng);
        markerOption.title("活动/直播");
        markerOption.snippet(mapCampaignLiveBean.name);

        Marker marker = aMap.addMarker(markerOption);
        mMarkerList.add(marker);

        if (!loadMyLocation)
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
    }


    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call below is forwarded to the MapView, which needs them to manage its
        // rendering and state.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops and frees the location client after the map view is destroyed.
        deactivate();
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // mListener is null after deactivate, so a fix that arrives late is dropped; an error code
        // of 0 marks success.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // The first fix after activate arrives while the flag is still false, so neither
                // the blue dot nor the camera moves until the location button is pressed.
                if (loadMyLocation) {
                    mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                    //定位成功后，将地图中心移到当前位置
                    LatLng mLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 12));
                }
            } else {
                // Failures are only logged; nothing is shown to the user.
                String errText = "定位失败，" + amapLocation.getErrorCode() + "："
                        + amapLocation.getErrorInfo();
                LogUtil.d(TAG, errText);
            }
        }
        // Stopping after every callback makes each request a single fix; the location button
        // starts a new one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client is built only when none exists; deactivate nulls it, so the next activate
        // builds a fresh one.
        mListener = listener;
        if (mlocationClient == null) {
            // Built on the application's base context rather than this activity.
            mlocationClient = new AMapLocationClient(MyApplication.applicationContext.getBaseContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first stops onLocationChanged from pushing fixes into the map
        // after this point.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location:
                // Does nothing until activate has created the client; otherwise it switches the
                // camera to follow the next fix.
                if (mlocationClient != null) {
                    loadMyLocation = true;
                    mlocationClient.startLocation();
                }
                break;
            case R.id.tv_title:
                // Recentres on the marked point; a latitude or longitude of exactly 0 counts as no
                // location, and the campaign is checked before the group.
                if (mCampaign != null && mCampaign.latitude != 0 && mCampaign.longitude != 0) {
                    loadMyLocation = false;
                    LatLng mLatLng = new LatLng(mCampaign.latitude, mCampaign.longitude);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 12));
                } else if (mGroupBean != null && mGroupBean.latitude != 0 && mGroupBean.longitude != 0) {
                    loadMyLocation = false;
                    LatLng mLatLng = new LatLng(mGroupBean.latitude, mGroupBean.longitude);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 12));
                }
                break;
            case R.id.title_right_txt:
                if (mCampaign != null && mCampaign.latitude != 0 && mCampaign.longitude != 0) {
                    // Hands coordinates, name and the stored address text to MapUtil.openMap, with
                    // the same campaign-first order and zero check as the title handler.
                    MapUtil.openMap(this, mCampaign.latitude, mCampaign.longitude, mCampaign.name, mCampaign.lonlaAddr);
                } else if (mGroupBean != null && mGroupBean.latitude != 0 && mGroupBean.longitude != 0) {
                    MapUtil.openMap(this, mGroupBean.latitude, mGroupBean.longitude, mGroupBean.groupName, mGroupBean.lonlaAddr);
                }
                break;
        }
    }
}
