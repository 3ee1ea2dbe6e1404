/*
 * Shows nearby users and groups as avatar markers on an AMap map centred on the device's position,
 * with three tabs (both, users only, groups only) and a name search box. The map calls activate
 * once this activity is set as its location source, and each location fix triggers loadDatas.
 * loadDatas fills the full lists from the server, and the show and search methods copy subsets of
 * them into the working lists. addMarker then redraws the markers from the working lists, and a
 * generation counter drops image callbacks from earlier redraws. Tapping a marker opens a user or
 * group popup, chosen by the tag stored in the marker title.
 */
package com.telbera.meshequ.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.seldania.xiaome.dialog.VoiceInputDialog;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.NearData;
import com.telbera.meshequ.bean.NearUser;
import com.telbera.meshequ.popupwindow.MapNearGroupPopupWindow;
import com.telbera.meshequ.popupwindow.MapNearUserPopupWindow;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UmengUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边好友
 */
public class NearFriendsActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnMapTouchListener {
    /**
     * Log tag used by the location and error messages below.
     */
    private static final String TAG = NearFriendsActivity.class.getSimpleName();
    private AMap aMap;
    private MapView mapView;
    /**
     * Callback the map hands to activate; passing a fix to it draws the location icon, and
     * deactivate nulls it again.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed in deactivate; onLocationChanged stops it after
     * every fix, so each start gives one fix.
     */
    private AMapLocationClient mlocationClient;

    private ImageView iv_back;
    private RadioGroup radioGroup;
    private ImageView iv_micro_title;
    private RadioButton rb_01;
    private RadioButton rb_02;
    private RadioButton rb_03;
    /**
     * Width of the tab underline taken from its layout params, used to centre it inside one tab
     * slot.
     */
    private int bottomLineWidth;
    private EditText et_input;
    private ImageView iv_location;

    private ImageView iv_bottom_line;
    /**
     * Left margin that centres the underline under the first tab; tab changes then move it by
     * whole slots of eachWidth.
     */
    private int offset = 0;

    /**
     * Width of one of the three tab slots in pixels, computed in initWidth.
     */
    private int eachWidth;
    /**
     * Selected tab: 0 shows users and groups, 1 users only, 2 groups only; every refresh path
     * branches on it.
     */
    private int currentSelect = 0;

    private MapNearUserPopupWindow mMapNearUserPopupWindow;
    private MapNearGroupPopupWindow mMapNearGroupPopupWindow;

    /**
     * Markers currently on the map, so addMarker can remove them all before drawing new ones.
     */
    private ArrayList<Marker> mMarkerList = new ArrayList<Marker>();
    /**
     * Bumped on every addMarker call; image callbacks capture the value at start and add their
     * marker only if it has not changed since.
     */
    private int mMarkerGeneration = 0;

    /**
     * Working user list drawn by addMarker; it is rebuilt from mNearUserListOld by the show and
     * search methods.
     */
    private List<NearUser> mNearUserList = new ArrayList<NearUser>();
    /**
     * Full user list from the last successful server response; filtering reads it and never
     * changes it.
     */
    private List<NearUser> mNearUserListOld = new ArrayList<NearUser>();
    /**
     * Scratch list collecting search matches before they are copied into the working list.
     */
    private List<NearUser> mNearUserListTemp = new ArrayList<NearUser>();

    /**
     * Working group list drawn by addMarker, rebuilt from mGroupBeanListOld.
     */
    private List<GroupBean> mGroupBeanList = new ArrayList<GroupBean>();
    /**
     * Full group list from the last successful server response.
     */
    private List<GroupBean> mGroupBeanListOld = new ArrayList<GroupBean>();
    /**
     * Scratch list for group search matches.
     */
    private List<GroupBean> mGroupBeanListTemp = new ArrayList<GroupBean>();

    /**
     * Last tapped marker, kept so a map touch can hide its info window.
     */
    private Marker currentMarker;

    /**
     * Opens the screen on the given tab; values other than 0, 1 and 2 check no radio button in
     * initView.
     */
    public static void launche(Context ctx, int currentSelect) {
        Intent intent = new Intent();
        intent.setClass(ctx, NearFriendsActivity.class);
        intent.putExtra("currentSelect", currentSelect);
        ctx.startActivity(intent);
    }

