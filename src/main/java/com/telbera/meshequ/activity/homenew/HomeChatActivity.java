/*
 * Hosts the chat tab: sets up a title bar with a back button and a button leading to the contacts
 * screen, and places a single HomeChatFragment in the R.id.content container. The fragment manager
 * is searched before a fragment is created, so an instance it restored after the activity was
 * recreated is reused instead of a second copy being stacked on top of it.
 */
package com.telbera.meshequ.activity.homenew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.contacts.ContactsActivity;
import com.telbera.meshequ.util.Tools;

/**
 * 首页-聊天
 */
public class HomeChatActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton topLeftIB, topRightContactIB;
    /**
     * Static, so other classes can reach the bar text without holding this activity; each initView
     * call overwrites it with the newest instance's view, and this class never clears it.
     */
    public static TextView topLeftTv;
    private TextView topTitleTv;

    private HomeChatFragment homeChatFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_home_chat);

        topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
        topTitleTv.setText("消息");

        topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
        topLeftIB.setVisibility(View.VISIBLE);
        topLeftIB.setImageResource(R.drawable.icon_back);

        topLeftTv = (TextView) findViewById(R.id.bar_left_tv);

        topRightContactIB = (ImageButton) findViewById(R.id.bar_right_1_ib);
        topRightContactIB.setImageResource(R.drawable.ic_pop_create_group);
        topRightContactIB.setVisibility(View.VISIBLE);

        topLeftIB.setOnClickListener(this);
        topLeftTv.setOnClickListener(this);
        topRightContactIB.setOnClickListener(this);

        mFragmentManager = getSupportFragmentManager();
        // A fragment already restored by the manager into the container is reused; otherwise a
        // new one is created and added.
        if (homeChatFragment == null)
            homeChatFragment = (HomeChatFragment) mFragmentManager.findFragmentById(R.id.content);
        if (homeChatFragment == null) {
            // The activity is handed in so the fragment has a context from the start; a restored
            // fragment instead takes its host activity in its own initView.
            homeChatFragment = new HomeChatFragment(this);
            mFragmentManager.beginTransaction()
                    .add(R.id.content, homeChatFragment).commitAllowingStateLoss();
        }
        // Applies the add at once rather than on a later pass of the message loop, so the fragment
        // is attached by the time initView returns.
        mFragmentManager.executePendingTransactions();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_ib:
                finish();
                break;
            case R.id.bar_right_1_ib:
                // The keyboard is hidden first; the contacts screen opens only when
                // checkLogin(false) returns true.
                Tools.hideKeyBoard(this);
                if (checkLogin(false)){
                    Intent intent = new Intent(HomeChatActivity.this, ContactsActivity.class);
                    startActivity(intent);
                }
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
