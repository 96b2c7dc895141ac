/*
 * Robolectric tests that drive MainActivity over a real ChatTables table. A test seeds rows with
 * insert or raw SQL, starts the activity with start(), acts on its views, popups and menus, then
 * checks the adapter, the rows read back with rows() and the intents the activity started. Seeding
 * must come before start(), because the list is read as the activity comes up; a later change
 * shows only after pause and resume. New chats go through create(), which runs AddChat and passes
 * its result back with request code 1.
 */
package free.com.fake.chat;

import static free.com.fake.chat.TestHelper.PKG;
import static free.com.fake.chat.TestHelper.answer;
import static free.com.fake.chat.TestHelper.grant;
import static free.com.fake.chat.TestHelper.idle;
import static free.com.fake.chat.TestHelper.item;
import static free.com.fake.chat.TestHelper.launch;
import static free.com.fake.chat.TestHelper.lay;
import static free.com.fake.chat.TestHelper.loaded;
import static free.com.fake.chat.TestHelper.menu;
import static free.com.fake.chat.TestHelper.rows;
import static free.com.fake.chat.TestHelper.save;
import static free.com.fake.chat.TestHelper.sql;
import static free.com.fake.chat.TestHelper.tap;
import static free.com.fake.chat.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The exact store-page address that share, rate and buy must all produce; each check compares
     * the whole string.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=free.com.fake.chat";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates ChatTables with all six columns if it is absent, then adds a row with the default
     * picture URI (PKG followed by the drawable id), status "Active now" and colour "c0". The
     * unique(TableID) constraint makes a second insert of the same id fail.
     */
    private void insert(String name, int id, int isGroup) {
        sql("CREATE TABLE IF NOT EXISTS ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,unique(TableID));");
        sql("INSERT INTO ChatTables VALUES(?,?,?,?,?,?)", name, id, PKG + R.drawable.defpro, "Active now", isGroup, "c0");
    }

    private ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start and resume. idle() then runs work
        // queued during startup, so the list is filled before a test reads it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Clearing the queue here means getNextStartedActivity later returns only intents caused
        // by the test's own actions. emptyNameBackAndAddContactAddNothing depends on this when it
        // expects null.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    private RecyclerView list(Activity main) {
        return lay(main.findViewById(R.id.RecyclerViewID));
    }

    private View row(Activity main, int position) {
        return item((RecyclerView) main.findViewById(R.id.RecyclerViewID), position);
    }

    private String name(View row) {
        return text(row, R.id.MsgName);
    }

    private PopupWindow openPopup(Activity main) {
        main.findViewById(R.id.idGmsgs).performClick();
        // The add icon's popup is taken as the application's most recent popup window. It must
        // already be showing before any entry in it is clicked.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Opens AddChat from the popup entry, saves the name and hands AddChat's result to MainActivity. */
    private Intent create(MainActivity main, int entry, String name) {
        openPopup(main).getContentView().findViewById(entry).performClick();
        // peek, not get, leaves the AddChat intent queued. AddChat is launched with that intent
        // and given the name, and the result code it sets is what MainActivity receives.
        AddChat addChat = save(launch(AddChat.class, shadowOf(main).peekNextStartedActivityForResult().intent), name);
        // Request code 1 goes with AddChat's result. The returned Intent carries isGroup: 0 after
        // Create chat and 1 after Create group.
        return answer(main, AddChat.class, 1, shadowOf(addChat).getResultCode(), null);
    }

    @Test
    public void listShowsEveryChatWithPictureAndTheBadgeOnlyOnGroups() throws Exception {
        // One group at id 1 plus 39 one-to-one chats at ids 2 to 40 give 40 rows. Only row 0 may
        // show the group badge.
        insert("Group", 1, 1);
        for (int i = 2; i <= 40; i++) {
            insert("Chat" + i, i, 0);
        }
        MainActivity main = start().get();
        RecyclerView rv = list(main);
        assertEquals(40, rv.getAdapter().getItemCount());
        assertEquals("Group", name(row(main, 0)));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.groupImg).getVisibility());
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.groupImg).getVisibility());
        loaded(row(main, 0).findViewById(R.id.SendPicImg), null);
        // A recycled row of the group must not keep the badge on a one-to-one chat.
        for (int i = 0; i < 20; i++) {
            // Twenty scrolls of 200 pixels ask for 4000 pixels of movement. Every child still
            // attached afterwards is checked, so any view that kept row 0's visible badge fails
            // the test.
            rv.scrollBy(0, 200);
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertEquals(View.GONE, rv.getChildAt(i).findViewById(R.id.groupImg).getVisibility());
        }
    }

    @Test
    public void olderTableGetsIsGroupAndChatColor() {
        // The older four-column schema, without isGroup or ChatColor, must be upgraded on start
        // while keeping its rows.
        sql("CREATE TABLE ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,unique(TableID));");
        sql("INSERT INTO ChatTables VALUES(?,?,?,?)", "Old", 3, "", "Active now");
        MainActivity main = start().get();
        assertEquals("Old", name(row(main, 0)));
        // The expected string joins columns with "|" and ends each row with ";". It shows the
        // added columns reading back as isGroup 0 and ChatColor "c0".
        assertEquals("Old|3||Active now|0|c0;", rows("Select * from ChatTables where TableID=?", "3"));
    }

    @Test
    public void createChatSavesARowAndTheListGainsIt() {
        MainActivity main = start().get();
        assertEquals(0, list(main).getAdapter().getItemCount());
        Intent started = create(main, R.id.idCreateChat, "Ann");
        assertEquals(0, started.getIntExtra("isGroup", -1));
        assertEquals("Ann", name(row(main, 0)));
        assertEquals("Ann|1|" + PKG + R.drawable.defpro + "|Active now|0|c0;", rows("Select * from ChatTables where TableID=?", "1"));
    }

    @Test
    public void emptyNameBackAndAddContactAddNothing() {
        MainActivity main = start().get();
        PopupWindow popup = openPopup(main);
        popup.getContentView().findViewById(R.id.idAddContact).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        popup.getContentView().findViewById(R.id.idCreateChat).performClick();
        AddChat addChat = save(launch(AddChat.class, shadowOf(main).peekNextStartedActivityForResult().intent), "");
        assertFalse(addChat.isFinishing());
        addChat.onBackPressed();
        assertTrue(addChat.isFinishing());
        assertEquals(0, shadowOf(addChat).getResultCode());
        answer(main, AddChat.class, 1, 0, null);
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void createGroupTakesTheNextIdAndShowsTheBadge() {
        // With Ann at id 5, the new group gets 6. The id therefore follows the existing 5 and not
        // the row count, which would give 2.
        insert("Ann", 5, 0);
        MainActivity main = start().get();
        Intent started = create(main, R.id.idCreateGroup, "Team");
        assertEquals(1, started.getIntExtra("isGroup", -1));
        assertEquals("Team", name(row(main, 1)));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.groupImg).getVisibility());
        assertEquals("Team|6;", rows("Select MsgName, TableID from ChatTables where TableID=? and isGroup=?", "6", "1"));
    }

    @Test
    public void tappingARowOpensTheChosenLookAndComingBackReloads() {
        insert("Ann", 1, 0);
        insert("Team", 2, 1);
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // Index i picks row i / 2 and alternates new and old look. For i = 0 and 1, chat Ann (id
        // 1) opens as FakeChatNew, then FakeChat; for i = 2 and 3, group Team (id 2) opens as
        // FakeChatGroupNew, then FakeChatGroup. TableId is always i / 2 + 1.
        Class<?>[] screens = {FakeChatNew.class, FakeChat.class, FakeChatGroupNew.class, FakeChatGroup.class};
        for (int i = 0; i < 4; i++) {
            menu(row(main, i / 2), i % 2 == 0 ? R.string.new_chat_look : R.string.old_chat_look);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i / 2 + 1, next.getIntExtra("TableId", 0));
        }
        // The rename goes straight to the database, behind the activity. Row 0 shows "Bo" only if
        // resuming reloads the list.
        sql("UPDATE ChatTables SET MsgName=? WHERE TableID=?", "Bo", 1);
        controller.pause().resume();
        idle();
        assertEquals("Bo", name(row(controller.get(), 0)));
    }

    @Test
    public void deleteRemovesTheRowAndItsTables() {
        // Group row 7 with tables Tbl7 and UTbl7, the two per-chat tables that delete must drop
        // along with the row.
        insert("Ann", 7, 1);
        sql("CREATE TABLE Tbl7(a INT)");
        sql("CREATE TABLE UTbl7(a INT)");
        MainActivity main = start().get();
        row(main, 0).findViewById(R.id.moreM).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).isVisible());
        menu(R.string.delete);
        assertEquals(0, list(main).getAdapter().getItemCount());
        // The union is empty only when neither table remains in sqlite_master and ChatTables holds
        // no row at all.
        assertEquals("", rows("Select name from sqlite_master where name in (?,?) union all Select MsgName from ChatTables", "Tbl7", "UTbl7"));
    }

    @Test
    public void pickingALanguageShowsItsStrings() {
        ActivityController<MainActivity> controller = start();
        controller.get().findViewById(R.id.lngText).performClick();
        // The language menu's second entry is titled "es". Choosing it must show that language's
        // own name, "Español", in lngText.
        assertEquals("es", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1).getTitle());
        menu("es");
        TextView lngText = controller.get().findViewById(R.id.lngText);
        assertEquals("Español", lngText.getText().toString());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        MainActivity main = start().get();
        tap(main, "Share");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreOnlyAboveFourStars() {
        MainActivity main = start().get();
        tap(main, "Rate");
        Intent started = shadowOf(main).getNextStartedActivity();
        // Each pass launches a fresh RateActivity from the same intent. 4.5 stars opens the store
        // page, while exactly 4 starts nothing, so the cut is strictly above four. Both passes end
        // with the screen finishing.
        for (float stars : new float[]{4.5f, 4f}) {
            RateActivity rate = launch(RateActivity.class, started);
            ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(stars);
            tap(rate, "Done");
            Intent store = shadowOf(rate).getNextStartedActivity();
            assertEquals(stars > 4 ? STORE : null, store == null ? null : store.getDataString());
            assertTrue(rate.isFinishing());
        }
    }

    @Test
    public void buyOpensBuyWhichSendsTheUserToTheStorePageAndCloses() {
        MainActivity main = start().get();
        tap(main, "Buy");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Buy.class.getName(), started.getComponent().getClassName());
        // Buy needs no tap: launching it alone starts a VIEW intent on the store page and finishes
        // it.
        Buy buy = launch(Buy.class, started);
        Intent next = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(STORE, next.getDataString());
        assertTrue(buy.isFinishing());
    }

    @Test
    public void guideShowsUntilTheAddIconIsTappedOnce() {
        MainActivity main = start().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        View guide = content.getChildAt(content.getChildCount() - 1);
        assertTrue(guide instanceof GuideView);
        View add = main.findViewById(R.id.idGmsgs);
        // at and own hold the window positions of the add icon and of the guide. Their difference
        // plus half the icon's size is the icon's centre in the guide's coordinates. For example,
        // an icon at x 900 with width 96 over a guide at x 0 gives x 948.
        int[] at = new int[2];
        int[] own = new int[2];
        add.getLocationInWindow(at);
        guide.getLocationInWindow(own);
        float x = at[0] - own[0] + add.getWidth() / 2f;
        float y = at[1] - own[1] + add.getHeight() / 2f;
        // A down followed by an up at that centre counts as tapping the add icon through the
        // guide. The guide is removed, the add popup opens, and isShowCaseView is saved as true in
        // FakeChatPref.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(guide.getParent());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(app.getSharedPreferences("FakeChatPref", 0).getBoolean("isShowCaseView", false));

        // Preferences persist within a test, so a second start reads the saved flag and adds no
        // guide.
        ViewGroup next = start().get().findViewById(android.R.id.content);
        assertFalse(next.getChildAt(next.getChildCount() - 1) instanceof GuideView);
    }

    @Test
    public void startAsksForStorageOnlyWhenNotGranted() {
        // The first start, with nothing granted, asks for write storage with request code 1. After
        // grant(), a new start asks for nothing and getLastRequestedPermission stays null.
        ShadowActivity.PermissionsRequest request = shadowOf(start().get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(1, request.requestCode);
        grant();
        assertNull(shadowOf(start().get()).getLastRequestedPermission());
    }
}