    /**
     * Kept so initMap can hand it to mapView.onCreate.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_near_friends);
        // Read before the buttons are checked and the underline is placed, since both depend on
        // it.
        currentSelect = getIntent().getIntExtra("currentSelect", 0);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_01 = (RadioButton) findViewById(R.id.rb_01);
        rb_02 = (RadioButton) findViewById(R.id.rb_02);
        rb_03 = (RadioButton) findViewById(R.id.rb_03);
        iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        initWidth();
        if (currentSelect == 0) {
            rb_01.setChecked(true);
        } else if (currentSelect == 1) {
            rb_02.setChecked(true);
        } else if (currentSelect == 2) {
            rb_03.setChecked(true);
        }

        // Moves the underline from the first slot to the starting tab; with eachWidth 290 and tab
        // 2 it slides 580 px, and fill-after keeps it there.
        Animation animation = new TranslateAnimation(0, currentSelect * eachWidth, 0, 0);
        animation.setFillAfter(true); //动画终止时停留在最后一帧
        animation.setDuration(100);
        iv_bottom_line.startAnimation(animation);

        // The listener is set after the initial setChecked, so opening on a tab does not trigger a
        // redraw before any data has loaded.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The old index is saved before currentSelect changes so the animation can start
                // from the slot the underline is in now.
                int currentSelectOld = currentSelect;
                if (checkedId == R.id.rb_01) {
                    currentSelect = 0;
                    showUserGroupData();
                } else if (checkedId == R.id.rb_02) {
                    currentSelect = 1;
                    showUserData();
                } else if (checkedId == R.id.rb_03) {
                    currentSelect = 2;
                    showGroupData();
                }
                // Slides between slot positions; going from tab 0 to tab 2 with eachWidth 290 runs
                // from 0 to 580 px.
                Animation animation = new TranslateAnimation(eachWidth * (currentSelectOld), currentSelect * eachWidth, 0, 0);
                animation.setFillAfter(true); //动画终止时停留在最后一帧
                animation.setDuration(100);
                iv_bottom_line.startAnimation(animation);
            }
        });

        et_input = (EditText) findViewById(R.id.et_input);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                    int after) {
            }

            // Non-empty text filters the current tab; clearing the box restores the full lists for
            // that tab.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    searchData(editable.toString());
                } else {
                    if (currentSelect == 0) {
                        showUserGroupData();
                    } else if (currentSelect == 1) {
                        showUserData();
                    } else if (currentSelect == 2) {
                        showGroupData();
                    }
                }
            }
        });
        iv_micro_title = (ImageView) findViewById(R.id.iv_micro_title);
        iv_micro_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives et_input, the same field the search watcher listens to.
                VoiceInputDialog mVoiceInputDialog = new VoiceInputDialog(NearFriendsActivity.this,
                        0, et_input);
                mVoiceInputDialog.show();
            }
        });

        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new one-shot fix; onLocationChanged then re-centres the map, reloads
                // data and stops the client again.
                mlocationClient.startLocation();
            }
        });

        initMap();

        UmengUtil.eventById(R.string.app_robot_nearby);
    }

    /**
     * Keeps entries whose name contains msg as a case-sensitive substring; entries with an empty
     * or null name never match. Tab 1 empties the group list and tab 2 empties the user list, so
     * only the tab's own kind is drawn. For example, "ab" on tab 1 keeps a user named "cabin" but
     * no groups.
     */
    private void searchData(String msg) {
        if (currentSelect == 0) {
            mNearUserListTemp.clear();
            mGroupBeanListTemp.clear();
            for (int i = 0; i < mNearUserListOld.size(); i++) {
                if (!TextUtils.isEmpty(mNearUserListOld.get(i).userName)
                        && mNearUserListOld.get(i).userName.contains(msg)) {
                    mNearUserListTemp.add(mNearUserListOld.get(i));
                }
            }
            for (int i = 0; i < mGroupBeanListOld.size(); i++) {
                if (!TextUtils.isEmpty(mGroupBeanListOld.get(i).groupName)
                        && mGroupBeanListOld.get(i).groupName.contains(msg)) {
                    mGroupBeanListTemp.add(mGroupBeanListOld.get(i));
                }
            }
            mNearUserList.clear();
            mGroupBeanList.clear();
            // The matches are copied in only after both working lists are cleared, so a search
            // with no hits leaves the map without markers.
            if (mNearUserListTemp.size() > 0) {
                mNearUserList.addAll(mNearUserListTemp);
            }
            if (mGroupBeanListTemp.size() > 0) {
                mGroupBeanList.addAll(mGroupBeanListTemp);
            }
        } else if (currentSelect == 1) {
            mNearUserListTemp.clear();
            mGroupBeanListTemp.clear();
            for (int i = 0; i < mNearUserListOld.size(); i++) {
                if (!TextUtils.isEmpty(mNearUserListOld.get(i).userName)
                        && mNearUserListOld.get(i).userName.contains(msg)) {
                    mNearUserListTemp.add(mNearUserListOld.get(i));
                }
            }
            mNearUserList.clear();
            mGroupBeanList.clear();
            if (mNearUserListTemp.size() > 0) {
                mNearUserList.addAll(mNearUserListTemp);
            }
        } else if (currentSelect == 2) {
            mNearUserListTemp.clear();
            mGroupBeanListTemp.clear();
            for (int i = 0; i < mGroupBeanListOld.size(); i++) {
                if (!TextUtils.isEmpty(mGroupBeanListOld.get(i).groupName)
                        && mGroupBeanListOld.get(i).groupName.contains(msg)) {
                    mGroupBeanListTemp.add(mGroupBeanListOld.get(i));
                }
            }
            mNearUserList.clear();
            mGroupBeanList.clear();
            if (mGroupBeanListTemp.size() > 0) {
                mGroupBeanList.addAll(mGroupBeanListTemp);
            }
        }
        // Redraws the markers from the filtered working lists.
        addMarker();
    }

