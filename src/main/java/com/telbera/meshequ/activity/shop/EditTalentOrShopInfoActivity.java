/*
 * Builds an edit form at run time from a table of server field names and labels, one label and one
 * text box per row, and uses the same table for loading and for saving. The intent's type picks
 * both the table and the endpoints: 2 the shop ones, 0 or 1 the talent ones. loadData fills boxes
 * by field name from the JSON reply. save sends every box under its field name along with the user
 * id, so the table's order ties each box to its field.
 */
package com.telbera.meshequ.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

/**
 * 达人信息 / 商家信息. The type of ShopManageActivity chooses the form: 0 and 1 the talent's
 * profile (the fields of TalentBean), 2 the shop's (the fields of ShopBean), as
 * TalentOrShopDetailActivity shows them. The signed-in user's profile is loaded, edited and saved.
 */
public class EditTalentOrShopInfoActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Each row is {server field name, label}. Index i of the table, the edit boxes and the sent
     * parameters all line up, and the field names, languageLevle1 included, are sent exactly as
     * written.
     */
    private static final String[][] TALENT_FIELDS = {
            {"trueName", "真实姓名"}, {"degree", "学历"}, {"school", "毕业院校"}, {"major", "专业"},
            {"occupation", "职业"}, {"language1", "掌握语言一"}, {"languageLevle1", "熟练程度一"},
            {"language2", "掌握语言二"}, {"languageLevle2", "熟练程度二"}, {"introduce", "个人介绍"}};
    /**
     * The first row is the required name that onClick checks through editTexts[0].
     */
    private static final String[][] SHOP_FIELDS = {
            {"company", "商家名称"}, {"workAddr", "商家地址"}, {"mainWork", "主营业务"}, {"introduce", "商家介绍"}};

    private int type = 0;
    /**
     * Points at one of the two tables; it is set once in initView and shared by loadData, onClick
     * and save.
     */
    private String[][] fields;
    private EditText[] editTexts;
    private CommitProgress cp;

    /**
     * Puts type in the extra "type". Values other than 0, 1 and 2 make the screen close at once.
     */
    public static void launche(Context ctx, int type) {
        Intent intent = new Intent();
        intent.setClass(ctx, EditTalentOrShopInfoActivity.class);
        intent.putExtra("type", type);
        ctx.startActivity(intent);
    }

    private boolean isShop() {
        // Types 0 and 1 are treated alike; only 2 switches to the shop form and endpoints.
        return type == 2;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_talent_or_shop_info);
        initSwipeBackView();

        type = getIntent().getIntExtra("type", 0);
        // An unknown type shows the connection-failure toast and closes before any field is built
        // or any request is sent.
        if (type != 0 && type != 1 && type != 2) {
            showToast(R.string.toast_connect_fail);
            finish();
            return;
        }
        titleText(isShop() ? "商家信息" : "达人信息");
        fields = isShop() ? SHOP_FIELDS : TALENT_FIELDS;

        LinearLayout ll_fields = (LinearLayout) findViewById(R.id.ll_fields);
        editTexts = new EditText[fields.length];
        for (int i = 0; i < fields.length; i++) {
            TextView label = new TextView(this);
            label.setText(fields[i][1]);
            // 24 is in pixels and spaces each label from the box above it.
            label.setPadding(0, 24, 0, 0);
            ll_fields.addView(label);
            EditText et = new EditText(this);
            et.setHint("请输入" + fields[i][1]);
            // The introduction field gets at least three lines; every other field is single-line.
            if ("introduce".equals(fields[i][0])) {
                et.setMinLines(3);
            } else {
                et.setSingleLine(true);
            }
            ll_fields.addView(et);
            editTexts[i] = et;
        }
        findViewById(R.id.btn_save).setOnClickListener(this);
        loadData();
    }

    private void loadData() {
        String url = isShop() ? "shopCertificateController.do?getShopInfo" : "userCertificateController.do?getUserInfo";
        new MyHttpRequest(MyUrl.IP + url) {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    JSONObject obj = null;
                    try {
                        // A reply whose obj cannot be parsed leaves obj null, so the boxes keep
                        // their hints.
                        obj = JSON.parseObject(result.obj);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (obj != null) {
                        for (int i = 0; i < fields.length; i++) {
                            String value = obj.getString(fields[i][0]);
                            // Missing fields and the literal text null are skipped, so such a box
                            // keeps its hint instead of showing null.
                            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                                editTexts[i].setText(value);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("userId", PrefereUtil.getString(PrefereUtil.USERID));
            }
        };
    }

    @Override
    public void onClick(View v) {
        // checkLogin(true) must pass before the form is checked or anything is sent.
        if (v.getId() == R.id.btn_save && checkLogin(true)) {
            // The name of the talent or shop is required; the rest may stay empty.
            if (TextUtils.isEmpty(editTexts[0].getText().toString().trim())) {
                showToast("请输入" + fields[0][1]);
            } else {
                save();
            }
        }
    }

    private void save() {
        // A new dialog for each save; both callbacks hide it.
        cp = new CommitProgress(this, "正在连接");
        String url = isShop() ? "shopCertificateController.do?saveShopInfo" : "userCertificateController.do?saveUserInfo";
        new MyHttpRequest(MyUrl.IP + url) {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                // The server's message is shown either way. Only success closes the form, so after
                // a failure the typed values stay for another try.
                if (jsonIsSuccess(result)) {
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("userId", PrefereUtil.getString(PrefereUtil.USERID));
                for (int i = 0; i < fields.length; i++) {
                    // Every field is sent trimmed, and empty boxes are sent as empty strings
                    // rather than left out.
                    addParam(fields[i][0], editTexts[i].getText().toString().trim());
                }
            }
        };
    }
}
