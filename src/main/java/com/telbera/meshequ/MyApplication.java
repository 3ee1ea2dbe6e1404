/*
 * Holds the process-wide state of the app: the Application instance, the last known location,
 * shared flags and static lists, and per-instance push and recording fields reached through
 * applicationContext. onCreate runs before any screen, so it installs the cookie store and the
 * optional proxy selector before any request, sets Glide's tag id before any image load, starts
 * CMApplication and fills the function grid. saveUser writes the signed-in user to preferences,
 * setUserAlias sends push messages to that user's id, and initNeedPermissionsSdk is kept for after
 * permissions are granted.
 */
package com.telbera.meshequ;

import android.app.Application;

import com.seldania.chat.CMApplication;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.RegardBean;
import com.telbera.meshequ.bean.RobotChatBean;
import com.telbera.meshequ.bean.RobotMoreBean;
import com.telbera.meshequ.bean.RobotMusicBean;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用实例和全局变量
 */
public class MyApplication extends Application {
    /** 唯一APP实例 */
    public static MyApplication applicationContext;

    /** 当前位置 */
    public static double curLatitude;
    public static double curLongitude;
    /**
     * The city, area and address start as "" and not null, so readers can join or compare them
     * before a location arrives.
     */
    public static String currentCity = "";
    public static String currentArea = "";
    public static String currentAddr = "";

    public static boolean isDemoShape = false;
    public static boolean isClickInputRobot = false;
    public static boolean isPublishUI = false;
    public static boolean robotChat = false;

    /** 机器人聊天内容 */
    public static List<RobotChatBean> mRobotChatDatas = new ArrayList<RobotChatBean>();
    /** 机器人"更多"内容 */
    public static List<RobotMoreBean> mRobotMoreDatas = new ArrayList<RobotMoreBean>();
    /** 音乐播放列表 */
    public static List<RobotMusicBean> mRobotMusicDatas = new ArrayList<RobotMusicBean>();
    /** 了解me功能: one entry per function of the robot's function grid */
    public static List<RobotFunc> mRobotFuncDatas = new ArrayList<RobotFunc>();
    /** 机器人自动聊天用到的图片 (url -> image type) */
    public static Map<String, Integer> mRobotAutoChatImageDatas = new LinkedHashMap<String, Integer>();
    /** 好友 (phone number -> friend) */
    public static Map<String, FriendBean> mFriendDatas = new HashMap<String, FriendBean>();
    /** 红包口令 and 问候语 libraries of the voice robot */
    public static Map<String, String> mChatPacketLib = new HashMap<String, String>();
    public static Map<String, RegardBean> mChatRegardsLib = new HashMap<String, RegardBean>();