    /**
     * With an empty search box, reloads all users and drops the groups; otherwise the current text
     * is applied through searchData.
     */
    private void showUserData() {
        if (TextUtils.isEmpty(et_input.getText().toString())) {
            if (mNearUserListOld.size() > 0) {
                mNearUserList.clear();
                mNearUserList.addAll(mNearUserListOld);
            }
            mGroupBeanList.clear();
            addMarker();
        } else {
            searchData(et_input.getText().toString());
        }
    }

    /**
     * Groups-only counterpart of showUserData: clears the users and restores all groups unless a
     * search is active.
     */
    private void showGroupData() {
        if (TextUtils.isEmpty(et_input.getText().toString())) {
            mNearUserList.clear();
            if (mGroupBeanListOld.size() > 0) {
                mGroupBeanList.clear();
                mGroupBeanList.addAll(mGroupBeanListOld);
            }
            addMarker();
        } else {
            searchData(et_input.getText().toString());
        }
    }

    /**
     * Restores both full lists when the search box is empty; otherwise filters both by the current
     * text.
     */
    private void showUserGroupData() {
        if (TextUtils.isEmpty(et_input.getText().toString())) {
            if (mNearUserListOld.size() > 0) {
                mNearUserList.clear();
                mNearUserList.addAll(mNearUserListOld);
            }
            if (mGroupBeanListOld.size() > 0) {
                mGroupBeanList.clear();
                mGroupBeanList.addAll(mGroupBeanListOld);
            }
            addMarker();
        } else {
            searchData(et_input.getText().toString());
        }
    }

    /**
     * Splits the screen width, minus the size_70 dimension, into three tab slots. With a 1080 px
     * screen, a 210 px dimension and a 60 px underline: screenW 870, eachWidth 290, offset (290 -
     * 60) / 2 = 115.
     */
    private void initWidth() {
        bottomLineWidth = iv_bottom_line.getLayoutParams().width;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.size_70);
        eachWidth = (int) (screenW / 3.0);

