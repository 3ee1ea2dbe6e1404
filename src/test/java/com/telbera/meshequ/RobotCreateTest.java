/*
 * Drives the robot-creation and person-centre screens end to end under Robolectric, signed in as
 * alice, then checks what each flow stored in the server's records and in PrefereUtil preferences.
 * One server is started for the whole class and reloaded from ai.json before each test, so each
 * test starts from the same data whatever earlier tests wrote. A test taps through screens with
 * AppDriver, waits on Callable conditions for work that finishes later, and then reads back
 * records such as robot, user, configuration and file. The nested shadows replace the camera and a
 * file-closing call, and the private helpers find views inside list rows by the text those rows
 * show.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.seldania.xiaome.ui.compound.FacePersonActivity;
import com.seldania.xiaome.ui.compound.SurfaceCameraActivity;
import com.seldania.xiaome.ui.create.CreateBackgroundActivity;
import com.seldania.xiaome.ui.create.CreateEditFigureActivity;
import com.seldania.xiaome.ui.create.CreateNameActivity;
import com.seldania.xiaome.ui.create.CreateSexActivity;
import com.seldania.xiaome.ui.create.CreateVoiceActivity;
import com.seldania.xiaome.ui.main.AiChatActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.robot.RobotFeatureActivity;
import com.telbera.meshequ.activity.robot.RobotVoiceMainActivity;
import com.telbera.meshequ.activity.robot.SystemFeatureActivity;
import com.telbera.meshequ.util.PrefereUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 23: creating the robot (sex, figure, voice, name) and changing its figure, voice and the home background. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the face API is called over https, through the JDK's own TLS
public class RobotCreateTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before any test and before loadData, because @BeforeClass methods run ahead
        // of every @Before method.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing comes first because tests save robots, figures and uploaded files; without it,
        // later finds and record counts, such as the single file the album test expects, would see
        // those records.
        server.clear();
        // The path is relative, so the tests have to run with the module directory as the working
        // directory.
        server.load(new File("src/test/resources/data/ai.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void creatingARobotGoesThroughFigureVoiceAndNameToTheAssistant() throws Exception {
        AppDriver app = signedIn();
        app.start(CreateSexActivity.class);
        // Choosing this sex opens the figure step, and the gender saved at the end must be "1" for
        // this choice.
        app.tapText("男");
        assertEquals(CreateEditFigureActivity.class, app.follow().getClass());
        app.waitFor("the figures", app.showing("邻家女孩"));
        assertTrue(app.texts().contains("阳光少年"));
        tile(app, "邻家女孩");
        app.tapText("确定");

        // The voice step opens only after the figure choice has been handled, so opened() is
        // polled instead of asserted straight away.
        app.waitFor("the voice step", opened(app, CreateVoiceActivity.class));
        app.waitFor("the voices", app.showing("小峰"));
        assertTrue(app.texts().contains("小燕"));
        check(app, "小峰");
        app.tapText("保存");

        app.waitFor("the name step", opened(app, CreateNameActivity.class));
        app.type("et_name", "小美");
        app.type("et_signature", "有问必答");
        app.tap("tv_next");
        app.waitFor("the assistant", opened(app, AiChatActivity.class));

        // Only the end of the robot's figureUrl is matched, while the user's avatarUrl must equal
        // the upload path exactly; the configuration must hold figure f2 and voice v2.
        JSONObject robot = server.find("robot", "userid", "x-alice");
        assertEquals("小美", robot.getString("nickName"));
        assertEquals("1", robot.getString("gender"));
        assertTrue(robot.getString("figureUrl").endsWith("upload/figure-girl.png"));
        JSONObject user = server.find("user", "userId", "u-alice");
        assertEquals("有问必答", user.getString("signature"));
        assertEquals("1", user.getString("sex"));
        assertEquals("upload/figure-girl.png", user.getString("avatarUrl"));
        JSONObject config = server.find("configuration", "userId", "u-alice").getJSONObject("configInfo");
        assertEquals("f2", config.getString("figureId"));
        assertEquals("v2", config.getString("voiceId"));
        // The robot number kept in preferences must be the same one that the server's robot record
        // holds.
        assertEquals(robot.getString("robotNumber"), PrefereUtil.getString(PrefereUtil.ROBOTNUMBER));
    }

    @Test
    public void robotNeedsANicknameAndASignature() throws Exception {
        AppDriver app = signedIn();
        app.start(CreateNameActivity.class);
        app.tap("tv_next");
        // Each missing field is reported by its own toast. The nickname read at the end is still
        // the one loaded from ai.json, which shows the record was not changed.
        assertEquals("请先输入机器人昵称", ShadowToast.getTextOfLatestToast());
        app.type("et_name", "小美");
        app.tap("tv_next");
        assertEquals("请先输入个性签名", ShadowToast.getTextOfLatestToast());
        assertEquals("小爱", server.find("robot", "userid", "x-alice").getString("nickName"));
    }

    @Test
    public void figureIsChangedFromThePersonCenter() throws Exception {
        AppDriver app = signedIn();
        openPersonCenter(app);
        app.tap("tv_set_figure");
        // The figure step opened from the person centre is the same CreateEditFigureActivity that
        // the creation flow uses.
        assertEquals(CreateEditFigureActivity.class, app.follow().getClass());
        app.waitFor("the figures", app.showing("邻家女孩"));
        tile(app, "邻家女孩");
        app.tapText("确定");
        // After 确定 the screen closes itself instead of moving on to a voice step, unlike the
        // creation flow.
        app.waitFor("the figure screen closing", app.finishing());
        JSONObject config = server.find("configuration", "userId", "u-alice").getJSONObject("configInfo");
        assertEquals("f2", config.getString("figureId"));
        // userFigureType is "1" after a built-in figure is chosen, while the photo tests below
        // expect "0".
        assertEquals("1", config.getString("userFigureType"));
        assertEquals("upload/figure-girl.png", PrefereUtil.getString(PrefereUtil.AVATARURL));
        // The user record's avatarUrl is polled instead of read at once, because it may be written
        // after the screen has already closed.
        app.waitFor("the avatar saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "upload/figure-girl.png".equals(server.find("user", "userId", "u-alice").getString("avatarUrl"));
            }
        });
    }

    /**
     * Native graphics lets the photo really be encoded and decoded, and ClosingFiles handles the
     * file close that BitmapFactory.decodeFile makes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ClosingFiles.class)
    public void figureIsMyOwnPhotoFromTheAlbum() throws Exception {
        AppDriver app = signedIn();
        openPersonCenter(app);
        app.tap("tv_set_figure");
        assertEquals(CreateEditFigureActivity.class, app.follow().getClass());
        app.waitFor("the figures", app.showing("邻家女孩"));
        // The add tile opens a chooser, and its album entry starts the pick intent that pickPhoto
        // answers.
        app.tap("add_data_layout");
        app.tapText("从相册选择");
        pickPhoto(app);
        // A count of exactly one shows that the cropped photo was uploaded once since loadData
        // reloaded the data.
        app.waitFor("my photo uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.records("file").size() == 1;
            }
        });
        // Lets pending work settle after the upload before 确定 is tapped.
        app.idle();
        app.tapText("确定");
        app.waitFor("the figure screen closing", app.finishing());
        JSONObject config = server.find("configuration", "userId", "u-alice").getJSONObject("configInfo");
        assertEquals("0", config.getString("userFigureType"));
        // The configuration keeps the path without a leading slash, while the file record's path
        // has one, hence the "/" prefix.
        assertEquals("/" + config.getString("userFigurePath"), server.records("file").get(0).getString("path"));
    }

    @Test
    public void voiceIsPreviewedAndChangedFromThePersonCenter() throws Exception {
        AppDriver app = signedIn();
        openPersonCenter(app);
        app.tap("tv_set_voice");
        assertEquals(CreateVoiceActivity.class, app.follow().getClass());
        app.waitFor("the voices", app.showing("小峰"));
        // Before any change, the voice already in use in the loaded configuration, 小燕, is shown
        // ticked.
        assertTrue(((CheckBox) inRow(app, "小燕", "cb_voice")).isChecked());

        // The preview icon only sends a broadcast and saves nothing. The newest broadcast is the
        // last one in Robolectric's list, so that is the one read.
        inRow(app, "小峰", "iv_shiting_flag").performClick();
        Intent speak = shadowOf(app.app).getBroadcastIntents().get(shadowOf(app.app).getBroadcastIntents().size() - 1);
        assertEquals(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_SPEAK, speak.getAction());
        assertEquals("大家好，我是小峰", speak.getStringExtra("content"));

        check(app, "小峰");
        app.tapText("保存");
        app.waitFor("the voice screen closing", app.finishing());
        JSONObject config = server.find("configuration", "userId", "u-alice").getJSONObject("configInfo");
        assertEquals("v2", config.getString("voiceId"));
        // parame holds the voice's name string, xiaofeng for v2, and the same value is copied into
        // VOICEPARAME.
        assertEquals("xiaofeng", config.getString("parame"));
        assertEquals("xiaofeng", PrefereUtil.getString(PrefereUtil.VOICEPARAME));
    }

    @Test
    public void voiceCannotBeSavedWithNoneChosen() throws Exception {
        AppDriver app = signedIn();
        app.start(CreateVoiceActivity.class);
        app.waitFor("the voices", app.showing("小峰"));
        // Clicking the row that is already ticked clears it, so no voice is chosen.
        check(app, "小燕");
        assertFalse(((CheckBox) inRow(app, "小燕", "cb_voice")).isChecked());
        app.tapText("保存");
        assertEquals("请先选择机器人声音", ShadowToast.getTextOfLatestToast());
        // When saving is refused, the screen must stay open.
        assertFalse(app.current().isFinishing());
    }

    @Test
    public void backgroundIsChangedFromThePersonCenter() throws Exception {
        AppDriver app = signedIn();
        openPersonCenter(app);
        app.tap("tv_set_background");
        assertEquals(CreateBackgroundActivity.class, app.follow().getClass());
        // The three rows come from the loaded gallery data; the count is polled because the list
        // fills in after loading.
        app.waitFor("the pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures(app).getChildCount() == 3;
            }
        });
        // Row 0 starts ticked, matching galleryId "1" in the loaded configuration, as the last
        // background test also shows.
        assertTrue(box(app, 0).isChecked());
        // Ticking row 1 must untick row 0, so only one picture is chosen at a time.
        box(app, 1).performClick();
        app.idle();
        assertFalse(box(app, 0).isChecked());
        app.tapText("保存");
        app.waitFor("the background screen closing", app.finishing());
        JSONObject config = server.find("configuration", "userId", "u-alice").getJSONObject("configInfo");
        // Row 1 corresponds to galleryId 2 with path upload/bg-forest.png, and the same path goes
        // into BACKGROUNDURL.
        assertEquals("2", config.getString("galleryId"));
        assertEquals("upload/bg-forest.png", config.getString("galleryUserPath"));
        assertEquals("upload/bg-forest.png", PrefereUtil.getString(PrefereUtil.BACKGROUNDURL));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ClosingFiles.class)
    public void backgroundIsSetFromMyOwnPhoto() throws Exception {
        AppDriver app = signedIn();
        app.start(CreateBackgroundActivity.class);
        app.waitFor("the pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures(app).getChildCount() == 3;
            }
        });
        app.tapText("添加自己的图片");
        app.tapText("从相册选择");
        pickPhoto(app);
        app.waitFor("my photo added", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The added photo grows the list from three rows to four.
                return pictures(app).getChildCount() == 4;
            }
        });
        // With four rows, the ticked box is at index 2. getChildAt counts only the rows that are
        // laid out.
        assertTrue(box(app, 2).isChecked());
        app.tapText("保存");
        app.waitFor("the background screen closing", app.finishing());
        JSONObject config = server.find("configuration", "userId", "u-alice").getJSONObject("configInfo");
        String mine = config.getString("userGalleryPath");
        // The user's own picture is stored as galleryId 0 plus userGalleryPath, and that path must
        // exist as a file record with a leading slash.
        assertEquals(0, config.getIntValue("galleryId"));
        assertEquals(mine, PrefereUtil.getString(PrefereUtil.BACKGROUNDURL));
        assertTrue(server.find("file", "path", "/" + mine) != null);
    }

    @Test
    public void backgroundNeedsAPicture() throws Exception {
        AppDriver app = signedIn();
        app.start(CreateBackgroundActivity.class);
        app.waitFor("the pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures(app).getChildCount() == 3;
            }
        });
        // Clicking the box that starts ticked unticks it, so no picture is chosen.
        box(app, 0).performClick();
        app.idle();
        app.tapText("保存");
        assertEquals("请选择一个图片", ShadowToast.getTextOfLatestToast());
        // galleryId stays at the loaded "1" because the save was refused.
        assertEquals("1", server.find("configuration", "userId", "u-alice").getJSONObject("configInfo").getString("galleryId"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {FaceCamera.class, ClosingFiles.class})
    public void figureIsComposedFromAPhotoOfMyFace() throws Exception {
        AppDriver app = signedIn();
        openPersonCenter(app);
        app.tap("tv_set_figure");
        assertEquals(CreateEditFigureActivity.class, app.follow().getClass());
        app.waitFor("the figures", app.showing("邻家女孩"));
        // This time the add tile leads to btn_compound, the camera route, instead of the album.
        app.tap("add_data_layout");
        app.tap("btn_compound");
        assertEquals(SurfaceCameraActivity.class, app.follow().getClass());

        // FaceCamera hands these JPEG bytes to the app when btn_capture calls takePicture; the
        // field is static, so it is set before the tap.
        FaceCamera.picture = photo();
        app.tap("btn_capture");
        // Advancing 1200 ms lets the delayed work after the capture run before the next screen is
        // checked.
        app.idleFor(1200);
        assertEquals(FacePersonActivity.class, app.follow().getClass());
        // The text "88" appearing is used as the sign that the face reading has arrived; the age
        // is then checked on tv_age.
        app.waitFor("the face read", app.showing("88"));
        assertEquals("26", ((android.widget.TextView) app.view("tv_age")).getText().toString());

        ((CheckBox) ((ViewGroup) app.view("gv_features")).getChildAt(0).findViewById(R.id.cb_select)).performClick();
        // The first feature's box was ticked on the line above; btn_create then asks for the
        // composed figure.
        app.tap("btn_create");
        app.waitFor("the composed figure", app.showing("您的形象已合成，请保存"));
        app.tapText("保存");
        app.waitFor("the figure uploaded", app.finishing());
        // The first back with a result leaves the face screen finishing, and the second returns to
        // the figure screen, which then shows the personalised tile.
        app.backWithResult();
        assertTrue(app.current().isFinishing());
        app.backWithResult();
        assertEquals(CreateEditFigureActivity.class, app.current().getClass());
        assertTrue(app.texts().contains("个性化形象"));

        app.tapText("确定");
        app.waitFor("the figure screen closing", app.finishing());
        JSONObject config = server.find("configuration", "userId", "u-alice").getJSONObject("configInfo");
        assertEquals("0", config.getString("userFigureType"));
        String figure = config.getString("userFigurePath");
        assertEquals(figure, PrefereUtil.getString(PrefereUtil.AVATARURL));
        // The uploaded file holds base64 image bytes. The photo was rgb(240,200,170), red 240
        // above blue 170, so a centre pixel with more blue than red shows the saved image is the
        // composed figure, not the raw photo.
        byte[] saved = java.util.Base64.getDecoder().decode(server.find("file", "path", "/" + figure).getString("base64"));
        android.graphics.Bitmap composed = android.graphics.BitmapFactory.decodeByteArray(saved, 0, saved.length);
        int pixel = composed.getPixel(composed.getWidth() / 2, composed.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > Color.red(pixel));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {FaceCamera.class, ClosingFiles.class})
    public void aPhotoThatASlowCameraTakesOverASecondToSaveStillGoesOnToTheFace() throws Exception {
        AppDriver app = signedIn();
        app.start(SurfaceCameraActivity.class);
        FaceCamera.picture = photo();
        // With a 1500 ms delay, the picture arrives only when the clock passes that point;
        // idleFor(2200) covers it with 700 ms to spare.
        FaceCamera.slowMillis = 1500;
        try {
            app.tap("btn_capture");
            app.idleFor(2200);
        } finally {
            // Reset in finally because the field is static and would otherwise slow every later
            // FaceCamera test in the class.
            FaceCamera.slowMillis = 0;
        }
        assertEquals(FacePersonActivity.class, app.follow().getClass());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {FaceCamera.class, ClosingFiles.class})
    public void composingReportsAPhotoWithNoFace() throws Exception {
        // With the face records emptied, the analysis has nothing to return, and the app reports
        // that with the failure toast.
        server.records("face").clear();
        AppDriver app = signedIn();
        app.start(SurfaceCameraActivity.class);
        FaceCamera.picture = photo();
        app.tap("btn_capture");
        app.idleFor(1200);
        assertEquals(FacePersonActivity.class, app.follow().getClass());
        app.waitFor("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "分析图片失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        app.tap("btn_create");
        // With no face read, create refuses with a toast instead of composing.
        assertEquals("请选择形象进行合成", ShadowToast.getTextOfLatestToast());
    }

    // ---- the older robot screens (nothing in the tree reaches them; started as their callers would) ----

    @Test
    public void olderVoiceListPlaysAVoiceAndPutsItToUse() throws Exception {
        AppDriver app = signedIn();
        app.start(RobotVoiceMainActivity.class);
        app.waitFor("the voices", app.showing("小峰"));
        assertTrue(app.texts().contains("小燕"));
        // The older screen has two lists, so the list id is given explicitly: listview_data_sys
        // holds the system voices.
        inRow(app, "listview_data_sys", "小峰", "tv_play").performClick();
        Intent speak = shadowOf(app.app).getBroadcastIntents().get(shadowOf(app.app).getBroadcastIntents().size() - 1);
        // This screen's broadcast uses its own action string and also carries the voice name as
        // voicetype.
        assertEquals("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT", speak.getAction());
        assertEquals("大家好，我是小峰", speak.getStringExtra("content"));
        assertEquals("xiaofeng", speak.getStringExtra("voicetype"));

        inRow(app, "listview_data_sys", "小峰", "tv_use_state").performClick();
        // Using a voice stores its name in ROBOT_SET_KIND; that value is polled, and the
        // configuration's voiceId is checked afterwards.
        app.waitFor("the voice in use", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "xiaofeng".equals(PrefereUtil.getString(PrefereUtil.ROBOT_SET_KIND));
            }
        });
        assertEquals("v2", server.find("configuration", "userId", "u-alice").getJSONObject("configInfo").getString("voiceId"));
    }

    @Test
    public void olderVoiceListAlsoShowsTheUsersOwnVoices() throws Exception {
        final AppDriver app = signedIn();
        app.start(RobotVoiceMainActivity.class);
        app.waitFor("the user's own voices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the user's list has at least one laid-out row.
                return ((android.widget.AdapterView<?>) app.view("listview_data_mine")).getChildCount() > 0;
            }
        });
        // inRow throws an AssertionError when no row matches, so these two calls assert that 小峰
        // appears in both lists.
        inRow(app, "listview_data_mine", "小峰", "tv_play");
        inRow(app, "listview_data_sys", "小峰", "tv_play");
    }

    @Test
    public void systemFiguresOfAFigureAreListed() throws Exception {
        AppDriver app = signedIn();
        // Started by hand with the figureChildId extra. Only the parts of figure f1 may be listed,
        // not those of another figure.
        Intent open = new Intent(app.app, SystemFeatureActivity.class);
        open.putExtra("figureChildId", "f1");
        app.current().startActivity(open);
        assertEquals(SystemFeatureActivity.class, app.follow().getClass());
        app.waitFor("the figure's parts", app.showing("少年校服"));
        assertTrue(app.texts().contains("少年运动装"));
        assertFalse(app.texts().contains("女孩长裙"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void olderFigureScreenStylesTheFigureAndSavesIt() throws Exception {
        AppDriver app = signedIn();
        app.start(RobotFeatureActivity.class);
        // This tab shows the style list that includes 埃及妆.
        app.tap("tv_func_paper");
        assertTrue(app.texts().contains("埃及妆"));
        app.tapListItem("埃及妆");
        final ImageView figure = (ImageView) app.view("iv_feature_first");
        // The styled figure arrives later, so the test polls until the image view holds a bitmap
        // drawable.
        app.waitFor("the styled figure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return figure.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The top-left pixel of the styled figure must be more red than blue.
        int pixel = ((BitmapDrawable) figure.getDrawable()).getBitmap().getPixel(0, 0);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > Color.blue(pixel));

        app.tap("feature_confirm");
        app.waitFor("the figure saved", app.finishing());
        // The path saved in HOME_USER_FIGURE must match the configuration's userFigurePath and
        // exist as a file record with a leading slash.
        String saved = PrefereUtil.getString(PrefereUtil.HOME_USER_FIGURE);
        assertEquals(saved, server.find("configuration", "userId", "u-alice").getJSONObject("configInfo").getString("userFigurePath"));
        assertTrue(server.find("file", "path", "/" + saved) != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void olderFigureScreenReportsWhenNoFaceIsFound() throws Exception {
        // With the face records emptied, styling fails and the error toast is expected.
        server.records("face").clear();
        AppDriver app = signedIn();
        app.start(RobotFeatureActivity.class);
        app.tap("tv_func_paper");
        app.tapListItem("埃及妆");
        app.waitFor("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取数据失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure, no image is ever set on the figure view.
        assertEquals(null, ((ImageView) app.view("iv_feature_first")).getDrawable());
    }

    // ---- host helpers ----

    /** Host: the device's camera; a picture taken is the photo the test put before it (a JPEG). */
    @Implements(android.hardware.Camera.class)
    public static class FaceCamera extends org.robolectric.shadows.ShadowCamera {
        /**
         * Static so a test can set it before the camera exists; these bytes go unchanged to the
         * jpeg callback, and null is passed if the field was never set.
         */
        static byte[] picture;
        /** How long a slow camera takes to hand the picture back (0: at once). */
        static long slowMillis;
        /**
         * The Camera that this shadow stands behind, handed back to the callback as its camera
         * argument.
         */
        @RealObject
        private android.hardware.Camera camera;

        /**
         * Only the jpeg callback is served; shutter and raw are ignored. With slowMillis above 0
         * the callback is posted to the main looper, so it runs only once the test advances the
         * clock that far. Otherwise it runs before takePicture returns.
         */
        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   final android.hardware.Camera.PictureCallback jpeg) {
            if (jpeg != null && slowMillis > 0) {
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jpeg.onPictureTaken(picture, camera);
                    }
                }, slowMillis);
            } else if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        }
    }

    /**
     * Host: closing a file (BitmapFactory.decodeFile) needs reflective access to java.io.FileDescriptor,
     * which the test JVM is not started with (no --add-opens java.base/java.io); the descriptor is closed
     * through a stream of its own instead.
     */
    @Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
    public static class ClosingFiles {
        /**
         * Replaces the close: the same descriptor is closed through a new FileInputStream of its
         * own. A null or already invalid descriptor is skipped.
         */
        @Implementation
        protected static void closeAndSignalBlockedThreads(java.io.FileDescriptor fd) throws java.io.IOException {
            if (fd != null && fd.valid()) {
                new java.io.FileInputStream(fd).close();
            }
        }
    }

    /** A photo: a light face-coloured picture, as JPEG. */
    private static byte[] photo() {
        // A 200×240 ARGB bitmap filled with rgb(240,200,170), where red 240 exceeds blue 170; the
        // colour comparisons in the tests depend on this.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 240, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(240, 200, 170));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Compressed to JPEG at quality 90, the format the camera callback delivers.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The album hands back a photo, and the crop screen keeps all of it. */
    private static void pickPhoto(AppDriver app) throws Exception {
        // The album must have been asked for with ACTION_PICK; this is the intent the result is
        // sent back for.
        Intent pick = app.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        final android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/9");
        final byte[] photo = photo();
        // Each open of the content URI gets a fresh stream over the same bytes, so the app can
        // read the picture more than once.
        shadowOf(app.app.getContentResolver()).registerInputStreamSupplier(picture, new java.util.function.Supplier<java.io.InputStream>() {
            @Override
            public java.io.InputStream get() {
                return new java.io.ByteArrayInputStream(photo);
            }
        });
        // Sends the picked URI back as the result of the pick intent, the way an album answering
        // it would.
        shadowOf(app.current()).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picture));
        app.idle();
        // The crop screen is checked by class name, and btn_done keeps the whole photo.
        assertEquals("com.soundcloud.android.crop.CropImageActivity", app.follow().getClass().getName());
        app.tap("btn_done");
        app.waitFor("the crop saved", app.finishing());
        // Returns from the crop screen with its result to the screen that asked for it.
        app.backWithResult();
    }

    private static AppDriver signedIn() throws Exception {
        AppDriver app = new AppDriver();
        // Every test starts from this signed-in state, with alice's robot and configuration loaded
        // from ai.json.
        app.signIn("alice", "secret1");
        return app;
    }

    /** Home -> 设置 (my page). */
    private static void openPersonCenter(AppDriver app) {
        // This home tile opens the person centre, which the figure, voice and background tests
        // start from.
        app.tap("ll_robot_mid_setting_layout");
        assertEquals(PersonSettingActivity.class, app.follow().getClass());
    }

    private static ListView pictures(AppDriver app) {
        return (ListView) app.view("listview_data_layout");
    }

    private static CheckBox box(AppDriver app, int row) {
        // Uses R.id.cb_select directly, unlike inRow, which looks ids up by name; row is a
        // position among the laid-out children.
        return (CheckBox) pictures(app).getChildAt(row).findViewById(R.id.cb_select);
    }

    /** Taps the picture of the figure with that name. */
    private static void tile(AppDriver app, String name) {
        // Clicks the row's content_layout in the figure grid, then idles so the selection is
        // applied before 确定.
        inRow(app, "gridview_data_layout", name, "content_layout").performClick();
        app.idle();
    }

    /** Ticks the check box of the list row that shows the text. */
    private static void check(AppDriver app, String text) {
        // Clicking toggles the box, so a row that is already ticked becomes unticked, as the
        // empty-voice test relies on.
        CheckBox box = (CheckBox) inRow(app, text, "cb_voice");
        box.performClick();
        app.idle();
    }

    /** The view with that id in the list row that shows the text. */
    private static View inRow(AppDriver app, String text, String idName) {
        // Defaults to listview_data_layout, the list id shared by the voice and background
        // screens.
        return inRow(app, "listview_data_layout", text, idName);
    }

    /**
     * Looks up idName at run time with getIdentifier, scans only the rows that are laid out, and
     * returns the view from the first row that shows the text anywhere inside it. If no row
     * matches, it fails and lists the screen's texts.
     */
    private static View inRow(AppDriver app, String listId, String text, String idName) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) app.view(listId);
        int id = app.app.getResources().getIdentifier(idName, "id", app.app.getPackageName());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, text)) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row '" + text + "': " + app.texts());
    }

    /**
     * A depth-first search over a view and its children; only a TextView whose whole text equals
     * the given text counts as a match.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wrapped in a Callable so that waitFor can re-check it on each poll; isInstance also accepts
     * subclasses of the screen class.
     */
    private static Callable<Boolean> opened(final AppDriver app, final Class<?> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(app.follow());
            }
        };
    }
}
