package free.com.fake.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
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

import java.util.ArrayList;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=free.com.fake.chat";
    private final Application app = RuntimeEnvironment.getApplication();

    private SQLiteDatabase db() {
        SQLiteDatabase db = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,unique(TableID));");
        return db;
    }

    private void insert(String name, int id, int isGroup) {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO ChatTables VALUES(?,?,?,'Active now',?,'c0')", new Object[]{name, id,
                "android.resource://free.com.fake.chat/" + R.drawable.defpro, isGroup});
        db.close();
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    private RecyclerView list(Activity main) {
        RecyclerView rv = main.findViewById(R.id.RecyclerViewID);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private View row(Activity main, int position) {
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(View row) {
        return ((TextView) row.findViewById(R.id.MsgName)).getText().toString();
    }

    private void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void pick(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = popup.getMenu().getItem(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        shadowOf(getMainLooper()).idle();
    }

    private PopupWindow openPopup(Activity main) {
        main.findViewById(R.id.idGmsgs).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Opens AddChat from the popup entry, saves the name and hands AddChat's result to MainActivity. */
    private Intent create(MainActivity main, int entry, String name) {
        openPopup(main).getContentView().findViewById(entry).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        AddChat addChat = Robolectric.buildActivity(AddChat.class, started).setup().get();
        ((EditText) addChat.findViewById(R.id.getNewChatname)).setText(name);
        addChat.findViewById(R.id.saveNewChatbtn).performClick();
        shadowOf(main).receiveResult(started, shadowOf(addChat).getResultCode(), null);
        return started;
    }

    private void assertColumns(String where, Object... row) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("Select * from ChatTables where " + where, null);
        assertTrue(c.moveToFirst());
        for (int i = 0; i < row.length; i++) {
            assertEquals(String.valueOf(row[i]), c.getString(i));
        }
        c.close();
        db.close();
    }

    @Test
    public void listShowsEveryChatWithPictureAndTheBadgeOnlyOnGroups() throws Exception {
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
        ImageView pic = row(main, 0).findViewById(R.id.SendPicImg);
        for (int i = 0; i < 25 && pic.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(pic.getDrawable());
        // A recycled row of the group must not keep the badge on a one-to-one chat.
        for (int i = 0; i < 20; i++) {
            rv.scrollBy(0, 200);
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertEquals(View.GONE, rv.getChildAt(i).findViewById(R.id.groupImg).getVisibility());
        }
    }

    @Test
    public void olderTableGetsIsGroupAndChatColor() {
        SQLiteDatabase db = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        db.execSQL("CREATE TABLE ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,unique(TableID));");
        db.execSQL("INSERT INTO ChatTables VALUES('Old',3,'','Active now')");
        db.close();
        MainActivity main = start().get();
        assertEquals("Old", name(row(main, 0)));
        assertColumns("TableID=3", "Old", 3, "", "Active now", 0, "c0");
    }

    @Test
    public void createChatSavesARowAndTheListGainsIt() {
        MainActivity main = start().get();
        assertEquals(0, list(main).getAdapter().getItemCount());
        Intent started = create(main, R.id.idCreateChat, "Ann");
        assertEquals(0, started.getIntExtra("isGroup", -1));
        assertEquals("Ann", name(row(main, 0)));
        assertColumns("TableID=1", "Ann", 1, "android.resource://free.com.fake.chat/" + R.drawable.defpro, "Active now", 0, "c0");
    }

    @Test
    public void emptyNameBackAndAddContactAddNothing() {
        MainActivity main = start().get();
        PopupWindow popup = openPopup(main);
        popup.getContentView().findViewById(R.id.idAddContact).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        popup.getContentView().findViewById(R.id.idCreateChat).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        AddChat addChat = Robolectric.buildActivity(AddChat.class, started).setup().get();
        addChat.findViewById(R.id.saveNewChatbtn).performClick();
        assertFalse(addChat.isFinishing());
        addChat.onBackPressed();
        assertTrue(addChat.isFinishing());
        assertEquals(0, shadowOf(addChat).getResultCode());
        shadowOf(main).receiveResult(started, 0, null);
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void createGroupTakesTheNextIdAndShowsTheBadge() {
        insert("Ann", 5, 0);
        MainActivity main = start().get();
        Intent started = create(main, R.id.idCreateGroup, "Team");
        assertEquals(1, started.getIntExtra("isGroup", -1));
        assertEquals("Team", name(row(main, 1)));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.groupImg).getVisibility());
        assertColumns("TableID=6 and isGroup=1", "Team", 6);
    }

    @Test
    public void tappingARowOpensTheChosenLookAndComingBackReloads() {
        insert("Ann", 1, 0);
        insert("Team", 2, 1);
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        Class<?>[] screens = {FakeChatNew.class, FakeChat.class, FakeChatGroupNew.class, FakeChatGroup.class};
        for (int i = 0; i < 4; i++) {
            row(main, i / 2).performClick();
            pick(i % 2);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i / 2 + 1, next.getIntExtra("TableId", 0));
        }
        SQLiteDatabase db = db();
        db.execSQL("UPDATE ChatTables SET MsgName='Bo' WHERE TableID=1");
        db.close();
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("Bo", name(row(controller.get(), 0)));
    }

    @Test
    public void deleteRemovesTheRowAndItsTables() {
        insert("Ann", 7, 1);
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE Tbl7(a INT)");
        db.execSQL("CREATE TABLE UTbl7(a INT)");
        db.close();
        MainActivity main = start().get();
        row(main, 0).findViewById(R.id.moreM).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).isVisible());
        pick(1);
        assertEquals(0, list(main).getAdapter().getItemCount());
        db = db();
        Cursor c = db.rawQuery("Select name from sqlite_master where name in ('Tbl7','UTbl7') union all Select MsgName from ChatTables", null);
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void pickingALanguageShowsItsStrings() {
        ActivityController<MainActivity> controller = start();
        controller.get().findViewById(R.id.lngText).performClick();
        assertEquals("es", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1).getTitle());
        pick(1);
        TextView lngText = controller.get().findViewById(R.id.lngText);
        assertEquals("Español", lngText.getText().toString());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        MainActivity main = start().get();
        click(main, "Share");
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
        click(main, "Rate");
        Intent started = shadowOf(main).getNextStartedActivity();
        for (float stars : new float[]{4.5f, 4f}) {
            RateActivity rate = Robolectric.buildActivity(RateActivity.class, started).setup().get();
            ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(stars);
            click(rate, "Done");
            Intent store = shadowOf(rate).getNextStartedActivity();
            assertEquals(stars > 4 ? STORE : null, store == null ? null : store.getDataString());
            assertTrue(rate.isFinishing());
        }
    }

    @Test
    public void buyOpensBuy() {
        MainActivity main = start().get();
        click(main, "Buy");
        assertEquals(Buy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideShowsUntilTheAddIconIsTappedOnce() {
        MainActivity main = start().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        View guide = content.getChildAt(content.getChildCount() - 1);
        assertTrue(guide instanceof GuideView);
        View add = main.findViewById(R.id.idGmsgs);
        int[] at = new int[2];
        int[] own = new int[2];
        add.getLocationInWindow(at);
        guide.getLocationInWindow(own);
        float x = at[0] - own[0] + add.getWidth() / 2f;
        float y = at[1] - own[1] + add.getHeight() / 2f;
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(guide.getParent());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(app.getSharedPreferences("FakeChatPref", 0).getBoolean("isShowCaseView", false));

        ViewGroup next = start().get().findViewById(android.R.id.content);
        assertFalse(next.getChildAt(next.getChildCount() - 1) instanceof GuideView);
    }

    @Test
    public void startAsksForStorageOnlyWhenNotGranted() {
        ShadowActivity.PermissionsRequest request = shadowOf(start().get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(1, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(start().get()).getLastRequestedPermission());
    }
}
