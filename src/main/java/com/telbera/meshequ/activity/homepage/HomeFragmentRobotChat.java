/*
 * Keeps the robot chat screen in step with the robot service through broadcasts. onCreateView
 * finds the views, wires the buttons and registers one receiver; onDestroyView removes it, along
 * with any queued main-thread posts. Everything the service announces arrives in
 * RobotChatReceiver, which dispatches by action to refreshChatList, updateRobotBackgroundByType,
 * the music helpers or the state text. playMusicAt picks a song by index and fetches a missing
 * play address on a worker thread, whose answer returns through mainHandler. playSong then hands a
 * copy of the song to the player binder held statically by RobotChatActivity.
 */
package com.telbera.meshequ.activity.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldania.chat.bean.CMRobotMusicBean;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.adapter.RobotMainAdapter;
import com.telbera.meshequ.bean.RobotMusicBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.PrefereUtil;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The robot chat of RobotChatActivity: the conversation (MyApplication.mRobotChatDatas shown by
 * RobotMainAdapter), a text box and a talk button that hand the words to the robot service
 * (FloatRecordService, by broadcast), and the music bar for the songs the robot finds.
 *
 * The robot service fills the conversation and says so with ROBOT_SERVICE_REFRESH_CHATLIST; the
 * ROBOT_CHAT_WEATHER / JOKE / MUSIC broadcasts and RobotMainAdapter switch the robot's mode
 * (updateRobotBackgroundByType). Songs are MyApplication.mRobotMusicDatas: ROBOT_SERVICE_MUSIC_PLAY
 * plays the first, NEXT / PAST move along, STOP pauses, REPLAY resumes and CLOSE hides the bar.
 * Playing goes through RobotChatActivity.mMediaBinder, which also reports progress back through
 * changeDuration, changeCurrent and isTrackingTouch. Opened by voice, the robot listens at once.
 */
