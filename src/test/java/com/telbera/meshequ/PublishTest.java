/*
 * Drives the app's publishing screens end to end under Robolectric, against a server loaded from
 * share.json. Each test signs in and writes PNG photos into the app's Pictures folder. It then
 * taps through the home menu, the pickers and the editors, and finally checks the toast shown or
 * the share and file records the server kept. The server is started once for the class, and before
 * every test it is cleared and reloaded and the picker's static photo list is emptied, so no test
 * sees another's posts or picks. The helpers at the end hold the shared steps: making photos,
 * picking a place through search and the map, answering a gallery pick and filling the common text
 * input screen.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.selectphoto.util.Bimp;
import com.telbera.meshequ.activity.map.SearchAddressActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.activity.share.AddPublishActivity;
import com.telbera.meshequ.activity.share.CommonInputActivity;
import com.telbera.meshequ.activity.share.FindActivity;
import com.telbera.meshequ.activity.share.PublishArticleNewActivity;
import com.telbera.meshequ.activity.share.PublishVRActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** Area 16: the publish menu of the home, a 新鲜事 with pictures and a place, an article, a VR link. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class; it is stopped only after the last one.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        server.clear();
        // Reloaded after clear() so each test starts from the same records, and server.find below
        // sees only these plus what this test's uploads added.
        server.load(new File("src/test/resources/data/share.json"));
        // The picked photos live in the picker module's static list, which outlasts a test.
        Bimp.tempSelectBitmap.clear();
        // Reset together with the list, so the picked count that the done-button label shows, such
        // as 2 of 9, counts only this test's picks.
        Bimp.max = 0;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void publishMenuOpensEachKindOfPost() throws Exception {
        AppDriver app = signedIn();
        // Rows of menu text and the activity class that entry must start; the menu is reopened for
        // each row because a tap on an entry closes the popup.
        String[][] entries = {
                {"发布活动", com.telbera.meshequ.activity.campaign.PublishCampaignActivity.class.getName()},
                {"创建群组", com.telbera.meshequ.activity.group.CreateGroupActivity.class.getName()},
                {"发起直播", com.telbera.meshequ.activity.live.CreateLiveActivity.class.getName()},
                {"新鲜事", AddPublishActivity.class.getName()},
                {"写文章", PublishArticleNewActivity.class.getName()},
                {"发布VR", PublishVRActivity.class.getName()}};
        for (String[] entry : entries) {
            app.tap("ll_robot_mid_share_layout");
            app.tapText(entry[0]);
            // nextStarted() takes the next intent the app started, so the target is checked
            // without the screen being followed.
            assertEquals(entry[1], app.nextStarted().getComponent().getClassName());
            assertTrue(!shadowOf(app.app).getLatestPopupWindow().isShowing());
        }
        app.tap("ll_robot_mid_share_layout");
        app.tapText("取消");
        assertTrue(!shadowOf(app.app).getLatestPopupWindow().isShowing());
        // Cancel only closes the popup, so no intent is left queued.
        assertEquals(null, app.nextStarted());
    }

    @Test
    public void freshShareWithPicturesAndAPlaceIsUploadedAndListed() throws Exception {
        AppDriver app = signedIn();
        photos(app, "shan1.png", "shan2.png", "lake.png");
        app.tap("ll_robot_mid_share_layout");
        app.tapText("新鲜事");
        assertEquals(AddPublishActivity.class, app.follow().getClass());
        app.type("et_content", "今天爬了白云山");

        app.tap("iv_select_pick");
        app.follow();
        // Two of the three photos are picked, so the done label reads 2 of 9 and the grid ends up
        // with two items.
        app.tapListItem("shan1.png");
        app.tapListItem("lake.png");
        app.tapText("完成(2/9)");
        app.back();
        // Idle lets the compose screen refresh its grid from the picked list before the grid is
        // counted.
        app.idle();
        assertEquals(2, ((AdapterView<?>) app.view("noScrollgridview")).getAdapter().getCount());

        pickPlace(app, "rl_group_location", "白云山", "白云山风景区");
        assertEquals("广州白云区白云山风景区", ((TextView) app.view("tv_location")).getText().toString());

        app.tap("title_right_txt");
        // Kept before publishing; the wait polls this compose screen and ends once it is finishing
        // after the upload.
        final Activity compose = app.current();
        app.waitFor("the share published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return compose.isFinishing();
            }
        });
        JSONObject share = server.find("share", "content", "今天爬了白云山");
        assertEquals("u-alice", share.getString("userId"));
        assertEquals("fresh", share.getString("type"));
        assertEquals("广州白云区白云山风景区", share.getString("address"));
        // The latitude comes from the picked place, 23.18, and not from the device position 23.108
        // set in signedIn(), so this shows the picked place was sent.
        assertEquals(23.18, share.getDoubleValue("latitude"), 1e-6);
        // attachUrls is a comma-separated list of stored paths, for example two paths give two
        // parts; each path needs a leading slash to match a file record's path.
        String[] pictures = share.getString("attachUrls").split(",");
        assertEquals(2, pictures.length);
        for (String path : pictures) {
            assertNotNull("picture kept at " + path, server.find("file", "path", "/" + path));
        }

        app.back();
        app.tap("ll_robot_mid_faxian_layout");
        app.follow();
        // Advancing the clock a second before polling gives the list's request time to be made and
        // answered.
        app.idleFor(1000);
        app.waitFor("the new share first", app.showing("今天爬了白云山"));
        List<String> texts = app.texts();
        // Around the first match of the content, the text two places before it must be the
        // author's name and the text just after it the kind label.
        assertEquals(Arrays.asList("alice", "今天爬了白云山", "新鲜事"),
                Arrays.asList(texts.get(texts.indexOf("今天爬了白云山") - 2), "今天爬了白云山", texts.get(texts.indexOf("今天爬了白云山") + 1)));
    }

    @Test
    public void freshShareNeedsTextAndAPicture() throws Exception {
        AppDriver app = signedIn();
        photos(app, "shan1.png");
        // Started directly rather than through the menu, since only the checks on submit are
        // tested.
        app.start(AddPublishActivity.class);
        app.tap("title_right_txt");
        assertEquals("写点内容再提交啊", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "只有文字");
        app.tap("title_right_txt");
        // The checks run in order: text first, then at least one picture, so each toast appears
        // only once the earlier rule is met.
        assertEquals("请选择最少一张照片", ShadowToast.getTextOfLatestToast());
        // Neither rejected submit reached the server.
        assertEquals(null, server.find("share", "content", "只有文字"));
    }

    @Test
    public void articleWithCoverTitleTextAndPictureIsPublished() throws Exception {
        AppDriver app = signedIn();
        photos(app, "cover.png", "flower.png");
        app.tap("ll_robot_mid_share_layout");
        app.tapText("写文章");
        Activity editor = app.follow();
        assertEquals(PublishArticleNewActivity.class, editor.getClass());

        // Picking the cover goes through two screens: the album, whose result is returned, and a
        // following screen confirmed with btn_done, whose result goes back to the editor.
        app.tap("add_img_layout");
        app.tapText("从相册选择");
        app.follow();
        app.tapListItem("cover.png");
        app.backWithResult();
        app.follow();
        app.tap("btn_done");
        app.backWithResult();

        app.tap("et_title");
        // The title and content rows take no text in place; they open the common input screen, and
        // input() fills it and returns.
        input(app, "春天的花");
        assertEquals("春天的花", ((TextView) app.view("et_title")).getText().toString());

        app.tap("et_content");
        input(app, "花开了");
        app.tap("iv_add_bottom");
        app.tap("iv_add_image_bottom");
        app.follow();
        app.tapListItem("flower.png");
        // The done label counts one picked photo, shown out of 20.
        app.tapText("完成(1/20)");
        app.backWithResult();

        app.tap("title_right_txt");
        app.waitFor("the article published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("share", "type", "article") != null && server.find("share", "title", "春天的花") != null;
            }
        });
        JSONObject article = server.find("share", "title", "春天的花");
        // An article's attachUrls holds the single cover path.
        assertNotNull(server.find("file", "path", "/" + article.getString("attachUrls")));
        String html = article.getString("content");
        int text = html.indexOf("<p>&nbsp;&nbsp;&nbsp;&nbsp;花开了</p>");
        int picture = html.indexOf("<center><img src='http://203.0.113.10:8080/upload/files/");
        // The content is HTML with the text paragraph, indented by four non-breaking spaces,
        // followed by a centred image on the upload path; text > 0 also requires something before
        // the paragraph, and picture > text fixes the order.
        assertTrue(html, text > 0 && picture > text);
    }

    @Test
    public void vrLinkWithCoverAndPlaceIsPublished() throws Exception {
        AppDriver app = signedIn();
        File[] photos = photos(app, "tower.png");
        app.tap("ll_robot_mid_share_layout");
        app.tapText("发布VR");
        assertEquals(PublishVRActivity.class, app.follow().getClass());

        app.tap("add_img_layout");
        app.tapText("从相册选择");
        // The VR screen uploads the cover as soon as it gets it, so the test waits for the success
        // toast before typing.
        pickFromGallery(app, photos[0]);
        app.waitFor("the cover uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("上传成功");
            }
        });
        app.type("et_title", "珠江夜景");
        app.type("et_content", "http://vr.example/river");
        pickPlace(app, "location_layout", "塔", "广州塔");

        app.tap("title_right_txt");
        app.waitFor("the VR published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("share", "title", "珠江夜景") != null;
            }
        });
        JSONObject vr = server.find("share", "title", "珠江夜景");
        assertEquals("vr", vr.getString("type"));
        // For a VR share the content field holds the link itself.
        assertEquals("http://vr.example/river", vr.getString("content"));
        assertEquals("广州海珠区广州塔", vr.getString("address"));
        assertNotNull(server.find("file", "path", "/" + vr.getString("attachUrls")));
    }


    @Test
    public void articleNeedsACoverATitleAndSomeContent() throws Exception {
        AppDriver app = signedIn();
        photos(app, "cover.png");
        app.start(PublishArticleNewActivity.class);
        app.tap("title_right_txt");
        // The checks run in order cover, title, then content, and each toast shows only once the
        // earlier step is done.
        assertEquals("请添加封面照片", ShadowToast.getTextOfLatestToast());
        app.tap("add_img_layout");
        app.tapText("从相册选择");
        app.follow();
        app.tapListItem("cover.png");
        app.backWithResult();
        app.follow();
        app.tap("btn_done");
        app.backWithResult();
        app.tap("title_right_txt");
        assertEquals("请输入文章标题", ShadowToast.getTextOfLatestToast());
        app.tap("et_title");
        input(app, "空文章");
        app.tap("title_right_txt");
        assertEquals("请添加内容图片或者文字", ShadowToast.getTextOfLatestToast());
        // The title alone did not make the article publishable, so no record exists.
        assertEquals(null, server.find("share", "title", "空文章"));
    }

    @Test
    public void vrNeedsACoverATitleALinkAndAPlace() throws Exception {
        AppDriver app = signedIn();
        File[] photos = photos(app, "tower.png");
        app.start(PublishVRActivity.class);
        app.tap("title_right_txt");
        // The order of checks is cover, title, link, then place; the place is never picked here,
        // so nothing is published.
        assertEquals("请添加封面照片", ShadowToast.getTextOfLatestToast());
        app.tap("add_img_layout");
        app.tapText("从相册选择");
        pickFromGallery(app, photos[0]);
        app.waitFor("the cover uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("上传成功");
            }
        });
        app.tap("title_right_txt");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        app.type("et_title", "珠江夜景");
        app.tap("title_right_txt");
        assertEquals("请输入链接", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "http://vr.example/river");
        app.tap("title_right_txt");
        assertEquals("请选择VR展示的位置", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.find("share", "title", "珠江夜景"));
    }

    @Test
    public void richTextArticleUploadsItsPicturesAndTakesThePlaceOfTheDevice() throws Exception {
        AppDriver app = signedIn();
        File[] photos = photos(app, "cover.png", "lake.png");
        app.start(com.telbera.meshequ.activity.share.PublishArticleActivity.class);
        app.type("et_title", "湖边散步");
        // In this editor et_content is a container of text blocks; the first EditText found
        // depth-first is the opening block, and its text is set directly.
        EditText firstBlock = fields(app.view("et_content")).get(0);
        firstBlock.setText("傍晚的湖");
        app.tapText("图片");
        pickFromGallery(app, photos[1]);
        app.waitFor("the picture uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("上传成功");
            }
        });
        // Cleared so the next wait cannot succeed on the toast left by the picture's upload.
        ShadowToast.reset();
        app.tap("add_img_layout");
        app.tapText("从相册选择");
        pickFromGallery(app, photos[0]);
        app.waitFor("the cover uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("上传成功");
            }
        });

        app.tap("title_right_txt");
        app.waitFor("the article published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("share", "title", "湖边散步") != null;
            }
        });
        JSONObject article = server.find("share", "title", "湖边散步");
        assertEquals("article", article.getString("type"));
        assertNotNull(server.find("file", "path", "/" + article.getString("attachUrls")));
        // No place is picked in this test, so the only position available is the device's, set in
        // signedIn().
        assertTrue(article.getString("address"), !article.getString("address").isEmpty());
        String html = article.getString("content");
        assertTrue(html, html.startsWith("<p>傍晚的湖</p><img src=\"http://203.0.113.10:8081/upload/files/"));
        // The picture's path runs from "upload/files/" up to the closing "\"/>"; for
        // src="…/upload/files/a.png"/> it is "upload/files/a.png", which must exist as a file
        // record.
        String picture = html.substring(html.indexOf("upload/files/"), html.indexOf("\"/>"));
        assertNotNull(picture, server.find("file", "path", "/" + picture));
        assertTrue("the cover is not the article's picture", !picture.equals(article.getString("attachUrls")));
    }

    // ---- helpers ----

    private static List<EditText> fields(View v) {
        // Collects depth-first, each view before its children; a view that is neither an EditText
        // nor a ViewGroup adds nothing, so the list can be empty.
        List<EditText> out = new ArrayList<EditText>();
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(fields(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static AppDriver signedIn() throws Exception {
        AppDriver app = new AppDriver();
        // The device position (latitude 23.108, longitude 113.244) is what a share uses when no
        // place is picked.
        app.deviceAt(23.108, 113.244);
        app.signIn("alice", "secret1");
        return app;
    }

    /** Puts pictures into the app's Pictures folder, as photos on the device. */
    private static File[] photos(AppDriver app, String... names) throws Exception {
        // Created first, since writing a file into a missing folder would fail.
        File dir = app.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each image differs in width (60 + i) and in the red pixel at (i, 0), so no two files
            // have the same bytes.
            BufferedImage image = new BufferedImage(60 + i, 40, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, 0, 0xff0000);
            files[i] = new File(dir, names[i]);
            ImageIO.write(image, "png", files[i]);
            // Each later name is a second older, so the first name is the newest; with three names
            // the offsets are 0, 1000 and 2000 ms.
            files[i].setLastModified(System.currentTimeMillis() - i * 1000L);
        }
        return files;
    }

    /**
     * Opens the place picker from that row, searches the word and picks the place found, and
     * confirms it on the map; comes back to the screen with the place.
     */
    private static void pickPlace(AppDriver app, String row, String word, String place) throws Exception {
        // Precondition: the screen shown has the given row. The flow runs from the map screen to
        // search, then back to the map with the found place.
        app.tap(row);
        assertEquals(SelectAddressMapActivity.class, app.follow().getClass());
        app.tapText("搜索地点");
        assertEquals(SearchAddressActivity.class, app.follow().getClass());
        app.type("et_input", word);
        app.waitFor("the places found", app.showing(place));
        app.tapListItem(place);
        app.backWithResult();
        final com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) app.view("map")).getMap();
        // Confirm is tapped only once the map shows at least one marker, that is after the chosen
        // place has been put on the map.
        app.waitFor("the place marked on the map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !map.getMapScreenMarkers().isEmpty();
            }
        });
        app.tap("title_right_txt");
        app.backWithResult();
    }

    /** The system's gallery answers the screen's pick with that photo. */
    private static void pickFromGallery(AppDriver app, File photo) {
        // Precondition: the screen has just started a pick from the gallery; the check fails on
        // any other intent.
        Intent pick = app.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Idle lets the screen handle the returned photo before the caller goes on.
        app.idle();
    }

    /** Types into the text screen that opened and confirms it. */
    private static void input(AppDriver app, String text) {
        // Precondition: the tap just before opened the common input screen; its result goes back
        // to the screen that opened it.
        assertEquals(CommonInputActivity.class, app.follow().getClass());
        app.type("et_content", text);
        app.tap("title_right_txt");
        app.backWithResult();
    }
}