    /** 推送注册id */
    public String registrationID = "";
    /** 是否提示更新 */
    public boolean isRemindUpdate = true;
    /** 录音状态 */
    public boolean cancelRecording = false;
    public boolean currentRecording = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before anything else, so code started by the later steps can already reach
        // the instance through applicationContext.
        applicationContext = this;
        // HttpURLConnection connections in this process share this in-memory cookie store. Cookies
        // from one response, such as a session, go out on later requests, and every cookie is
        // accepted.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // The selector has to be in place before the first connection, or early requests would go
        // out directly.
        routeServerAddresses();
        // Glide refuses to change the tag id once it has made a view target, so this runs before
        // any image load.
        useGlideTagId();
        CMApplication.initApplication();
        // The list order is the order of the function grid. onCreate runs once per process, so the
        // entries are added once.
        mRobotFuncDatas.addAll(Arrays.asList(
                new RobotFunc("直播", R.drawable.ic_func_live), new RobotFunc("视频", R.drawable.ic_func_video),
                new RobotFunc("VR", R.drawable.ic_func_vr), new RobotFunc("图文", R.drawable.ic_func_article),
                new RobotFunc("达人", R.drawable.ic_func_talent), new RobotFunc("活动", R.drawable.ic_func_act),
                new RobotFunc("通讯录", R.drawable.ic_func_contacts), new RobotFunc("群组", R.drawable.ic_func_group),
                new RobotFunc("聊天", R.drawable.ic_func_msg), new RobotFunc("打电话", R.drawable.ic_func_phone),
                new RobotFunc("出行", R.drawable.ic_func_travel), new RobotFunc("AR", R.drawable.ic_func_ar),
                new RobotFunc("百科", R.drawable.ic_func_baike), new RobotFunc("新闻", R.drawable.ic_func_news),
                new RobotFunc("提醒", R.drawable.ic_func_joke), new RobotFunc("天气", R.drawable.ic_func_weather),
                new RobotFunc("音乐", R.drawable.ic_func_music), new RobotFunc("笑话", R.drawable.ic_func_movie),
                new RobotFunc("附近", R.drawable.ic_func_nearby), new RobotFunc("诗词", R.drawable.ic_func_poetry),
                new RobotFunc("客服", R.drawable.ic_func_service), new RobotFunc("智能家居", R.drawable.ic_func_smart)));
    }

    /**
     * Views that the app tags itself (the banner pages carry their image address) are loaded with
     * Glide too, so Glide keeps its request under an id of its own. The id can be set once per
     * process only.
     */
    private static void useGlideTagId() {
        try {
            com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag);
        } catch (IllegalArgumentException alreadySet) {
            // set by an earlier start in this process
        }
    }

    /**
     * The setting meshequ.server=host:port (a SOCKS proxy: the stand-in server's front) sends every
     * connection to an outside address (the code's server addresses 203.0.113.x for requests and
     * images alike, and the other services it calls) to that server instead. Without it the code's
     * own addresses stand.
     */
    private void routeServerAddresses() {
        // The setting is checked only here. If it is empty at start, no selector is installed and
        // setting it later has no effect.
        if (System.getProperty("meshequ.server", "").isEmpty()) {
            return;
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Read at each connection, so clients made earlier follow a changed setting.
                String[] hostPort = System.getProperty("meshequ.server", "").split(":");
                String host = uri.getHost();
                // A direct connection is used when the setting is not exactly host:port ("a:b:c"
                // splits into three parts), when the URI has no host, for localhost, and for the
                // proxy host itself, so the proxy is never sent through itself.
                if (hostPort.length != 2 || host == null || host.equals(hostPort[0]) || host.equals("localhost")) {
                    return Arrays.asList(Proxy.NO_PROXY);
                }
                return Arrays.asList(new Proxy(Proxy.Type.SOCKS,
                        new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]))));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
            }
        });
    }

    /** 需要权限的初始化, run once the permissions are granted: the app's folders on storage */
    public void initNeedPermissionsSdk() {
        // Touches storage, so it is kept out of onCreate and runs only once the permission has
        // been granted.
        Tools.initAllFolder();
    }

    /** 保存登录用户 */
    public void saveUser(User user) {
        // The id, name, avatar and token are written as they are on every save, and each one
        // replaces the stored value.
        PrefereUtil.putString(PrefereUtil.USERID, user.userId);
        PrefereUtil.putString(PrefereUtil.USERNAME, user.userName);
        PrefereUtil.putString(PrefereUtil.AVATARURL, user.avatarUrl);
        PrefereUtil.putString(PrefereUtil.USERTOKEN, user.usertoken);
        // A null mobile or user type leaves the previously stored value in place and does not
        // clear it.
        if (user.mobile != null) {
            PrefereUtil.putString(PrefereUtil.PHONENUMBER, user.mobile);
        }
        if (user.userType != null) {
            PrefereUtil.putInt(PrefereUtil.USERTYPE, user.userType);
        }
    }

    /** 设置推送别名: the user's id, so pushes reach this user */
    public void setUserAlias(User user) {
        // The sequence argument 0 is the value JPush hands back when it reports the result of the
        // call.
        cn.jpush.android.api.JPushInterface.setAlias(this, 0, user.userId);
    }

    /** One function of the robot's function grid: its name and icon. */
    public static class RobotFunc {
        /**
         * Both fields are final, so an entry cannot change after the list has been filled in
         * onCreate.
         */
        private final String funcName;
        private final int funcImage;

        public RobotFunc(String funcName, int funcImage) {
            this.funcName = funcName;
            this.funcImage = funcImage;
        }

        public String getFuncName() {
            return funcName;
        }

        public int getFuncImage() {
            return funcImage;
        }
    }
}
