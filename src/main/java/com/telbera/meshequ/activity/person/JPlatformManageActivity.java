/*
 * Drives a management screen that shows the user's profile and verification state, opens
 * robot-growth and settings screens, toggles a floating-window flag and uploads a new avatar.
 * initView reads cached preferences, binds views, makes this activity the one click listener and
 * paints the UI. onResume then fetches the profile from the server. That response overwrites
 * userType and certificateStatus, persists them and repaints through refreshUI, and both auth
 * click handlers read the same pair. The avatar path runs from a camera-permission check to a
 * picker dialog, then onActivityResult scales the image to a file, sendPotrait uploads it and
 * posts the returned download URL, and getData reloads the profile.
 */
package com.telbera.meshequ.activity.person;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.robot.RobotBackgroundMainActivity;
import com.telbera.meshequ.activity.robot.RobotBrainMainActivity;
import com.telbera.meshequ.activity.robot.RobotFeatureActivity;
import com.telbera.meshequ.activity.robot.RobotFeatureMainActivity;
import com.telbera.meshequ.activity.robot.RobotVoiceMainActivity;
import com.telbera.meshequ.activity.setting.SettingActivity;
import com.telbera.meshequ.activity.setting.UserActivity;
import com.telbera.meshequ.ar.ARScanActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.bean.UserInfoBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.CustomSingleChoiceDialog;
import com.telbera.meshequ.dialog.SelectPicDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;
import com.telbera.meshequ.view.other.CoreImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class JPlatformManageActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = JPlatformManageActivity.class.getClass().getSimpleName();

    private Context ctx;
    private TextView topTitleTv;
    private ImageButton topLeftIB;

    private RelativeLayout rl_user_center;
    private RelativeLayout rl_shop_center;
    private RelativeLayout rl_user_info;
    private RelativeLayout rl_setting;
    private CoreImageView iv_user_logo;
    private TextView tv_user_nick;
    private TextView tv_user_account;
    private TextView tv_auth_user;
    private TextView tv_auth_shop;
    private ImageView tv_robot_grow_1;
    private ImageView tv_robot_grow_2;
    private ImageView tv_robot_grow_3;
    private ImageView tv_robot_grow_4;
    private TextView tv_robot_manage_grow_background;
    private TextView tv_robot_manage_grow_feature;
    private TextView tv_robot_manage_grow_voice;
    private TextView tv_robot_manage_grow_brain;
    private TextView tv_robot_manage_arscan;
    private TextView tv_robot_manage_float;

    /**
     * userType and certificateStatus are read by refreshUI, onClickAuthUser and onClickAuthShop.
     * initView restores userType from preferences, but certificateStatus is not read from
     * preferences there, so it stays 0 until the first getData response sets both.
     */
    private int userType = 0;
    private int certificateStatus = 0;
    private SelectPicDialog dialog;
    private CommitProgress cp2;

    /**
     * Request code passed to requestPermissions in openChoosePicDlg and matched in
     * onRequestPermissionsResult.
     */
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 41;
    /**
     * Request codes that onActivityResult switches on. CROP_PHOTO is 0, the same literal that
     * startPhotoZoom passes to startActivityForResult.
     */
    public static final int CROP_PHOTO = 0;//裁剪图片
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;//照相
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;//相册

    CustomSingleChoiceDialog singleChoiceDialog;
    private String voiceKind;
    private String voiceKindShow;
    /**
     * valueArr and valueVoiceArr are parallel arrays filled in showMultiChoiceDialog. A list
     * position picks a display label from the first and the matching stored value from the second.
     */
    private String[] valueArr;
    private String[] valueVoiceArr;
    /**
     * Display labels for the voice list. Position i pairs with MyConstant.valueArrYYConst[i], so
     * the order here must match that array. The first entry is the fallback label when none is
     * stored.
     */
    private String[] valueArrYY = {"小燕(青年女声)", "小峰(青年男声)", "楠楠(童声)", "老孙(中年男声)", "小筠(女声播音员)"
            , "鸭先生(卡通人物)", "小丸子(卡通人物)", "粤语 大龙(青年男声)", "粤语 小梅(青年女声)", "台普 晓琳(青年女声)"
            , "东北话 晓倩(青年女声)", "四川话 小蓉(青年女声)", "河南话 小坤(青年男声)", "湖南话 小强(青年男声)"};

    /**
     * Mirrors the ROBOT_SET_FLOAT preference; it is loaded in initView and written back on every
     * toggle.
     */
    private boolean isFloatOpen = false;

    /**
     * Both names are built once when the activity instance is created. Every avatar upload from
     * this instance writes to the same file name, and the camera always writes to the same
     * temporary Uri.
     */
    private String userHeadName = "upload_file_" + System.currentTimeMillis() + "_user_head.jpg";
    /**
     * The camera intent writes its image to this Uri, and the SELECT_PIC_BY_TACK_PHOTO branch
     * reads it back from the same field. Both must refer to the same location.
     */
    private Uri fileUri = Uri.fromFile(new File(Tools.createImagePath("camera_temp_img_" + System.currentTimeMillis() + ".jpg")));

    private UserInfoBean detail;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jplatform_manage);
        this.ctx = this;
        // Only the cached user type is restored here; certificateStatus waits for the server.
        userType = PrefereUtil.getInt(PrefereUtil.USERTYPE, 0);
        voiceKind = PrefereUtil.getString(PrefereUtil.ROBOT_SET_KIND);
        voiceKindShow = PrefereUtil.getString(PrefereUtil.ROBOT_SET_KIND_SHOW);
        // When no label has been saved yet, the first list entry is shown as the default.
        if (StringUtil.isEmpty(voiceKindShow)) {
            voiceKindShow = valueArrYY[0];
        }
        isFloatOpen = PrefereUtil.getBoolean(PrefereUtil.ROBOT_SET_FLOAT, false);
        // The order matters. Views must be found before setViews attaches listeners and calls
        // refreshUI, and refreshVoiceSetUI writes into tv_robot_manage_float.
        findViews();
        setViews();
        refreshVoiceSetUI();
    }

    private void findViews() {
        this.topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
        this.topTitleTv.setText("管理中心");
        this.topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
        this.topLeftIB.setVisibility(View.VISIBLE);
        this.topLeftIB.setImageResource(R.drawable.icon_back);

        this.iv_user_logo = (CoreImageView) findViewById(R.id.iv_user_logo);
        this.tv_user_nick = (TextView) findViewById(R.id.tv_user_nick);
        this.tv_user_account = (TextView) findViewById(R.id.tv_user_account);
        this.tv_auth_user = (TextView) findViewById(R.id.tv_auth_user);
        this.tv_auth_shop = (TextView) findViewById(R.id.tv_auth_shop);
        this.rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
        this.rl_user_center = (RelativeLayout) findViewById(R.id.rl_user_center);
        this.rl_shop_center = (RelativeLayout) findViewById(R.id.rl_shop_center);
        this.rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        this.tv_robot_grow_1 = (ImageView) findViewById(R.id.tv_robot_grow_1);
        this.tv_robot_grow_2 = (ImageView) findViewById(R.id.tv_robot_grow_2);
        this.tv_robot_grow_3 = (ImageView) findViewById(R.id.tv_robot_grow_3);
        this.tv_robot_grow_4 = (ImageView) findViewById(R.id.tv_robot_grow_4);
        this.tv_robot_manage_grow_background = (TextView) findViewById(R.id.tv_robot_manage_grow_background);
        this.tv_robot_manage_grow_feature = (TextView) findViewById(R.id.tv_robot_manage_grow_feature);
        this.tv_robot_manage_grow_voice = (TextView) findViewById(R.id.tv_robot_manage_grow_voice);
        this.tv_robot_manage_grow_brain = (TextView) findViewById(R.id.tv_robot_manage_grow_brain);
        this.tv_robot_manage_arscan = (TextView) findViewById(R.id.tv_robot_manage_arscan);
        this.tv_robot_manage_float = (TextView) findViewById(R.id.tv_robot_manage_float);
    }

    /**
     * Every clickable view routes to onClick below. refreshUI runs at the end, so the first paint
     * uses the cached userType and certificateStatus still at 0.
     */
    private void setViews() {
        topLeftIB.setOnClickListener(this);
        iv_user_logo.setOnClickListener(this);
        tv_auth_user.setOnClickListener(this);
        tv_auth_shop.setOnClickListener(this);
        rl_user_center.setOnClickListener(this);
        rl_shop_center.setOnClickListener(this);
        rl_user_info.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        tv_robot_manage_grow_background.setOnClickListener(this);
        tv_robot_manage_grow_feature.setOnClickListener(this);
        tv_robot_manage_grow_voice.setOnClickListener(this);
        tv_robot_manage_grow_brain.setOnClickListener(this);
        tv_robot_manage_float.setOnClickListener(this);
        tv_robot_manage_arscan.setOnClickListener(this);
        refreshUI();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids not listed fall through to default and are ignored.
        switch (v.getId()) {
            case R.id.rl_user_info:
                openActivity(UserActivity.class);
                break;
            // Tapping the avatar opens RobotFeatureActivity rather than a picture chooser.
            case R.id.iv_user_logo:
                Intent intent5 = new Intent(ctx, RobotFeatureActivity.class);
                startActivity(intent5);
                break;
            case R.id.tv_auth_shop:  //身份认证
                onClickAuthShop();
                break;
            case R.id.tv_auth_user:  //身份认证
                onClickAuthUser();
                break;
            case R.id.rl_user_center:  //用户中心
                Intent intent = new Intent(ctx, JCenterPersonActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_shop_center:  //商户中心
                Intent intent2 = new Intent(ctx, JCenterShopActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_setting:  //系统设置
                Intent intent3 = new Intent(ctx, SettingActivity.class);
                startActivity(intent3);
                break;
            case R.id.tv_robot_manage_grow_background:  //成长背景
                Intent intent4 = new Intent(ctx, RobotBackgroundMainActivity.class);
                startActivity(intent4);
                break;
            case R.id.tv_robot_manage_grow_feature:  //成长形象
                Intent intentRobotFeature = new Intent(ctx, RobotFeatureMainActivity.class);
                startActivity(intentRobotFeature);
                break;
            case R.id.tv_robot_manage_grow_voice:  //成长语音
                Intent intentRobotVoice = new Intent(ctx, RobotVoiceMainActivity.class);
                startActivity(intentRobotVoice);
                break;
            case R.id.tv_robot_manage_grow_brain:  //成长大脑
                Intent intentBrain = new Intent(ctx, RobotBrainMainActivity.class);
                startActivity(intentBrain);
                break;
            case R.id.tv_robot_manage_arscan:  //扫一扫
                openActivity(ARScanActivity.class);
                break;
            case R.id.tv_robot_manage_float:  //悬浮窗开关
                // Flips the flag, relabels the button, then saves the new value to preferences so
                // it survives the activity.
                isFloatOpen = !isFloatOpen;
                refreshVoiceSetUI();
                PrefereUtil.putBoolean(PrefereUtil.ROBOT_SET_FLOAT, isFloatOpen);
                break;
            case R.id.bar_left_ib:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Points both working arrays at the voice lists and shows a single-choice dialog whose clicks
     * go to OnListItemClick. The show is skipped while the activity is finishing, so no dialog is
     * attached to a window that is going away.
     */
    public void showMultiChoiceDialog() {
        valueArr = valueArrYY;
        valueVoiceArr = MyConstant.valueArrYYConst;
        singleChoiceDialog = new CustomSingleChoiceDialog.Builder(this).setTitle("请选择").setChoiceItems(valueArr, new OnListItemClick()).create();
        if (!isFinishing()) {
            singleChoiceDialog.show();
        }
    }

    /**
     * Saves the stored value and the display label, then broadcasts a bare action with no extras.
     * Any receiver must read the new choice from preferences, so the saves have to come before
     * sendBroadcast.
     */
    private void resetVoiceParams() {
        PrefereUtil.putString(PrefereUtil.ROBOT_SET_KIND, voiceKind);
        PrefereUtil.putString(PrefereUtil.ROBOT_SET_KIND_SHOW, voiceKindShow);
        //播放器参数
        Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_VOICE_SET");
        sendBroadcast(broadIntent);
    }

    /**
     * The button text is derived only from isFloatOpen, so call this after every change to the
     * flag.
     */
    private void refreshVoiceSetUI() {
        if (isFloatOpen) {
            tv_robot_manage_float.setText("悬浮窗已开启");
        } else {
            tv_robot_manage_float.setText("悬浮窗已关闭");
        }
    }

    /**
     * Decides the shop-verification tap from userType and certificateStatus. For userType 1, only
     * status 1 opens JAuthShopActivity; statuses 0, 2 and 3 ask for identity verification first.
     * For userType 2, statuses 0 and 3 open the form with the status passed as "type" (for example
     * type 3 after a rejection), status 1 says it is already done, and status 2 says review is
     * pending. userType 0 only shows a toast, and unknown values do nothing.
     */
    private void onClickAuthShop() {
        switch (userType) {
            case 0: //普通用户
                showToast("请先实名认证");
                break;
            case 1:
                switch (certificateStatus) {
                    case 0: //未认证
                        showToast("请先实名认证");
                        break;
                    case 1: //已确认
                        Intent intent = new Intent(ctx, JAuthShopActivity.class);
                        intent.putExtra("type", certificateStatus);
                        startActivity(intent);
                        break;
                    case 2: //审核中
                        showToast("请先实名认证");
                        break;
                    case 3: //被拒绝
                        showToast("请先实名认证");
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (certificateStatus) {
                    case 0: //未认证
                        Intent intent = new Intent(ctx, JAuthShopActivity.class);
                        intent.putExtra("type", certificateStatus);
                        startActivity(intent);
                        break;
                    case 1: //已确认
                        showToast("您已完成商家认证");
                        break;
                    case 2: //审核中
                        showToast("工作人员正在审核你的资料，请耐心等待");
                        break;
                    case 3: //被拒绝
                        Intent intent2 = new Intent(ctx, JAuthShopActivity.class);
                        intent2.putExtra("type", certificateStatus);
                        startActivity(intent2);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides the identity-verification tap. userType 0 always opens JAuthUserActivity with the
     * current status as "type". userType 1 opens it for status 0 or 3, and shows a toast for 1
     * (done) or 2 (in review). userType 2 is treated as already verified. Unknown values do
     * nothing.
     */
    private void onClickAuthUser() {
        switch (userType) {
            case 0: { //普通用户
                Intent intent = new Intent(ctx, JAuthUserActivity.class);
                intent.putExtra("type", certificateStatus);
                startActivity(intent);
                break;
            }
            case 1:
                switch (certificateStatus) {
                    case 0: //未认证
                        Intent intent = new Intent(ctx, JAuthUserActivity.class);
                        intent.putExtra("type", certificateStatus);
                        startActivity(intent);
                        break;
                    case 1: //已确认
                        showToast("您已完成实名认证");
                        break;
                    case 2: //审核中
                        showToast("工作人员正在审核你的资料，请耐心等待");
                        break;
                    case 3: //被拒绝
                        Intent intent2 = new Intent(ctx, JAuthUserActivity.class);
                        intent2.putExtra("type", certificateStatus);
                        startActivity(intent2);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                showToast("已实名认证");
                break;
            default:
                break;
        }
    }

    /**
     * Repaints the growth icons and the verification labels from preferences and the two shared
     * fields. It is called at start-up and after each profile load.
     */
    private void refreshUI() {
        // Grade n shows the first n icons. For example, grade 3 makes icons 1 to 3 visible and
        // hides icon 4. Grade 0, the default 1 and any value outside 0 to 4 show only the first
        // icon.
        int robotGrade = PrefereUtil.getInt(PrefereUtil.ROBOTBRAINGRADE, 1);
        switch (robotGrade) {
            case 0:
            case 1:
                tv_robot_grow_1.setVisibility(View.VISIBLE);
                tv_robot_grow_2.setVisibility(View.GONE);
                tv_robot_grow_3.setVisibility(View.GONE);
                tv_robot_grow_4.setVisibility(View.GONE);
                break;
            case 2:
                tv_robot_grow_1.setVisibility(View.VISIBLE);
                tv_robot_grow_2.setVisibility(View.VISIBLE);
                tv_robot_grow_3.setVisibility(View.GONE);
                tv_robot_grow_4.setVisibility(View.GONE);
                break;
            case 3:
                tv_robot_grow_1.setVisibility(View.VISIBLE);
                tv_robot_grow_2.setVisibility(View.VISIBLE);
                tv_robot_grow_3.setVisibility(View.VISIBLE);
                tv_robot_grow_4.setVisibility(View.GONE);
                break;
            case 4:
                tv_robot_grow_1.setVisibility(View.VISIBLE);
                tv_robot_grow_2.setVisibility(View.VISIBLE);
                tv_robot_grow_3.setVisibility(View.VISIBLE);
                tv_robot_grow_4.setVisibility(View.VISIBLE);
                break;
            default:
                tv_robot_grow_1.setVisibility(View.VISIBLE);
                tv_robot_grow_2.setVisibility(View.GONE);
                tv_robot_grow_3.setVisibility(View.GONE);
                tv_robot_grow_4.setVisibility(View.GONE);
                break;
        }

        // The shop-center row is hidden first and made visible again only for userType 2, or for
        // userType 1 with status 1. Any other combination leaves it hidden.
        rl_shop_center.setVisibility(View.GONE);

        // userType 0 and userType 1 show a user-level status. userType 2 always shows identity as
        // verified, and certificateStatus then describes the shop verification. An unknown status
        // leaves both labels as they were.
        switch (userType) {
            case 0: //普通用户
                tv_auth_user.setText("未认证实名");
                tv_auth_shop.setText("未认证商家");
                break;
            case 1:
                switch (certificateStatus) {
                    case 0: //未认证
                        tv_auth_user.setText("未认证实名");
                        tv_auth_shop.setText("未认证商家");
                        break;
                    case 1: //已确认
                        rl_shop_center.setVisibility(View.VISIBLE);
                        tv_auth_user.setText("已认证实名");
                        tv_auth_shop.setText("未认证商家");
                        break;
                    case 2: //审核中
                        tv_auth_user.setText("实名审核中");
                        tv_auth_shop.setText("未认证商家");
                        break;
                    case 3: //被拒绝
                        tv_auth_user.setText("未通过审核");
                        tv_auth_shop.setText("未认证商家");
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                rl_shop_center.setVisibility(View.VISIBLE);
                switch (certificateStatus) {
                    case 0: //未认证
                        tv_auth_user.setText("已认证实名");
                        tv_auth_shop.setText("未认证商家");
                        break;
                    case 1: //已确认
                        tv_auth_user.setText("已认证实名");
                        tv_auth_shop.setText("已认证商家");
                        break;
                    case 2: //审核中
                        tv_auth_user.setText("已认证实名");
                        tv_auth_shop.setText("商家审核中");
                        break;
                    case 3: //被拒绝
                        tv_auth_user.setText("已认证实名");
                        tv_auth_shop.setText("未通过审核");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the current user's profile. The anonymous request is only constructed, with no further
     * call, and buildParams adds no parameters.
     */
    private void getData() {
        new MyHttpRequest(MyUrl.IP + "userController.do?myInfo2ForApp") {

            @Override
            public void buildParams() {
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // ctx is checked again before touching views, and nothing happens unless the
                // parsed result passes jsonObjNotNull.
                if (ctx != null && jsonObjNotNull(result)) {
                    detail = MyFunc.jsonParce(result.obj, UserInfoBean.class);
                    if (ctx != null && detail != null) {
                        // Builds the app-wide user from the response (name, type and avatar) while
                        // keeping the stored user id and token.
                        User mUser = new User();
                        mUser.userId = PrefereUtil.getString(PrefereUtil.USERID);
                        mUser.userName = detail.userName;
                        mUser.userType = detail.userType;
                        mUser.avatarUrl = detail.avatarUrl;
                        mUser.usertoken = PrefereUtil.getString(PrefereUtil.USERTOKEN);
                        MyApplication.applicationContext.saveUser(mUser);
                        // Replaces the shared fields and persists both, so the auth handlers and
                        // the next initView see the server's values.
                        userType = detail.userType;
                        certificateStatus = detail.certificateStatus;
                        PrefereUtil.putInt(PrefereUtil.USERTYPE, userType);
                        PrefereUtil.putInt(PrefereUtil.CERTIFICATESTATE, certificateStatus);
                        //给界面赋值
                        tv_user_nick.setText("" + detail.userName);
                        // The phone number from the response comes first, then the cached account.
                        // If both are empty, the account label keeps its previous text.
                        if (!TextUtils.isEmpty(detail.mobile)) {
                            tv_user_account.setText("账号：" + detail.mobile);
                        } else if (!StringUtil.isEmpty(PrefereUtil.getString(PrefereUtil.USERACCOUNT))) {
                            tv_user_account.setText("账号：" + PrefereUtil.getString(PrefereUtil.USERACCOUNT));
                        }
                        // Repaints only after the shared fields are updated, so the labels match
                        // the new state.
                        refreshUI();
                    }
                }
            }

            @Override
            public void onFailure(final String msg) {
                // Any load failure shows a toast and closes the screen. Because onResume calls
                // getData, a failed network call on return also closes it.
                if (ctx != null) {
                    showToast(R.string.toast_connect_fail);
                    finish();
                }
            }
        };
    }

    /**
     * Handles a pick in the voice dialog, using the same position for the label array and the
     * value array.
     */
    class OnListItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is dismissed before the choice is applied.
            if (null != singleChoiceDialog) {
                singleChoiceDialog.dismiss();
            }
            voiceKindShow = valueArr[position];
            try {
                // Keeps only the text before the first "(". For example, "小燕(青年女声)" becomes "小燕".
                // indexPos > 0 leaves labels with no parenthesis (-1) or one at the very start (0)
                // unchanged.
                int indexPos = voiceKindShow.indexOf("(");
                if (indexPos > 0) {
                    voiceKindShow = voiceKindShow.substring(0, indexPos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stored value comes from the parallel array at the same position, not from the
            // trimmed label.
            voiceKind = valueVoiceArr[position];
            resetVoiceParams();
            refreshVoiceSetUI();
        }
    }

    /**
     * Without camera permission it shows a tip dialog whose OK button requests the permission with
     * code 41. The grant is handled in onRequestPermissionsResult, which opens the same picker
     * dialog.
     */
    private void openChoosePicDlg() {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new TipDialog(ctx, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                }

                @Override
                public void cancelClick() {
                    showToast("你没有授予照相机权限，请求失败！");
                }
            }).setTip("您没有授予照相机权限喔，进入设置？").show();
        } else {
            // The picker dialog is built once and reused on later calls.
            if (dialog == null) {
                dialog = new SelectPicDialog(ctx, new SelectPicDialog.SelectInterface() {
                    @Override
                    public void gallaryClick() {
                        Intent it = new Intent(Intent.ACTION_PICK, null);
                        it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // The gallery result returns the chosen image as a Uri in the result
                        // intent's data.
                        startActivityForResult(it, SELECT_PIC_BY_PICK_PHOTO);
                    }

                    @Override
                    public void cameraClick() {
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its image to fileUri, so the result branch reads
                            // that Uri instead of the returned intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
                        } catch (ActivityNotFoundException e) {
                            showToast("启动照相机失败！");
                        }
                    }
                });
            }
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result returns before super.onActivityResult is called, so the base class
        // never sees cancellations for any request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case SELECT_PIC_BY_TACK_PHOTO:
                if (ctx != null) {
                    //启动相机，拍照完成
                    Bitmap bmNew = BitmapUtils.scaleBitmap(ctx, fileUri, 250, 250);
                    File tempFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, userHeadName);
                    //使用cp2提示 发送中
                    cp2 = new CommitProgress(ctx, "正在连接");
                    sendPotrait(tempFile);
                }
                break;
            case SELECT_PIC_BY_PICK_PHOTO:
                // The gallery branch needs the result intent, since the picked Uri comes from it.
                if (data != null && ctx != null) {
                    //相册回调
                    Uri uri = data.getData();
                    Bitmap bmNew = BitmapUtils.scaleBitmap(ctx, uri, 250, 250);
                    File tempFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, userHeadName);
                    //使用cp2提示 发送中
                    cp2 = new CommitProgress(ctx, "正在连接");
                    sendPotrait(tempFile);
                }
                break;
            // Handles the crop started by startPhotoZoom. With return-data set, the cropped bitmap
            // arrives in the "data" extra.
            case CROP_PHOTO:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        if (photo != null) {
                            Bitmap smallPhoto = BitmapUtils.compressImage(photo, 100, 100L);
                            // The compressed bitmap is shown on the avatar at once, before the
                            // upload finishes.
                            iv_user_logo.setImageBitmap(smallPhoto);
                            File tempFile = BitmapUtils.BitmapToFile(smallPhoto, MyConstant.IMAGE_DIR, userHeadName);
                            //使用cp2提示 发送中
                            cp2 = new CommitProgress(ctx, "正在连接");
                            sendPotrait(tempFile);
                        }
                    }

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks a crop activity for a 1:1 crop scaled to 250×250 and returned inline as a bitmap. The
     * literal request code 0 equals CROP_PHOTO.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Uploads the avatar file, then sends the returned download URL to the profile endpoint. When
     * that succeeds, getData reloads the profile.
     */
    private void sendPotrait(final File tempFile) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The listener is set before uploadFile is called, so the completion callback is in place
        // when the upload ends.
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void initUpload(int fileSize) {
            }

            @Override
            public void onUploadProcess(int uploadSize) {

            }

            @Override
            public void onUploadDone(int responseCode, String message) {
                // Only a body that starts with "{" is parsed as JSON; any other reply hides the
                // progress and shows a connection-failure toast.
                if (message.trim().startsWith("{")) {
                    final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                    // A "sessionTimeOut" status triggers an automatic login and then retries with
                    // the same file. A repeated timeout repeats this cycle.
                    if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
                        MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                            @Override
                            public void onSuccess(String resultStr) {
                                sendPotrait(tempFile);
                            }

                            @Override
                            public void onFailure(String msg) {
                                // UI work from upload callbacks is posted to the main thread and
                                // skipped once the activity is finishing.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!isFinishing()) {
                                            cp2.hide();
                                            showToast(R.string.toast_connect_fail);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        if (jsonObjNotNull(jsonResult)) {
                            // obj is parsed as a JSON array, and a non-empty array means the file
                            // was stored. The first element's downloadUrl becomes the new avatar
                            // URL.
                            if (JSON.parseArray(jsonResult.obj).size() != 0) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!isFinishing()) {
                                            // The progress dialog closes as soon as the upload
                                            // part succeeds, before the second request starts.
                                            cp2.hide();
                                        }
                                    }
                                });
                                //得到路径后，与服务器交互上传路径
                                new MyHttpRequest(MyUrl.IP + "userController.do?portraitUpload") {

                                    @Override
                                    public void buildParams() {
                                        // The array is parsed again here, and only element 0 is
                                        // used.
                                        addParam("avatarUrl", JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl"));
                                    }

                                    @Override
                                    public void onSuccess(String resultStr) {
                                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                        if (ctx != null) {
                                            jsonShowMsg(result);
                                            // jsonShowMsg reports the server message either way,
                                            // and only a successful result reloads the profile.
                                            if (jsonIsSuccess(result)) {
                                                getData();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        if (ctx != null) {
                                            showToast(R.string.toast_connect_fail);
                                        }
                                    }
                                };
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!isFinishing()) {
                                            cp2.hide();
                                            showToast(R.string.toast_connect_fail);
                                        }
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!isFinishing()) {
                                        cp2.hide();
                                        showToast(R.string.toast_connect_fail);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                cp2.hide();
                                showToast(R.string.toast_connect_fail);
                            }
                        }
                    });
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        // The file is sent under the form field "portrait" with an empty parameter map.
        uploadUtil.uploadFile(tempFile, "portrait", "http://files.example:8080/attachController.do?uploadFiles", params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the base class. An empty grantResults array is treated
        // as a refusal.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Builds the same lazily created picker as openChoosePicDlg. If either copy
                // changes, the other must change to match.
                if (dialog == null) {
                    dialog = new SelectPicDialog(ctx, new SelectPicDialog.SelectInterface() {
                        @Override
                        public void gallaryClick() {
                            Intent it = new Intent(Intent.ACTION_PICK, null);
                            it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(it, SELECT_PIC_BY_PICK_PHOTO);
                        }

                        @Override
                        public void cameraClick() {
                            try {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
                            } catch (ActivityNotFoundException e) {
                                showToast("启动照相机失败！");
                            }
                        }
                    });
                }
                dialog.show();
            } else {
                showToast("你没有授予照相机权限，请求失败！");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile on every resume, so changes made in the verification screens show
        // when the user returns.
        getData();
        // The avatar is loaded only when a figure path is stored; otherwise the view keeps
        // whatever it already shows.
        if (StringUtil.isNotEmpty(PrefereUtil.getString(PrefereUtil.HOME_USER_FIGURE))) {
            MyFunc.displayImage("http://203.0.113.10:8081/" + PrefereUtil.getString(PrefereUtil.HOME_USER_FIGURE), iv_user_logo, R.drawable.default_user_bg_img);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