        offset = (eachWidth - bottomLineWidth) / 2;//计算偏移量
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_bottom_line.getLayoutParams();
        params.leftMargin = offset;
        params.rightMargin = 0;
        iv_bottom_line.setLayoutParams(params);
    }

    /**
     * Sets up the map: a custom location icon with a transparent accuracy circle, no tilt, rotate,
     * compass or zoom controls, zoom limited to 14 to 20, and this activity as location source,
     * marker-click and touch listener.
     */
    private void initMap() {
        mapView = (MapView) findViewById(R.id.map);
        // Must run before getMap so the MapView has its lifecycle state.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));//设置定位图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置圆形的填充颜色
        myLocationStyle.strokeWidth(0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(0);

        // 设置定位监听
        aMap.setLocationSource(this);

        // 设置logo位置
        aMap.getUiSettings().setLogoPosition(2);
        aMap.getUiSettings().setTiltGesturesEnabled(false); // 设置倾斜手势是否可用
        aMap.getUiSettings().setRotateGesturesEnabled(false);//旋转手势是否可用
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false); //设置是否显示缩放按钮
        aMap.setMaxZoomLevel(20);
        aMap.setMinZoomLevel(14);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        aMap.getUiSettings().setCompassEnabled(false);

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapTouchListener(this);
    }

    /**
     * 定位成功之后更新地图
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only successful fixes (error code 0) are used, and only while the map still holds a
        // listener.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Coordinates are stored only when both are non-zero, so a zero reading does not
                // overwrite the last saved position that loadDatas sends.
                if (amapLocation.getLatitude() != 0
                        && amapLocation.getLongitude() != 0) {
                    PrefereUtil.putDouble(PrefereUtil.LATITUDE,
                            amapLocation.getLatitude());
                    PrefereUtil.putDouble(PrefereUtil.LONGITUDE,
                            amapLocation.getLongitude());
                    PrefereUtil.putString(PrefereUtil.CITY,
                            amapLocation.getCity() + "");
                    PrefereUtil.putString(PrefereUtil.ADDRESS,
                            amapLocation.getAddress() + "");
                }
                LogUtil.d(TAG, "latitude：" + amapLocation.getLatitude());
                LogUtil.d(TAG, "longitude：" + amapLocation.getLongitude());
                LogUtil.d(TAG, "address1：" + amapLocation.getCity());
                LogUtil.d(TAG, "address2：" + amapLocation.getDistrict());
                LogUtil.d(TAG, "address3：" + amapLocation.getAddress());
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Zoom 18 falls within the 14 to 20 range set in initMap.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                // Fetches nearby data for the position saved just above.
                loadDatas();
            } else {
                String errText = "定位失败，" + amapLocation.getErrorCode() + "："
                        + amapLocation.getErrorInfo();
                LogUtil.d(TAG, errText);
            }
        }
        // Runs for failed fixes too, so a failed attempt does not keep locating until iv_location
        // is tapped again.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(MyApplication.applicationContext.getBaseContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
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
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        if (aMap != null && currentMarker != null) {
            if (currentMarker.isInfoWindowShown()) {
                currentMarker.hideInfoWindow();
            }
        }
    }

    /**
     * 点击marker后触发
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;
        if (mMapNearGroupPopupWindow != null) {
            mMapNearGroupPopupWindow.dismiss();
        }
        if (mMapNearUserPopupWindow != null) {
            mMapNearUserPopupWindow.dismiss();
        }

        if (!TextUtils.isEmpty(marker.getTitle()) && marker.getTitle().equals("用户")) {
            NearUser mNearUser = (NearUser) marker.getObject();
            mMapNearUserPopupWindow = new MapNearUserPopupWindow(this, mNearUser);
            mMapNearUserPopupWindow.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (!TextUtils.isEmpty(marker.getTitle()) && marker.getTitle().equals("群组")) {
            GroupBean mGroupBean = (GroupBean) marker.getObject();
            mMapNearGroupPopupWindow = new MapNearGroupPopupWindow(this, mGroupBean);
            mMapNearGroupPopupWindow.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Returning true tells the map the click is fully handled here.
        return true;
    }

    /**
     * 显示标记
     */
    private void addMarker() {
        for (int i = 0; i < mMarkerList.size(); i++) {
            mMarkerList.get(i).remove();
        }
        mMarkerList.clear();
        mMarkerGeneration++;
        for (int i = 0; i < mNearUserList.size(); i++) {
            View view = View.inflate(this, R.layout.map_user_marker_layout, null);
            setUserView(view, mNearUserList.get(i));
        }
        for (int i = 0; i < mGroupBeanList.size(); i++) {
            View view = View.inflate(this, R.layout.map_campaign_group_marker_layout, null);
            setGroupView(view, mGroupBeanList.get(i));
        }
    }

    /**
     * 设置人员标注
     */
    public void setUserView(final View view, final NearUser itemData) {
        final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        // Captured now so a late callback can tell its redraw has been replaced. For example, a
        // load started in generation 3 that finishes after typing has moved the counter to 4 adds
        // no marker.
        final int generation = mMarkerGeneration;
        MyFunc.displayImage("http://203.0.113.1:8080/" + itemData.avatarUrl, iv_icon, R.drawable.default_user_bg_img, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
                    boolean isFirstResource) {
                // A failed load still adds the marker, using whatever the icon view shows at that
                // point.
                if (generation == mMarkerGeneration) {
                    addUserMarkView(view, itemData);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                    boolean isFirstResource) {
                // The drawable is set by hand because the view is never attached to a window, and
                // the marker bitmap is taken from the view's current look.
                iv_icon.setImageDrawable((Drawable) resource);
                if (generation == mMarkerGeneration) {
                    addUserMarkView(view, itemData);
                }
                return false;
            }
        });
    }

    /**
     * 设置群组标注
     */
    public void setGroupView(final View view, final GroupBean itemData) {
        final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        final int generation = mMarkerGeneration;
        MyFunc.displayImage("http://203.0.113.1:8080/" + itemData.logo, iv_icon, R.drawable.default_group_bg_img, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
                    boolean isFirstResource) {
                if (generation == mMarkerGeneration) {
                    addGroupMarkView(view, itemData);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                    boolean isFirstResource) {
                iv_icon.setImageDrawable((Drawable) resource);
                if (generation == mMarkerGeneration) {
                    addGroupMarkView(view, itemData);
                }
                return false;
            }
        });
    }

    /**
     * 添加群组标注
     */
    private void addGroupMarkView(View view, GroupBean mGroupBean) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.anchor(0.5f, 0.5f);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(new LatLng(mGroupBean.latitude, mGroupBean.longitude));
        markerOption.title(mGroupBean.groupName);

        Marker marker = aMap.addMarker(markerOption);
        marker.setObject(mGroupBean);
        marker.setTitle("群组");
        mMarkerList.add(marker);
    }

    /**
     * 添加人员标注
     */
    private void addUserMarkView(View view, NearUser mNearUser) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.anchor(0.5f, 0.5f);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.position(new LatLng(mNearUser.latitude, mNearUser.longitude));
        markerOption.title(mNearUser.userName);

        Marker marker = aMap.addMarker(markerOption);
        marker.setObject(mNearUser);
        marker.setTitle("用户");
        mMarkerList.add(marker);
    }

    /**
     * The MapView needs the activity lifecycle forwarded to it.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        mapView.onDestroy();
        // Releases the location client along with the map.
        deactivate();
    }

    /**
     * 获取数据
     */
    private void loadDatas() {
        new MyHttpRequest(MyUrl.IP + "userPositionController.do?getNearbyUserAndGroup") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonIsSuccess(result) && jsonObjNotNull(result)) {
                    NearData dataObj = MyFunc.jsonParce(result.obj, NearData.class);
                    if (dataObj != null) {
                        mNearUserList.clear();
                        mNearUserListOld.clear();
                        mGroupBeanList.clear();
                        mGroupBeanListOld.clear();
                        // The same items go into both lists: the working copy is drawn and the
                        // full copy is used for later filtering.
                        if (dataObj.online_user != null && dataObj.online_user.size() > 0) {
                            mNearUserList.addAll(dataObj.online_user);
                            mNearUserListOld.addAll(dataObj.online_user);
                        }

                        if (dataObj.near_group != null && dataObj.near_group.size() > 0) {
                            mGroupBeanList.addAll(dataObj.near_group);
                            mGroupBeanListOld.addAll(dataObj.near_group);
                        }
                        if (currentSelect == 0) {
                            showUserGroupData();
                        } else if (currentSelect == 1) {
                            showUserData();
                        } else if (currentSelect == 2) {
                            showGroupData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the lists and markers from the previous load stay as they are.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Falls back to 0 when no position has been saved yet.
                addParam("longitude", PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0) + "");
                addParam("latitude", PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0) + "");
            }
        };
    }
}
