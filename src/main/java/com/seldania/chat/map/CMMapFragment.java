/*
 * Hosts an AMap map that centres on the user's position and shows details of tapped points of
 * interest. The fragment is its own location source: the map calls activate, which creates a
 * high-accuracy location client. Each fix arrives in onLocationChanged, which updates the map,
 * saves the position to preferences, shows and speaks the address through the robot chat, and then
 * stops the client, so locating happens once per start; the location button starts it again.
 * Tapping a map POI runs an asynchronous search by its id, and the result places a marker and
 * opens a route popup. Lifecycle calls are forwarded to the map view.
 */
package com.seldania.chat.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.seldania.chat.CMApplication;
import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.dialog.CMTipDialog;
import com.seldania.chat.popupwindow.CMMapRoutePopupWindow;
import com.seldania.chat.service.CMRobotRecordService;
import com.telbera.meshequ.util.LogUtil;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;

public class CMMapFragment extends Fragment implements LocationSource,
        AMapLocationListener, AMap.OnPOIClickListener, PoiSearch.OnPoiSearchListener {

    private final static String TAG = CMMapFragment.class.getSimpleName();

    private View main;

    /**
     * Kept from onCreate because the map view is only created later, during onCreateView, and
     * needs the saved state then.
     */
    private Bundle savedInstanceState;
    //高德地图
    private TextureMapView mapView; //地图
    private AMap aMap;
    //定位
    private OnLocationChangedListener mListener;
    /**
     * Null until activate and again after deactivate; while it exists it is reused by the location
     * button.
     */
    private AMapLocationClient mlocationClient;
    private PoiSearch mPoiSearch;

    private ImageView iv_location;
    private CMMapRoutePopupWindow mCMMapRoutePopupWindow;

    /**
     * At most one address dialog is kept: each new fix dismisses the previous one before showing
     * another.
     */
    private CMTipDialog mTipDialog;

    /**
     * poi搜索后得到的poi列表
     */
    private ArrayList<Marker> mPoiMarkerList = new ArrayList<Marker>();

    private Context ctx;

    public CMMapFragment() {
    }

    /**
     * The context given here is used for inflation, POI search, dialogs and broadcasts; when the
     * empty constructor is used, onCreate falls back to the hosting activity.
     */
    @SuppressLint("ValidFragment")
    public CMMapFragment(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        main = View.inflate(ctx, R.layout.cm_fragment_map, null);
        initView();
        return main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ctx == null) {
            ctx = getActivity();
        }
        this.savedInstanceState = savedInstanceState;
    }

    private void initView() {

        //初始化地图
        initMap(savedInstanceState);

    }

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {

        iv_location = (ImageView) main.findViewById(R.id.iv_location);
        // Starts a new single fix, which onLocationChanged stops again once it reports; does
        // nothing before activate has created the client.
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mlocationClient) {
                    mlocationClient.startLocation();
                }
            }
        });

        mapView = (TextureMapView) main.findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        aMap = mapView.getMap();

        //地图相关设置
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The accuracy circle is made invisible (transparent stroke and fill, zero width), so only
        // the custom icon marks the position.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.cm_location_icon));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(0);
        // Makes this fragment the map's location source, so the map calls activate and deactivate
        // and receives fixes through mListener.
        aMap.setLocationSource(this);

        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.setOnPOIClickListener(this);

        aMap.getUiSettings().setIndoorSwitchEnabled(true);
        aMap.showIndoorMap(true);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Stops and destroys the location client and drops the map listener, so no fix reaches the
        // map after the fragment is gone.
        deactivate();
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
     * poi信息查询
     *
     * @param poi
     */
    @Override
    public void onPOIClick(Poi poi) {
        // A new search object is made for each tap; only the single-item callback does work, since
        // onPoiSearched is empty.
        mPoiSearch = new PoiSearch(ctx, null);
        mPoiSearch.setOnPoiSearchListener(this);
        mPoiSearch.searchPOIIdAsyn(poi.getPoiId());
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
    }

    /**
     * POI搜索
     *
     * @param poiItem
     * @param i
     */
    @Override
    public void onPoiItemSearched(final PoiItem poiItem, int i) {
        // Markers from earlier taps are removed from the map first, even when the search returns
        // no item, so the map shows only the latest tapped POI.
        for (int j = 0; j < mPoiMarkerList.size(); j++) {
            mPoiMarkerList.get(j).remove();
        }
        if (poiItem != null) {
            LatLng latLng = new LatLng(poiItem.getLatLonPoint()
                    .getLatitude(), poiItem.getLatLonPoint().getLongitude());
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.cm_map_mark));
            markerOption.position(latLng);
            markerOption.title("poi").snippet("建筑物");
            Marker marker = aMap.addMarker(markerOption);
            marker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.cm_map_mark));
            marker.setPosition(latLng);
            marker.setTitle("poi");
            marker.setSnippet("建筑物");
            mPoiMarkerList.add(marker);

            if (!TextUtils.isEmpty(poiItem.getTitle())) {
                // City, district and name are joined with no separators, skipping empty parts; for
                // example city A, an empty district and title B give AB.
                String simpleAddress = (!TextUtils.isEmpty(poiItem.getCityName()) ? poiItem.getCityName(): "")
                        + (!TextUtils.isEmpty(poiItem.getAdName()) ? poiItem.getAdName() : "")
                        + poiItem.getTitle();
                mCMMapRoutePopupWindow = new CMMapRoutePopupWindow(ctx,
                        poiItem.getTitle(), simpleAddress,
                        poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint()
                        .getLongitude());
                // The popup is anchored at the bottom centre of the layout's root view with no
                // offset.
                mCMMapRoutePopupWindow.showAtLocation((View) main.findViewById(R.id.root),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Closing the popup removes the marker from the map as well.
                mCMMapRoutePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        for (int j = 0; j < mPoiMarkerList.size(); j++) {
                            mPoiMarkerList.get(j).remove();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // When deactivate has cleared the listener, or the fix is null, nothing is shown, but the
        // client is still stopped below.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);
                // 定位成功回调信息，设置相关消息

                if (amapLocation.getLatitude() != 0d && amapLocation.getLongitude() != 0d) {
                    PrefereUtil.putDouble(PrefereUtil.LATITUDE, amapLocation.getLatitude());
                    PrefereUtil.putDouble(PrefereUtil.LONGITUDE, amapLocation.getLongitude());
                    PrefereUtil.putString(PrefereUtil.CITY, amapLocation.getCity() + "");
                    PrefereUtil.putString(PrefereUtil.ADDRESS, amapLocation.getAddress() + "");
                }

                LogUtil.d(TAG, "latitude：" + amapLocation.getLatitude());
                LogUtil.d(TAG, "longitude：" + amapLocation.getLongitude());
                LogUtil.d(TAG, "address1：" + amapLocation.getCity());
                LogUtil.d(TAG, "address2：" + amapLocation.getDistrict());
                LogUtil.d(TAG, "address3：" + amapLocation.getAddress());
                if (mTipDialog != null) {
                    mTipDialog.dismiss();
                }
                // Both button callbacks do nothing, and the dialog can be closed neither by back
                // nor by an outside touch.
                mTipDialog = new CMTipDialog(ctx, 15 * 1000, new CMTipDialog.TipInterface() {
                    @Override
                    public void okClick() {

                    }

                    @Override
                    public void cancelClick() {

                    }
                });
                mTipDialog.setCanceledOnTouchOutside(false);
                mTipDialog.setCancelable(false);
                // The text is read back from preferences, so when this fix was not stored it shows
                // the previously saved address.
                mTipDialog.setTip("当前位置：" + PrefereUtil.getString(PrefereUtil.ADDRESS)).hideCancelBtn().show();

                final String addressSpeakString = "你当前在 " + PrefereUtil.getString(PrefereUtil.ADDRESS);

                // Appends the address to the shared chat list as a message not from the user, then
                // broadcasts so the chat list refreshes.
                CMRobotChatBean dataRobot = new CMRobotChatBean();
                dataRobot.setContentShow(addressSpeakString);
                dataRobot.setFromMe(false);
                dataRobot.setiFlyType(0);
                dataRobot.setiFlyTypeSub(1);
                CMApplication.mRobotChatDatas.add(dataRobot);
                Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
                ctx.sendBroadcast(broadIntent);

                // Both static flags of the record service are reset before the speak broadcast,
                // which carries the address in its content extra.
                CMRobotRecordService.errorSpeechEvent = false;
                CMRobotRecordService.hasOptionSpeakEvent = false;

                Intent textbroadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_SPEAK);
                textbroadIntent.putExtra("content", addressSpeakString);
                ctx.sendBroadcast(textbroadIntent);

                // The camera target comes from preferences rather than the fix: with a zero
                // coordinate it goes to the last stored position, or to 0,0 if none was ever
                // stored, at zoom 17.
                LatLng latLng = new LatLng(PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d),
                        PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d));
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            } else {
                String errText = "定位失败，" + amapLocation.getErrorCode() + "：" + amapLocation.getErrorInfo();
                LogUtil.d(TAG, errText);
            }
        }
        // Every callback, success or failure, stops the client, so one start yields one fix.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // Only the first activate builds and starts the client; later calls just replace the
        // listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(CMApplication.applicationContext.getBaseContext());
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
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Clearing the reference lets a later activate build a fresh client.
        mlocationClient = null;
    }

}
