/*
 * Reuses the BankCardsActivity list screen for third-party payment accounts by overriding its
 * hooks: title and add button, row layout, empty view, edit, delete and set-default. Rows are
 * BankCard objects in the inherited mList, shown through mAdapter. Edit opens ThirdPayAddActivity
 * with the row as an extra. Delete and set-default call the server and then change mList in place
 * instead of reloading. On set-default success, the chosen row becomes the only one with isDefault
 * 1.
 */
package com.telbera.meshequ.activity.money;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.adapter.CommonAdapter;
import com.telbera.meshequ.adapter.CommonViewHolder;
import com.telbera.meshequ.bean.BankCard;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;

public class ThirdPaysActivity extends BankCardsActivity {

    @Override
    protected void setTitleAndBtn() {
        titleText("我的支付账号");
        setRightBtnImg01(R.drawable.icon_top_right_thirdpay_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ThirdPayAddActivity.class);
            }
        });
        // Stored in the inherited url field for the list request.
        url = MyUrl.IP + "thirdPayController.do?datagrid";
    }

    @Override
    protected void initAdapter() {
        mAdapter = new CommonAdapter<BankCard>(this, mList, R.layout.list_item_bankcard) {
            @Override
            public void convert(final CommonViewHolder helper, final BankCard item, int position) {
                ImageView logo = (ImageView) helper.getView(R.id.iv_logo);
                // Any type other than "wechatpay", including null, gets the Alipay logo.
                if ("wechatpay".equals(item.type))
                    logo.setImageResource(R.drawable.logo_wx);
                else
                    logo.setImageResource(R.drawable.logo_zfb);
                helper.setText(R.id.tv_bank_name, item.typeName);
                helper.setText(R.id.tv_card_type, "户主：" + item.ownerName);
                helper.setText(R.id.tv_card_number, "账号：" + item.account);

                final CheckBox cb = (CheckBox) helper.getView(R.id.cb_default);


                // Any non-zero isDefault counts as the default account.
                cb.setChecked(item.isDefault !=  0);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a non-default row asks the server to make it default. Tapping
                        // the current default re-checks the box, because the default cannot be
                        // cleared by unchecking it.
                        if (item.isDefault == 0)
                            setDefault(item);
                        else
                            cb.setChecked(true);
                    }
                });
            }
        };
    }

    @Override
    protected void setEmptyView() {
        setListEmptyViewBanks(this, false, mListView, R.layout.empty_bankcard);
    }

    @Override
    protected void edit(BankCard item) {
        Intent intent = createIntent(ThirdPayAddActivity.class);
        // Sent under "zhifu", the key ThirdPayAddActivity reads to enter edit mode.
        intent.putExtra("zhifu", item);
        startActivity(intent);
    }

    @Override
    protected void unband(final BankCard item) {
        if (!NetUtil.isConnect()) {
            showToast(R.string.toast_no_net);
            return;
        }

        // Deletes by the "ids" parameter. On success, the row is removed from mList by object
        // identity and the adapter is refreshed, with no reload.
        new MyHttpRequest(MyUrl.IP + "thirdPayController.do?delete") {

            @Override
            public void onSuccess(String resutlstr) {
                JsonResult result = MyFunc.jsonParce(resutlstr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    mList.remove(item);
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(String strMsg) {
            }

            @Override
            public void buildParams() {
                addParam("ids", item.id);
            }
        };
    }

    @Override
    protected void setDefault(final BankCard item) {
        if (!NetUtil.isConnect()) {
            showToast(R.string.toast_no_net);
            // The click has already toggled the checkbox, so refreshing redraws it from the
            // unchanged isDefault and undoes the tick.
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Uses the save endpoint with ff=setDefault instead of sending the account fields.
        new MyHttpRequest(MyUrl.IP + "thirdPayController.do?savethirdPay") {

            @Override
            public void onSuccess(String resutlstr) {
                JsonResult result= MyFunc.jsonParce(resutlstr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    // Marks this item and clears every other row, compared by reference, so at
                    // most one row in the local list stays default.
                    item.isDefault = 1;
                    for (BankCard b : mList) {
                        if (b != item)
                            b.isDefault = 0;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                // A failed request refreshes the list so the checkbox returns to its stored state.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void buildParams() {
                addParam("id", item.id);
                addParam("ff","setDefault");
            }
        };
    }


}
