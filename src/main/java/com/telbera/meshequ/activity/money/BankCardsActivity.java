/*
 * Lists the user's bank cards page by page in a swipe-menu list. Each row's checkbox marks the
 * default card, and a swipe offers edit and unbind. onResume resets paging and calls getData, and
 * a scroll listener calls it again when the last row is idle on screen; replies are appended to
 * mList, which backs mAdapter. setDefault and unband post to the server, change mList only after a
 * successful reply, then refresh the adapter so rows re-bind from the card objects. An empty first
 * load installs an add-card view, once, via setListEmptyViewBanks.
 */
package com.telbera.meshequ.activity.money;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.CommonAdapter;
import com.telbera.meshequ.adapter.CommonViewHolder;
import com.telbera.meshequ.bean.BankCard;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class BankCardsActivity extends SwipeBackActivity {
    /**
     * Backing list shared by the adapter, the swipe-menu handler (which indexes it by row
     * position) and the request callbacks; rows are drawn only from these objects.
     */
    protected ArrayList<BankCard> mList=new ArrayList<BankCard>();
    protected SwipeMenuListView mListView;
    protected String url;
    protected CommonAdapter<BankCard> mAdapter;
    /**
     * Next 1-based page to request; it only advances after a reply that carried at least one card,
     * so a failed or empty reply asks for the same page again next time.
     */
    private int page=1;
    private int pageSize=10;
    /**
     * Set once an empty page arrives while cards are already shown; getData then stops at a toast
     * until onResume clears it.
     */
    private boolean noMore=false;

    /**
     * Masks all but the last four characters, e.g. "6222021234567890" gives "*** **** **** 7890";
     * null or fewer than four characters gives the fixed mask with no digits.
     */
    public static String formatBankCard(String bankcard) {
        return (bankcard == null || bankcard.length() < 4) ? "*** **** **** ****" :
                "*** **** **** " + bankcard.substring(bankcard.length() - 4);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading from page 1 on each resume picks up cards changed on the add screen; the
        // page-1 reply clears the old list before adding.
        noMore=false;
        page=1;
        getData();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bankcards);
        initSwipeBackView();
        setTitleAndBtn();
        initAdapter();
        mListView = (SwipeMenuListView) generateFindViewById(R.id.lv_bank);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Only loads more when a full first page may exist (at least pageSize
                        // rows) and the last row is visible; with 7 cards the list never asks for
                        // page 2.
                        if ((mListView.getCount() >= pageSize)&&
                                (mListView.getLastVisiblePosition() == mListView.getCount() - 1)) {
                            getData();
                        }
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setListMenu();
    }

    protected void setTitleAndBtn(){
        titleText("我的银行卡");
        setRightBtnImg01(R.drawable.icon_top_right_bankcard_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(BankCardAddActivity.class);
            }
        });
        url=MyUrl.IP+"bankAccountController.do?datagrid";
    }

    protected void initAdapter(){
        mAdapter=new CommonAdapter<BankCard>(this,mList,R.layout.list_item_bankcard) {
            @Override
            public void convert(CommonViewHolder helper, final BankCard item, int position) {
                ImageView logo=helper.getView(R.id.iv_logo);
                MyFunc.displayImage(MyUrl.IP+item.logoUrl,logo);
                helper.setText(R.id.tv_bank_name,item.mainBank);
                helper.setText(R.id.tv_card_number,formatBankCard(item.card));
                final CheckBox cb=helper.getView(R.id.cb_default);
                // The checkbox is always recomputed from isDefault on bind, which is what lets
                // notifyDataSetChanged undo a click the server did not confirm.
                cb.setChecked(item.isDefault!=0);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click has already toggled the box; for a non-default card the server
                        // is asked to make it default, while for the default card the box is
                        // re-checked so the default cannot be cleared from here.
                        if(item.isDefault==0){
                            setDefault(item);
                        }else{
                            cb.setChecked(true);
                        }
                    }
                });
            }
        };
    }

    protected void setEmptyView(){
        setListEmptyViewBanks(this, true, mListView, R.layout.empty_bankcard);
    }

    private void getData(){
        if(noMore){
            showToast("没有更多数据了");
            return;
        }
        new MyHttpRequest(url){

            @Override
            public void onSuccess(String resultStr) {
                BankCard[] banks= MyFunc.jsonParce(resultStr, BankCard[].class);
                // If the activity is finishing when the reply arrives, the list is left as is, the
                // same as for a null or empty parse.
                if(!isFinishing() && banks!=null && banks.length>0){
                    if(page==1){
                        mList.clear();
                    }
                    page++;
                    mList.addAll(Arrays.asList(banks));
                    mAdapter.notifyDataSetChanged();
                }else{
                    // An empty result with nothing shown means the user has no cards, so the empty
                    // view is shown; otherwise the last page has been passed.
                    if(mList.size()==0){
                        setEmptyView();
                    }else{
                        noMore=true;
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // page is read when the request is built, before onSuccess increments it.
                addParam("pageNo",""+page);
                addParam("pageSize",""+pageSize);
            }
        };
    }

    private void setListMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        BankCardsActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.theme)));
                // set item width
                deleteItem.setWidth(ScreenUtil.dipToPx(BankCardsActivity.this, 90));
                // set item title
                deleteItem.setTitle("编辑");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

                // create "unbind" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        BankCardsActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.text_red)));
                // set item width
                openItem.setWidth(ScreenUtil.dipToPx(BankCardsActivity.this, 90));
                // set item title
                openItem.setTitle("解绑");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // Menu indexes follow the order items are added in the creator: 0 is edit, 1 is unbind.
        mListView.setMenuCreator(creator);
        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes mList directly because the adapter is built over that same
                // list.
                BankCard item = mList.get(position);
                switch (index) {
                    case 0:
                        //编辑
                        edit(item);
                        break;
                    case 1:
                        //解绑
                        showUnbandDlg(item);
                        break;
                }
            }
        });
    }

    protected void edit(BankCard item) {
        Intent intent=createIntent(BankCardAddActivity.class);
        // Opens the same screen as the add button, with the card id as the only difference.
        intent.putExtra("id", item.id);
        startActivity(intent);
    }

    /**
     * Unbinding only starts from the dialog's confirm button; cancel does nothing.
     */
    protected void showUnbandDlg(final BankCard item){
        new TipDialog(this,new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                unband(item);
            }

            @Override
            public void cancelClick() {
            }
        }).setTip("确定解绑吗？").show();
    }

    protected void unband(final BankCard item){
        // Connectivity is checked before building the request, so an offline tap gives an
        // immediate toast and no call.
        if(!NetUtil.isConnect()){
            showToast(R.string.toast_no_net);
            return;
        }
        new MyHttpRequest(MyUrl.IP+"bankAccountController.do?delete"){
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr,JsonResult.class);
                jsonShowMsg(result);
                if(jsonIsSuccess(result)){
                    // The card is removed as an object rather than by row index, so a list that
                    // changed while the request ran does not lose the wrong row.
                    mList.remove(item);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("ids",item.id);
            }
        };
    }

    protected void setDefault(final BankCard item){
        if(!NetUtil.isConnect()){
            showToast(R.string.toast_no_net);
            // Refreshing re-binds the clicked checkbox from the unchanged isDefault, unchecking it
            // again.
            mAdapter.notifyDataSetChanged();
            return;
        }
        new MyHttpRequest(MyUrl.IP+"bankAccountController.do?saveBankAccount"){
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr,JsonResult.class);
                jsonShowMsg(result);
                if(jsonIsSuccess(result)){
                    // One card stays default locally: the chosen card gets 1 and every other
                    // loaded card is reset to 0, with no reload.
                    item.isDefault=1;
                    for(BankCard b:mList){
                        if(b!=item){
                            b.isDefault=0;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Same rollback as the offline case: the row re-binds and the checkbox returns to
                // unchecked.
                mAdapter.notifyDataSetChanged();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Only the id and the ff flag are sent, not the card's other fields.
                addParam("id",item.id);
                addParam("ff","setDefault");
            }
        };
    }

    /**
     * Adds the empty view at most once, because the list's tag is set after the first call and any
     * non-null tag skips the rest; isBank picks whether its add link opens the bank-card or the
     * third-party-pay add screen.
     */
    public void setListEmptyViewBanks(Context ctx, boolean isBank, ListView listView, int layoutId) {
        if (listView.getTag() == null) {
            View view = LayoutInflater.from(this).inflate(layoutId, null);
            final Context context = ctx;
            final boolean isBankFinal = isBank;
            TextView tv_add_bank = (TextView) view.findViewById(R.id.tv_add_bank);
            if (view != null) {
                tv_add_bank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBankFinal) {
                            context.startActivity(new Intent(context, BankCardAddActivity.class));
                        } else {
                            context.startActivity(new Intent(context, ThirdPayAddActivity.class));
                        }
                    }
                });
                ((ViewGroup) listView.getParent()).addView(view);
                // setEmptyView only switches visibility between the list and this view, which is
                // why the view was first added beside the list in the list's parent.
                listView.setEmptyView(view);
                listView.setTag(1);
            }
        }
    }

}
