/*
 * Shows the robot's summary from locally stored preferences first. For a signed-in user it then
 * refreshes part of that store from the server and redraws. refreshUI is the one place that turns
 * preferences into views, so onResume and the network callback both end in it. loadData only
 * writes preferences and never sets views itself. The four buttons open the growth screens, and
 * coming back from any of them triggers onResume, so values they changed appear here.
 */
package com.telbera.meshequ.activity.robot;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.ConfigBean;
import com.telbera.meshequ.bean.ConfigFeatureBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.Tools;

/**
 * The robot's card, opened by tapping the robot's picture in the chat list: its background,
 * figure, name, number and brain grade, with the four growth screens (background, figure, voice,
 * brain). The stored values are shown at once; the user's configuration is then fetched and the
 * background and robot number refreshed from it.
 */
public class RobotDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Prefix joined to the stored relative paths of both the background and the figure picture.
     */
    private static final String IMAGE_HOST = "http://203.0.113.10:8080/";

    private ImageView iv_robot_bg;
    private ImageView iv_robot_figure;
    private TextView tv_robot_name;
    private TextView tv_robot_number;
    private TextView tv_robot_grade;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_robot_detail);
        initSwipeBackView();
        titleText("我的机器人");
        iv_robot_bg = (ImageView) findViewById(R.id.iv_robot_bg);
        iv_robot_figure = (ImageView) findViewById(R.id.iv_robot_figure);
        tv_robot_name = (TextView) findViewById(R.id.tv_robot_name);
        tv_robot_number = (TextView) findViewById(R.id.tv_robot_number);
        tv_robot_grade = (TextView) findViewById(R.id.tv_robot_grade);
        findViewById(R.id.tv_robot_set_background).setOnClickListener(this);
        findViewById(R.id.tv_robot_set_feature).setOnClickListener(this);
        findViewById(R.id.tv_robot_set_voice).setOnClickListener(this);
        findViewById(R.id.tv_robot_set_brain).setOnClickListener(this);
        refreshUI();
        // A guest sees only what is stored locally, since the request sends the stored user id.
        if (!Tools.isUnLogin()) {
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    private void refreshUI() {
        MyFunc.displayImage(IMAGE_HOST + PrefereUtil.getString(PrefereUtil.BACKGROUNDURL), iv_robot_bg,
                R.drawable.default_robot_platform_background);
        MyFunc.displayImage(IMAGE_HOST + PrefereUtil.getString(PrefereUtil.AVATARURL), iv_robot_figure,
                R.drawable.default_user_bg_img);
        String name = PrefereUtil.getString(PrefereUtil.USERNAME);
        // An empty name shows 未设置 and an empty number shows 暂无, rather than a blank after the
        // label.
        tv_robot_name.setText("名字：" + (StringUtil.isEmpty(name) ? "未设置" : name));
        String number = PrefereUtil.getString(PrefereUtil.ROBOTNUMBER);
        tv_robot_number.setText("编号：" + (StringUtil.isEmpty(number) ? "暂无" : number));
        // The grade goes through RobotBrainMainActivity.getBrainGrade, so an out-of-range stored
        // value shows as Lv1 here as well.
        tv_robot_grade.setText("大脑等级：Lv" + RobotBrainMainActivity.getBrainGrade());
    }

    /** The user's configuration: background (own or gallery picture) and robot number. */
    private void loadData() {
        // No further call is made on the request object. buildParams adds the user id, and the
        // callbacks below handle the reply.
        new MyHttpRequest(MyUrl.IP + "userPositionController.do?getUserConfiguration") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // isFinishing is checked first, so a reply that arrives after the screen has
                // closed neither writes preferences nor redraws.
                if (isFinishing() || !jsonIsSuccess(result) || !jsonObjNotNull(result)) {
                    return;
                }
                ConfigBean dataObj = MyFunc.jsonParce(result.obj, ConfigBean.class);
                if (dataObj == null) {
                    return;
                }
                ConfigFeatureBean config = dataObj.configInfo;
                if (config != null) {
                    // galleryId 0 is the user's own picture, otherwise a gallery picture.
                    String path = config.galleryId == 0 ? config.userGalleryPath : config.galleryUserPath;
                    // An empty chosen path leaves both the stored type and the URL untouched, so
                    // the previous background stays.
                    if (!TextUtils.isEmpty(path)) {
                        // The stored type is the inverse of galleryId being 0. Example: galleryId
                        // 0 with userGalleryPath set stores type 1 and that path; galleryId 7
                        // stores type 0 and galleryUserPath.
                        PrefereUtil.putInt(PrefereUtil.BACKGROUNDTYPE, config.galleryId == 0 ? 1 : 0);
                        PrefereUtil.putString(PrefereUtil.BACKGROUNDURL, path);
                    }
                }
                // WW is stored only when it is non-empty and does not contain the text null.
                // Otherwise the previously stored number stays.
                if (!(TextUtils.isEmpty(dataObj.WW) || dataObj.WW.contains("null"))) {
                    PrefereUtil.putString(PrefereUtil.ROBOTNUMBER, dataObj.WW);
                }
                // Redraws whether or not anything was stored.
                refreshUI();
            }

            // A failed request leaves the stored values on screen and shows no message.
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void buildParams() {
                addParam("userId", PrefereUtil.getString(PrefereUtil.USERID));
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each growth screen is started plainly with no result expected. Their changes reach this
        // screen through onResume.
        switch (v.getId()) {
            case R.id.tv_robot_set_background:
                openActivity(RobotBackgroundMainActivity.class);
                break;
            case R.id.tv_robot_set_feature:
                openActivity(RobotFeatureMainActivity.class);
                break;
            case R.id.tv_robot_set_voice:
                openActivity(RobotVoiceMainActivity.class);
                break;
            case R.id.tv_robot_set_brain:
                openActivity(RobotBrainMainActivity.class);
                break;
            default:
                break;
        }
    }
}
