/*
 * Drives the contacts, chat entry, search, fans and follows, followed shops and talent screens
 * through AppDriver against a StandInServer seeded from contacts.json. It checks both what the
 * screens show and the friend, attention and concern records the server keeps. Tests find rows by
 * their visible text: helpers walk the shown view tree to press buttons inside list rows or
 * long-press items. PhoneBook stands in for the device contacts provider, so the phone-contact
 * screens read names and numbers that each test sets. As in the other areas, the server is started
 * once, reset to the seed before every test and stopped at the end.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.database.FriendProvider;
import com.telbera.meshequ.activity.contacts.ContactsActivity;
import com.telbera.meshequ.activity.contacts.NewFriendsActivity;
import com.telbera.meshequ.activity.contacts.PhoneContactsActivity;
import com.telbera.meshequ.activity.contacts.SearchFriendsActivity;
import com.telbera.meshequ.activity.fans.FansListActivity;
import com.telbera.meshequ.activity.fans.FocusListActivity;
import com.telbera.meshequ.activity.friend.ForwardSelectFriendActivity;
import com.telbera.meshequ.activity.friend.FriendDetailActivity;
import com.telbera.meshequ.activity.friend.SearchTalentActivity;
import com.telbera.meshequ.activity.friend.TalentMainListActivity;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.activity.person.MyAttentionActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 6: friends and chat, phone contacts, user search, fans and follows, followed shops, talents. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Static so that the static helpers isFriend and follows, and the anonymous callables inside
     * tests, can read its records.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Every test starts from the same seed, so friendships and follows changed by an earlier
        // test are undone.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/contacts.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void contactsListFriendsAndATapOpensTheChat() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The top-right button on the home screen opens the contacts list.
        app.tap("ib_top_right");
        assertEquals(ContactsActivity.class, app.follow().getClass());
        app.waitFor("the friends", app.showing("王芳"));
        // Besides the friends, the list always shows fixed entries such as the phone book, group
        // chat and nearby entries.
        assertTrue(app.texts().containsAll(Arrays.asList("手机通讯录", "我的群聊", "附近的人和群", "bob", "周末爬山")));
        // carol is a user but not a friend of alice, so she must not be listed.
        assertFalse(app.texts().contains("carol"));

        app.tapText("bob");
        Activity chat = app.follow();
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat is opened with the friend's user id in the userId extra.
        assertEquals("u-bob", chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void tappingAFriendWithNoMobileNumberOpensTheChat() throws Exception {
        // Removes the mobile field from the seeded friend before sign-in, so the tap has to open
        // the chat without a number.
        server.find("user", "userId", "u-wang").remove("mobile");
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("ib_top_right");
        app.follow();
        app.waitFor("the friends", app.showing("王芳"));
        app.tapText("王芳");
        Activity chat = app.follow();
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("u-wang", chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void deletingAFriendTakesItOffTheList() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("ib_top_right");
        app.follow();
        app.waitFor("the friends", app.showing("王芳"));
        // Long-pressing a friend row opens a menu whose delete entry asks for confirmation by
        // name.
        longPress(app, "王芳");
        app.tapText("删除好友");
        assertTrue(app.texts().contains("是否删除王芳？"));
        app.tapText("确定");
        app.waitFor("the friend gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("王芳");
            }
        });
        assertTrue(app.texts().contains("bob"));
        // Every dialog that was shown must be closed after the delete.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse("a dialog is left open", d.isShowing());
        }
        // The server keeps friendships as one-way records; only the deleted pair must be gone.
        assertFalse(isFriend("u-alice", "u-wang"));
        assertTrue(isFriend("u-alice", "u-bob"));

        // Deleting the last friend still leaves the fixed entries on the list.
        longPress(app, "bob");
        app.tapText("删除好友");
        app.tapText("确定");
        app.waitFor("the last friend gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("bob");
            }
        });
        assertTrue(app.texts().contains("手机通讯录"));
    }

    @Test
    public void phoneContactsShowWhoIsAUserAndAddOne() throws Exception {
        // The numbers use several formats (spaces, a +86 prefix, hyphens), and one contact's name
        // differs from the user's name; the screen must still match each number to a user.
        phoneBook("Bob 手机", "13800000002", "Carol", "138 0000 0003", "李叔", "+86 139-0000-0009");
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("ib_top_right");
        app.follow();
        app.tapText("手机通讯录");
        assertEquals(NewFriendsActivity.class, app.follow().getClass());
        app.waitFor("the phone book's people", app.showing("李叔"));
        // Rows are grouped under letter headers. A registered number is shown under the user's
        // name with 已添加 for an existing friend and 添加 otherwise; the unregistered contact is also
        // listed with 添加.
        assertEquals(Arrays.asList("B", "bob", "已添加", "C", "carol", "添加", "L", "李叔", "添加"),
                app.texts().subList(app.texts().indexOf("B"), app.texts().indexOf("B") + 9));

        // Adding opens a chat with that user and creates the friend record on the server.
        tapInRow(app, "carol", "添加");
        Activity chat = app.follow();
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("u-carol", chat.getIntent().getStringExtra("userId"));
        assertTrue(isFriend("u-alice", "u-carol"));
    }

    @Test
    public void phoneContactWhoIsNoUserIsInvitedAndOnlyFriendsHaveTheMenu() throws Exception {
        phoneBook("Carol", "13800000003", "李叔", "13900000009");
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("ib_top_right");
        app.follow();
        app.tapText("手机通讯录");
        app.follow();
        app.waitFor("the phone book's people", app.showing("李叔"));

        // Tapping a contact who is not a user offers an invitation instead of opening a chat.
        app.tapListItem("李叔");
        app.waitFor("the invitation", app.showing("该用户还没有注册，马上邀请好友加入您好小me！"));
        assertTrue(app.texts().contains("去分享"));
        // Cancelling the invitation adds no friendship.
        app.tapText("取消");
        assertFalse(isFriend("u-alice", "u-carol"));

        // Long-pressing a user who is not a friend shows a notice instead of the friend menu.
        app.longPressListItem("carol");
        assertTrue(app.texts().contains("该用户还不是你的好友哦！"));
    }

    @Test
    public void searchFindsUsersByNameAndOpensTheChat() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("ib_top_right");
        app.follow();
        app.tapText("搜索");
        assertEquals(SearchFriendsActivity.class, app.follow().getClass());
        // "o" matches bob and carol by name but not dave, and each result shows its signature
        // text.
        search(app, "o");
        app.waitFor("the users found", app.showing("carol"));
        assertTrue(app.texts().containsAll(Arrays.asList("bob", "周末爬山", "carol", "摄影达人")));
        assertFalse(app.texts().contains("dave"));

        app.tapListItem("carol");
        Activity chat = app.follow();
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("u-carol", chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void searchWithoutKeywordIsRefusedAndNoMatchShowsTheEmptyView() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The same search screen can also be reached from the top-left menu.
        app.tap("ib_top_left");
        app.tapListItem("搜索用户");
        app.follow();
        // A keyword of only spaces is refused with a toast.
        search(app, "  ");
        assertEquals("请先输入搜索关键词", ShadowToast.getTextOfLatestToast());
        search(app, "zoe");
        app.waitFor("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no match, the empty view is shown and the list layout is hidden.
                return app.view("null_data_layout").getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, app.view("listview_data_layout").getVisibility());
    }

    @Test
    public void fansAreFollowedBackAndFollowsUndone() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("ll_robot_mid_setting_layout");
        assertEquals(PersonSettingActivity.class, app.follow().getClass());
        // Both counts are loaded from the server after the screen opens, so the check waits for
        // the fans count first.
        app.waitFor("the counts", shows(app, "tv_fans_count", "2"));
        assertEquals("2", ((TextView) app.view("tv_focus_count")).getText().toString());
        app.tap("fans_layout");
        assertEquals(FansListActivity.class, app.follow().getClass());
        // Gives the list's delayed load time to start before the wait for its rows.
        app.idleFor(300);
        app.waitFor("the fans", app.showing("carol"));
        // A fan who is not yet followed back shows a follow button, while mutual follows show
        // 相互关注.
        assertTrue(app.texts().containsAll(Arrays.asList("我的粉丝", "bob", "+ 关注", "carol", "相互关注")));
        tapInRow(app, "bob", "+ 关注");
        app.waitFor("bob followed back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follows("u-alice", "u-bob");
            }
        });
        app.idle();
        // After following back, no row still offers the follow button.
        assertFalse(app.texts().contains("+ 关注"));
        app.tapText("carol");
        // nextStarted reads the intent the tap started; a name card opens for the tapped user's
        // id.
        Intent card = app.nextStarted();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-carol", card.getStringExtra("userId"));
        app.tapListItem("bob");
        card = app.nextStarted();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-bob", card.getStringExtra("userId"));

        app.back();
        // Returning to settings reloads the counts, so the follow count rises from 2 to 3.
        app.waitFor("the new follow counted", shows(app, "tv_focus_count", "3"));
        app.tap("focus_layout");
        assertEquals(FocusListActivity.class, app.follow().getClass());
        app.idleFor(300);
        app.waitFor("the follows", app.showing("dave"));
        assertTrue(app.texts().containsAll(Arrays.asList("我的关注", "bob", "carol", "相互关注", "dave", "已关注")));
        app.tapListItem("carol");
        card = app.nextStarted();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-carol", card.getStringExtra("userId"));
        // Unfollowing dave removes the attention record, and his row then offers the follow button
        // again.
        tapInRow(app, "dave", "已关注");
        app.waitFor("dave unfollowed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !follows("u-alice", "u-dave");
            }
        });
        app.idle();
        assertTrue(app.texts().contains("+ 关注"));
    }

    @Test
    public void anotherUsersFansListHasNoFollowButtons() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        // Opening the fans list with another user's id gives it that user's title and no follow
        // buttons at all.
        FansListActivity.launche(home, "u-carol");
        app.follow();
        app.idleFor(300);
        app.waitFor("carol's fans", app.showing("alice"));
        assertTrue(app.texts().contains("TA的粉丝"));
        assertFalse(app.texts().contains("+ 关注"));
        assertFalse(app.texts().contains("相互关注"));
    }

    @Test
    public void followedShopsAndTalentsAreListedAndUnfollowed() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(MyAttentionActivity.class);
        app.waitFor("the followed", app.showing("dave"));
        assertTrue(app.texts().contains("carol"));

        // Unfollowing removes the row and the concern record for dave, while carol's record stays.
        tapInRow(app, "dave", "取消关注");
        app.waitFor("dave gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("dave");
            }
        });
        assertNull(server.find("concern", "concernId", "u-dave"));
        assertNotNull(server.find("concern", "concernId", "u-carol"));

        app.tapListItem("carol");
        Intent card = app.nextStarted();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
    }

    @Test
    public void talentsNearbyAreListedSearchedAndChattedWith() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        // Opens the talent list with two fixed coordinates and no further argument.
        TalentMainListActivity.launche(home, 113.244, 23.108, null);
        app.follow();
        app.idleFor(300);
        app.waitFor("the talents", app.showing("dave"));
        List<String> shown = app.texts();
        assertTrue(shown.contains("达人"));
        // Talents are listed with carol before dave, and bob, who is not a talent, is left out.
        assertTrue(shown.indexOf("carol") < shown.indexOf("dave"));
        assertFalse(shown.contains("bob"));

        // Searching narrows the list down to the matching talent, whose tap opens a chat.
        search(app, "dave");
        app.waitFor("the search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("carol");
            }
        });
        app.tapListItem("dave");
        Activity chat = app.follow();
        assertEquals("u-dave", chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void talentSearchKeepsHistoryAndOpensTheNameCard() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(SearchTalentActivity.class);
        search(app, "carol");
        app.waitFor("the talent found", app.showing("摄影达人"));
        app.tapListItem("carol");
        assertEquals(NameCardActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        search(app, "dave");
        app.waitFor("the second talent", app.showing("咖啡小店"));
        // Clearing the field shows the search history, with the latest search first.
        app.type("et_input", "");
        List<String> shown = app.texts();
        assertTrue(shown.indexOf("dave") < shown.indexOf("carol"));
        // Clearing the history removes every history entry from the screen.
        app.tapText("清除历史记录");
        assertFalse(app.texts().contains("carol"));
    }

    @Test
    public void friendDetailShowsTheProfileOpensTheChatAndDeletes() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        // The detail screen loads the friend given by the userId extra.
        home.startActivity(new Intent(home, FriendDetailActivity.class).putExtra("userId", "u-bob"));
        Activity detail = app.follow();
        app.waitFor("bob's profile", app.showing("广州天河"));
        assertTrue(app.texts().containsAll(Arrays.asList("bob", "周末爬山", "男", "13800000002", "1990-05-01")));

        app.tap("tv_send");
        // Sending opens the chat only after a delay, so the clock is advanced by one second first.
        app.idleFor(1000);
        assertEquals(ChatActivity.class, app.follow().getClass());
        app.back();

        app.tap("tv_delete");
        app.tapText("确定");
        app.waitFor("the friend deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !isFriend("u-alice", "u-bob");
            }
        });
        app.idle();
        // Deleting from the detail screen closes it once the friendship is gone.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void friendDetailCopiesAndCallsTheNumber() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        home.startActivity(new Intent(home, FriendDetailActivity.class).putExtra("userId", "u-bob"));
        app.follow();
        app.waitFor("bob's profile", app.showing("13800000002"));
        // A long press copies the number to the clipboard and confirms with a toast.
        app.view("phone_layout").performLongClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) app.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("13800000002", clip.getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

        // A plain tap asks for confirmation, and confirming starts ACTION_CALL with a tel: uri.
        app.tap("phone_layout");
        assertTrue(app.texts().contains("确定进行拨打电话？"));
        app.tapText("确定");
        Intent call = app.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    public void forwardingPicksAFriendFromTheLettersList() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        // Started for a result; tapping a friend returns that friend's id.
        home.startActivityForResult(new Intent(home, ForwardSelectFriendActivity.class), 7);
        Activity picker = app.follow();
        app.waitFor("the friends", app.showing("王芳"));
        List<String> shown = app.texts();
        // Friends are grouped under letter headers, including a Chinese name under W.
        assertEquals(Arrays.asList("B", "bob", "W", "王芳"), shown.subList(shown.indexOf("B"), shown.indexOf("B") + 4));
        app.tapListItem("王芳");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The id comes back in an extra named username.
        assertEquals("u-wang", shadowOf(picker).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void deviceContactsAreListedAndInvitedBySms() throws Exception {
        phoneBook("李叔", "139 0000 0009", "Carol", "13800000003");
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(PhoneContactsActivity.class);
        // The device contacts are listed with their numbers without spaces, e.g. "139 0000 0009"
        // is shown as 13900000009.
        assertTrue(app.texts().containsAll(Arrays.asList("通讯录朋友", "李叔", "13900000009", "Carol", "13800000003")));
        tapInRow(app, "李叔", "邀请");
        // Inviting starts an SMS intent addressed to that number, with an invitation in the body.
        Intent sms = app.nextStarted();
        assertEquals("13900000009", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("me社区"));
    }

    @Test
    public void signingInCachesEveryUsersNameAndLogoForTheChat() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // After sign-in the app caches every user, not only friends, in FriendProvider, so the
        // check waits for dave to appear there.
        app.waitFor("the cached users", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendProvider.findById("u-dave") != null;
            }
        });
        assertEquals("dave", FriendProvider.findById("u-dave").getUserName());
        assertEquals("upload/dave.png", FriendProvider.findById("u-dave").getAvatarUrl());
        assertEquals(2, FriendProvider.findById("u-dave").getUserType());
    }

    // ---- host facilities this area needs ----

    /** Fills the device's phone book (Android's contacts provider): name, number, name, number... */
    private static void phoneBook(String... nameNumber) {
        // Creates and registers a new PhoneBook under the contacts authority on every call, so
        // each test's phone book holds only the pairs given here.
        PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Arguments are read in name, number pairs; an odd count throws when the last name has no
        // number.
        for (int i = 0; i < nameNumber.length; i += 2) {
            book.add(nameNumber[i], nameNumber[i + 1]);
        }
    }

    /** The contacts provider of a device: contacts and their phone numbers, in an SQLite database. */
    public static class PhoneBook extends ContentProvider {
        /**
         * An in-memory database created in onCreate, so it lasts only as long as this provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database; the phones table's display_name and data1
            // columns match the contact name and phone number columns that readers of the provider
            // ask for.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
            return true;
        }

        /**
         * Inserts the contact first, then links its phone row through the generated contact id.
         */
        void add(String name, String number) {
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            long id = db.insert("contacts", null, contact);
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("display_name", name);
            phone.put("data1", number);
            db.insert("phones", null, phone);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Contacts.CONTENT_URI query reads the contacts table, and any other uri reads the
            // phones table.
            String table = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts" : "phones";
            return db.query(table, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only; all writes go through add.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /** Types the keyword into the search field and presses the keyboard's search key. */
    private static void search(AppDriver app, String keyword) {
        EditText field = (EditText) app.view("et_input");
        // Sets the text directly and then fires the IME search action the screen listens for, then
        // runs the main looper until it is idle.
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    /** Presses and holds the row (a view that takes long presses itself) that shows the text. */
    private static void longPress(AppDriver app, String text) {
        View v = find(app.current().getWindow().getDecorView(), text);
        // The text view itself is seldom long-clickable, so the loop climbs to the nearest
        // ancestor that is.
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        app.idle();
    }

    /** Taps the button showing buttonText in the list row that shows rowText. */
    private static void tapInRow(AppDriver app, String rowText, String buttonText) {
        View row = find(app.current().getWindow().getDecorView(), rowText);
        // Climbs until the parent is the list, so row is the list item that contains the text.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        View button = find(row, buttonText);
        assertNotNull("no '" + buttonText + "' in the row of " + rowText, button);
        button.performClick();
        app.idle();
    }

    private static View find(View v, String text) {
        // A hidden view and everything under it are skipped, so text in hidden layouts is never
        // matched.
        if (!v.isShown()) {
            return null;
        }
        // Matches the whole text exactly; a view that only contains the text does not match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Searches depth first and returns the first match in child order.
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Friendship is checked in one direction only, from userId to friendId.
     */
    private static boolean isFriend(String userId, String friendId) {
        for (JSONObject f : server.records("friend")) {
            if (userId.equals(f.getString("userId")) && friendId.equals(f.getString("friendId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for an attention record from userId to attentionId.
     */
    private static boolean follows(String userId, String attentionId) {
        for (JSONObject a : server.records("attention")) {
            if (userId.equals(a.getString("userId")) && attentionId.equals(a.getString("attentionId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A polling condition for waitFor that compares a TextView's text with the expected value.
     */
    private static Callable<Boolean> shows(final AppDriver app, final String idName, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) app.view(idName)).getText().toString());
            }
        };
    }
}
