/*
 * Shows one shared campaign's position on an AMap map, opens its detail page when tapped, and
 * offers navigation to it from the user's current position. launche puts a JShareBean in the
 * intent; initView turns it into one MapDataBean holding a single campaign entry, and addMarker
 * turns each entry of mArrayList into map markers. Group entries are reverse-geocoded before their
 * marker is added; campaign entries are drawn from an inflated view whose image may first be
 * downloaded and cached. Each marker carries its MapDataBean as its object, and onMarkerClick
 * reads it back to choose a popup, the detail page or a live room. The activity is also the map's
 * location source, and the shared loadMyLocation flag decides whether location fixes or newly
 * added markers move the camera.
 */
package com.telbera.meshequ.activity.jshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.example.selectphoto.util.Bimp;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.MapCampaignLiveBean;
import com.telbera.meshequ.bean.MapDataBean;
import com.telbera.meshequ.layoutmanager.GroupCampaignBgLayoutMgr;
import com.telbera.meshequ.popupwindow.MapCampaignPopupWindow;
import com.telbera.meshequ.popupwindow.MapGroupPopupWindow;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyImageCache;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.robot.NavMapUtil;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 群邀约/活动地图 activity
 */
public class JShareMapActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, View.OnClickListener {

    private static final String TAG = JShareMapActivity.class.getSimpleName();
    private MapView mapView;
    /**
     * Kept from onCreate so initMap can pass it to mapView.onCreate, which restores the map's
     * saved state.
     */
    private Bundle savedInstanceState;
    private AMap aMap;
    /**
     * Set by the map in activate and cleared in deactivate; onLocationChanged pushes fixes to it
     * only while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    /**
     * True once the user taps the locate button: location fixes then move the camera and new
     * markers stop doing so. Tapping the title sets it back to false.
     */
    private boolean loadMyLocation = false;
    private ArrayList<MapDataBean> mArrayList = new ArrayList<MapDataBean>();
    /**
     * Collects every marker added by addGroupMarkView and addCampaignMarkView.
     */
    private ArrayList<Marker> mMarkerList = new ArrayList<Marker>();
    /**
     * Holds the marker from the most recent onMarkerClick.
     */
    private Marker currentMarker;
    private MapGroupPopupWindow mMapGroupPopupWindow;
    private MapCampaignPopupWindow mMapCampaignPopupWindow;
    private JShareBean mCampaign;
    private ImageView iv_location;

    public static void launche(Context ctx, JShareBean mCampaign) {
        Intent intent = new Intent();
        intent.setClass(ctx, JShareMapActivity.class);
        // The key "mCampaign" must match the one initView reads back with getSerializableExtra.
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
        mCampaign = (JShareBean) getIntent().getSerializableExtra("mCampaign");
        titleText("地图");
        findViewById(R.id.tv_title).setOnClickListener(this);
        // The "go here" navigation button is shown only when a campaign was passed in, because its
        // click handler needs the campaign's coordinates.
        if (mCampaign != null) {
            setRightBtn("到这里去").setOnClickListener(this);
        }

        initMap(savedInstanceState);

        if (mCampaign != null) {
            titleText("所在位置");
            // Copies the campaign into a one-entry map model so addMarker can draw it like any
            // other location. Type "campaign" sends a click on its marker to
            // CampaignDetailActivity instead of the live room path.
            MapDataBean mMapDataBean = new MapDataBean();
            mMapDataBean.latitude = mCampaign.latitude;
            mMapDataBean.longitude = mCampaign.longitude;
            mMapDataBean.campaignList = new ArrayList<MapCampaignLiveBean>();
            MapCampaignLiveBean mMapCampaignLiveBean = new MapCampaignLiveBean();
            mMapCampaignLiveBean.id = mCampaign.id;
            mMapCampaignLiveBean.name = mCampaign.name;
            mMapCampaignLiveBean.ownerId = mCampaign.userId;
            mMapCampaignLiveBean.biaoqian = mCampaign.tag;
            mMapCampaignLiveBean.type = "campaign";
            mMapCampaignLiveBean.campaignNum = mCampaign.count;
            mMapCampaignLiveBean.latitude = mCampaign.latitude;
            mMapCampaignLiveBean.longitude = mCampaign.longitude;
            mMapCampaignLiveBean.attachUrl1 = mCampaign.attachUrl;
            mMapDataBean.campaignList.add(mMapCampaignLiveBean);
            mArrayList.add(mMapDataBean);
        }

        // With no campaign in the intent, mArrayList stays empty and no marker is added.
        addMarker();
    }

