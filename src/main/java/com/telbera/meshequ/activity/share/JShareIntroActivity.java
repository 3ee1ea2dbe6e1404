/*
 * Shows a detail screen whose title bar back button closes the activity. initView sets the layout,
 * reads the integer extra "shareType" (0 when the intent has none), then runs findViews before
 * setViews. That order matters because setViews attaches listeners to views that findViews has
 * just looked up.
 */
package com.telbera.meshequ.activity.share;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;

public class JShareIntroActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = JShareIntroActivity.class.getClass().getSimpleName();

    /**
     * Kept from the launching intent so refreshMainUI can branch on it; 0 is both the initial
     * value and the fallback.
     */
    private int shareType = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jshare_intro);
        shareType = getIntent().getIntExtra("shareType",0);
        findViews();
        setViews();
    }

    private TextView tv_jshare_publish;
    private TextView topTitleTv;
    private ImageButton topLeftIB;
    private void findViews() {
        topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
        // The title bar views come from the shared bar layout ids, so this screen sets its own
        // title text and back icon.
        topTitleTv.setText("详情信息");
        topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
        topLeftIB.setVisibility(View.VISIBLE);
        topLeftIB.setImageResource(R.drawable.icon_back);

        tv_jshare_publish = (TextView) findViewById(R.id.tv_jshare_publish);

    }

    private void setViews() {
        topLeftIB.setOnClickListener(this);

        refreshMainUI();

        tv_jshare_publish.setOnClickListener(this);
    }

    //根据类型刷新
    private void refreshMainUI(){
        switch (shareType){
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the left bar button has a case here, and it closes this screen.
        switch (v.getId()){
            case R.id.bar_left_ib:
                finish();
                break;

            default:
                break;
        }
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