public class HomeFragmentRobotChat extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Every action sent and received here is this prefix plus a name; the receiver strips the
     * prefix before dispatching.
     */
    private static final String ACTION_PREFIX = "com.telbera.meshequ.";
    /**
     * Base for the header picture; the stored BACKGROUNDURL is appended to it.
     */
    private static final String IMAGE_HOST = "http://203.0.113.10:8080/";
    /**
     * fetchSongUrl queries this with cmd=playInfo and the song's hash.
     */
    private static final String SONG_INFO_URL = "http://m.kugou.com/app/i/getSongInfo.php";

    /**
     * Taken from the constructor or else from onAttach; used for broadcasts and toasts when no
     * activity is attached.
     */
    private Context ctx;
    /**
     * Null until onCreateView runs; updateRobotBackgroundByType, the receiver and the song
     * callback check it before touching views.
     */
    private View rootView;
    private ImageView iv_robot_bg;
    private ImageView iv_robot_mode;
    private TextView tv_robot_mode;
    private TextView tv_robot_state;
    private ListView robot_chat_listview;
    private RobotMainAdapter robotChatAdapter;
    private EditText et_sendmessage;

    private LinearLayout robot_layout_player;
    /** The play / pause button of the music bar; RobotChatActivity sets its picture. */
    public ImageView playerPlayIv;
    private SeekBar playerSeekbar;
    private TextView playerTimeTv;
    private TextView playerInfoTv;
    /** True while the user drags the music bar's seek bar, so progress updates leave it alone. */
    public boolean isTrackingTouch = false;

    /** Index in MyApplication.mRobotMusicDatas of the song being played. */
    private int currentPosMusic = 0;
    /** 0 chat, 1 weather, 2 jokes, 3 music. */
    private int robotType = 0;

    /** True once the robot was asked to listen for a screen opened by voice. */
    private boolean voiceStarted = false;

    /**
     * Brings worker-thread results back to the main thread; onDestroyView drops whatever is still
     * queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while registered, which stops registerReceiver from registering a second receiver.
     */
    private RobotChatReceiver robotChatReceiver;

    public HomeFragmentRobotChat() {
    }

    public HomeFragmentRobotChat(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (ctx == null) {
            ctx = context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_robot_chat, container, false);
        iv_robot_bg = (ImageView) rootView.findViewById(R.id.iv_robot_bg);
        iv_robot_mode = (ImageView) rootView.findViewById(R.id.iv_robot_mode);
        tv_robot_mode = (TextView) rootView.findViewById(R.id.tv_robot_mode);
        tv_robot_state = (TextView) rootView.findViewById(R.id.tv_robot_state);
        robot_chat_listview = (ListView) rootView.findViewById(R.id.robot_chat_listview);
        et_sendmessage = (EditText) rootView.findViewById(R.id.et_sendmessage);
        robot_layout_player = (LinearLayout) rootView.findViewById(R.id.robot_layout_player);
        playerPlayIv = (ImageView) rootView.findViewById(R.id.player_play_iv);
        playerSeekbar = (SeekBar) rootView.findViewById(R.id.music_seekbar);
        playerTimeTv = (TextView) rootView.findViewById(R.id.time_total);
        playerInfoTv = (TextView) rootView.findViewById(R.id.player_info_tv);

        // RobotMainAdapter's buttons reach back into RobotChatActivity, so it gets the activity.
        robotChatAdapter = new RobotMainAdapter(getActivity(), MyApplication.mRobotChatDatas);
        robot_chat_listview.setAdapter(robotChatAdapter);

        rootView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        rootView.findViewById(R.id.btn_robot_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The robot service listens and understands, then fills the conversation.
                broadcast(new Intent(ACTION_PREFIX + "ROBOT_SERVICE_START_RECORD"));
            }
        });
        initMusicView();
        // Reapplies the last mode, because robotType stays in the fragment while its view is
        // rebuilt.
        updateRobotBackgroundByType(robotType);
        // Registered only after the views exist, since the receiver writes to them.
        registerReceiver();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls to the newest message each time the screen comes back.
        refreshChatList(false);
        // Opened by voice (RobotChatActivity's "voice" extra): the robot starts listening at once.
        if (!voiceStarted && getActivity() instanceof RobotChatActivity && ((RobotChatActivity) getActivity()).isvFlag()) {
            voiceStarted = true;
            broadcast(new Intent(ACTION_PREFIX + "ROBOT_SERVICE_START_RECORD"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered from the activity it was registered on; nulling the field lets the next
        // onCreateView register afresh.
        if (robotChatReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(robotChatReceiver);
            robotChatReceiver = null;
        }
        // Drops queued song-address answers so they do not run after the view is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void broadcast(Intent intent) {
        // Prefers the attached activity and falls back to ctx; with neither, the broadcast is
        // silently dropped.
        Context context = getActivity() != null ? getActivity() : ctx;
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    private void toast(String text) {
        Context context = getActivity() != null ? getActivity() : ctx;
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendText() {
        // Trimmed, so a message of only spaces counts as empty.
        String content = et_sendmessage.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("亲，请先输入聊天内容");
            return;
        }
        Intent intent = new Intent(ACTION_PREFIX + "ROBOT_SERVICE_START_TEXT_UNDERSTAND");
        intent.putExtra("content", content);
        broadcast(intent);
        MyApplication.mRobotMoreDatas.clear();
        // The box is emptied only after the text has gone out; an empty send leaves it as it was.
        et_sendmessage.setText("");
    }

    /**
     * notScrollBottom true keeps the scroll position; false jumps to the last row.
     */
    private void refreshChatList(boolean notScrollBottom) {
        if (robotChatAdapter == null) {
            return;
        }
        robotChatAdapter.notifyDataSetChanged();
        if (!notScrollBottom && robotChatAdapter.getCount() > 0) {
            // Selecting the last index brings it into view; with 5 messages, row 4 is selected.
            robot_chat_listview.setSelection(robotChatAdapter.getCount() - 1);
        }
    }

    /**
     * Shows the robot's mode: 1 weather, 2 jokes, 3 music, anything else plain chat. The header
     * keeps the user's home background, with the mode's icon and name over it.
     */
    public void updateRobotBackgroundByType(int type) {
        // Stored before the view check, so a mode set while no view exists is applied by the next
        // onCreateView.
        robotType = type;
        if (rootView == null) {
            return;
        }
        // The picture is loaded again on every mode change, with default_robot_platform_background
        // passed as the default.
        MyFunc.displayImage(IMAGE_HOST + PrefereUtil.getString(PrefereUtil.BACKGROUNDURL), iv_robot_bg,
                R.drawable.default_robot_platform_background);
        int icon;
        String name;
        switch (type) {
            case 1:
                icon = R.drawable.ic_func_weather;
                name = "天气";
                break;
            case 2:
                icon = R.drawable.ic_func_movie;
                name = "笑话";
                break;
            case 3:
                icon = R.drawable.ic_func_music;
                name = "音乐";
                break;
            default:
                // 0 marks no icon, so plain chat hides the icon view.
                icon = 0;
                name = "聊天";
                break;
        }
        if (icon != 0) {
            iv_robot_mode.setImageResource(icon);
            iv_robot_mode.setVisibility(View.VISIBLE);
        } else {
            iv_robot_mode.setVisibility(View.GONE);
        }
        tv_robot_mode.setText(name);
    }

    // ---------------------------------------------------------------- music

    private void initMusicView() {
        playerSeekbar.setOnSeekBarChangeListener(this);
        playerPlayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the activity's player binder exists, the button does nothing.
                if (RobotChatActivity.mMediaBinder == null) {
                    return;
                }
                if (RobotChatActivity.mMediaBinder.isPlaying()) {
                    RobotChatActivity.mMediaBinder.pause();
                    playerPlayIv.setImageResource(R.drawable.player_noti_play);
                } else {
                    RobotChatActivity.mMediaBinder.play();
                    playerPlayIv.setImageResource(R.drawable.player_noti_stop);
                }
            }
        });
        rootView.findViewById(R.id.player_next_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playMusicAt wraps, so "next" after the last song goes to the first.
                playMusicAt(currentPosMusic + 1);
            }
        });
        rootView.findViewById(R.id.player_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMusic();
            }
        });
    }

    /** The length of the song in ms: the seek bar's range and the time shown. */
    public void changeDuration(int duration) {
        if (playerSeekbar == null) {
            return;
        }
        playerTimeTv.setText(getStrTime(duration));
        // A negative duration is clamped to 0 for the seek bar's range.
        playerSeekbar.setMax(Math.max(0, duration));
    }

    /** The position in the song in ms. */
    public void changeCurrent(int current) {
        if (playerSeekbar == null) {
            return;
        }
        playerTimeTv.setText(getStrTime(current));
        // Writes the same playerTimeTv as changeDuration, so the text shows whichever of the two
        // was called last.
        playerSeekbar.setProgress(Math.max(0, current));
    }

    /** "mm:ss" for a time in ms; negative times count as 0. */
    public static String getStrTime(int time) {
        // For example, 125500 ms gives 125 s, which gives "02:05"; 3600000 ms gives "60:00",
        // because minutes are never carried into hours.
        int sec = Math.max(0, time) / 1000;
        int min = sec / 60;
        sec = sec % 60;
        return (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's drags change the text here, since changeCurrent already writes it for
        // programmatic updates.
        if (fromUser) {
            playerTimeTv.setText(getStrTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = false;
        if (RobotChatActivity.mMediaBinder != null) {
            // The seek happens once, on release, to the bar's final position in ms.
            RobotChatActivity.mMediaBinder.seek(seekBar.getProgress());
        }
    }

    /**
     * Plays song index of MyApplication.mRobotMusicDatas (wrapping round at both ends). A song
     * without a play address gets it first from the song service by its hash.
     */
    private void playMusicAt(int index) {
        int size = MyApplication.mRobotMusicDatas.size();
        if (size == 0) {
            return;
        }
        // The double modulo also wraps negatives: with 3 songs, index -1 gives ((-1 % 3) + 3) % 3
        // = 2, and index 3 gives 0.
        currentPosMusic = ((index % size) + size) % size;
        final RobotMusicBean song = MyApplication.mRobotMusicDatas.get(currentPosMusic);
        robot_layout_player.setVisibility(View.VISIBLE);
        // Shows the file name, or the song name when the file name is empty.
        playerInfoTv.setText(TextUtils.isEmpty(song.getSongFileName()) ? "" + song.getSong() : song.getSongFileName());
        // A song that already has an address, including one fetched earlier, plays at once.
        if (!TextUtils.isEmpty(song.getSongUrl())) {
            playSong(song);
            return;
        }
        final String hash = song.getSongHashcode();
        if (TextUtils.isEmpty(hash)) {
            toast("抱歉，这首歌暂时无法播放");
            return;
        }
        // The network call blocks, so it runs on a new thread; each play of a song without an
        // address starts one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = fetchSongUrl(hash);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through mainHandler, where the views may be
                        // touched.
                        if (rootView == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(url)) {
                            toast("抱歉，这首歌暂时无法播放");
                            return;
                        }
                        // The address is stored on the shared list's bean, so later plays of this
                        // song skip the lookup.
                        song.setSongUrl(url);
                        playSong(song);
                    }
                });
            }
        }).start();
    }

    private void playSong(RobotMusicBean song) {
        if (RobotChatActivity.mMediaBinder == null) {
            toast("播放器还没有准备好");
            return;
        }
        // The binder takes a CMRobotMusicBean, so the fields are copied across one by one.
        CMRobotMusicBean bean = new CMRobotMusicBean();
        bean.setSong(song.getSong());
        bean.setSinger(song.getSinger());
        bean.setSongFileName(song.getSongFileName());
        bean.setSongHashcode(song.getSongHashcode());
        bean.setSongUrl(song.getSongUrl());
        RobotChatActivity.mMediaBinder.playMusicBean(null, bean);
        playerPlayIv.setImageResource(R.drawable.player_noti_stop);
    }

    /** The play address of the song with this hash, or null. Runs off the main thread. */
    private static String fetchSongUrl(String hash) {
        HttpUrl base = HttpUrl.parse(SONG_INFO_URL);
        if (base == null) {
            return null;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("cmd", "playInfo").addQueryParameter("hash", hash).build();
        // A new client is built for each lookup, with 30-second connect and read limits.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).build()).execute();
            // A failed status or a missing body both give null.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // Only the top-level "url" string is read; when it is absent, optString yields an
            // empty string, which is turned into null below.
            String songUrl = new JSONObject(response.body().string()).optString("url");
            return TextUtils.isEmpty(songUrl) ? null : songUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed on every path so the connection is released.
            if (response != null) {
                response.close();
            }
        }
    }

    private void pauseMusic() {
        if (RobotChatActivity.mMediaBinder != null) {
            RobotChatActivity.mMediaBinder.pause();
        }
        // The icon switches to "play" even when there is no binder.
        playerPlayIv.setImageResource(R.drawable.player_noti_play);
    }

    private void closeMusic() {
        // The bar hides first; the song is paused only if it is playing, so a paused song is left
        // as it is.
        robot_layout_player.setVisibility(View.GONE);
        if (RobotChatActivity.mMediaBinder != null && RobotChatActivity.mMediaBinder.isPlaying()) {
            RobotChatActivity.mMediaBinder.pause();
        }
        playerPlayIv.setImageResource(R.drawable.player_noti_play);
    }

    // ---------------------------------------------------------------- broadcasts

    private void registerReceiver() {
        Activity activity = getActivity();
        // With no activity, or a receiver already registered, nothing is registered.
        if (activity == null || robotChatReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        String[] actions = {"ROBOT_SERVICE_REFRESH_CHATLIST", "ROBOT_CHAT_WEATHER", "ROBOT_CHAT_JOKE",
                "ROBOT_CHAT_MUSIC", "ROBOT_SERVICE_MUSIC_PLAY", "ROBOT_SERVICE_MUSIC_NEXT",
                "ROBOT_SERVICE_MUSIC_PAST", "ROBOT_SERVICE_MUSIC_STOP", "ROBOT_SERVICE_MUSIC_REPLAY",
                "ROBOT_SERVICE_MUSIC_CLOSE", "ROBOT_ACTION_LISTENING", "ROBOT_ACTION_RECOGNIZING",
                "ROBOT_ACTION_SPEAKING", "ROBOT_ACTION_STANDBY", "ROBOT_ACTION_FREEZE"};
        for (String action : actions) {
            filter.addAction(ACTION_PREFIX + action);
        }
        robotChatReceiver = new RobotChatReceiver();
        // On TIRAMISU and later a receiver flag must be given; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(robotChatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(robotChatReceiver, filter);
        }
    }

    class RobotChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignores everything until the view exists, and any action without the prefix.
            if (action == null || rootView == null || !action.startsWith(ACTION_PREFIX)) {
                return;
            }
            action = action.substring(ACTION_PREFIX.length());
            if (action.equals("ROBOT_SERVICE_REFRESH_CHATLIST")) {
                refreshChatList(intent.getBooleanExtra("notScrollBottom", false));
            } else if (action.equals("ROBOT_CHAT_WEATHER")) {
                updateRobotBackgroundByType(1);
            } else if (action.equals("ROBOT_CHAT_JOKE")) {
                updateRobotBackgroundByType(2);
            } else if (action.equals("ROBOT_CHAT_MUSIC")) {
                updateRobotBackgroundByType(3);
            } else if (action.equals("ROBOT_SERVICE_MUSIC_PLAY")) {
                // PLAY always restarts from the first song in the list.
                playMusicAt(0);
            } else if (action.equals("ROBOT_SERVICE_MUSIC_NEXT")) {
                playMusicAt(currentPosMusic + 1);
            } else if (action.equals("ROBOT_SERVICE_MUSIC_PAST")) {
                playMusicAt(currentPosMusic - 1);
            } else if (action.equals("ROBOT_SERVICE_MUSIC_STOP")) {
                pauseMusic();
            } else if (action.equals("ROBOT_SERVICE_MUSIC_REPLAY")) {
                // REPLAY needs the binder; without it nothing changes, not even the bar's
                // visibility.
                if (RobotChatActivity.mMediaBinder != null) {
                    robot_layout_player.setVisibility(View.VISIBLE);
                    RobotChatActivity.mMediaBinder.play();
                    playerPlayIv.setImageResource(R.drawable.player_noti_stop);
                }
            } else if (action.equals("ROBOT_SERVICE_MUSIC_CLOSE")) {
                closeMusic();
            } else if (action.equals("ROBOT_ACTION_LISTENING")) {
                tv_robot_state.setText("正在听…");
            } else if (action.equals("ROBOT_ACTION_RECOGNIZING")) {
                tv_robot_state.setText("正在识别…");
            } else if (action.equals("ROBOT_ACTION_SPEAKING")) {
                tv_robot_state.setText("正在说话…");
            } else {
                // STANDBY and FREEZE: the robot is idle.
                tv_robot_state.setText("");
            }
        }
    }
}
