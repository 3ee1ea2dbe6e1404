/*
 * Drives the app's map screens under Robolectric against a StandInServer that holds map.json, and
 * checks what the screens show and do: markers, the camera target, started intents, toasts and
 * server records. The server is started once for the class, then cleared and reloaded before each
 * test, so memberships written by one test never reach the next. Each test gets a fresh AppDriver
 * placed at the same device position and signs in first. The helpers at the end map a marker's
 * attached object to the name the assertions use. They also build the Callables that app.waitFor
 * polls, and send down/up touch events at screen points projected from map positions.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.example.x5.BrowserActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.SearchMapDataActivity;
import com.telbera.meshequ.activity.campaign.TalentOrShopDetailActivity;
import com.telbera.meshequ.activity.contacts.ContactsActivity;
import com.telbera.meshequ.activity.contacts.JNearbyFriendsActivity;
import com.telbera.meshequ.activity.contacts.NearFriendsActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.group.GroupDetailActivity;
import com.telbera.meshequ.activity.homenew.HomeFindActivity;
import com.telbera.meshequ.activity.map.GroupCampaignMapActivity;
import com.telbera.meshequ.activity.map.SearchAddressActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.MapDataBean;
import com.telbera.meshequ.bean.NearUser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 20: the map screens — nearby map, group and campaign map, address picker, place search, the map tab. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Static because startServer and stopServer run once per class; every test shares this
     * instance and resets its data in loadData.
     */
    private static StandInServer server;
    private AppDriver app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loadData() throws Exception {
        // Clearing before the load drops records that earlier tests added, such as new group
        // members, so the data each test sees is exactly map.json.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/map.json"));
        app = new AppDriver();
        // Most map assertions below rely on this position: the nearby map and the group map's
        // location button must centre the camera on 23.1080, 113.2440.
        app.deviceAt(23.1080, 113.2440);
    }

    @Test
    public void nearbyMapShowsUsersAndGroupsAroundMeAndOpensThem() throws Exception {
        app.signIn("alice", "secret1");
        app.tap("ib_top_right");
        assertEquals(ContactsActivity.class, app.follow().getClass());
        app.waitFor("the nearby row", app.showing("附近的人和群"));
        app.tapText("附近的人和群");
        assertEquals(NearFriendsActivity.class, app.follow().getClass());
        app.waitFor("the users and groups near me", onMap("alice", "bob", "carol", "沙面跑步群", "西关读书会"));
        // The nearby map opens centred on the device position set in loadData.
        assertEquals(new LatLng(23.1080, 113.2440), mapView().getMap().getCameraPosition().target);

        // Tapping a user's marker opens a card with the user's name and signature; tapping its
        // list row then starts the name card for that user's id.
        tapMarker("bob");
        assertTrue(app.texts().containsAll(Arrays.asList("bob", "周末爬山")));
        app.tapListItem("bob");
        Intent card = app.nextStarted();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-bob", card.getStringExtra("userId"));

        tapMarker("西关读书会");
        assertTrue(app.texts().containsAll(Arrays.asList("西关读书会", "每月读一本书", "加入")));
        app.tapText("加入");
        // The join goes through the server before the chat opens, so the test idles and then polls
        // until the followed activity is the chat.
        app.idleFor(1000);
        app.waitFor("the group chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof ChatActivity;
            }
        });
        // The chat is addressed by the id 20002, while the membership check below looks the same
        // group up as g2 in the groupMember records.
        assertEquals("20002", app.current().getIntent().getStringExtra("userId"));
        assertTrue(memberOf("g2", "u-alice"));
    }

    @Test
    public void nearbyMapTabsAndNameSearchPickWhatShows() throws Exception {
        app.signIn("alice", "secret1");
        app.start(NearFriendsActivity.class);
        app.waitFor("everything near me", onMap("alice", "bob", "carol", "沙面跑步群", "西关读书会"));

        // The tabs and the name field filter together. Typing o keeps bob and carol but drops
        // alice. Switching to the groups tab keeps the filter, so no group shows. Clearing the
        // field brings back both groups.
        app.tap("rb_02");
        app.waitFor("the users only", onMap("alice", "bob", "carol"));
        app.type("et_input", "o");
        app.waitFor("the users named with o", onMap("bob", "carol"));
        app.tap("rb_03");
        app.waitFor("no group named with o", onMap());
        app.type("et_input", "沙面");
        app.waitFor("the group named 沙面", onMap("沙面跑步群"));
        app.type("et_input", "");
        app.waitFor("the groups only", onMap("沙面跑步群", "西关读书会"));
        app.tap("rb_01");
        app.waitFor("everything again", onMap("alice", "bob", "carol", "沙面跑步群", "西关读书会"));
    }

    @Test
    public void picksAGroupsAddressByTappingAPlaceOnTheMap() throws Exception {
        app.signIn("alice", "secret1");
        app.tap("ib_top_left");
        app.tapListItem("发起群聊");
        assertEquals(CreateGroupActivity.class, app.follow().getClass());
        app.tap("rl_group_location");
        assertEquals(SelectAddressMapActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("选择地址"));
        // Only the places around the device are listed; the place searched for in the map-tab test
        // is not among them.
        app.waitFor("the places around me", app.showing("白天鹅宾馆", "沙面公园", "沙面西餐厅"));
        assertFalse(app.texts().contains("广州塔"));

        // Tapping a place label sets one marker there and moves the camera to the place, 0.0012
        // east of the device position.
        tapMapText("白天鹅宾馆");
        app.waitFor("the picked place marked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mapView().getMap().getMapScreenMarkers().size() == 1;
            }
        });
        assertEquals(new LatLng(23.1080, 113.2452), mapView().getMap().getCameraPosition().target);
        app.tapText("确定");
        // The picked address goes back to the create-group screen as an activity result and is
        // shown there in full.
        app.backWithResult();
        assertTrue(app.texts().contains("广州市荔湾区白天鹅宾馆"));
    }

    @Test
    public void addressSearchListsMatchingPlacesAndTheMapNeedsAPickBeforeConfirming() throws Exception {
        app.signIn("alice", "secret1");
        app.tap("ib_top_left");
        app.tapListItem("发起群聊");
        app.follow();
        app.tap("rl_group_location");
        app.follow();
        // Confirming before any place is picked only shows a toast; the asserts check that the
        // picker stays open.
        app.tapText("确定");
        assertEquals("请先点击地图选择详细位置", ShadowToast.getTextOfLatestToast());
        assertFalse(app.current().isFinishing());

        app.tap("tv_search");
        assertEquals(SearchAddressActivity.class, app.follow().getClass());
        app.type("et_input", "动物园");
        // A keyword with no match shows the empty message; a later match must hide it and list
        // only places whose names hold the keyword.
        app.waitFor("nothing found", app.showing("没有找到相关地点"));
        app.type("et_input", "沙面");
        app.waitFor("the places found", app.showing("沙面公园", "沙面西餐厅"));
        assertFalse(app.texts().contains("没有找到相关地点"));
        assertFalse(app.texts().contains("白天鹅宾馆"));
        app.tapListItem("沙面西餐厅");
        // Picking a search result returns it to the map picker, which marks it; confirming then
        // hands the full address to the group screen.
        app.backWithResult();
        app.waitFor("the found place marked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mapView().getMap().getMapScreenMarkers().size() == 1;
            }
        });
        app.tapText("确定");
        app.backWithResult();
        assertTrue(app.texts().contains("广州市荔湾区沙面西餐厅"));
    }

    @Test
    public void groupPageShowsTheGroupOnTheMapAndOffersTheWayThere() throws Exception {
        app.signIn("alice", "secret1");
        // Starts the group page directly with the group id extra instead of going through a list.
        app.current().startActivity(new Intent(app.current(), GroupDetailActivity.class).putExtra("groupId", "20001"));
        app.follow();
        app.waitFor("the group", app.showing("每周三江边夜跑", "广州市荔湾区沙面北街"));
        app.tap("group_address_layout");
        assertEquals(GroupCampaignMapActivity.class, app.follow().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("群组所在位置", "到这里去")));
        app.waitFor("the group's marker", onMap("沙面跑步群"));
        // Index 0 is safe here because onMap above waited for exactly one marker.
        Marker group = mapView().getMap().getMapScreenMarkers().get(0);
        assertEquals("广州市荔湾区沙面北街", group.getSnippet());
        // The group's own position, a short way north-east of the device; the camera must open
        // there.
        LatLng there = new LatLng(23.1086, 113.2446);
        assertEquals(there, mapView().getMap().getCameraPosition().target);

        // The location button moves the camera to the device, and tapping the title moves it back
        // to the group, so both positions are checked in turn.
        app.tap("iv_location");
        app.waitFor("the map at my place", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new LatLng(23.1080, 113.2440).equals(mapView().getMap().getCameraPosition().target);
            }
        });
        app.tap("tv_title");
        assertEquals(there, mapView().getMap().getCameraPosition().target);

        app.tapText("到这里去");
        // The test device has neither navigation app installed, so asking for the way shows this
        // toast instead of starting anything.
        assertEquals("设备没有安装百度或高德导航软件！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campaignMapShowsTheCampaignAndNeedsItsPlaceForTheWayThere() throws Exception {
        app.signIn("alice", "secret1");
        Campaign campaign = new Campaign();
        campaign.id = "c3";
        campaign.name = "西关美食节";
        campaign.biaoqian = "美食";
        campaign.attachUrl1 = "upload/c3.png";
        campaign.lonlaAddr = "广州市荔湾区上下九";
        campaign.latitude = 23.1070;
        campaign.longitude = 113.2440;
        // as the campaign page's address row opens it
        GroupCampaignMapActivity.launche(app.current(), null, campaign);
        app.follow();
        assertTrue(app.texts().containsAll(Arrays.asList("所在位置", "到这里去")));
        // The campaign's marker is not a NearUser, GroupBean or MapDataBean, so name() falls back
        // to its title and onMap matches it by that title.
        app.waitFor("the campaign's marker", onMap("活动/直播"));
        assertEquals("西关美食节", mapView().getMap().getMapScreenMarkers().get(0).getSnippet());
        assertEquals(new LatLng(23.1070, 113.2440), mapView().getMap().getCameraPosition().target);

        app.back();
        // With latitude 0 the way-there button must show no toast; resetting first keeps earlier
        // toasts from counting.
        campaign.latitude = 0;
        GroupCampaignMapActivity.launche(app.current(), null, campaign);
        app.follow();
        ShadowToast.reset();
        app.tapText("到这里去");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void mapTabShowsGroupsAndCampaignsNearbyAndOpensThemAndPlaces() throws Exception {
        app.signIn("alice", "secret1");
        openMapTab();
        // 珠江夜跑,沙面写生 is one map point holding two campaigns, joined by name() with a comma.
        app.waitFor("the groups and campaigns near me", onMap("沙面跑步群", "西关读书会", "珠江夜跑,沙面写生", "西关美食节"));

        // A point with several campaigns opens a card that lists each campaign with its count;
        // tapping one starts its detail.
        tapMarker("珠江夜跑,沙面写生");
        assertTrue(app.texts().containsAll(Arrays.asList("珠江夜跑", "12人参与", "沙面写生", "5人参与")));
        app.tapText("沙面写生");
        Intent detail = app.nextStarted();
        assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c2", detail.getStringExtra("campaignId"));
        tapMapAt(new LatLng(23.1090, 113.2470)); // an empty spot closes the card

        // A point with a single campaign starts the detail at once, with no card.
        tapMarker("西关美食节");
        detail = app.nextStarted();
        assertEquals("c3", detail.getStringExtra("campaignId"));

        // A group marker's card offers creating a group at its address; the empty tap below closes
        // the card again.
        tapMarker("沙面跑步群");
        assertTrue(app.texts().containsAll(Arrays.asList("沙面北街", "广州市荔湾区沙面北街", "沙面跑步群", "每周三江边夜跑", "在这里创建群组")));
        tapMapAt(new LatLng(23.1090, 113.2470));

        // A tapped place label opens the same kind of card, and its create button hands the
        // place's address to the create-group screen.
        tapMapText("白天鹅宾馆");
        app.waitFor("the place's card", app.showing("白天鹅宾馆", "广州市荔湾区白天鹅宾馆", "在这里创建群组"));
        app.tapText("在这里创建群组");
        assertEquals(CreateGroupActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("广州市荔湾区白天鹅宾馆"));
    }

    @Test
    public void mapTabSearchMovesTheMapAndLoadsOnlyWhatIsNewThere() throws Exception {
        app.signIn("alice", "secret1");
        openMapTab();
        app.waitFor("the groups and campaigns near me", onMap("沙面跑步群", "西关读书会", "珠江夜跑,沙面写生", "西关美食节"));

        app.tap("iv_micro");
        // The voice text stands for what was said, which fills the search and opens the search
        // screen with its results.
        assertTrue(com.iflytek.cloud.SpeechRecognizer.feedText("广州塔"));
        app.idle();
        assertEquals(SearchMapDataActivity.class, app.follow().getClass());
        app.waitFor("the place said found", app.showing("广州市海珠区阅江西路222号"));
        app.tapListItem("广州塔");
        app.backWithResult();
        // After a result is picked the camera moves to it, and the groups near there are loaded
        // and added to the markers already shown.
        assertEquals(new LatLng(23.1066, 113.3245), mapView().getMap().getCameraPosition().target);
        app.waitFor("the group near the tower added", onMap("沙面跑步群", "西关读书会", "珠江夜跑,沙面写生", "西关美食节", "天河羽毛球群"));
        List<String> loads = new ArrayList<String>();
        // Counts the loads of nearby groups in the server's request log: the first for the start
        // position, the second after the move. The second must carry pointList, the points already
        // loaded.
        for (String request : server.requestLog()) {
            if (request.startsWith("groupController.do?nearGroupListByMap")) {
                loads.add(request);
            }
        }
        assertEquals(2, loads.size());
        assertTrue(loads.get(1).contains("pointList"));

        // Tapping the search field reopens the search screen, which lists the earlier search in
        // its history until the history is cleared.
        app.tap("et_input");
        app.follow();
        assertTrue(app.texts().contains("广州塔"));
        app.tapText("清空历史记录");
        assertTrue(app.texts().contains("暂无搜索历史"));
    }

    @Test
    public void baiduNearbyMapShowsUsersGroupsAndVrSharesAndOpensEach() throws Exception {
        // Moves the device before signing in, so this test sees the Shenzhen records rather than
        // the Guangzhou ones.
        app.deviceAt(22.5400, 114.0600);
        app.signIn("alice", "secret1");
        // as the J discovery page opens it
        app.start(JNearbyFriendsActivity.class);
        assertTrue(app.texts().contains("附近的人和群"));

        // Each marker is found by the position it stands on; openBaiduMarker keeps tapping until
        // the name shows in the info window.
        openBaiduMarker(new com.baidu.mapapi.model.LatLng(22.5427, 114.0600), "dave");
        app.tapText("dave");
        Intent chat = app.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u-dave", chat.getStringExtra("userId"));

        // The signed-in user's own marker opens TalentOrShopDetailActivity, not a chat.
        openBaiduMarker(new com.baidu.mapapi.model.LatLng(22.5400, 114.0600), "alice");
        app.tapText("alice");
        Intent own = app.nextStarted();
        assertEquals(TalentOrShopDetailActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("u-alice", own.getStringExtra("userId"));

        openBaiduMarker(new com.baidu.mapapi.model.LatLng(22.5373, 114.0600), "深圳湾全景");
        app.tapText("深圳湾全景");
        Intent vr = app.nextStarted();
        assertEquals(BrowserActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals("http://vr.example/shenzhenbay", vr.getStringExtra("content"));

        // Opening this live notice fails with the connection toast, and no activity is started.
        openBaiduMarker(new com.baidu.mapapi.model.LatLng(22.5373, 114.0630), "深圳湾直播预告");
        app.tapText("深圳湾直播预告");
        assertEquals("连接服务器失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(app.nextStarted());

        // A tap on this spot must not open any window that shows 深圳湾夜景.
        tapBaidu(new com.baidu.mapapi.model.LatLng(22.5400, 114.0570));
        assertFalse(app.texts().contains("深圳湾夜景"));

        // A group marker joins the group and opens its chat, like the join on the nearby map in
        // the first test.
        openBaiduMarker(new com.baidu.mapapi.model.LatLng(22.5400, 114.0630), "深圳湾骑行群");
        app.tapText("深圳湾骑行群");
        app.idleFor(1000);
        app.waitFor("the group chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof ChatActivity;
            }
        });
        assertEquals("20004", app.current().getIntent().getStringExtra("userId"));
        assertTrue(memberOf("g4", "u-alice"));
    }

    // ---- host helpers: the map as the user sees and taps it

    private MapView mapView() {
        // The view with id name map is taken as the AMap MapView that all the AMap helpers below
        // work on.
        return (MapView) app.view("map");
    }

    private List<String> titlesOnMap() {
        // Only markers currently on screen count, each named by name(), so the list matches what
        // onMap and tapMarker compare against.
        List<String> names = new ArrayList<String>();
        for (Marker m : mapView().getMap().getMapScreenMarkers()) {
            names.add(name(m));
        }
        return names;
    }

    /** What a marker stands for: a user's or group's name, the names at a map point, else its title. */
    private static String name(Marker m) {
        Object o = m.getObject();
        if (o instanceof NearUser) {
            return ((NearUser) o).userName;
        }
        if (o instanceof GroupBean) {
            return ((GroupBean) o).groupName;
        }
        if (o instanceof MapDataBean) {
            List<String> names = new ArrayList<String>();
            MapDataBean point = (MapDataBean) o;
            // A null group or campaign list counts as empty; groups come before campaigns, so a
            // point with campaigns A and B yields A,B.
            for (int i = 0; point.groupList != null && i < point.groupList.size(); i++) {
                names.add(point.groupList.get(i).groupName);
            }
            for (int i = 0; point.campaignList != null && i < point.campaignList.size(); i++) {
                names.add(point.campaignList.get(i).name);
            }
            return android.text.TextUtils.join(",", names);
        }
        return m.getTitle();
    }

    /** Holds when the map shows exactly these markers (users and groups by name, others by title). */
    private Callable<Boolean> onMap(final String... names) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = titlesOnMap();
                java.util.Collections.sort(shown);
                List<String> wanted = new ArrayList<String>(Arrays.asList(names));
                java.util.Collections.sort(wanted);
                return shown.equals(wanted);
            }
        };
    }

    /** Taps the middle of the icon of the marker that stands for that name. */
    private void tapMarker(String name) {
        for (Marker m : mapView().getMap().getMapScreenMarkers()) {
            if (name.equals(name(m))) {
                // Moves from the marker's anchor point to the icon centre. With anchor (0.5, 1.0)
                // and a 40x60 icon the offset is (0, -30), so the tap lands mid-icon above the
                // position.
                Point p = mapView().getMap().getProjection().toScreenLocation(m.getPosition());
                tapMapAt(new Point((int) (p.x + (0.5f - m.getAnchorU()) * m.getIcon().getWidth()),
                        (int) (p.y + (0.5f - m.getAnchorV()) * m.getIcon().getHeight())));
                return;
            }
        }
        // Lists the names that do show, so a failing test tells what the map had instead.
        throw new AssertionError("no marker " + name + " on the map: " + titlesOnMap());
    }

    /**
     * Scans every groupMember record on the server for this group and user pair.
     */
    private static boolean memberOf(String groupId, String userId) {
        for (com.alibaba.fastjson.JSONObject m : server.records("groupMember")) {
            if (groupId.equals(m.getString("groupId")) && userId.equals(m.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** Taps the map view where that position shows. */
    private void tapMapAt(LatLng position) {
        tapMapAt(mapView().getMap().getProjection().toScreenLocation(position));
    }

    private void tapMapAt(Point p) {
        tapView(mapView(), p);
    }

    /** A finger down and up again at that point of the view. */
    private void tapView(View view, Point p) {
        // Down and up share one down time and are 50 ms apart, a quick tap; idling afterwards lets
        // the handlers run before the caller asserts.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        app.idle();
    }

    /** Taps the Baidu map at that position until the marker there opens its info window with that name. */
    private void openBaiduMarker(final com.baidu.mapapi.model.LatLng position, final String name) throws Exception {
        // The tap sits inside the poll, so it is repeated until the window with the name shows or
        // the wait fails.
        app.waitFor("the marker of " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                tapBaidu(position);
                return app.texts().contains(name);
            }
        });
    }

    /** Taps the middle of a marker icon (40 px, standing on its position) on the Baidu map. */
    private void tapBaidu(com.baidu.mapapi.model.LatLng position) {
        // The view named map is a container here, and its first child is the Baidu MapView.
        com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) ((android.view.ViewGroup) app.view("map")).getChildAt(0);
        Point p = map.getMap().getProjection().toScreenLocation(position);
        // Twenty pixels up is half of a 40 px icon that stands on its position, so the tap lands
        // in the icon's middle.
        tapView(map, new Point(p.x, p.y - 20));
    }

    /** Taps the place name the map shows. */
    private void tapMapText(String name) {
        MapView map = mapView();
        // Looks only at the map view's direct children and taps the first label whose text equals
        // the name exactly.
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                // The centre is the child's position plus half its measured width and height.
                tapMapAt(new Point((int) (child.getX() + child.getMeasuredWidth() / 2), (int) (child.getY() + child.getMeasuredHeight() / 2)));
                return;
            }
        }
        throw new AssertionError("the map shows no " + name);
    }

    /** The older home's discovery screen, switched to its map by the top bar's button. */
    private void openMapTab() {
        // Taps the top bar's button, which switches the discovery screen from its list to its map.
        app.start(HomeFindActivity.class);
        app.tap("bar_right_1_ib");
    }
}
