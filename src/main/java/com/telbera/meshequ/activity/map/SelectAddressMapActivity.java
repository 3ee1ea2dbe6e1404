/*
 * Lets the user pick a place on a map and returns its coordinates and address to the screen that
 * launched it. A tap on a map POI, or a POI id returned by the search screen, starts an
 * asynchronous lookup by id. onPoiItemSearched then stores the result in latitude, longitude,
 * cityArea and address, draws a text-bubble marker and centres the camera. Location runs through
 * the LocationSource methods: activate builds a location client, onLocationChanged moves the
 * camera to each fix and stops the client, and deactivate destroys it. The confirm button returns
 * RESULT_OK only once a non-zero position and a non-empty address are held.
 */
package com.telbera.meshequ.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnPOIClickListener;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.util.LogUtil;

import java.util.ArrayList;

/**
 * 地图选址
 */
public class SelectAddressMapActivity extends SwipeBackActivity implements
		LocationSource, AMapLocationListener, OnMarkerClickListener,
		OnPOIClickListener, OnPoiSearchListener {
	private static final String TAG = SelectAddressMapActivity.class
			.getSimpleName();
	private MapView mapView;
	private TextView tv_search;
	private ImageView iv_location;
	private AMap aMap;
	/**
	 * Created in activate and set back to null by deactivate, so every use is guarded by a null
	 * check.
	 */
	private AMapLocationClient mlocationClient;
	/**
	 * Listener the map hands over in activate; it is cleared in deactivate, and onLocationChanged
	 * ignores fixes while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private PoiSearch mPoiSearch;
	/**
	 * Markers added by onPoiItemSearched; each is removed from the map before a new lookup starts.
	 */
	private ArrayList<Marker> mPoiMarkerList = new ArrayList<Marker>();
	private Bundle savedInstanceState;
	/**
	 * Selected position; 0 on either axis counts as nothing selected, both for the confirm button
	 * and for the camera move.
	 */
	private Double latitude = 0d, longitude = 0d;
	/**
	 * cityArea and address are joined into the returned address; title is overwritten by the
	 * launch extra in initView.
	 */
	private String cityArea = "", address = "", title = "选择位置";
	/**
	 * Request code for the search screen, matched again in onActivityResult.
	 */
	private static final int SEARCH_CODE = 11;

	/**
	 * ctx must be an Activity because of the cast; the caller receives latitude, longitude and
	 * address extras in its onActivityResult under requestcode.
	 */
	public static void launche(Context ctx, String title, int requestcode) {
		Intent intent = new Intent();
		intent.setClass(ctx, SelectAddressMapActivity.class);
		intent.putExtra("title", title);
		((Activity) ctx).startActivityForResult(intent, requestcode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_select_address_map);
		initSwipeBackView();
		title = getIntent().getStringExtra("title");
		titleText(title);
		setRightText("确定").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both coordinates must be non-zero and a POI title must be stored, otherwise a
				// toast asks the user to tap the map first.
				if (latitude != 0 && longitude != 0
						&& !TextUtils.isEmpty(address)) {
					// 有数据
					Intent intent = new Intent();// 保存
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					// Example: city "A", district "B" and POI title "C" give the returned address
					// "ABC".
					intent.putExtra("address", cityArea + address);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast("请先点击地图选择详细位置");
				}
			}
		});
		tv_search = (TextView) findViewById(R.id.tv_search);
		// 打开搜索页
		tv_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The search screen's reply is handled in onActivityResult, which starts the same
				// POI id lookup as a map tap.
				SearchAddressActivity.launche(SelectAddressMapActivity.this,
						SEARCH_CODE);
			}
		});
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The client exists only between activate and deactivate; a new fix is centred by
				// onLocationChanged, which then stops the client again.
				if (mlocationClient != null) {
					mlocationClient.startLocation();
				}
			}
		});
		initMap();
	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity lifecycle passed on; this call pairs with the onResume,
		// onPause, onSaveInstanceState and onDestroy overrides below.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_icon));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(0);// 小蓝点图标转的角度（北方0）
		// With this activity as location source, enabling the location layer below makes the map
		// call activate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);// 设置高德logo位置
		aMap.getUiSettings().setTiltGesturesEnabled(false);// 禁止俯视
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置不显示默认的定位按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置默认放大缩小按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可以触发定位，false表示隐藏定位层并不可以触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位模式
		aMap.getUiSettings().setCompassEnabled(false);// 指南针
		// 对amap添加marker点击监听事件
		aMap.setOnMarkerClickListener(this);
		// 对amap添加poi点击事件
		aMap.setOnPOIClickListener(this);
	}

	/**
	 * 点击地图上的poi回调函数
	 */
	@Override
	public void onPOIClick(Poi poi) {
		// Takes earlier selection bubbles off the map before the new lookup.
		for (int i = 0; i < mPoiMarkerList.size(); i++) {
			mPoiMarkerList.get(i).remove();
		}
		// A new PoiSearch is made for each tap; the id lookup result arrives in onPoiItemSearched,
		// and onPoiSearched is not used.
		mPoiSearch = new PoiSearch(this, null);
		mPoiSearch.setOnPoiSearchListener(this);
		mPoiSearch.searchPOIIdAsyn(poi.getPoiId()); // 异步搜索
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
	}

	/**
	 * Receives id lookups started from a map tap or from the search screen; when poiItem is null
	 * the current selection is left unchanged.
	 */
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rcode) {
		// 搜索失败时没有结果
		if (poiItem == null) {
			return;
		}
		// This TextView is turned into the marker's bitmap, so the POI title appears as a bubble
		// at the POI.
		TextView textView = new TextView(getApplicationContext());
		textView.setText(poiItem.getTitle());

		address = poiItem.getTitle();
		// Each part is added only when it is non-empty; if both are empty, cityArea is the empty
		// string.
		cityArea = (!TextUtils.isEmpty(poiItem.getCityName()) ? poiItem
				.getCityName() : "")
				+ (!TextUtils.isEmpty(poiItem.getAdName()) ? poiItem.getAdName()
						: "");
		latitude = poiItem.getLatLonPoint().getLatitude();
		longitude = poiItem.getLatLonPoint().getLongitude();

		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundResource(R.drawable.custom_info_bubble);
		MarkerOptions markOptiopns = new MarkerOptions();
		markOptiopns.position(new LatLng(poiItem.getLatLonPoint()
				.getLatitude(), poiItem.getLatLonPoint().getLongitude()));
		markOptiopns.icon(BitmapDescriptorFactory.fromView(textView));
		mPoiMarkerList.add(aMap.addMarker(markOptiopns));
		// Centres on the selected POI at zoom 17; skipped when either coordinate is 0.
		if (latitude != 0 && longitude != 0) {
			LatLng latLng = new LatLng(latitude, longitude);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the resume and pause calls to manage its rendering.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client on every pause.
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
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
		deactivate();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are applied only while the map's listener is set, that is, between activate and
		// deactivate.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				MyLocationStyle myLocationStyle = new MyLocationStyle();
				myLocationStyle.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_icon));// 设置小蓝点的图标
				myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
				myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
				myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
				aMap.setMyLocationStyle(myLocationStyle);
				// Hands the fix to the map so the location layer draws it.
				mListener.onLocationChanged(amapLocation);
				LatLng latLng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				// Same zoom level 17 as used for a selected POI.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
			} else {
				String errText = "定位失败，" + amapLocation.getErrorCode() + "："
						+ amapLocation.getErrorInfo();
				LogUtil.d(TAG, errText);
			}
		}
		// Stopping after every callback, whether it succeeded or failed, makes each startLocation
		// yield a single fix.
		if (null != mlocationClient) {
			mlocationClient.stopLocation();// 停止定位请求
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built only when none exists; a repeated activate just swaps the listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(MyApplication.applicationContext
					.getBaseContext());
			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			/**
			 * 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。 设置定位模式为
			 * AMapLocationMode.Battery_Saving，低功耗模式。 设置定位模式为
			 * AMapLocationMode.Device_Sensors，仅设备模式。
			 */
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			mlocationClient.setLocationOption(mLocationOption);
			// 设置为高精度定位模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式。
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the listener and nulling the client means the next activate builds a fresh
		// client.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply with data is used; a missing or empty poiId leaves the selection
		// as it was.
		if (requestCode == SEARCH_CODE && resultCode == RESULT_OK
				&& data != null) {
			String poiId = data.getStringExtra("poiId");
			if (!TextUtils.isEmpty(poiId)) {
				for (int i = 0; i < mPoiMarkerList.size(); i++) {
					mPoiMarkerList.get(i).remove();
				}
				// Same lookup as onPOIClick; the result arrives in onPoiItemSearched.
				mPoiSearch = new PoiSearch(this, null);
				mPoiSearch.setOnPoiSearchListener(this);
				mPoiSearch.searchPOIIdAsyn(poiId); // 异步搜索
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
