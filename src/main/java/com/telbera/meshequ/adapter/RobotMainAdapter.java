/*
 * Backs the robot chat list. Each RobotChatBean becomes one row, and its layout is chosen by
 * isFromMe and by getiFlyType/getiFlyTypeSub, which turn on one section: user bubble, robot text,
 * weather card, navigation or app list, image, feature grid, share card, permission or download
 * prompt, or recommendation block. Every bind first hides all sections, because recycled views
 * would otherwise show stale ones. The feature-grid row pages the app-wide
 * MyApplication.mRobotFuncDatas, and the adapter fields curIndex and lastIndex carry the page
 * across rebinds. A tapped feature either sends a broadcast, opens an activity, or appends a hint
 * to MyApplication.mRobotChatDatas and then broadcasts a refresh or a text-understanding request.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.homepage.RobotChatActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.robot.RobotDetailActivity;
import com.telbera.meshequ.ar.ARScanActivity;
import com.telbera.meshequ.bean.RobotChatBean;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.service.CommonDownloadService;
import com.telbera.meshequ.service.FloatRecordService;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.robot.util.IFlyCallUtil;
import com.telbera.meshequ.util.robot.util.IFlySMSUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.telbera.meshequ.view.other.CoreImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RobotMainAdapter extends BaseAdapter {

    /**
     * Rows to show, held by reference, so changes made by the owner appear after
     * notifyDataSetChanged; null makes getCount report an empty list.
     */
    private List<RobotChatBean> datas;
    /**
     * Host activity used for inflating, starting activities and services, and sending broadcasts;
     * it is assigned only when the data list passed in is non-null.
     */
    private Activity ctx;
    /**
     * Holder of the row most recently bound; it is shared across getView calls, so it is
     * meaningful only inside a single bind.
     */
    Holder mHolder;

    /**
     * Starts from the ROBOT_THEME_TYPE preference, defaulting to 0, and can be replaced through
     * setRobotThemeType.
     */
    private int robotThemeType = 0; // 机器人主题类型
    /**
     * Feature tiles per grid page; both the page count and the mapping from a tile tap to a list
     * index depend on it.
     */
    private int pageSize = 8;
    /**
     * Number of grid pages, recomputed each time a feature-grid row is bound.
     */
    private int pageCount;
    /**
     * Grid pages built for the latest feature-grid row and handed to its ViewPager adapter.
     */
    private List<View> mPagerList;
    /**
     * Page shown in the feature grid. It outlives notifyDataSetChanged, so rebuilt rows reopen the
     * same page, and it offsets grid taps into the full feature list.
     */
    private int curIndex = 0;
    /**
     * Page that was shown before the latest page change.
     */
    private int lastIndex = 0;
    private LayoutInflater inflater;

    /**
     * The theme type and inflater are always set up, but the context and data are stored only when
     * data is non-null.
     */
    public RobotMainAdapter(Activity ctx, List<RobotChatBean> data) {
        if (data != null) {
            this.ctx = ctx;
            this.datas = data;
        }
        this.robotThemeType = PrefereUtil.getInt(PrefereUtil.ROBOT_THEME_TYPE, 0);
        inflater = LayoutInflater.from(ctx);
    }

    public void setRobotThemeType(int themeType) {
        this.robotThemeType = themeType;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas == null ? null : datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        // Looks up every child once per newly inflated view; later binds of a recycled view reuse
        // the Holder stored in its tag.
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_robot_main, null);
            mHolder = new Holder();
            // 布局
            mHolder.layout_robot_intro = (RelativeLayout) view.findViewById(R.id.layout_robot_intro);
            mHolder.layout_robot_float = (RelativeLayout) view.findViewById(R.id.layout_robot_float);
            mHolder.layout_robot_share = (RelativeLayout) view.findViewById(R.id.layout_robot_share);
            mHolder.layout_me_chat = (RelativeLayout) view.findViewById(R.id.layout_me_chat);
            mHolder.layout_robot_chat = (RelativeLayout) view.findViewById(R.id.layout_robot_chat);
            mHolder.layout_robot_weather = (RelativeLayout) view.findViewById(R.id.layout_robot_weather);
            // View
            mHolder.iv_me_logo = (CoreImageView) view.findViewById(R.id.iv_me_logo);
            mHolder.tv_me_content = (TextView) view.findViewById(R.id.tv_me_content);
            mHolder.tv_robot_content = (TextView) view.findViewById(R.id.tv_robot_content);
            mHolder.iv_robot_content_image = (ImageView) view.findViewById(R.id.iv_robot_content_image);
            mHolder.iv_robot_intro_logo = (ImageView) view.findViewById(R.id.iv_robot_intro_logo);
            mHolder.iv_robot_share_logo = (ImageView) view.findViewById(R.id.iv_robot_share_logo);
            mHolder.iv_robot_logo = (ImageView) view.findViewById(R.id.iv_robot_logo);
            // 浮动提示
            mHolder.tv_robot_float_set = (TextView) view.findViewById(R.id.tv_robot_float_set);
            mHolder.tv_robot_float_content = (TextView) view.findViewById(R.id.tv_robot_float_content);
            // 了解me的功能集合
            mHolder.tv_robot_intro_fun_title = (TextView) view.findViewById(R.id.tv_robot_intro_fun_title);
            mHolder.rv_robot_intro_fun_items = (ViewPager) view.findViewById(R.id.rv_robot_intro_fun_items);
            mHolder.ll_robot_intro_fun_dots = (LinearLayout) view.findViewById(R.id.ll_robot_intro_fun_dots);

            // weather
            mHolder.iv_weather_icon = (ImageView) view.findViewById(R.id.iv_weather_icon);
            mHolder.tv_weather_citydate = (TextView) view.findViewById(R.id.tv_weather_citydate);
            mHolder.tv_weather_updatetime = (TextView) view.findViewById(R.id.tv_weather_updatetime);
            mHolder.tv_weather_info = (TextView) view.findViewById(R.id.tv_weather_info);
            mHolder.tv_weather_temprange = (TextView) view.findViewById(R.id.tv_weather_temprange);
            mHolder.tv_weather_humidity = (TextView) view.findViewById(R.id.tv_weather_humidity);
            mHolder.tv_weather_airquality = (TextView) view.findViewById(R.id.tv_weather_airquality);
            mHolder.tv_weather_pm = (TextView) view.findViewById(R.id.tv_weather_pm);
            mHolder.tv_weather_wind = (TextView) view.findViewById(R.id.tv_weather_wind);

            mHolder.mFloatMapLL = (LinearLayout) view.findViewById(R.id.float_map_layout);
            mHolder.mFloatListview = (MyListView) view.findViewById(R.id.float_map_listview);


            // 分享
            mHolder.tv_robot_share_content = (TextView) view.findViewById(R.id.tv_robot_share_content);
            mHolder.tv_robot_share = (TextView) view.findViewById(R.id.tv_robot_share);

            //机器人气泡推荐列表
            mHolder.robot_chat_recommend = (RelativeLayout) view.findViewById(R.id.robot_chat_recommend);
            mHolder.title_name = (TextView) view.findViewById(R.id.title_name);
            mHolder.recommend_img = (ImageView) view.findViewById(R.id.robot_chat_recommend_img);

            // The tag ties the view to its Holder so the else branch can skip the findViewById
            // calls.
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // 默认隐藏所有布局
        mHolder.layout_robot_intro.setVisibility(View.GONE);
        mHolder.layout_robot_float.setVisibility(View.GONE);
        mHolder.layout_robot_share.setVisibility(View.GONE);
        mHolder.layout_me_chat.setVisibility(View.GONE);
        mHolder.layout_robot_chat.setVisibility(View.GONE);
        mHolder.layout_robot_weather.setVisibility(View.GONE);
        //气泡内容列表隐藏
        mHolder.mFloatMapLL.setVisibility(View.GONE);
        mHolder.mFloatListview.setVisibility(View.GONE);

        //推荐列表
        mHolder.robot_chat_recommend.setVisibility(View.GONE);

        // datas is non-null whenever a row is requested, since getCount returns 0 for a null list.
        final RobotChatBean data = datas.get(pos);
        if (data.isFromMe()) {// me
            mHolder.layout_me_chat.setVisibility(View.VISIBLE);

            // Appending an empty string turns null content into the text "null" rather than
            // throwing.
            mHolder.tv_me_content.setText(data.getContentShow() + "");
        } else { // robot
            // Robot rows start as a plain text bubble; the type checks below may hide the bubble
            // or add a card to it.
            mHolder.layout_robot_chat.setVisibility(View.VISIBLE);
            mHolder.tv_robot_content.setVisibility(View.VISIBLE);
            mHolder.iv_robot_content_image.setVisibility(View.GONE);
            mHolder.tv_robot_content.setText(data.getContentShow() + "");

            if (data.getiFlyType() == 1) {// 天气
                mHolder.layout_robot_weather.setVisibility(View.VISIBLE);// 重要 显示天气布局

                try {
                    // showJson is parsed as a JSON object. A null or malformed value throws into
                    // the catch below, which only logs it, so the card then keeps the texts and
                    // icon its recycled view last held.
                    String weatherJson = data.getShowJson();
                    JSONObject weatherJObj = new JSONObject(weatherJson);

                    // optString yields an empty string for a missing key, so each field below
                    // falls back to a placeholder or empty text and partial JSON still fills the
                    // card.
                    String weatherInfo = weatherJObj.optString("weather");
                    // The combined sunny-turning-cloudy phrase is tested first because it also
                    // contains the cloudy word tested later. Rain and snow take priority over
                    // cloudy, anything unmatched gets the sunny icon, and an empty weather string
                    // leaves the icon unchanged.
                    if (!StringUtil.isEmpty(weatherInfo)) {
                        if (weatherInfo.contains("晴转多云")) {
                            mHolder.iv_weather_icon.setImageResource(R.drawable.robot_icon_weather_sunnycloud);
                        } else if (weatherInfo.contains("雨")) {
                            mHolder.iv_weather_icon.setImageResource(R.drawable.robot_icon_weather_rainning);
                        } else if (weatherInfo.contains("雪")) {
                            mHolder.iv_weather_icon.setImageResource(R.drawable.robot_icon_weather_snow);
                        } else if (weatherInfo.contains("多云") || weatherInfo.contains("阴") || weatherInfo.contains("雾")) {
                            mHolder.iv_weather_icon.setImageResource(R.drawable.robot_icon_weather_cloudy);
                        } else {
                            mHolder.iv_weather_icon.setImageResource(R.drawable.robot_icon_weather_sun);
                        }
                    }
                    // 城市  日期
                    mHolder.tv_weather_citydate.setText(weatherJObj.optString("city") + "  " + weatherJObj.optString("date"));
                    // 最后更新
                    mHolder.tv_weather_updatetime.setText("上次更新：" + (StringUtil.isEmpty(weatherJObj.optString("lastUpdateTime")) ? "" : weatherJObj.optString("lastUpdateTime")));
                    // 天气
                    mHolder.tv_weather_info.setText(!StringUtil.isEmpty(weatherInfo) ? weatherInfo : "未知");
                    // 温度范围
                    mHolder.tv_weather_temprange.setText("温度范围：" + (StringUtil.isEmpty(weatherJObj.optString("tempRange")) ? "未知" : weatherJObj.optString("tempRange")));
                    // 湿度
                    mHolder.tv_weather_humidity.setText("湿度：" + (StringUtil.isEmpty(weatherJObj.optString("humidity")) ? "未知" : weatherJObj.optString("humidity")));
                    // 空气质量
                    mHolder.tv_weather_airquality.setText("空气质量：" + (StringUtil.isEmpty(weatherJObj.optString("airQuality")) ? "未知" : weatherJObj.optString("airQuality")));
                    // pm2.5
                    mHolder.tv_weather_pm.setText("PM2.5：" + (StringUtil.isEmpty(weatherJObj.optString("pm25")) ? "未知" : weatherJObj.optString("pm25")));
                    // 风力
                    mHolder.tv_weather_wind.setText("风力：" + (StringUtil.isEmpty(weatherJObj.optString("wind")) ? "未知" : weatherJObj.optString("wind")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.getiFlyType() == 3) {// 导航
                // The shared float list appears only when there is at least one entry, and a fresh
                // RobotMainNavAdapter is attached on every bind.
                if (data.getNavList() != null && data.getNavList().size() > 0) {
                    mHolder.mFloatMapLL.setVisibility(View.VISIBLE);
                    mHolder.mFloatListview.setVisibility(View.VISIBLE);
                    RobotMainNavAdapter navAdapter = new RobotMainNavAdapter(ctx, data.getNavList());
                    mHolder.mFloatListview.setAdapter(navAdapter);
                }
            } else if (data.getiFlyType() == 5) {// 打开应用程序
                // Uses the same float list as navigation, but fills it from the app intent list
                // through RobotMainAppAdapter.
                if (data.getAppIntentList() != null && data.getAppIntentList().size() > 0) {
                    mHolder.mFloatMapLL.setVisibility(View.VISIBLE);
                    mHolder.mFloatListview.setVisibility(View.VISIBLE);
                    RobotMainAppAdapter appListAdapter = new RobotMainAppAdapter(ctx, data.getAppIntentList());
                    mHolder.mFloatListview.setAdapter(appListAdapter);
                }
            } else if (data.getiFlyType() == 9) {// 图片识别
                // The text bubble is replaced by an image whose drawable resource id comes from
                // getContentShowImage.
                mHolder.iv_robot_content_image.setVisibility(View.VISIBLE);
                mHolder.tv_robot_content.setVisibility(View.GONE);

                mHolder.iv_robot_content_image.setImageResource(data.getContentShowImage());
            } else if (data.getiFlyType() == 10) {// 功能列表
                // Sub-type 1 builds the paged feature grid and sub-type 2 shows the share card;
                // any other sub-type keeps the plain robot bubble set up above.
                if (data.getiFlyTypeSub() == 1) {// 了解me功能
                    // 显示功能列表、title、robot背景
                    mHolder.layout_robot_intro.setVisibility(View.VISIBLE);
                    // 取消聊天内容、聊天背景
                    mHolder.layout_robot_chat.setVisibility(View.GONE);
                    mHolder.tv_robot_content.setVisibility(View.GONE);

                    // The greeting includes the stored user name only when the user is logged in
                    // and that name is non-empty.
                    String userNick = "";
                    if (!Tools.isUnLogin()) {
                        userNick = PrefereUtil.getString(PrefereUtil.USERNAME);
                    }

                    if (!StringUtil.isEmpty(userNick)) {
                        mHolder.tv_robot_intro_fun_title.setText(userNick + ", 你好，我是人工智能小me");
                    } else {
                        mHolder.tv_robot_intro_fun_title.setText("你好，我是人工智能小me");
                    }
                    // Rounds up so a partial last page still gets its own grid. With 19 features
                    // and pageSize 8, 19/8 = 2.375 gives 3 pages holding 8, 8 and 3 tiles; with no
                    // features, pageCount is 0 and no grid is built.
                    pageCount = (int) Math.ceil(MyApplication.mRobotFuncDatas.size() * 1.0 / pageSize);
                    // A new page list is made on every bind, so each intro row gets its own grids,
                    // and each grid receives its page index i and pageSize.
                    mPagerList = new ArrayList<View>();
                    for (int i = 0; i < pageCount; i++) {
                        GridView gridView = (GridView) inflater.inflate(
                                R.layout.item_robot_main_func_gridview, mHolder.rv_robot_intro_fun_items, false);
                        gridView.setAdapter(new RobotMainFuncAdapter(ctx, MyApplication.mRobotFuncDatas, i, pageSize));
                        mPagerList.add(gridView);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Maps a tap on the visible page into the full feature list using
                                // curIndex rather than i; the two agree because onPageSelected
                                // keeps curIndex on the shown page. Example: tile 2 on page 1
                                // gives 2 + 1 * 8 = 10.
                                int pos = position + curIndex * pageSize;

                                onFuncItemClick(pos);
                            }
                        });
                    }
                    mHolder.rv_robot_intro_fun_items.setAdapter(new RobotMainFuncViewPagerAdapter(mPagerList));
                    // Old dots are cleared before adding new ones, since a recycled row still
                    // holds the dots from its last bind.
                    mHolder.ll_robot_intro_fun_dots.removeAllViews();
                    // 小圆点指示器
                    if (pageCount > 1) {
                        for (int i = 0; i < pageCount; i++) {
                            mHolder.ll_robot_intro_fun_dots.addView(inflater.inflate(
                                    R.layout.item_robot_main_func_dot, null));
                        }
                        mHolder.ll_robot_intro_fun_dots.getChildAt(curIndex)
                                .findViewById(R.id.v_dot)
                                .setBackgroundResource(R.drawable.dot_selected);
                        if (lastIndex != curIndex) {
                            mHolder.ll_robot_intro_fun_dots.getChildAt(curIndex)
                                    .findViewById(R.id.v_dot)
                                    .setBackgroundResource(R.drawable.dot_selected);
                        }
                    }
                    // getView builds a new pager adapter on every bind, so the pager would
                    // otherwise restart at page 0; restoring curIndex keeps the user on the same
                    // page after each refresh.
                    mHolder.rv_robot_intro_fun_items.setCurrentItem(curIndex);
                    // setOnPageChangeListener replaces any listener left from an earlier bind of
                    // this recycled pager, so only one listener is active.
                    mHolder.rv_robot_intro_fun_items.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Recording the page and calling notifyDataSetChanged rebinds every
                            // row, which moves the selected dot and makes later taps use the new
                            // page offset.
                            lastIndex = curIndex;
                            curIndex = position;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } else if (data.getiFlyTypeSub() == 2) {// 分享
                    // 显示分享布局
                    mHolder.layout_robot_intro.setVisibility(View.GONE);
                    // 取消聊天内容、聊天背景
                    mHolder.layout_robot_chat.setVisibility(View.GONE);
                    mHolder.tv_robot_content.setVisibility(View.GONE);

                    // The share card takes the place of the chat bubble, which was hidden just
                    // above.
                    mHolder.layout_robot_share.setVisibility(View.VISIBLE);
                }
            } else if (data.getiFlyType() == 11 || data.getiFlyType() == 12) {// 打开权限 或 应用下载
                // Types 11 and 12 share one prompt card: the content text plus an action button
                // whose label and click behaviour depend on the type.
                mHolder.layout_robot_chat.setVisibility(View.GONE);
                mHolder.tv_robot_content.setVisibility(View.GONE);
                // 浮动
                mHolder.layout_robot_float.setVisibility(View.VISIBLE);
                mHolder.tv_robot_float_content.setText("" + data.getContentShow());

                if (data.getiFlyType() == 11) {
                    mHolder.tv_robot_float_set.setText("现在设置");
                } else if (data.getiFlyType() == 12) {
                    mHolder.tv_robot_float_set.setText("点击下载");
                }
                // A new listener is set on every bind and captures this row's data, so a recycled
                // button acts for the item now shown.
                mHolder.tv_robot_float_set.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Failures outside the inner ActivityNotFoundException handler are caught
                        // and only logged, so a tap may then do nothing visible.
                        try {
                            if (data.getiFlyType() == 11) {
                                if (data.getiFlyTypeSub() == 1) {// 应用权限设置，找不到MIUI权限页时打开应用详情

                                    try {
                                        // Tries a vendor permission editor first, by explicit
                                        // package and class name. If no such activity exists, the
                                        // catch opens the standard app-details settings page for
                                        // this package instead.
                                        Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                        localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                        localIntent.putExtra("extra_pkgname", ctx.getPackageName());
                                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ctx.startActivity(localIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package URI built from this app's own package name
                                        // selects its details page.
                                        Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
                                        intent.setData(uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ctx.startActivity(intent);
                                    }
                                } else if (data.getiFlyTypeSub() == 2) {// 开启悬浮窗权限
                                    // Opens the system screen for the permission to draw over
                                    // other apps; no package is attached to the intent.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ctx.startActivity(intent);
                                }
                            } else if (data.getiFlyType() == 12) {
                                // The download address is fixed in code; it reaches
                                // CommonDownloadService in the url extra, alongside the
                                // saveFileName extra naming the saved file.
                                String apkUrl = "http://d2.eoemarket.com/app0/266/266490/apk/1698677.apk";

                                Intent updateIntent = new Intent(ctx, CommonDownloadService.class);
                                updateIntent.putExtra("saveFileName", "CloudDesk.apk");
                                updateIntent.putExtra("url", apkUrl);
                                ctx.startService(updateIntent);

                                // The toast only confirms that the request was handed to the
                                // service, not that the download succeeded.
                                Toast.makeText(ctx, "正在下载", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (data.getiFlyType() == 14) {
                //气泡列表，
                mHolder.layout_robot_chat.setVisibility(View.GONE);
                // Type 14 hides the text bubble and shows only the recommendation block.
                mHolder.tv_robot_content.setVisibility(View.GONE);

                //此处显示推荐的布局
                mHolder.robot_chat_recommend.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are reattached on every bind; one shared listener tells the avatars apart by
        // view id.
        mHolder.iv_me_logo.setOnClickListener(onClick);
        mHolder.iv_robot_logo.setOnClickListener(onClick);
        mHolder.iv_robot_share_logo.setOnClickListener(onClick);
        mHolder.iv_robot_intro_logo.setOnClickListener(onClick);

        return view;
    }

    /**
     * Shared by all rows. The user's avatar opens personal settings only when the user is logged
     * in, and any of the three robot avatars opens the robot detail page.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_me_logo:
                    if (!Tools.isUnLogin()) {
                        Intent intent = new Intent(ctx , PersonSettingActivity.class);
                        ctx.startActivity(intent);
                    }
                    break;
                case R.id.iv_robot_logo:
                case R.id.iv_robot_intro_logo:
                case R.id.iv_robot_share_logo:
                    Intent intent = new Intent(ctx , RobotDetailActivity.class);
                    ctx.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    // 了解me功能
    private void onFuncItemClick(int pos) {
        // Handles a feature tile by its drawable id. Some tiles send a broadcast or open an
        // activity; others set contentStr to a hint that becomes a robot message; the weather tile
        // sets content to a query sent straight to text understanding. pos must be a valid index
        // into MyApplication.mRobotFuncDatas.
        String contentStr = "";
        String content = "";
        // 先清除所有更多
        MyApplication.mRobotMoreDatas.clear();

        // Tiles are told apart only by their icon resource, so two tiles sharing an icon would
        // take the same branch.
        switch (MyApplication.mRobotFuncDatas.get(pos).getFuncImage()) {
            case R.drawable.ic_func_live:
                // Broadcast-only tiles leave both strings empty, so the block after the switch
                // adds nothing to the chat.
                Intent broadIntent1 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_LIST_LIVE");
                ctx.sendBroadcast(broadIntent1);
                break;
            case R.drawable.ic_func_video:
                Intent broadIntent2 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_LIST_VIDEO");
                ctx.sendBroadcast(broadIntent2);
                break;
            case R.drawable.ic_func_vr:
                Intent broadIntent3 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_LIST_VR");
                ctx.sendBroadcast(broadIntent3);
                break;
            case R.drawable.ic_func_article:

                Intent broadIntent4 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_LIST_ARTICLE");
                ctx.sendBroadcast(broadIntent4);
                break;
            case R.drawable.ic_func_talent:

                Intent broadIntent5 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_LIST_TALENT");
                ctx.sendBroadcast(broadIntent5);
                break;
            case R.drawable.ic_func_act:

                Intent broadIntent6 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_LIST_ACTIVITY");
                ctx.sendBroadcast(broadIntent6);
                break;
            case R.drawable.ic_func_contacts:

                Intent broadIntent7 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_LIST_CONTACTS");
                ctx.sendBroadcast(broadIntent7);
                break;
            case R.drawable.ic_func_group:

                Intent broadIntent8 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_LIST_GROUP");
                ctx.sendBroadcast(broadIntent8);
                break;
            case R.drawable.ic_func_msg:

                contentStr = "你想聊什么？我听着呢";
                break;
            case R.drawable.ic_func_phone:

                contentStr = "你可以对我说“给张三打电话”";
                break;
            case R.drawable.ic_func_travel:

                contentStr = "我可以帮你订票哦，对我说“订一张合肥到广州的机票”";
                break;
            case R.drawable.ic_func_ar:

                // The AR tile opens ARScanActivity directly rather than posting a hint.
                Intent intentAct = new Intent(ctx, ARScanActivity.class);
                ctx.startActivity(intentAct);
                break;
            case R.drawable.ic_func_baike:

                contentStr = "想了解广州塔吗？对我说“介绍一下广州塔”";
                break;
            case R.drawable.ic_func_news:

                contentStr = "来一段新闻吧，对我说“播放金融新闻”";
                break;
            case R.drawable.ic_func_joke:

                contentStr = "你可以对我说“提醒我明天上午九点开会”";
                break;
            case R.drawable.ic_func_weather:

                content = "查看今天天气";
                // The weather, music and movie tiles clear the shared chat list, set
                // FloatRecordService.currentType and switch the robot background through the host
                // fragment. These branches need ctx to be a RobotChatActivity; the cast throws
                // otherwise, and it runs outside the try below.
                MyApplication.mRobotChatDatas.clear();
                FloatRecordService.currentType = "weather";
                ((RobotChatActivity) ctx).mHomeFragmentRobotChat.updateRobotBackgroundByType(1);
                break;
            case R.drawable.ic_func_music:

                contentStr = "你可以指定歌手、歌曲类型、歌曲名点歌哦。";
                MyApplication.mRobotChatDatas.clear();
                FloatRecordService.currentType = "musicX";
                ((RobotChatActivity) ctx).mHomeFragmentRobotChat.updateRobotBackgroundByType(3);
                break;
            case R.drawable.ic_func_movie:

                contentStr = "我有很多很多笑话哦，对我说“讲个笑话”";
                MyApplication.mRobotChatDatas.clear();
                FloatRecordService.currentType = "joke";
                ((RobotChatActivity) ctx).mHomeFragmentRobotChat.updateRobotBackgroundByType(2);
                break;
            case R.drawable.ic_func_nearby:

                contentStr = "想听音乐吗，对我说出想听的歌手或歌曲的名字，比如“播放刘德华的冰雨”。或者想看一下附近有什么景点或者酒店吗？对我说“附近有什么景点”";
                break;
            case R.drawable.ic_func_poetry:

                contentStr = "我可以跟你诗词对答哦，你说上句，我来说下句好吗";
                break;
            case R.drawable.ic_func_service:

                Intent broadIntent9 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT_OPEN");
                ctx.sendBroadcast(broadIntent9);
                break;
            case R.drawable.ic_func_smart:

                contentStr = "空调设备的开关、温度、风速、模式等控制，比如“打开空调”或者“空调温度调到20度”。温馨提示：目前硬件设备还没有完成对接，此功能仅限于体验";
                break;
            default:
                break;
        }

        // A non-empty hint is added to the app-wide chat list as a robot-side plain text message
        // (type 0). The adapter then refreshes, and the refresh broadcast asks the chat screen to
        // redraw its list.
        try {
            if (!StringUtil.isEmpty(contentStr)) {
                RobotChatBean dataRobot = new RobotChatBean();
                dataRobot.setiFlyType(0);
                dataRobot.setContentShow(contentStr);
                dataRobot.setFromMe(false);
                MyApplication.mRobotChatDatas.add(dataRobot);
                notifyDataSetChanged();
                // 刷新
                Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
                ctx.sendBroadcast(broadIntent);

                // Two hints also send their sample request at once, so an answer appears without
                // the user speaking. The hint mentioning the tower sends its question, and any
                // hint mentioning jokes, including the movie tile's, sends the joke request.
                if (contentStr.contains("广州塔")) {
                    sendContent("介绍一下广州塔");
                }

                if (contentStr.contains("笑话")) {
                    sendContent("讲个笑话");
                }
            }
            // content is set only by the weather tile; it is sent as a query without adding a hint
            // message.
            if (!StringUtil.isEmpty(content)) {
                sendContent(content);
            }
        } catch (Exception e) {
        }
    }

    private void sendContent(String content) {
        // Sends the text in the content extra of a text-understanding broadcast, then clears the
        // shared more-items list; empty text sends nothing and clears nothing.
        if (!StringUtil.isEmpty(content)) {
            // 文本理解
            Intent textbroadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_START_TEXT_UNDERSTAND");
            textbroadIntent.putExtra("content", content);
            ctx.sendBroadcast(textbroadIntent);

            MyApplication.mRobotMoreDatas.clear();
        }
    }

    // 显示短信邀请（通讯录所有联系人）
    private void showInviteDialog() {
        // Asks for confirmation first. Only okClick builds the invite text with the user's
        // recommend code and sends it as one SMS body to every number returned by
        // getAllContactsNumberStr, or shows a toast when that string is empty; cancel does
        // nothing.
        new TipDialog(ctx, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                String msgContent = "我在me社区发现了很多好玩刺激的功能，邀请你一起来体验，赶紧加入me社区找到我一起来玩吧。me社区体验链接：" + MyUrl.IP + "page/about/introduce.jsp?code="
                        + PrefereUtil.getString(PrefereUtil.RECOMMENDCODE);
                String phoneStr = IFlyCallUtil.getAllContactsNumberStr();
                if (!StringUtil.isEmpty(phoneStr)) {
                    IFlySMSUtil.sendSmsWithBody(phoneStr, msgContent);
                } else {
                    // Uses the application context, so the toast does not depend on the adapter's
                    // activity.
                    Toast.makeText(MyApplication.applicationContext, "在通讯录中未找到联系人", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void cancelClick() {
            }
        }).setTip("邀请体验操作将以短信的方式发送给你手机通讯录的全部联系人，是否确认执行该操作？").show();
    }

    /**
     * Caches the child views of item_robot_main so a recycled row is rebound without repeated
     * lookups; there is one Holder per inflated view, stored as that view's tag.
     */
    class Holder {
        private MyListView mFloatListview;
        private LinearLayout mFloatMapLL;
        RelativeLayout layout_robot_intro, layout_robot_float, layout_robot_share, layout_me_chat, layout_robot_chat, layout_robot_weather;
        ImageView iv_me_logo;
        ImageView iv_robot_logo, iv_robot_intro_logo, iv_robot_share_logo, iv_robot_content_image;
        TextView tv_me_content, tv_robot_content, tv_robot_float_set, tv_robot_float_content, tv_robot_share, tv_robot_share_content;
        // 了解me的功能集合
        TextView tv_robot_intro_fun_title;
        ViewPager rv_robot_intro_fun_items;
        LinearLayout ll_robot_intro_fun_dots;

        // 天气
        ImageView iv_weather_icon;
        TextView tv_weather_citydate, tv_weather_updatetime, tv_weather_info, tv_weather_temprange, tv_weather_humidity, tv_weather_airquality, tv_weather_pm, tv_weather_wind;

        //气泡推荐列表
        RelativeLayout robot_chat_recommend;
        TextView title_name;
        ImageView recommend_img;
    }
}
