/*
 * Builds the logged-in user's profile page: a pull-to-refresh header with avatar, name, signature,
 * balance, a certification label and a friend QR code, plus a grid of shortcuts into the user's
 * other screens. getData fetches the profile, caches it in detail and the userType and
 * certificateStatus fields, saves a User through the application object and then redraws labels
 * (initData) and the QR code (refreshQRCode, optionally after QRCodeGenerate downloads the avatar
 * as its logo). Tapping the avatar runs a chain: camera permission check, picture dialog,
 * onActivityResult scaling the image to a file, sendPotrait uploading it and registering the
 * returned URL, then getData again. Views are looked up in onActivityCreated, so onResume and
 * every callback depend on that having run first.
 */
package com.telbera.meshequ.activity.homepage;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.activity.other.CompanyAuthActivity;
import com.telbera.meshequ.activity.other.ModifyInfoActivity;
import com.telbera.meshequ.activity.other.PersonalAuthActivity;
import com.telbera.meshequ.activity.person.MyAttentionActivity;
import com.telbera.meshequ.activity.person.MyCollectActivity;
import com.telbera.meshequ.activity.person.MyLiveActivity;
import com.telbera.meshequ.activity.person.MyThingsActivity;
import com.telbera.meshequ.activity.person.MyWalletActivity;
import com.telbera.meshequ.activity.setting.SettingActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.bean.UserInfoBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.SelectPicDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.dialog.TipImgDialog;
import com.telbera.meshequ.popupwindow.ShareThingsPopupWindow;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class HomeFragment05 extends BaseFragment implements View.OnClickListener {
    /**
     * Pull-to-refresh is switched on only for logged-in users (PULL_FROM_START in onResume) and
     * disabled otherwise.
     */
    private PullToRefreshScrollView pull_refresh_scrollview;
    private ImageView iv_head, iv_code;
    private TextView tv_name, tv_signature, tv_yu_e;
    /**
     * Last profile parsed by either info request; onResume reads its signature and the settings
     * shortcut reads its contact phone.
     */
    private UserInfoBean detail;//详情
    /**
     * Set by the one-argument constructor. With the no-argument constructor it stays null until
     * the avatar is tapped, and the callbacks below that check ctx then skip their UI work.
     */
    private Context ctx = null;
    private CommitProgress cp;
    private CommitProgress cp2;
    private SelectPicDialog dialog;
    private ShareThingsPopupWindow mShareThingsPopupWindow;
    /**
     * Both this and certificateStatus are copied from detail on each successful info request, then
     * read by initData and the certification click handler.
     */
    private int userType = 0;//0 普通用户 1 达人 2 商家
    private int certificateStatus = 0;//0 未认证 1 已认证 2.认证中 3认证失败
    /**
     * The name is fixed when the fragment is constructed, so every avatar upload from this
     * instance writes the same file in MyConstant.IMAGE_DIR, replacing the previous one.
     */
    private String userHeadName = "upload_file_" + System.currentTimeMillis() + "_user_head.jpg";//上传头像的图片名称
    /**
     * Built once per instance; the camera is told to write here and the SELECT_PIC_BY_TACK_PHOTO
     * branch reads the photo back from the same Uri.
     */
    private Uri fileUri = Uri.fromFile(new File(Tools.createImagePath("camera_temp_img_"
            + System.currentTimeMillis() + ".jpg")));
    /**
     * Holds the QR bitmap taken from iv_code at tap time so the dialog's okClick can still save it
     * later.
     */
    Bitmap bmTmp = null;
    /**
     * Written by QRCodeGenerate on its background thread or reset to null when the user has no
     * avatar; refreshQRCode draws it in the centre of the code.
     */
    Bitmap logoBitmap = null;//二维码Logo

    /**
     * Leaves ctx null; openChoosePicDlg later falls back to getActivity().
     */
    public HomeFragment05() {
    }

    public HomeFragment05(Context context) {
        ctx = context;
    }

    /**
     * Root view from onCreateView; every findViewById in this class goes through it, so nothing
     * may touch views before onCreateView runs.
     */
    private View main;

    /**
     * Runs after onActivityCreated, so the view fields are set; login is re-checked on every
     * resume, so returning from a login screen switches the page from placeholder mode to a fresh
     * fetch.
     */
    public void onResume() {
        super.onResume();
        if (Tools.isUnLogin()) {
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
            iv_head.setImageResource(R.drawable.default_user_bg_img);
            tv_signature.setText("请点击登录");
            iv_code.setVisibility(View.GONE);
            tv_name.setVisibility(View.GONE);
            tv_yu_e.setVisibility(View.GONE);
            ((TextView) main.findViewById(R.id.tv_isrz)).setText("");
        } else {
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // Shows the cached signature straight away so the line is not blank while getData is
            // pending.
            if (detail != null && !TextUtils.isEmpty(detail.signature)) {
                tv_signature.setText(detail.signature);
            } else {
                tv_signature.setText("");
            }
            getData();
            iv_code.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            tv_yu_e.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        main = inflater.inflate(R.layout.fragment_05, container, false);
        titleText("我的");
        return main;
    }

    /**
     * Requires main to be inflated already; called from onCreateView right after inflation.
     */
    public void titleText(String title) {
        ((TextView) main.findViewById(R.id.tv_title)).setText(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the start (header) loading layout gets Chinese labels, matching the PULL_FROM_START
        // mode set in onResume.
        pull_refresh_scrollview = (PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        // Lets the user keep scrolling the page while a refresh is still running.
        pull_refresh_scrollview.setScrollingWhileRefreshingEnabled(true);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only a header pull triggers a fetch; with PULL_FROM_START no footer pull can
                // occur anyway.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        getData();
                    } else {
                        // Without a network the spinner is stopped at once so the header does not
                        // stay stuck in the refreshing state.
                        pull_refresh_scrollview.onRefreshComplete();
                        if (ctx != null) {
                            showToast(R.string.toast_connect_fail);
                        }
                    }
                }
            }
        });
        main.findViewById(R.id.tv_my_wallet).setOnClickListener(this);
        main.findViewById(R.id.tv_my_collect).setOnClickListener(this);
        main.findViewById(R.id.tv_my_share).setOnClickListener(this);
        main.findViewById(R.id.tv_my_attention).setOnClickListener(this);
        main.findViewById(R.id.tv_my_live).setOnClickListener(this);
        main.findViewById(R.id.tv_myrz).setOnClickListener(this);
        main.findViewById(R.id.tv_set).setOnClickListener(this);
        iv_head = (ImageView) main.findViewById(R.id.iv_head);
        iv_code = (ImageView) main.findViewById(R.id.iv_code);
        tv_name = (TextView) main.findViewById(R.id.tv_name);
        tv_signature = (TextView) main.findViewById(R.id.tv_signature);
        tv_yu_e = (TextView) main.findViewById(R.id.tv_yu_e);
        iv_head.setOnClickListener(this);
        iv_code.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_signature.setOnClickListener(this);
        // First draw of the QR code happens here with logoBitmap still null, so the code starts
        // without a logo until getData and QRCodeGenerate replace it.
        refreshQRCode();//刷新二维码
    }

    /**
     * 获取个人中心的信息,同时保存用户信息
     */
    private void getData() {
        // The request is only constructed here with an anonymous subclass; this class overrides
        // the success and failure callbacks and buildParams.
        new MyHttpRequest(MyUrl.IP + "userController.do?myInfo2ForApp") {
            @Override
            public void onSuccess(String resultStr) {
                // The spinner is stopped before parsing so it ends even when the response carries
                // no usable object.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);//解析结果
                // ctx is null when the fragment was built with the no-argument constructor and the
                // avatar was never tapped; then the response is parsed but nothing is applied.
                if (ctx != null) {
                    if (jsonObjNotNull(result)) {
                        detail = MyFunc.jsonParce(result.obj, UserInfoBean.class);//详情
                        if (ctx != null && detail != null) {
                            // 保存用户信息
                            User mUser = new User();
                            // The stored id and token are kept as they are, while name, type and
                            // avatar come from the server, so the saved User matches the latest
                            // profile.
                            mUser.userId = PrefereUtil.getString(PrefereUtil.USERID);//保存ID
                            mUser.userName = detail.userName;//更新name
                            mUser.userType = detail.userType;//更新userType
                            mUser.avatarUrl = detail.avatarUrl;
                            mUser.usertoken = PrefereUtil.getString(PrefereUtil.USERTOKEN);//更新token
                            MyApplication.applicationContext.saveUser(mUser);
                            // The avatar field holds a relative path that is appended to a fixed
                            // host prefix; the default image is shown while loading or on failure.
                            MyFunc.displayImage("http://203.0.113.10:8081/" + detail.avatarUrl, iv_head, R.drawable.default_user_bg_img);
                            userType = detail.userType;
                            certificateStatus = detail.certificateStatus;
                            tv_name.setText("" + detail.userName);
                            // An empty server signature keeps whatever text is already shown, for
                            // example the cached one set in onResume.
                            if (!TextUtils.isEmpty(detail.signature)) {
                                tv_signature.setText(detail.signature);
                            }
                            tv_yu_e.setText("余额：" + detail.availableBalance);
                            // Must run after userType and certificateStatus are copied above,
                            // because initData reads only those fields.
                            initData();
                            // With no avatar the QR code is redrawn without a logo.
                            if (!StringUtil.isEmpty(detail.avatarUrl)) {
                                // With an avatar, the QR code is redrawn only after the background
                                // download finishes, in QRCodeGenerate.onPostExecute.
                                new QRCodeGenerate().execute("http://203.0.113.10:8081/" + detail.avatarUrl);
                            } else {
                                logoBitmap = null;
                                refreshQRCode();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the old profile stays on screen; only the spinner stops and a toast
                // appears if ctx is set.
                pull_refresh_scrollview.onRefreshComplete();
                if (ctx != null) {
                    showToast(R.string.toast_connect_fail);
                }
            }

            @Override
            public void buildParams() {
            }
        };
    }

    /**
     * Redraws the certification menu label, the status text and the avatar badge from userType and
     * certificateStatus.
     */
    private void initData() {
        ((ImageView) main.findViewById(R.id.iv_head_flag)).setVisibility(View.GONE);
        // A userType outside 0 to 2 leaves the menu label as it was.
        if (userType == 0) {
            ((TextView) main.findViewById(R.id.tv_myrz)).setText("我的认证");
        } else if (userType == 1) {
            ((TextView) main.findViewById(R.id.tv_myrz)).setText("达人认证");
            // The talent badge (type 1) and the shop badge (type 2) appear only for status 1;
            // statuses 0, 2 and 3 keep the badge hidden.
            if (certificateStatus == 1) {
                ((ImageView) main.findViewById(R.id.iv_head_flag)).setVisibility(View.VISIBLE);
                ((ImageView) main.findViewById(R.id.iv_head_flag)).setImageResource(R.drawable.icon_user_talent);
            }
        } else if (userType == 2) {
            ((TextView) main.findViewById(R.id.tv_myrz)).setText("企业认证");
            if (certificateStatus == 1) {
                ((ImageView) main.findViewById(R.id.iv_head_flag)).setVisibility(View.VISIBLE);
                ((ImageView) main.findViewById(R.id.iv_head_flag)).setImageResource(R.drawable.icon_user_shop);
            }
        }
        // Statuses outside 0 to 3 leave the previous status text unchanged.
        if (certificateStatus == 0) {
            ((TextView) main.findViewById(R.id.tv_isrz)).setText("未认证");
        }
        if (certificateStatus == 1) {
            ((TextView) main.findViewById(R.id.tv_isrz)).setText("已认证");
        }
        if (certificateStatus == 2) {
            ((TextView) main.findViewById(R.id.tv_isrz)).setText("认证中");
        }
        if (certificateStatus == 3) {
            ((TextView) main.findViewById(R.id.tv_isrz)).setText("认证失败");
        }
    }

    @Override
    public void onClick(View v) {
        // Every case first passes checkLogin(false); only the QR case reacts to a failed check
        // itself, with a connection-failure toast.
        switch (v.getId()) {
            case R.id.tv_name:
                if (checkLogin(false)) {
                    // Passes the currently shown name plus a field label, so the edit screen opens
                    // pre-filled.
                    ModifyInfoActivity.launche(ctx, tv_name.getText().toString(), "用户名");
                }
                break;
            case R.id.iv_head:
                if (checkLogin(false)) {
                    openChoosePicDlg();
                }
                break;
            case R.id.iv_code:
                if (checkLogin(false)) {
                    // The drawable is null when both QR generation attempts in refreshQRCode
                    // threw.
                    if (iv_code.getDrawable() == null) {
                        showToast(R.string.toast_connect_fail);
                        return;
                    }
                    // setImageBitmap wraps the bitmap in a BitmapDrawable, which is why this cast
                    // works for the image set by refreshQRCode.
                    bmTmp = ((BitmapDrawable) iv_code.getDrawable()).getBitmap();
                    if (bmTmp == null) {
                        showToast(R.string.toast_connect_fail);
                        return;
                    }
                    new TipImgDialog(ctx, new TipImgDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            try {
                                // The file name includes the stored user id, so saving again for
                                // the same user overwrites the same file.
                                String folderDir = Environment.getExternalStorageDirectory() + File.separator + "MeSheQu" + File.separator;
                                String qrName = "QRCode_" + PrefereUtil.getString(PrefereUtil.USERID) + ".jpeg";
                                File fileTmp = BitmapUtils.saveFile(bmTmp, qrName, folderDir);
                                if (fileTmp != null) {
                                    showToast("图片已保存到MeSheQu目录下");
                                    // The media-scanner broadcast makes the saved image show up in
                                    // gallery apps without waiting for a rescan.
                                    Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(fileTmp);
                                    i.setData(uri);
                                    ctx.sendBroadcast(i);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void cancelClick() {

                        }
                    }).setImg(bmTmp).setTip("扫一扫，加个好友！").setBtnOkTxt("保存到本地").setBtnCancelTxt("关闭").show();
                } else {
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.tv_signature:
                if (checkLogin(false)) {
                    ModifyInfoActivity.launche(ctx, tv_signature.getText().toString(), "个性签名");
                }
                break;
            case R.id.tv_my_wallet:
                if (checkLogin(false)) {
                    openActivity(MyWalletActivity.class);
                }
                break;
            case R.id.tv_my_collect:
                if (checkLogin(false)) {
                    openActivity(MyCollectActivity.class);
                }
                break;
            case R.id.tv_my_share:
                if (checkLogin(false)) {
                    // Opens the shared-items screen for the logged-in user's own id.
                    MyThingsActivity.launche(ctx, PrefereUtil.getString(PrefereUtil.USERID));
                }
                break;
            case R.id.tv_my_attention:
                if (checkLogin(false)) {
                    openActivity(MyAttentionActivity.class);
                }
                break;
            case R.id.tv_my_live:
                if (checkLogin(false)) {
                    openActivity(MyLiveActivity.class);
                }
                break;
            case R.id.tv_myrz:
                if (checkLogin(false)) {
                    // The progress dialog is created before the request and hidden in onSuccess,
                    // and in onFailure when ctx is set.
                    cp = new CommitProgress(ctx, "正在连接");
                    // Same endpoint as getData, fetched again so the choice below uses the current
                    // certification state instead of the cached one.
                    new MyHttpRequest(MyUrl.IP + "userController.do?myInfo2ForApp") {
                        @Override
                        public void onSuccess(String resultStr) {
                            cp.hide();
                            JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);//解析结果
                            if (ctx != null) {
                                if (jsonObjNotNull(result)) {
                                    detail = MyFunc.jsonParce(result.obj, UserInfoBean.class);//详情
                                    if (ctx != null && detail != null) {
                                        userType = detail.userType;
                                        certificateStatus = detail.certificateStatus;
                                        // Only the two labels are refreshed here; unlike initData,
                                        // this path does not touch the avatar badge.
                                        if (userType == 0) {
                                            ((TextView) main.findViewById(R.id.tv_myrz)).setText("我的认证");
                                        } else if (userType == 1) {
                                            ((TextView) main.findViewById(R.id.tv_myrz)).setText("达人认证");
                                        } else if (userType == 2) {
                                            ((TextView) main.findViewById(R.id.tv_myrz)).setText("企业认证");
                                        }
                                        if (certificateStatus == 0) {
                                            ((TextView) main.findViewById(R.id.tv_isrz)).setText("未认证");
                                        }
                                        if (certificateStatus == 1) {
                                            ((TextView) main.findViewById(R.id.tv_isrz)).setText("已认证");
                                        }
                                        if (certificateStatus == 2) {
                                            ((TextView) main.findViewById(R.id.tv_isrz)).setText("认证中");
                                        }
                                        if (certificateStatus == 3) {
                                            ((TextView) main.findViewById(R.id.tv_isrz)).setText("认证失败");
                                        }
                                        // An ordinary user first picks which certification to
                                        // apply for; item codes "1" and "2" are matched in onClick
                                        // below.
                                        if (userType == 0) {
                                            ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<MenuCenterDialog.DlgItem>();
                                            arrayList.add(new MenuCenterDialog.DlgItem("1", "达人认证"));
                                            arrayList.add(new MenuCenterDialog.DlgItem("2", "企业认证"));
                                            MenuCenterDialog mMenuCenterDialog = new MenuCenterDialog(ctx, new MenuCenterDialog.ItemClickInterface() {
                                                @Override
                                                public void onClick(String code) {
                                                    if (code.equals("1")) {
                                                        PersonalAuthActivity.launche(ctx, 0, false);
                                                    }
                                                    if (code.equals("2")) {
                                                        CompanyAuthActivity.launche(ctx, 0, false);
                                                    }
                                                }
                                            }, arrayList, "请选择");
                                            mMenuCenterDialog.show();
                                        } else if (userType == 1) {
                                            // For a talent, unverified (0) opens personal
                                            // certification with 0 and failed (3) reopens it with
                                            // 3; verified (1) and pending (2) only show a toast.
                                            if (certificateStatus == 0) {
                                                showToast("您的达人信息未认证！");
                                                PersonalAuthActivity.launche(ctx, 0, false);
                                            }
                                            if (certificateStatus == 1) {
                                                showToast("您的达人信息已认证！");
                                            }
                                            if (certificateStatus == 2) {
                                                showToast("达人信息认证中，请耐心等待！");
                                            }
                                            if (certificateStatus == 3) {
                                                showToast("您的达人信息认证失败！");
                                                PersonalAuthActivity.launche(ctx, 3, false);
                                            }
                                        } else if (userType == 2) {
                                            // Mirrors the talent branch for a merchant, using the
                                            // company certification screen with 0 or 3.
                                            if (certificateStatus == 0) {
                                                showToast("您的企业信息未认证！");
                                                CompanyAuthActivity.launche(ctx, 0, false);
                                            }
                                            if (certificateStatus == 1) {
                                                showToast("您的企业信息已认证！");
                                            }
                                            if (certificateStatus == 2) {
                                                showToast("企业信息认证中，请耐心等待！");
                                            }
                                            if (certificateStatus == 3) {
                                                showToast("您的企业信息认证失败！");
                                                CompanyAuthActivity.launche(ctx, 3, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // When ctx is null the progress dialog is left as it is and no toast
                            // is shown.
                            if (ctx != null) {
                                cp.hide();
                                showToast(R.string.toast_connect_fail);
                            }
                        }

                        @Override
                        public void buildParams() {
                        }
                    };
                }
                break;
            case R.id.tv_set:
                if (checkLogin(false)) {
                    Intent intent = new Intent();
                    intent.setClass(ctx, SettingActivity.class);
                    // The phone extra is added only after a profile has loaded; before that
                    // SettingActivity gets no "phone" extra.
                    if (ctx != null && detail != null) {
                        intent.putExtra("phone", detail.contactUsPhone);
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Request codes matched in onActivityResult; CROP_PHOTO is the code startPhotoZoom uses.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    public static final int CROP_PHOTO = 0;

    /**
     * 选择图片的对话框
     */
    private void openChoosePicDlg() {
        // Camera permission is required before either source is offered, gallery included. ctx is
        // cast to Activity for the request, so a ctx given to the constructor must be an Activity;
        // the host passes the result on to its fragments. The picture dialog is created once and
        // reused.
        if (ctx == null) {
            // Fills ctx for the rest of the fragment's life, which also lets the ctx-guarded
            // callbacks in getData start updating the UI.
            ctx = getActivity();
        }
        // Without camera permission the user sees an explanation dialog first; the grant then
        // arrives in onRequestPermissionsResult, which opens the picture dialog.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            new TipDialog(ctx, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    ActivityCompat.requestPermissions((Activity) ctx,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }

                @Override
                public void cancelClick() {
                    showToast("你没有授予照相机权限，请求失败！");
                }
            }).setTip("您没有授予照相机权限喔，进入设置？").show();
        } else {
            // Created at most once, here or in onRequestPermissionsResult, whichever runs first.
            if (dialog == null) {
                dialog = new SelectPicDialog(ctx, new SelectPicDialog.SelectInterface() {
                    @Override
                    public void gallaryClick() {
                        // 调用android的图库
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        // The chosen image comes back as a content Uri and is handled in the
                        // SELECT_PIC_BY_PICK_PHOTO case.
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                    }

                    @Override
                    public void cameraClick() {
                        // 调用照相机
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            //下面这句指定调用相机拍照后的照片存储的路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            // No data Intent is needed for the result, because the photo is read
                            // from fileUri afterwards.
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
        // 0 is Activity.RESULT_CANCELED, so cancelled picks, captures and crops are ignored, and
        // super is not called for them either.
        if (resultCode != 0) {
            switch (requestCode) {
                case CROP_PHOTO:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The crop screen returns the image inline as the "data" extra because
                            // startPhotoZoom asks for return-data.
                            Bitmap photo = extras.getParcelable("data");
                            if (photo != null) {
                                photo = BitmapUtils.compressImage(photo, 100, 100L);
                                // The new avatar is shown locally before the upload finishes;
                                // getData later replaces it with the server copy.
                                iv_head.setVisibility(View.VISIBLE);
                                iv_head.setImageBitmap(photo);
                                File tempFile = BitmapUtils.BitmapToFile(photo, MyConstant.IMAGE_DIR, userHeadName);
                                // cp2 must exist before sendPotrait, because every branch of the
                                // upload callback hides it.
                                cp2 = new CommitProgress(ctx, "正在连接");
                                sendPotrait(tempFile);
                            }
                        }
                    }
                    break;
                case SELECT_PIC_BY_TACK_PHOTO:
                    if (ctx != null) {
                        // Reads the capture back from fileUri and scales it to 250 by 250 before
                        // it is written to the upload file.
                        Bitmap bmNew = BitmapUtils.scaleBitmap(ctx, fileUri, 250, 250);
                        //压缩结束
                        File tempFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, userHeadName);
                        cp2 = new CommitProgress(ctx, "正在连接");
                        sendPotrait(tempFile);
                    }
                    break;
                case SELECT_PIC_BY_PICK_PHOTO:
                    // With no Intent data there is no Uri to read, so the pick is dropped
                    // silently.
                    if (data != null && ctx != null) {
                        Uri uri = data.getData();
                        Bitmap bmNew = BitmapUtils.scaleBitmap(ctx, uri, 250, 250);
                        File tempFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR, userHeadName);
                        cp2 = new CommitProgress(ctx, "正在连接");
                        sendPotrait(tempFile);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Launches the system crop screen with a square 1:1 frame and 250 by 250 output, returning
     * into the CROP_PHOTO case.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        // Makes the crop result arrive as a bitmap in the "data" extra instead of a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * 上传头像
     */
    private void sendPotrait(final File tempFile) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The listener is set before uploadFile so it receives this upload's callbacks.
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadProcess(int uploadSize) {

            }

            @Override
            public void onUploadDone(int responseCode, final String message) {
                // Only a reply starting with "{" is parsed; anything else, such as an error page,
                // is treated as failure.
                if (message.trim().startsWith("{")) {
                    final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                    // On "sessionTimeOut" an automatic login runs and the same file is uploaded
                    // again on success; cp2 stays visible across the retry.
                    if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
                        MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                            @Override
                            public void onSuccess(String resultStr) {
                                sendPotrait(tempFile);
                            }

                            @Override
                            public void onFailure(String msg) {
                                // getActivity() is null once the fragment is detached, so no UI
                                // work is posted then.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!getActivity().isFinishing()) {
                                                cp2.hide();
                                                showToast(R.string.toast_connect_fail);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size() != 0) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!getActivity().isFinishing()) {
                                        // The progress dialog is hidden before the second request,
                                        // so registering the URL runs without it.
                                        cp2.hide();
                                    }
                                }
                            });
                        }
                        // The upload only stores the file; this second call saves its URL as the
                        // user's avatar.
                        new MyHttpRequest(MyUrl.IP + "userController.do?portraitUpload") {
                            @Override
                            public void onSuccess(String resultStr) {
                                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);//解析结果
                                if (ctx != null) {
                                    // The server message is shown either way; only on success is
                                    // the profile reloaded, which also redraws the avatar and the
                                    // QR logo.
                                    jsonShowMsg(result);//提示用户一些信息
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

                            @Override
                            public void buildParams() {
                                // Only the first uploaded file's downloadUrl is sent, because
                                // exactly one file is uploaded.
                                addParam("avatarUrl",
                                        JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl"));
                            }
                        };
                    } else {
                        // A JSON reply that is neither a timeout nor a non-empty file list ends
                        // the flow with a toast.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!getActivity().isFinishing()) {
                                        cp2.hide();
                                        showToast(R.string.toast_connect_fail);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // A non-JSON reply also ends the flow with a toast.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!getActivity().isFinishing()) {
                                    cp2.hide();
                                    showToast(R.string.toast_connect_fail);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void initUpload(int fileSize) {
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // No extra form fields are sent; the image goes under the field name "portrait".
        uploadUtil.uploadFile(tempFile, "portrait", "http://upload.example:8080/attachController.do?uploadFiles", params);
    }

    // 用来标识请求照相权限的请求码
    public static int MY_PERMISSIONS_REQUEST_CAMERA = 41;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The result is passed to super first, before this fragment handles the camera code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 如果请求被取消，则result 为空数组
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // A cancelled request gives an empty grantResults, which falls into the denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Builds the same picture dialog as openChoosePicDlg; ctx was set there before the
                // permission request.
                if (dialog == null) {
                    dialog = new SelectPicDialog(ctx, new SelectPicDialog.SelectInterface() {
                        @Override
                        public void gallaryClick() {
                            // 调用android的图库
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                        }

                        @Override
                        public void cameraClick() {
                            // 调用照相机
                            try {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                //下面这句指定调用相机拍照后的照片存储的路径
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

    /**
     * 刷新二维码
     */
    private void refreshQRCode() {
        // Redraws the friend QR code, first with logoBitmap in the centre and, if that throws, as
        // a plain code.
        try {
            // 生成二维码
            String requestUrl = MyUrl.IP + "friendController.do?saveFriend&friendId=" + PrefereUtil.getString(PrefereUtil.USERID);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "4");
            jsonObj.put("url", requestUrl);
            // logoBitmap may be null here, on the first draw or when the user has no avatar.
            Bitmap bitmap = BitmapUtils.createQRCodeWithLogo(ctx, jsonObj.toString(), BarcodeFormat.QR_CODE, logoBitmap);
            iv_code.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String requestUrl = MyUrl.IP + "friendController.do?saveFriend&friendId=" + PrefereUtil.getString(PrefereUtil.USERID);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("type", "4");
                jsonObj.put("url", requestUrl);
                Bitmap bitmap = BitmapUtils.createQRCode(jsonObj.toString(), BarcodeFormat.QR_CODE);
                iv_code.setImageBitmap(bitmap);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    //生成二维码的中间图片
    class QRCodeGenerate extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // 首先取得图标文件地址所对应的URL对象
                URL iconUrl = new URL(params[0]);
                URLConnection conn = iconUrl.openConnection();// 打开连接
                HttpURLConnection http = (HttpURLConnection) conn;
                // The reported content length is used as the stream's buffer size.
                int length = http.getContentLength();// 文件大小
                conn.connect(); // 建立链接
                InputStream is = conn.getInputStream(); // 打开输入流
                BufferedInputStream bis = new BufferedInputStream(is, length);
                // decodeStream returns null for data it cannot decode, which leaves the QR code
                // without a logo.
                logoBitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close(); // 关闭流
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result string is unused; onPostExecute only needs the signal that the download
            // ended.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so iv_code can be updated whether or not the download
            // succeeded.
            refreshQRCode();
        }
    }
}