    /**
     * 初始化地图
     *
     * @param savedInstanceState
     */
    private void initMap(Bundle savedInstanceState) {
        // 定位按钮
        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Shows the position as an icon only; the transparent stroke and fill with zero width
        // below hide the accuracy circle.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));//设置定位蓝点的Style
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(0);
        // Registering this activity as location source makes the map call activate once the
        // location layer is enabled below, which creates the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setLogoPosition(2);// 高德logo右下
        aMap.getUiSettings().setTiltGesturesEnabled(false);// 设置倾斜手势
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示隐藏缩放按钮
        aMap.setMyLocationEnabled(true);// 可触发定位并显示定位层
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.getUiSettings().setCompassEnabled(true);//显示指南针
        // Marker taps go to onMarkerClick, which relies on each marker's object being a
        // MapDataBean.
        aMap.setOnMarkerClickListener(this);
    }

    private void addMarker() {
        // An entry can get two markers at the same coordinates: one for its group list and one for
        // its campaign list.
        if (mArrayList != null) {
            for (int i = 0; i < mArrayList.size(); i++) {
                final MapDataBean mMapDataBean = mArrayList.get(i);
                if (!TextUtils.isEmpty(mMapDataBean.latitude + "") && !TextUtils.isEmpty(mMapDataBean.longitude + "") && mMapDataBean.groupList != null && mMapDataBean.groupList.size() > 0) {
                    final LatLng latLng = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);
                    // A new GeocodeSearch per entry, so each callback captures its own
                    // mMapDataBean and latLng; the marker is added only when the reverse-geocode
                    // result arrives, so group markers appear asynchronously.
                    GeocodeSearch geocodeSearch = new GeocodeSearch(this);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            // The building name is the preferred title. Without one, the formatted
                            // address is stripped of province, city, district and township. For
                            // example, with parts P, C, D and T, the address "PCDT Road 5" becomes
                            // "Road 5".
                            String title = regeocodeResult.getRegeocodeAddress().getBuilding();
                            if (TextUtils.isEmpty(title)) {
                                title = regeocodeResult.getRegeocodeAddress().getFormatAddress().replace(regeocodeResult.getRegeocodeAddress().getProvince(), "").replace(regeocodeResult.getRegeocodeAddress().getCity(), "").replace(regeocodeResult.getRegeocodeAddress().getDistrict(), "").replace(regeocodeResult.getRegeocodeAddress().getTownship(), "");
                            }

                            // The snippet keeps city and district and strips only province and
                            // township, so "PCDT Road 5" becomes "CD Road 5".
                            String simpleAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress().replace(regeocodeResult.getRegeocodeAddress().getProvince(), "").replace(regeocodeResult.getRegeocodeAddress().getTownship(), "");

                            final View view = View.inflate(JShareMapActivity.this, R.layout.map_campaign_group_marker_layout, null);
                            TextView tv_group_marker = (TextView) view.findViewById(R.id.tv_group_marker);
                            // The marker background is chosen from the tag of the first group
                            // only.
                            GroupCampaignBgLayoutMgr.setGroupBgLayoutMgr(mMapDataBean.groupList.get(0).biaoqian, tv_group_marker);

                            addGroupMarkView(view, mMapDataBean, latLng, title, simpleAddress);
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        }
                    });

