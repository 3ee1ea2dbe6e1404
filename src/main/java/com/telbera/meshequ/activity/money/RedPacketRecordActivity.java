/*
 * Shows the record of one red packet, identified by the "packetId" intent extra. initView binds
 * the views and wires the three click targets, then loadData posts the id to the getPacketRecord
 * endpoint and fills the screen from the PacketBean in the reply. The header text, the optional
 * me-coin amount with its detail link, the count of users who claimed the packet and the list of
 * those users all come from that one reply, and this class never reloads it. Clicks either close
 * the screen or open the coin or cash record screens.
 */
package com.telbera.meshequ.activity.money;

import android.view.View;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.person.MeCashRecordActivity;
import com.telbera.meshequ.adapter.RedPacketRecordUserAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.PacketBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

public class RedPacketRecordActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_close;
	private TextView tv_mecashnum;
	private TextView tv_detail;
	private CommitProgress cp;
    private MyListView listview_data_layout;
    private TextView tv_pick_num;
    /**
     * Read once from the launching intent in initView and sent as the "id" parameter; if the extra
     * is absent, the "" + concatenation sends the text "null".
     */
    private String packetId;
    private TextView tv_mine_cash;
    private TextView tv_showinfo;

    
    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.setContentView(R.layout.activity_redpacket_record);
		packetId = getIntent().getStringExtra("packetId");
		tv_close = (TextView) findViewById(R.id.tv_close);
        tv_showinfo = (TextView) findViewById(R.id.tv_showinfo);
        tv_mecashnum = (TextView) findViewById(R.id.tv_mecashnum);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_pick_num = (TextView) findViewById(R.id.tv_pick_num);
        tv_mine_cash = (TextView) findViewById(R.id.tv_mine_cash);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        
        tv_close.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        tv_mine_cash.setOnClickListener(this);
        
        // Runs only after every view lookup and listener is set, because the reply callbacks write
        // straight into these views.
        loadData();
	}

    private void loadData() {
        new MyHttpRequest(MyUrl.IP + "operationPacketController.do?getPacketRecord") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The outer check is the server's success flag, and the server message is shown
                // when it fails.
                if (jsonIsSuccess(result)) {
                    // The inner check also skips the update when the activity is finishing or the
                    // reply carries no obj; in that case the else branch below shows the server
                    // message instead.
                    if (!isFinishing() && jsonObjNotNull(result)) {
                    	PacketBean dataObj = MyFunc.jsonParce(result.obj, PacketBean.class);
                        if (dataObj != null) {
                            tv_showinfo.setText(""+dataObj.showWords);
                            // An empty meCashNum hides the amount and the detail link together, so
                            // the link appears only when there is an amount; for example "12" is
                            // shown as "12 me币".
                            if(!StringUtil.isEmpty(dataObj.meCashNum)){
                                tv_detail.setVisibility(View.VISIBLE);
                                tv_mecashnum.setVisibility(View.VISIBLE);
                                tv_mecashnum.setText(dataObj.meCashNum+" me币");
                            }else{
                                tv_detail.setVisibility(View.GONE);
                                tv_mecashnum.setVisibility(View.GONE);
                            }
                            tv_pick_num.setText(dataObj.joinedNum+"人已领取");
                            // The adapter is set only when at least one user is returned; with a
                            // null or empty list the list view keeps no adapter.
                            if (dataObj.activityUsers != null && dataObj.activityUsers.size() > 0) {
                            	RedPacketRecordUserAdapter adapter = new RedPacketRecordUserAdapter(RedPacketRecordActivity.this, dataObj.activityUsers);
                                listview_data_layout.setAdapter(adapter);
                            }
                        }
                    } else {
                        jsonShowMsg(result);
                    }
                } else {
                    jsonShowMsg(result);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A network failure only shows a toast, and the views keep their layout defaults.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("id", ""+packetId);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // tv_detail and tv_mine_cash lead to different screens: the me-coin screen and the cash
        // record screen.
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.tv_detail:
                openActivity(MyMeCoinActivity.class);
                break;
            case R.id.tv_mine_cash:
                openActivity(MeCashRecordActivity.class);
                break;
        }
    }
    
}
