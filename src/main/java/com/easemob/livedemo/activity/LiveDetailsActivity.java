/*
 * Plays a live video stream on a full-screen surface and, once rendering starts or buffering ends,
 * joins the stream's chat room, starts member-count refreshes and a floating-heart loop. Player
 * errors either schedule one delayed reconnect through a main-looper Handler or switch to an end
 * screen inflated from a ViewStub. The end screen shows the host's profile and a paged,
 * pull-to-refresh grid of past recordings loaded over HTTP. Viewers can also bookmark or report
 * the room and send paid gifts: the server charges a gift first, then it is broadcast to the room
 * as a command message. The shared isNowDisConnect flag, once set by the end screen, stops surface
 * creation from starting the player and stops further reconnects.
 */
package com.easemob.livedemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.livedemo.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.campaign.ReportActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.activity.money.MyMeCoinActivity;
import com.telbera.meshequ.adapter.ReplayListHistoryAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.ReplayListHistoryBean;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.popupwindow.ChatLiveGiftPopupWindow;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class LiveDetailsActivity extends LiveBaseActivity {

    /**
     * The only message id mHandler reacts to; sendReconnectMessage posts it and handleMessage
     * checks it.
     */
    private static final int MESSAGE_ID_RECONNECTING = 1;
    /**
     * Counts reconnect attempts for the life of the activity and is only ever incremented, so the
     * first error that needs a reconnect gets one retry and the second one shows the end screen.
     */
    private int RECONNECTING_COUNT = 0;


    private TextView tv_collect;
    private TextView tv_report;

    /**
     * Created lazily by prepare and set back to null by release, so a null here means the next
     * prepare builds a fresh player.
     */
    private PLMediaPlayer mMediaPlayer;
    /**
     * Built only in onCreate's normal branch; when the activity opens already disconnected it
     * stays null, which is harmless because prepare is then never reached.
     */
    private AVOptions mAVOptions;
    private SurfaceView mSurfaceView;
    private String mVideoPath;
    private int mSurfaceWidth = 0, mSurfaceHeight = 0;
    private RelativeLayout loadingLayout;
    /**
     * Inflated once by showConfirmCloseLayout; the isNowDisConnect guard there keeps it from being
     * inflated a second time.
     */
    private ViewStub liveEndLayout;

    /**
     * Starts true so toasts and the reconnect handler treat the activity as paused until the first
     * onResume.
     */
    private boolean mIsActivityPaused = true;
    /**
     * Set only by showConfirmCloseLayout and never cleared; while true, surface creation does not
     * prepare the player, errors go to the end screen, and the end screen is not rebuilt.
     */
    private boolean isNowDisConnect = false;

    private TextView finishUserNameView;
    private LinearLayout user_layout;
    private ImageButton img_bt_close;
    private LinearLayout finish_root_layout;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private LinearLayout history_data_layout;
    private TextView history_data_title;
    private MyGridView gridview_data_layout;

    private android.widget.Toast mToast = null;

    private ReplayListHistoryAdapter mReplayListHistoryAdapter;
    /**
     * Backing list for the history grid's adapter; the adapter is created over this same instance,
     * so it is cleared and appended in place rather than replaced.
     */
    private ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanList = new ArrayList<ReplayListHistoryBean>();
    /**
     * Next page number to request from the history endpoint; reset to 1 on pull-down and advanced
     * only after a non-empty page arrives.
     */
    private int page = 1;

    /**
     * Bookmark state for the label; starts false and flips only when the server reports success.
     */
    private boolean currentIsCollect = false;
    private boolean isPreviouDisConnect = false;
    /**
     * Guards against sending more than one join request while rendering or buffering events keep
     * arriving.
     */
    private boolean isJoinRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base onCreate runs, and the inherited view fields
        // used on the next lines are only read after that call.
        setContentView(R.layout.activity_live_details);
        super.onCreate(savedInstanceState);
        tv_flag.setVisibility(View.VISIBLE);
        tv_userid.setVisibility(View.VISIBLE);
        tv_chat_tips.setText("跟主播说些什么？");

        liveEndLayout = (ViewStub) findViewById(R.id.finish_frame);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        tv_collect = (TextView)findViewById(R.id.tv_collect);
        tv_report = (TextView)findViewById(R.id.tv_report);
        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectLive();
            }
        });
        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //举报
                ReportActivity.launche(LiveDetailsActivity.this,4,liveId);
            }
        });

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with HIDE_NOT_ALWAYS so it is not left open on entry.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        user_layout = (LinearLayout) findViewById(R.id.user_layout);
        user_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's profile opens only if the host exists in the local friend table;
                // otherwise the click does nothing.
                FriendSqlBean mFriendSqlBean = FriendProvider.findById(userId);
                if (mFriendSqlBean != null)
                    GoToFriendUtil.goToDetail(LiveDetailsActivity.this, userId, mFriendSqlBean.getUserType());
            }
        });

        img_bt_close = (ImageButton) findViewById(R.id.img_bt_close);
        img_bt_close.setVisibility(View.VISIBLE);
        img_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The surface is created asynchronously after layout, so by the time surfaceCreated calls
        // prepare the video path and options below are already set.
        mSurfaceView.getHolder().addCallback(mCallback);

        mVideoPath = getIntent().getStringExtra("videoPath");
        isPreviouDisConnect = getIntent().getBooleanExtra("disconnect", false);

        // When the previous screen reports a disconnect, the end screen is shown at once; that
        // sets isNowDisConnect, so surfaceCreated never starts the player.
        if (isPreviouDisConnect) {
            showConfirmCloseLayout();
        } else {
            // Broadcasts a request to refresh the local friend data, which the profile taps above
            // read.
            Intent intent = new Intent();
            intent.setAction(BroadcastConstant.Update_DataBase_UserFriend);
            sendBroadcast(intent);

            mAVOptions = new AVOptions();

            // the unit of timeout is ms
            int isLiveStreaming = getIntent().getIntExtra("liveStreaming", 1);
            // Both timeouts are in milliseconds, so 6000 means six seconds.
            mAVOptions.setInteger("timeout", 6000);
            mAVOptions.setInteger("get-av-frame-timeout", 6000);

            // Some optimization with buffering mechanism when be set to 1
            mAVOptions.setInteger("live-streaming", isLiveStreaming);
            if (isLiveStreaming == 1) {
                mAVOptions.setInteger("delay-optimization", 1);
            }


            // 1 -> hw codec enable, 0 -> disable [recommended]
            int codec = getIntent().getIntExtra("mediaCodec", 0);
            mAVOptions.setInteger("mediacodec", codec);

            // Playback does not start by itself once prepared; mOnPreparedListener calls start
            // explicitly.
            mAVOptions.setInteger("start-on-prepared", 0);

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Audio focus is requested with no listener and is given up both in onDestroy and when
            // the end screen appears.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        }

    }

    /**
     * Picks the cancel or collect endpoint from the current bookmark state and sends the chat room
     * id; the label and flag change only on a successful reply.
     */
    private void collectLive() {
        // The progress dialog is hidden in both the success and failure callbacks.
        final CommitProgress cp = new CommitProgress(this, "正在连接");
        String url = null;
        if(currentIsCollect) {
            url = "chatRoomCollectController.do?cancel";
        }else {
            url = "chatRoomCollectController.do?collect";
        }

        new MyHttpRequest(MyUrl.IP + url) {

            @Override
            public void onSuccess(final String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr,JsonResult.class);
                jsonShowMsg(result);
                // On a failed reply the flag is left as it was, so the label keeps matching the
                // server's state.
                if (jsonIsSuccess(result)){
                    if(currentIsCollect) {
                        currentIsCollect = false;
                        tv_collect.setText("收藏");
                    }else {
                        currentIsCollect = true;
                        tv_collect.setText("已收藏");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                android.widget.Toast.makeText(LiveDetailsActivity.this, R.string.toast_connect_fail, android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void buildParams() {
                addParam("chatRoomId",liveId);
            }
        };
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message view is only refreshed once the message list exists, which happens in the
        // join-success path through onMessageListInit.
        if (isMessageListInited) {
            messageView.refresh();
        }
        EaseUI.getInstance().pushActivity(this);
        // register the event listener when enter the foreground
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        // Unpausing here lets showToastTips and the reconnect handler act again.
        mIsActivityPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister this event listener when this activity enters the
        // background
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        EaseUI.getInstance().popActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaves the room and drops the room listener before the player is stopped and released
        // and audio focus is given up.
        EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId);
        if (chatRoomChangeListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomChangeListener);
        }
        release();

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
    }


    /**
     * Detaches the surface but keeps the player and its state, so prepare can reattach the display
     * when a new surface is created.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay((SurfaceHolder) null);
        }
    }

    /**
     * Stops and frees the player and nulls the field so the next prepare creates a new instance.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * With an existing player it only reattaches the current surface; otherwise it builds a
     * player, wires all listeners, sets the path and display and starts asynchronous preparation.
     * Setup errors are only logged; no reconnect is scheduled from here.
     */
    private void prepare() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        } else {
            try {
                mMediaPlayer = new PLMediaPlayer(this, mAVOptions);
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                // Preparation completes asynchronously and is reported to mOnPreparedListener,
                // which starts playback.
                mMediaPlayer.prepareAsync();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stretches the surface to the full display size from the window's display metrics each time
     * it is created.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
            mSurfaceView.setLayoutParams(lp);
            // Once the end screen is showing, a recreated surface does not start playback again.
            if (!isNowDisConnect) {
                prepare();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Runs when the surface goes away, for example when the activity is hidden; the player
            // survives and is reattached on the next surfaceCreated.
            releaseWithoutStop();
        }
    };

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer) {
            LogUtil.i(TAG, "On Prepared !");
            // Needed because start-on-prepared was set to 0 in onCreate.
            mMediaPlayer.start();
        }
    };

    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            LogUtil.i(TAG, "OnInfo, what = " + what + ", extra = " + extra);
            switch (what) {
                // This branch runs each time rendering starts or buffering ends, not only the
                // first time. The join is requested only once unless it fails.
                case 3: // video rendering started
                case 702: // buffering ended
                    // The loading overlay is hidden on every such event, even after the join has
                    // already been requested.
                    loadingLayout.setVisibility(View.GONE);
                    if (isJoinRequested) {
                        break;
                    }
                    // Set before the asynchronous join so later events break out above; onError
                    // clears it, so the next rendering or buffering event retries the join.
                    isJoinRequested = true;

                    // 加入房间
                    EMClient.getInstance().chatroomManager().joinChatRoom(chatroomId, new EMValueCallBack<EMChatRoom>() {

                        @Override
                        public void onSuccess(EMChatRoom emChatRoom) {
                            // The UI updates are posted with runOnUiThread, while
                            // onMessageListInit and the heart thread are started directly from
                            // this callback.
                            chatroom = emChatRoom;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showMemberListInit();

                                    refreshUserNum();
                                }
                            });

                            onMessageListInit();

                            // Adds one heart, then sleeps 200 to 599 ms (nextInt(400) gives 0 to
                            // 399, plus 200), until the activity is finishing.
                            new Thread(new Runnable() {
                                public void run() {
                                    while (!isFinishing()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                periscopeLayout.addHeart();
                                            }
                                        });
                                        try {
                                            Thread.sleep(new Random().nextInt(400) + 200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();

                        }

                        @Override
                        public void onError(int i, String s) {
                            // Clearing the guard lets the next rendering-start or buffering-end
                            // event send the join again.
                            isJoinRequested = false;

                        }
                    });

                    break;
            }
            // Every info event is reported as handled.
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int i) {
            LogUtil.d(TAG, "onBufferingUpdate: " + i + "%");
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            LogUtil.d(TAG, "Play Completed !");
            finish();
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            // The five listed codes mark the error for a reconnect; any other code goes straight
            // to the end screen.
            boolean isNeedReconnect = false;
            LogUtil.e(TAG, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case -2002:
                    isNeedReconnect = true;
                    break;
                case -2001:
                    isNeedReconnect = true;
                    break;
                case -110:
                    isNeedReconnect = true;
                    break;
                case -11:
                    isNeedReconnect = true;
                    break;
                case -5:
                    isNeedReconnect = true;
                    break;
                default:
                    break;
            }
            // Releasing first means the reconnect's prepare builds a new player instead of reusing
            // the failed one.
            release();
            // For example, a first -5 error makes the count 1 and schedules a retry after 300 ms;
            // a second such error makes it 2 and shows the end screen.
            if (isNeedReconnect && !isNowDisConnect) {
                sendReconnectMessage();
            } else {
                showConfirmCloseLayout();
            }
            // Return true means the error has been handled
            // If return false, then `onCompletion` will be called
            return true;
        }
    };

    /**
     * Does nothing while paused; otherwise it cancels the previous toast on the UI thread so tips
     * replace each other instead of queueing.
     */
    private void showToastTips(final String tips) {
        if (mIsActivityPaused)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = android.widget.Toast.makeText(LiveDetailsActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * At 500 or more users it stops the refresh timer; below that it loads the user list, sets
     * addUserCount to 2 or 3 (nextInt(2) plus 2), and restarts a timer whose onFinish calls this
     * method again, so the loop repeats every everyRefreshTime seconds until userCount reaches
     * 500.
     */
    public void refreshUserNum() {
        if (userCount >= 500) {
            if (addUserTimer != null) {
                addUserTimer.cancel();
                addUserTimer = null;
            }
        } else {
            loadChatRoomUserAuto();
            if (addUserTimer != null) {
                addUserTimer.cancel();
                addUserTimer = null;
            }
            addUserCount = (new Random()).nextInt(2) + 2;
            // everyRefreshTime is taken as seconds and multiplied by 1000; ticks are ignored and
            // only onFinish matters.
            addUserTimer = new CountDownTimer(everyRefreshTime * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    refreshUserNum();
                }
            }.start();
        }
    }


    /**
     * Bound to the main looper so prepare and the UI calls in sendReconnectMessage run on the UI
     * thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                // A reconnect that fires while paused, or when Utils reports live streaming
                // unavailable, closes the activity instead.
                if (mIsActivityPaused || !Utils.isLiveStreamingAvailable()) {
                    finish();
                    return;
                }
                if (!Utils.isNetworkAvailable(LiveDetailsActivity.this)) {
                    // With no network this sends another attempt, which usually raises the count
                    // from 1 to 2 and so shows the end screen rather than waiting again.
                    sendReconnectMessage();
                    return;
                }
                prepare();

            }
        }
    };

    private void sendReconnectMessage() {
        RECONNECTING_COUNT++;
        if (RECONNECTING_COUNT <= 1) {
            showToastTips("正在重连...");
            // Drops any pending reconnect so at most one is queued.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 300);
        } else if (RECONNECTING_COUNT == 2) {
            showConfirmCloseLayout();
        }
    }

    /**
     * Guarded by isNowDisConnect because the ViewStub below can only be inflated once; a second
     * inflate call would throw.
     */
    private void showConfirmCloseLayout() {
        if (isNowDisConnect) {
            return;
        }
        isNowDisConnect = true;
        // Stops playback and gives up audio focus before the live overlays are hidden.
        release();

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);

        user_layout.setVisibility(View.GONE);
        img_bt_close.setVisibility(View.GONE);
        barrageLayout.setVisibility(View.GONE);
        periscopeLayout.setVisibility(View.GONE);
        horizontalRecyclerView.setVisibility(View.GONE);
        audienceNumView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        // Inflating replaces the stub with the end layout, whose views are looked up on the
        // returned view.
        View view = liveEndLayout.inflate();
        Button closeConfirmBtn = (Button) view.findViewById(R.id.live_close_confirm);

        ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        finishUserNameView = (TextView) view.findViewById(R.id.tv_username);
        EaseUserUtils.setUserNick(userId, finishUserNameView);
        EaseUserUtils.setUserAvatar(this, userId, iv_avatar);

        LinearLayout user_info_finish_layout = (LinearLayout) view.findViewById(R.id.user_info_finish_layout);
        user_info_finish_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendSqlBean mFriendSqlBean = FriendProvider.findById(userId);
                if (mFriendSqlBean != null)
                    GoToFriendUtil.goToDetail(LiveDetailsActivity.this, userId, mFriendSqlBean.getUserType());
            }
        });
        closeConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finish_root_layout = (LinearLayout) view.findViewById(R.id.finish_root_layout);
        pull_refresh_scrollview = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        history_data_layout = (LinearLayout) view.findViewById(R.id.history_data_layout);
        history_data_title = (TextView) view.findViewById(R.id.history_data_title);
        gridview_data_layout = (MyGridView) view.findViewById(R.id.gridview_data_layout);
        // Opens the replay for the tapped recording using the fields of the entry at that
        // position.
        gridview_data_layout.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                JudgeGoToLiveUtil.GoToReplay(LiveDetailsActivity.this, mReplayListHistoryBeanList.get(position).id, mReplayListHistoryBeanList.get(position).streamId, mReplayListHistoryBeanList.get(position).chatRoomId, mReplayListHistoryBeanList.get(position).userId, mReplayListHistoryBeanList.get(position).groupName, mReplayListHistoryBeanList.get(position).url);
            }
        });
        // A long press offers play (code "1") or share (code "2"); the share link is built from
        // the recording id and the stored recommend code.
        gridview_data_layout.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, android.view.View view, final int position, long id) {
                ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<>();
                arrayList.add(new MenuCenterDialog.DlgItem("1", "播放"));
                arrayList.add(new MenuCenterDialog.DlgItem("2", "分享"));
                new MenuCenterDialog(LiveDetailsActivity.this, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String code) {
                        if (code.equals("1")) {
                            JudgeGoToLiveUtil.GoToReplay(LiveDetailsActivity.this, mReplayListHistoryBeanList.get(position).id, mReplayListHistoryBeanList.get(position).streamId, mReplayListHistoryBeanList.get(position).chatRoomId, mReplayListHistoryBeanList.get(position).userId, mReplayListHistoryBeanList.get(position).groupName, mReplayListHistoryBeanList.get(position).url);
                        } else if (code.equals("2")) {
                            ShareBean share = new ShareBean(mReplayListHistoryBeanList.get(position).groupName, "这段视频很精彩，不要错过！戳进--", MyUrl.IP + "wapShareController.do?zhibo&id=" + mReplayListHistoryBeanList.get(position).id + "&code=" + PrefereUtil.getString(PrefereUtil.RECOMMENDCODE), R.drawable.ic_logo);
                            ShareUtil.share(LiveDetailsActivity.this, share);
                        }
                    }
                }, arrayList, "请选择").show();
                // Returning true consumes the long press so the plain item click does not also
                // fire.
                return true;
            }
        });
        // Pulling stays disabled until a non-empty page arrives and hasHistoryLiveDataLayout
        // enables both directions.
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down resets to page 1 to reload from the start; pull-up requests the
                // current page, which is the next unseen one. Offline, the refresh indicator is
                // just closed and a toast shown.
                if (refreshView.isHeaderShown()) {//下拉 刷新最新数据
                    if (NetUtil.isConnect()) {
                        page = 1;
                        loadHistoryData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        loadHistoryData();
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // The first load uses page 1, since the end screen is built only once.
        loadHistoryData();

    }


    /**
     * 请求历史数据
     */
    private void loadHistoryData() {
        // Requests pageNo equal to page with a page size of 10; the results go into the shared
        // list, and the layout switches between the with-data and empty styles.
        new MyHttpRequest(MyUrl.IP + "qiniuController.do?getAllStreamHistory") {

            @Override
            public void onSuccess(final String resultStr) {
                // The refresh indicator is closed before any checks, so it also stops if the
                // activity is finishing.
                pull_refresh_scrollview.onRefreshComplete();

                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Results are ignored once the activity is finishing; a missing result object is
                // treated like an empty page.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    ReplayListHistoryBean[] datas = MyFunc.jsonParce(result.obj, ReplayListHistoryBean[].class);
                    ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanListTemp = new ArrayList<ReplayListHistoryBean>();
                    if (datas != null && datas.length > 0) {
                        mReplayListHistoryBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mReplayListHistoryBeanListTemp != null && mReplayListHistoryBeanListTemp.size() > 0) {
                        hasHistoryLiveDataLayout();
                        // Example: the first load with page 1 returns 10 items, so the list is
                        // cleared, 10 are added and page becomes 2; a pull-up then asks for page
                        // 2, and if that is empty the user gets the no-more-data toast and page
                        // stays 2.
                        if (page == 1) {
                            mReplayListHistoryBeanList.clear();
                        }
                        page++;

                        mReplayListHistoryBeanList.addAll(mReplayListHistoryBeanListTemp);

                        // The adapter is created on the first non-empty page and only notified
                        // afterwards, since it holds the same list instance.
                        if (mReplayListHistoryAdapter == null) {
                            mReplayListHistoryAdapter = new ReplayListHistoryAdapter(LiveDetailsActivity.this, mReplayListHistoryBeanList);
                            gridview_data_layout.setAdapter(mReplayListHistoryAdapter);
                        } else {
                            mReplayListHistoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply after at least one page only shows a toast; an empty
                        // first page switches to the empty style.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            nullHistoryLiveDataLayout();
                        }
                    }
                } else {
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        nullHistoryLiveDataLayout();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("userId", userId);
                addParam("pageNo", "" + page);
                addParam("pageSize", "" + 10);
            }

        };
    }

    /**
     * Style for when recordings exist: opaque light backgrounds, dark user name, both pull
     * directions enabled and the grid shown.
     */
    private void hasHistoryLiveDataLayout() {
        finish_root_layout.setBackgroundColor(Color.parseColor("#F2F2F2"));
        history_data_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        finishUserNameView.setTextColor(Color.parseColor("#333333"));
        pull_refresh_scrollview.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        history_data_title.setVisibility(View.VISIBLE);
        gridview_data_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Style for no recordings: a translucent dark overlay, white user name, pulling disabled and
     * the grid and title hidden.
     */
    private void nullHistoryLiveDataLayout() {
        finish_root_layout.setBackgroundColor(Color.parseColor("#88000000"));
        history_data_layout.setBackgroundColor(Color.parseColor("#00000000"));
        finishUserNameView.setTextColor(Color.parseColor("#ffffff"));
        pull_refresh_scrollview.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
        history_data_title.setVisibility(View.GONE);
        gridview_data_layout.setVisibility(View.GONE);
    }

    /**
     * The gift button opens the popup; the layout_01 to layout_10 ids each send one gift with its
     * own command string, icon, type, name and price, and tv_recharge opens the recharge screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.present_image_layout: // 礼物按钮
                String meCoinTips;
                // If the coin balance has not loaded, the popup shows a failure text instead of a
                // balance.
                if (mMyMeCoin == null) {
                    meCoinTips = "获取me币失败";
                } else {
                    meCoinTips = "me币：" + mMyMeCoin.zhibobi;
                }
                // A new popup is made each time and kept in the field so a successful gift can
                // dismiss it.
                mChatLiveGiftPopupWindow = new ChatLiveGiftPopupWindow(this, meCoinTips, this);
                mChatLiveGiftPopupWindow.showAtLocation((View) findViewById(R.id.root_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.layout_01: // 鲜花
                sendGift("cmd_gift_01", R.drawable.ic_live_gift_01, "flower", "鲜花", 1);
                break;
            case R.id.layout_02: // 背包
                sendGift("cmd_gift_02", R.drawable.ic_live_gift_02, "rucksack", "背包", 30);
                break;
            case R.id.layout_03: // 行李箱
                sendGift("cmd_gift_03", R.drawable.ic_live_gift_03, "boot", "行李箱", 200);
                break;
            case R.id.layout_04: // 666
                sendGift("cmd_gift_04", R.drawable.ic_live_gift_04, "666", "666", 666);
                break;
            case R.id.layout_05: // 跑车
                sendGift("cmd_gift_05", R.drawable.ic_live_gift_05, "car", "跑车", 9999);
                break;
            case R.id.layout_06: // 香香吻
                sendGift("cmd_gift_06", R.drawable.ic_live_gift_06, "kiss", "香香吻", 10);
                break;
            case R.id.layout_07: // 运动鞋
                sendGift("cmd_gift_07", R.drawable.ic_live_gift_07, "shoes", "运动鞋", 50);
                break;
            case R.id.layout_08: // 自行车
                sendGift("cmd_gift_08", R.drawable.ic_live_gift_08, "bicycle", "自行车", 500);
                break;
            case R.id.layout_09: // 钻戒
                sendGift("cmd_gift_09", R.drawable.ic_live_gift_09, "diamond", "钻戒", 1999);
                break;
            case R.id.layout_10: // 海景房
                sendGift("cmd_gift_10", R.drawable.ic_live_gift_10, "house", "海景房", 30000);
                break;
            case R.id.tv_recharge: // me币充值
                openActivity(MyMeCoinActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation with the price, then has the server charge the gift by room id and
     * type; only on success is the gift broadcast and shown. The amount is used only in the prompt
     * text and is not sent to the server.
     */
    public void sendGift(final String categoryMessage, final int res, final String type, final String giftName, int amount) {
        new TipDialog(LiveDetailsActivity.this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                // The progress dialog is hidden in both the success and failure callbacks.
                final CommitProgress cp = new CommitProgress(LiveDetailsActivity.this, "正在连接");
                new MyHttpRequest(MyUrl.IP + "chatRoomController.do?sendGift") {

                    @Override
                    public void onSuccess(final String resultStr) {
                        cp.hide();
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        if (jsonIsSuccess(result)) {
                            // A command message to the chat room whose action is categoryMessage,
                            // carrying the sender's name, avatar URL and user type read from
                            // preferences.
                            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                            message.setAttribute("userName", PrefereUtil.getString(PrefereUtil.USERNAME));
                            message.setAttribute("avatarUrl", PrefereUtil.getString(PrefereUtil.AVATARURL));
                            message.setAttribute("userType", PrefereUtil.getInt(PrefereUtil.USERTYPE,0));
                            message.setTo(chatroomId);
                            EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody(categoryMessage);
                            message.addBody(cmdMessageBody);
                            message.setChatType(EMMessage.ChatType.ChatRoom);
                            EMClient.getInstance().chatManager().sendMessage(message);
                            // The sender's own gift animation is shown locally with the current
                            // user's id, name and icon.
                            showLeftGiftVeiw(EMClient.getInstance().getCurrentUser(), giftName, res);
                            if (mChatLiveGiftPopupWindow != null)
                                mChatLiveGiftPopupWindow.dismiss();
                            // Reloads the coin balance after the server has charged the gift.
                            loadMeCoinData();

                        } else {
                            // On a server-side failure only the server's message is shown; nothing
                            // is sent to the room.
                            jsonShowMsg(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        cp.hide();
                        showToast(R.string.toast_connect_fail);
                    }

                    @Override
                    public void buildParams() {
                        addParam("groupId", chatroomId);
                        addParam("type", type);
                    }
                };
            }

            @Override
            public void cancelClick() {

            }
        }).setTip(giftName + "需要支付 " + amount + " me币，确定将该礼物送给主播吗？").show();
    }
}