                    // Asks for the address within 300 metres of the point, using AMap coordinates.
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 300, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                }
                if (!TextUtils.isEmpty(mMapDataBean.latitude + "") && !TextUtils.isEmpty(mMapDataBean.longitude + "") && mMapDataBean.campaignList != null && mMapDataBean.campaignList.size() > 0) {
                    // Only the first campaign sets the image and background; tv_num shows how many
                    // campaigns share this point.
                    final MapCampaignLiveBean mapCampaignLiveBean = mMapDataBean.campaignList.get(0);
                    final View view = View.inflate(this, R.layout.map_campaign_live_marker_layout, null);
                    RelativeLayout bg_layout = (RelativeLayout) view.findViewById(R.id.bg_layout);
                    final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                    GroupCampaignBgLayoutMgr.setCampaignBgLayoutMgr(this, mapCampaignLiveBean.biaoqian, bg_layout);
                    tv_num.setText(mMapDataBean.campaignList.size() + "");

                    // The marker icon is a snapshot of this view taken in addCampaignMarkView, so
                    // the image must be in iv_icon before the marker is added. That is why the
                    // marker is added only after the bitmap is shown, or without it if the
                    // download fails.
                    final String url = "http://203.0.113.10:8081/" + mapCampaignLiveBean.attachUrl1;
                    if (!TextUtils.isEmpty(mapCampaignLiveBean.attachUrl1)) {
                        // The local file name is built from the campaign id, so a later visit
                        // finds the file and skips the download.
                        String fileTemp = Tools.createImagePath("map_campaign_live_img_" + mapCampaignLiveBean.id + "_01.jpg");
                        final File temp = new File(fileTemp);
                        if (temp.exists()) {
                            showBitmap(view, iv_icon, temp, url, mMapDataBean, mapCampaignLiveBean);
                        } else {
                            FinalHttp mFinalHttp = new FinalHttp();
                            // Downloads straight to the cache path; on failure the marker is still
                            // added with the view's default image.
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
                        addCampaignMarkView(view, mMapDataBean, mapCampaignLiveBean);
                    }
                }
            }
        }
    }

    /**
     * 显示bitmap
     *
     * @param iv_icon
     * @param file
     * @param url
     * @param mMapDataBean
     */
    private void showBitmap(View view, ImageView iv_icon, File file, String url, MapDataBean mMapDataBean, MapCampaignLiveBean mapCampaignLiveBean) {
        // If the file is missing, or if decoding or setting the image throws, no marker is added
        // for this entry.
        if (file != null && file.exists()) {
            try {
                final Bitmap btp;
                // The in-memory cache is keyed by the full image URL. A hit avoids decoding the
                // file again, and a miss is decoded with Bimp.revitionImageSize and then cached.
                if (MyImageCache.getInstance().get(url) != null) {
                    btp = MyImageCache.getInstance().get(url);
                } else {
                    btp = Bimp.revitionImageSize(file.getAbsolutePath());
                }
                MyImageCache.getInstance().put(url, btp);
                // The image must be set before addCampaignMarkView, because that call turns the
                // view into the marker icon.
                iv_icon.setImageBitmap(btp);
                addCampaignMarkView(view, mMapDataBean, mapCampaignLiveBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addGroupMarkView(View view, MapDataBean mMapDataBean, LatLng latLng, String title, String simpleAddress) {
        MarkerOptions markerOption = new MarkerOptions();
        // Centres the icon on the coordinate instead of the default anchor.
        markerOption.anchor(0.5f, 0.5f);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(latLng);
        markerOption.title(title);
        markerOption.snippet(simpleAddress);
        Marker marker = aMap.addMarker(markerOption);
        marker.setAnchor(0.5f, 0.5f);
        // Repeats on the marker the values already given in markerOption.
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
        marker.setPosition(latLng);
        marker.setTitle(title);
        marker.setSnippet(simpleAddress);
        // onMarkerClick casts this object back to MapDataBean to get the group list.
        marker.setObject(mMapDataBean);
        mMarkerList.add(marker);
        if (!loadMyLocation) {
            // Each added marker recentres the camera at zoom 12 until the user asks for their own
            // location. Markers arrive asynchronously, so the last one to arrive decides the final
            // view.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        }
    }

    private void addCampaignMarkView(View view, MapDataBean mMapDataBean, MapCampaignLiveBean mapCampaignLiveBean) {
        LatLng latLng = new LatLng(mMapDataBean.latitude, mMapDataBean.longitude);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(latLng);
        // This fixed title is how onMarkerClick tells campaign/live markers apart from group
        // markers, whose title is an address; a group address equal to it would be treated as a
        // campaign marker.
        markerOption.title("活动/直播");
        markerOption.snippet(mapCampaignLiveBean.name);
        Marker marker = aMap.addMarker(markerOption);
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
        marker.setPosition(latLng);
        marker.setTitle("活动/直播");
        marker.setSnippet(mapCampaignLiveBean.name);
        marker.setObject(mMapDataBean);
        mMarkerList.add(marker);
        if (!loadMyLocation) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;
        // A group marker opens a popup with its address, coordinates and group list, anchored to
        // the bottom of the root view.
        if (marker != null && marker.getObject() != null && !marker.getTitle().equals("活动/直播")) {
            mMapGroupPopupWindow = new MapGroupPopupWindow(this, marker.getTitle(), marker.getSnippet(), marker.getPosition().latitude, marker.getPosition().longitude, ((MapDataBean) marker.getObject()).groupList, true);
            mMapGroupPopupWindow.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        if (marker != null && marker.getObject() != null && marker.getTitle().equals("活动/直播")) {
            // One campaign goes straight to its page. More than one opens a list popup. An empty
            // list does nothing.
            if (((MapDataBean) marker.getObject()).campaignList.size() == 1) {
                MapCampaignLiveBean mapCampaignLiveBean = ((MapDataBean) marker.getObject()).campaignList.get(0);
                // A "campaign" entry opens its detail page and closes the map. Any other type is
                // handed to the live room entry point with its stream and chat ids.
                if (mapCampaignLiveBean.type.equals("campaign")) {
                    CampaignDetailActivity.launche(this, mapCampaignLiveBean.id, false);
                    finish();
                } else {
                    JudgeGoToLiveUtil.GoToLive(this, mapCampaignLiveBean.id, mapCampaignLiveBean.zhiBoId, mapCampaignLiveBean.hxGroupId, mapCampaignLiveBean.ownerId, mapCampaignLiveBean.rtmpPublishUrl, mapCampaignLiveBean.rtmpLiveUrls);
                }
            } else if (((MapDataBean) marker.getObject()).campaignList.size() > 1) {
                mMapCampaignPopupWindow = new MapCampaignPopupWindow(this, ((MapDataBean) marker.getObject()).campaignList);
                mMapCampaignPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
        // Returning true marks the click as handled, so the map skips its default marker
        // behaviour.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView must get the activity's resume, pause, save and destroy calls to manage its
        // map state.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops and releases the location client, the same cleanup the map asks for through the
        // LocationSource interface.
        deactivate();
        System.gc();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are shown only while the map has an active listener; error code 0 means a
        // successful fix.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // The first automatic fix after activation arrives while this flag is false, so it
                // neither draws the position nor moves the camera; only fixes after a tap on the
                // locate button do.
                if (loadMyLocation) {
                    mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                }
            } else {
                String errText = "定位失败，" + amapLocation.getErrorCode() + "：" + amapLocation.getErrorInfo();
                LogUtil.d(TAG, errText);
            }
        }
        // Location is stopped after every callback, success or failure, so each startLocation
        // produces a single fix.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            // The client is created once and bound to the application context, not the activity;
            // activate does nothing more while a client exists.
            mlocationClient = new AMapLocationClient(MyApplication.applicationContext.getBaseContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位监听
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
        mListener = null;
        // Nulling the client here makes the locate button do nothing afterwards, because onClick
        // checks for a client first.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title://移动到所在位置
                // Zero latitude or longitude is treated as no location, so neither recentring nor
                // navigation happens.
                if (mCampaign != null && mCampaign.latitude != 0 && mCampaign.longitude != 0) {
                    // Clearing the flag stops later location fixes from moving the camera away
                    // from the campaign.
                    loadMyLocation = false;
                    LatLng latLng = new LatLng(mCampaign.latitude, mCampaign.longitude);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                }
                break;
            case R.id.iv_location://重新定位
                if (mlocationClient != null) {
                    // Restarts a one-shot fix; with the flag set, onLocationChanged draws the
                    // position and animates the camera to it at zoom 12.
                    loadMyLocation = true;
                    mlocationClient.startLocation();
                }
                break;
            case R.id.title_right_txt:
                // 从当前位置导航到所在位置
                if (mCampaign != null && mCampaign.latitude != 0 && mCampaign.longitude != 0) {
                    // Starts from the coordinates kept in MyApplication, not a fix from this
                    // screen, and hands them with the campaign's coordinates and address to
                    // NavMapUtil.
                    NavMapUtil.openBaiduMap(MyApplication.curLatitude, MyApplication.curLongitude, mCampaign.latitude, mCampaign.longitude, mCampaign.address);
                }
                break;
        }
    }
}
