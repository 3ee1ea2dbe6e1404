/*
 * Plays a video from a URL passed in the launching intent, in one of two modes chosen by whether a
 * history id is present. The launche helpers put the extras that initView reads; initView stops
 * after a toast when the URL or title is empty. With a history id, the playLive flag is set: the
 * user's avatar is shown and links to their detail page, a share button is added, and the player's
 * own title stays visible. Without one, the title goes into the page title bar instead. The
 * player's fullscreen, back and title buttons switch between portraitPlay and landscapePlay
 * through the shared landscape flag. Back presses go to the player first, and pausing releases all
 * videos.
 */
package com.telbera.meshequ.activity.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.ShareUtil;

public class PlayVideoActivity extends BaseActivity {

    private ImageView iv_img;
    private LinearLayout title_layout;

    private FriendSqlBean mFriendSqlBean;
    private String historyId;
    private String groupId;
    private String userId;
    private String titleName;
    private String url;

    private boolean playLive = false;

    /**
     * Used for a recorded live video, so initView takes the branch with the avatar and share
     * button.
     */
    public static void launche(Context ctx, String historyId, String groupId, String userId, String titleName, String url) {
        Intent mIntent = new Intent();
        mIntent.setClass(ctx, PlayVideoActivity.class);
        mIntent.putExtra("historyId", historyId);
        mIntent.putExtra("groupId", groupId);
        mIntent.putExtra("userId", userId);
        mIntent.putExtra("titleName", titleName);
        mIntent.putExtra("url", url);
        ctx.startActivity(mIntent);
    }

    /**
     * Leaves out historyId, so initView takes the plain branch that only sets the page title.
     */
    public static void launche(Context ctx, String titleName, String url) {
        Intent mIntent = new Intent();
        mIntent.setClass(ctx, PlayVideoActivity.class);
        mIntent.putExtra("titleName", titleName);
        mIntent.putExtra("url", url);
        ctx.startActivity(mIntent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_play_video);

        historyId = getIntent().getStringExtra("historyId");
        groupId = getIntent().getStringExtra("groupId");
        userId = getIntent().getStringExtra("userId");
        titleName = getIntent().getStringExtra("titleName");
        url = getIntent().getStringExtra("url");

        // Without a URL or title, only a toast is shown and no player is set up; the activity
        // stays open on its bare layout.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(titleName)) {
            showToast(R.string.toast_connect_fail);
            return;
        }
        iv_img = (ImageView) findViewById(R.id.iv_img);
        // The literal text "null" is treated the same as a missing history id.
        if (!TextUtils.isEmpty(historyId) && !historyId.equals("null")) {
            playLive = true;
            iv_img.setVisibility(View.VISIBLE);
            // The friend record is looked up once here; the click handler uses its user type, or 0
            // when no local record is found.
            mFriendSqlBean = FriendProvider.findById(userId);
            EaseUserUtils.setUserAvatar(PlayVideoActivity.this, userId, iv_img);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFriendSqlBean != null) {
                        GoToFriendUtil.goToDetail(PlayVideoActivity.this, userId, mFriendSqlBean.getUserType());
                    } else {
                        GoToFriendUtil.goToDetail(PlayVideoActivity.this, userId, 0);
                    }
                }
            });
            setRightBtnImg01(R.drawable.icon_top_right_forward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share link is the server's share page for this historyId, with a fixed
                    // description text and the app logo.
                    ShareBean share = new ShareBean(titleName, "这段视频很精彩，不要错过！戳进--", MyUrl.IP + "wapShareController.do?zhibo&id=" + historyId, R.drawable.ic_logo);
                    ShareUtil.share(PlayVideoActivity.this, share);
                }
            });
        } else {
            playLive = false;
            iv_img.setVisibility(View.GONE);
            // Only the plain branch fills the page title bar; the other branch shows the title
            // inside the player instead (see below).
            titleText(titleName);
        }

        title_layout = (LinearLayout) findViewById(R.id.title_layout);

        mVDVideoView = (JZVideoPlayerStandard) findViewById(R.id.vd_video_view);
        // Binds the player to the URL and title; each listener set below replaces the click
        // handling of that player button with this activity's orientation switching.
        mVDVideoView.setUp(url, 0, titleName);
        mVDVideoView.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (landscape) {
                    portraitPlay();
                } else {
                    landscapePlay();
                }
            }
        });
        // The back and title buttons only act in landscape, where they return to portrait; in
        // portrait a tap does nothing.
        mVDVideoView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (landscape) {
                    portraitPlay();
                }
            }
        });
        mVDVideoView.titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (landscape) {
                    portraitPlay();
                }
            }
        });
        if (playLive) {
            mVDVideoView.titleTextView.setVisibility(View.VISIBLE);
        } else {
            mVDVideoView.titleTextView.setVisibility(View.GONE);
        }
    }

    private JZVideoPlayerStandard mVDVideoView;
    /**
     * Records which of portraitPlay or landscapePlay ran last; it starts false to match the
     * portrait start.
     */
    private boolean landscape = false;

    /**
     * Restores portrait: shows the page title bar again, reapplies the title rule from initView,
     * hides the player's back button and requests portrait orientation.
     */
    public void portraitPlay() {
        landscape = false;
        title_layout.setVisibility(View.VISIBLE);
        if (playLive) {
            mVDVideoView.titleTextView.setVisibility(View.VISIBLE);
        } else {
            mVDVideoView.titleTextView.setVisibility(View.GONE);
        }
        mVDVideoView.backButton.setVisibility(View.GONE);
        JZUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * In landscape the page title bar is hidden, so the player's title and back button are always
     * shown to give a way back to portrait.
     */
    public void landscapePlay() {
        landscape = true;
        title_layout.setVisibility(View.GONE);
        mVDVideoView.titleTextView.setVisibility(View.VISIBLE);
        mVDVideoView.backButton.setVisibility(View.VISIBLE);
        JZUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        // If the player reports that it handled the back press, the activity stays; otherwise the
        // default handling runs.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases playback whenever the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }
}
