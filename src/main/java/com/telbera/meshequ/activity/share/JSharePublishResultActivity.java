/*
 * Shows a publish-success screen, reading a share type and id from the launching intent's extras.
 * Its article and live options reopen JSharePublishActivity with those same extras and close this
 * screen, while the back button and close text only close it. The activity keeps no other state.
 */
package com.telbera.meshequ.activity.share;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;

/**
 * 文件描述：发布成功
 */
public class JSharePublishResultActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = JSharePublishResultActivity.class.getClass().getSimpleName();

    private TextView topTitleTv; // 顶部标题
    private ImageButton topLeftIB; // 顶部左边按钮
    private TextView close_tv;

    private TextView tv_jshare_type_article;
    private TextView tv_jshare_type_live;

    /**
     * Holds the "shareTypeRelate" extra and stays 0 when the intent lacks it.
     */
    private int shareType = 0;
    /**
     * Holds the "shareIdRelate" extra and stays null when the intent lacks it.
     */
    private String shareId;

    @Override
    protected void initView() {
        // The layout must be set first, because findViews looks up views in it and would get null
        // otherwise.
        setContentView(R.layout.activity_jshare_publish_result);
        shareType = getIntent().getIntExtra("shareTypeRelate", 0);
        shareId=getIntent().getStringExtra("shareIdRelate");
        findViews();
        // Runs after findViews because it attaches listeners to the views that findViews assigned.
        setViews();
    }

    private void findViews() {
        topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
        topTitleTv.setText("发布成功");

        topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
        topLeftIB.setVisibility(View.VISIBLE);
        topLeftIB.setImageResource(R.drawable.icon_back);

        close_tv= (TextView) findViewById(R.id.close_tv);

        tv_jshare_type_article = (TextView) findViewById(R.id.tv_jshare_type_article);
        tv_jshare_type_live = (TextView) findViewById(R.id.tv_jshare_type_live);
    }

    private void setViews() {
        topLeftIB.setOnClickListener(this);
        close_tv.setOnClickListener(this);

        tv_jshare_type_article.setOnClickListener(this);
        tv_jshare_type_live.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The article and live branches build identical intents, passing on the received type and
        // id unchanged. Each calls finish() so that going back skips this screen.
        switch (v.getId()) {
            case R.id.tv_jshare_type_article:
                Intent article = new Intent(this, JSharePublishActivity.class);
                article.putExtra("shareTypeRelate", shareType);
                article.putExtra("shareIdRelate", shareId);
                startActivity(article);
                finish();
                break;
            case R.id.tv_jshare_type_live:
                Intent live = new Intent(this, JSharePublishActivity.class);
                live.putExtra("shareTypeRelate", shareType);
                live.putExtra("shareIdRelate", shareId);
                startActivity(live);
                finish();
                break;
            // The back button and the close text fall through to the same handling, which only
            // finishes the activity.
            case R.id.bar_left_ib:
            case R.id.close_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
