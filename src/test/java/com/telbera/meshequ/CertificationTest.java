/*
 * Drives the certification screens through AppDriver against a StandInServer seeded from
 * person.json, then checks what each form submitted by reading the server's stored user and file
 * records. Each test signs in and opens a form, either through the certificate question dialog or
 * by launching the activity directly. It then fills fields, answers the camera or album request
 * the form started, and waits for the upload to be confirmed before submitting. Camera and album
 * answers write a real JPEG, so the uploaded bytes can be compared with what the server kept. One
 * server serves the whole class: it is started once, cleared and reloaded before each test, and
 * stopped after all of them.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.other.CompanyAuthActivity;
import com.telbera.meshequ.activity.other.JilianFourActivity;
import com.telbera.meshequ.activity.other.JilianTwoActivity;
import com.telbera.meshequ.activity.other.PersonalAuthActivity;
import com.telbera.meshequ.activity.person.JAuthShopActivity;
import com.telbera.meshequ.activity.person.JAuthUserActivity;
import com.telbera.meshequ.bean.WheelBean;
import com.telbera.meshequ.popupwindow.AuthTipsPopwindow;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.view.wheel.WheelView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 14: talent (达人), merchant (商家) and real-name certification with their photos. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    /**
     * Static because the class-level setup and teardown use it, and so do helpers such as
     * waitForUploads, which reads it from inside an anonymous callable.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class; every test shares the same instance.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // The server is cleared before the seed is loaded so that records an earlier test created,
        // such as uploaded files or changed users, are gone. waitForUploads compares the file
        // record count with an exact number, so any leftover file record would break it.
        server.clear();
        server.load(new File("src/test/resources/data/person.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void talentCertificationIsAppliedForWithACameraPhoto() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        // The certificate check runs on the home screen; this message is the question the
        // fixture's uncertified account gets.
        askForCertificate(app, "您还未进行达人或商家认证，马上认证？");
        app.tapText("确定");
        app.tapText("达人认证");
        // follow() returns the newly started screen, so the first choice in the dialog is expected
        // to open the talent form.
        assertEquals(PersonalAuthActivity.class, app.follow().getClass());
        app.type("et_zsxm", "艾丽斯");
        app.tap("auth_img_layout_01");
        app.tapText("拍照");
        // The form asked the camera to write to a file of its own choosing; answerCamera writes a
        // picture there and reports success.
        answerCamera(app);
        // Waits for exactly one stored file together with the success toast, so the submit below
        // carries a real uploaded path.
        waitForUploads(app, 1);
        app.tap("agree_checkbox");
        app.tap("btn_submit");
        // The form closes only after the submit round trip, so the server record is read after
        // this wait and not before.
        app.waitFor("the form closing", app.finishing());

        JSONObject alice = server.find("user", "userId", "u-alice");
        assertEquals("艾丽斯", alice.getString("trueName"));
        // userType 1 is what the talent form stores, while the merchant tests expect 2 for the
        // same field.
        assertEquals(1, alice.getIntValue("userType"));
        assertEquals(2, alice.getIntValue("certificateStatus"));
        // The user record keeps the path without a leading slash, but the server's file records
        // are keyed with one, hence the added "/".
        JSONObject kept = server.find("file", "path", "/" + alice.getString("inHandCardImg"));
        File sent = null;
        // Takes the *_idcard.jpg file in MyConstant.IMAGE_DIR whose name is greatest in string
        // order; for example, b_idcard.jpg wins over a_idcard.jpg.
        for (File f : new File(MyConstant.IMAGE_DIR).listFiles((dir, name) -> name.endsWith("_idcard.jpg"))) {
            if (sent == null || f.getName().compareTo(sent.getName()) > 0) {
                sent = f;
            }
        }
        // Compares the bytes on disk with the decoded base64 the server kept, which shows the
        // upload sent the picture unchanged.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Base64.getDecoder().decode(kept.getString("base64")));

        app.back();
        // Asking again from the screen underneath now gives the waiting message, because the
        // stored status was read back from the server.
        askForCertificate(app, "达人信息认证中，请耐心等待");
    }

    @Test
    public void talentFormNeedsNamePhotoAndAgreement() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        // Opens the form straight from the current screen with 0 and false, which skips the dialog
        // path.
        PersonalAuthActivity.launche(app.current(), 0, false);
        app.follow();
        // Each empty submit stops at the first check that fails, so the three toasts show the
        // order of the checks: name, then hand-held card photo, then agreement.
        app.tap("btn_submit");
        assertEquals("请输入你的真实姓名", ShadowToast.getTextOfLatestToast());
        app.type("et_zsxm", "艾丽斯");
        app.tap("btn_submit");
        assertEquals("请选择手持身份证照片", ShadowToast.getTextOfLatestToast());
        app.tap("auth_img_layout_01");
        app.tapText("从相册选择");
        answerAlbum(app);
        waitForUploads(app, 1);
        app.tap("btn_submit");
        assertEquals("请先已阅读并同意您好小me认证协议！", ShadowToast.getTextOfLatestToast());
        // With the agreement still unchecked, the form stays open and no name reaches the server.
        assertFalse(app.current().isFinishing());
        assertNull(server.find("user", "userId", "u-alice").getString("trueName"));
    }

    @Test
    public void refusedTalentSeesTheVerdictAndAppliesAgain() throws Exception {
        // The fixture's carol account has a refused talent application.
        AppDriver app = signedIn("carol", "secret3");
        askForCertificate(app, "达人信息认证失败，请修改资料重新申请");
        app.tapText("确定");
        assertEquals(PersonalAuthActivity.class, app.follow().getClass());
        // The refusal reason and the verdict text come from the server's audit data after the form
        // opens, so they are waited for.
        app.waitFor("the verdict", app.showing("手持身份证照片不清晰"));
        assertTrue(app.texts().contains("审核不通过"));
        // The earlier application's name fills the field asynchronously, so the check polls the
        // field's text.
        app.waitFor("the name kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "陈可".equals(((EditText) app.view("et_zsxm")).getText().toString());
            }
        });
        // No new photo is picked; the previous card path is sent again, as the assertion below
        // shows.
        app.tap("agree_checkbox");
        app.tap("btn_submit");
        app.waitFor("the form closing", app.finishing());
        JSONObject carol = server.find("user", "userId", "u-carol");
        assertEquals(2, carol.getIntValue("certificateStatus"));
        assertEquals("upload/files/carol_card.jpg", carol.getString("inHandCardImg"));
        // Resubmitting removes the audit record that held the refusal.
        assertNull(server.find("audit", "userId", "u-carol"));
    }

    @Test
    public void merchantCertificationWithAreaAndTwoPhotos() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        askForCertificate(app, "您还未进行达人或商家认证，马上认证？");
        app.tapText("确定");
        app.tapText("商家认证");
        final Activity form = app.follow();
        assertEquals(CompanyAuthActivity.class, form.getClass());
        app.type("et_company_name", "爱丽丝跑步店");

        // The area row opens a four-level picker whose wheels load one level from the server after
        // another.
        app.tap("rl_area");
        assertEquals(JilianFourActivity.class, app.follow().getClass());
        // The fourth wheel fills last, so a street appearing there means all four levels have
        // loaded.
        app.waitFor("the four levels", wheelShows(app, "wheelview4", "石牌街道"));
        assertEquals("[天河区, 越秀区]", wheel(app, "wheelview3").toString());
        ((WheelView) app.view("wheelview3")).setCurrentItem(1);
        // Polls the server's request log until the streets query with the district's id has
        // arrived.
        app.waitFor("the district's streets", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestLog().toString().contains("queryAreaCombobox {id=440104}");
            }
        });
        // Lets the reply reach the wheel; the district has no streets, so the fourth wheel ends up
        // empty.
        app.idle();
        // wheel() skips blank items, so an empty or blank-only wheel reads as "[]".
        assertEquals("[]", wheel(app, "wheelview4").toString());
        app.tap("ok_btn");
        // Closing the picker delivers its result to the form.
        app.backWithResult();
        // The chosen levels are joined with "/" and each one is followed by a slash, so a missing
        // street leaves the text ending after the district.
        assertEquals("广东省/广州市/越秀区/", ((android.widget.TextView) app.view("tv_area")).getText().toString());

        app.type("et_workAddr", "环市东路8号");
        app.type("et_mainWork", "跑鞋");
        app.tap("upload_img1");
        app.tapText("拍照");
        answerCamera(app);
        waitForUploads(app, 1);
        app.tap("upload_img2");
        app.tapText("从相册选择");
        answerAlbum(app);
        // The count is 2 here because the file records add up within one test.
        waitForUploads(app, 2);
        app.tap("submit");
        app.waitFor("the form closing", app.finishing());

        JSONObject alice = server.find("user", "userId", "u-alice");
        assertEquals("爱丽丝跑步店", alice.getString("company"));
        // The city is stored by its id, the district by its name, and the empty street as an empty
        // string.
        assertEquals("4401", alice.getString("industryCity"));
        assertEquals("越秀区", alice.getString("industryAreaName"));
        assertEquals("", alice.getString("industryStreet"));
        assertEquals(2, alice.getIntValue("userType"));
        assertEquals(2, alice.getIntValue("certificateStatus"));
        // The two photos must be stored under different paths.
        assertNotEquals(alice.getString("commonSealAttachment"), alice.getString("fronCardImg"));
        assertTrue(server.find("file", "path", "/" + alice.getString("fronCardImg")) != null);
    }

    @Test
    public void merchantFormChecksItsFieldsInOrder() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        CompanyAuthActivity.launche(app.current(), 0, false);
        app.follow();
        // As with the talent form, the toasts show the order of the checks: company name comes
        // first, then area.
        app.tap("submit");
        assertEquals("公司名称不能为空", ShadowToast.getTextOfLatestToast());
        app.type("et_company_name", "爱丽丝跑步店");
        app.tap("submit");
        assertEquals("所在地区不能为空", ShadowToast.getTextOfLatestToast());
        // No file was uploaded and no company was saved, because validation stopped the submit.
        assertEquals(0, server.records("file").size());
        assertNull(server.find("user", "userId", "u-alice").getString("company"));
    }

    @Test
    public void refusedMerchantSeesTheVerdictAndAppliesAgainWithWhatWasSent() throws Exception {
        // The fixture's dave account has a refused merchant application with area and photos
        // already on file.
        AppDriver app = signedIn("dave", "secret4");
        askForCertificate(app, "商家信息认证失败，请修改资料重新申请");
        app.tapText("确定");
        assertEquals(CompanyAuthActivity.class, app.follow().getClass());
        app.waitFor("the verdict", app.showing("请上传清晰的营业执照副本"));
        assertTrue(app.texts().contains("资料不全"));
        // The earlier area is shown again as one slash-joined string, this time including the
        // street.
        assertTrue(app.texts().contains("广东省/广州市/天河区/石牌街道"));
        // Only the main-work field changes; the earlier licence photo is sent again, as the
        // assertion below checks.
        app.type("et_mainWork", "咖啡和甜点");
        app.tap("submit");
        app.waitFor("the form closing", app.finishing());
        JSONObject dave = server.find("user", "userId", "u-dave");
        assertEquals("咖啡和甜点", dave.getString("mainWork"));
        assertEquals("upload/files/dave_licence.jpg", dave.getString("commonSealAttachment"));
        assertEquals(2, dave.getIntValue("certificateStatus"));
        assertNull(server.find("audit", "userId", "u-dave"));
    }

    @Test
    public void realNameCertificationFromThePleaseCertifyTip() throws Exception {
        final AppDriver app = signedIn("alice", "secret1");
        // Shows the tip popup directly over the current screen's decor view, centred, without
        // going through any screen that would open it.
        new AuthTipsPopwindow(app.current()).showAtLocation(app.current().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        app.tapText("去认证");
        assertEquals(JAuthUserActivity.class, app.follow().getClass());
        app.type("et_name", "艾丽斯");
        app.tap("btn_submit");
        // A name alone fails at the ID-number check.
        assertEquals("请输入你的身份证号", ShadowToast.getTextOfLatestToast());
        app.type("et_idcode", "440106199503080022");
        app.tap("auth_img_layout_01");
        app.tapText("从相册选择");
        answerAlbum(app);
        waitForUploads(app, 1);
        app.tap("agree_checkbox");
        app.tap("btn_submit");
        app.waitFor("the form closing", app.finishing());
        JSONObject alice = server.find("user", "userId", "u-alice");
        assertEquals("440106199503080022", alice.getString("IDCode"));
        assertEquals("艾丽斯", alice.getString("trueName"));
        // The only file record in the server is this test's upload, and the user's card path must
        // point to it.
        assertEquals(server.records("file").get(0).getString("path"), "/" + alice.getString("inHandCardImg"));
    }

    @Test
    public void merchantCertificationJVersion() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        // Starts the shop form with extra type 0 and no other setup.
        app.current().startActivity(new Intent(app.current(), JAuthShopActivity.class).putExtra("type", 0));
        assertEquals(JAuthShopActivity.class, app.follow().getClass());
        app.type("et_company_name", "爱丽丝跑步店");
        app.tap("submit");
        // After the company name, this form checks the legal person's name next.
        assertEquals("法人姓名不能为空", ShadowToast.getTextOfLatestToast());
        app.type("et_user_name", "艾丽斯");
        app.tap("upload_img1");
        app.tapText("从相册选择");
        answerAlbum(app);
        waitForUploads(app, 1);
        app.tap("upload_img2");
        app.tapText("拍照");
        answerCamera(app);
        waitForUploads(app, 2);
        app.tap("submit");
        app.waitFor("the form closing", app.finishing());
        JSONObject alice = server.find("user", "userId", "u-alice");
        assertEquals("艾丽斯", alice.getString("trueName"));
        assertEquals("爱丽丝跑步店", alice.getString("company"));
        assertEquals(2, alice.getIntValue("userType"));
    }

    @Test
    public void twoLevelPickerReturnsTheChosenPair() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        Activity caller = app.current();
        // The picker loads its levels from the url extra; request code 7 is only used to start it
        // for a result.
        caller.startActivityForResult(new Intent(caller, JilianTwoActivity.class)
                .putExtra("url", MyUrl.IP + "areaController.do?queryAreaCombobox"), 7);
        assertEquals(JilianTwoActivity.class, app.follow().getClass());
        // The second wheel fills after the first, so a city appearing there means both levels have
        // loaded.
        app.waitFor("the cities", wheelShows(app, "wheelview2", "广州市"));
        assertEquals("[广东省, 北京市]", wheel(app, "wheelview1").toString());
        ((WheelView) app.view("wheelview1")).setCurrentItem(1);
        app.waitFor("the districts of the other city", wheelShows(app, "wheelview2", "东城区"));
        app.tap("ok_btn");
        Activity picker = app.current();
        // Tapping OK sets RESULT_OK and returns the chosen items as serialized WheelBeans named
        // wheel1 and wheel2, whose ids are read here.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertArrayEquals(new String[]{"11", "1101"}, new String[]{
                ((WheelBean) result.getSerializableExtra("wheel1")).id,
                ((WheelBean) result.getSerializableExtra("wheel2")).id});
    }

    // ---- host helpers ----

    private static AppDriver signedIn(String account, String password) throws Exception {
        org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AppDriver app = new AppDriver();
        app.signIn(account, password);
        return app;
    }

    /** The screen on top asks whether the user is certified (BaseActivity.checkHasCertificate). */
    private static void askForCertificate(AppDriver app, String question) throws Exception {
        ((BaseActivity) app.current()).checkHasCertificate();
        // The check shows its dialog asynchronously, so the question text is waited for.
        app.waitFor("the question", app.showing(question));
    }

    /**
     * Answers the camera app the screen on top started, as the camera would: writes a picture to
     * the EXTRA_OUTPUT uri and returns RESULT_OK.
     */
    private static void answerCamera(AppDriver app) throws Exception {
        Activity screen = app.current();
        // Reads the screen's latest start-for-result intent and checks that it is the image
        // capture action.
        Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The form chose the output location, so the picture must be written to the path of its
        // EXTRA_OUTPUT uri for the form to find it.
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(out);
        // The camera returns no data intent; the form reads the file it asked for.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        app.follow();
    }

    /** Answers the album pick the screen on top started with a picture's uri. */
    private static void answerAlbum(AppDriver app) throws Exception {
        Activity screen = app.current();
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = File.createTempFile("album", ".jpg");
        picture(chosen);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        app.follow();
    }

    private static void picture(File file) throws Exception {
        // Creates any missing parent folders, since the camera output folder may not exist yet.
        file.getParentFile().mkdirs();
        // A 640x480 RGB image with one red pixel, so the JPEG has real content.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        javax.imageio.ImageIO.write(image, "jpg", file);
        // ImageIO.write can write nothing if no JPEG writer is found; the size check stops the
        // test here rather than letting it upload an empty file.
        assertTrue(Files.size(file.toPath()) > 0);
    }

    /** Waits until the server keeps that many uploaded files and the screen has read the answer. */
    private static void waitForUploads(final AppDriver app, final int count) throws Exception {
        app.waitFor(count + " uploads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the server holds exactly that many files, and the latest toast
                // is the upload success message that the screen shows after reading the answer.
                return server.records("file").size() == count && "上传成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clears the toast so that the next wait or submit check does not see this upload's
        // message.
        ShadowToast.reset();
    }

    /**
     * The device's media scanner, which Android asks (for an app targeting before Android 11) to
     * scan a file:// camera output before the camera starts: it answers with the file's uri.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded; the remaining overrides are stubs
            // that return nothing.
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /** The items a wheel of the screen on top shows (a blank item counts as none). */
    private static java.util.List<String> wheel(AppDriver app, String id) {
        // Reads the wheel's adapter rather than its drawn views, so off-screen items are included.
        java.util.List<String> items = new java.util.ArrayList<String>();
        com.example.datepicker.adapter.WheelViewAdapter adapter = ((WheelView) app.view(id)).getViewAdapter();
        // A wheel with no adapter yet yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
            if (adapter.getItemText(i).length() > 0) {
                items.add(adapter.getItemText(i).toString());
            }
        }
        return items;
    }

    /**
     * A polling condition for waitFor that becomes true once the named wheel contains the item.
     */
    private static Callable<Boolean> wheelShows(final AppDriver app, final String id, final String item) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wheel(app, id).contains(item);
            }
        };
    }
}
