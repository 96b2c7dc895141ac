package free.com.fake.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/** The new-look group chat, opened as MainActivity opens it, with the pickers' results handed back. */
@RunWith(RobolectricTestRunner.class)
public class FakeChatGroupNewTest {
    private static final String PKG = "android.resource://free.com.fake.chat/";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity makes ChatTables, AddChat adds the group "Friends" (TableID 1), then it opens. */
    private FakeChatGroupNew open() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AddChat add = Robolectric.buildActivity(AddChat.class, new Intent().putExtra("isGroup", 1)).setup().get();
        ((EditText) add.findViewById(R.id.getNewChatname)).setText("Friends");
        add.findViewById(R.id.saveNewChatbtn).performClick();
        return reopen();
    }

    private FakeChatGroupNew reopen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FakeChatGroupNew.class).putExtra("TableId", 1);
        FakeChatGroupNew group = Robolectric.buildActivity(FakeChatGroupNew.class, intent).setup().get();
        idle();
        return group;
    }

    /** AddNewUser adds a member to the group, as the settings' add-member button opens it. */
    private void addMember(String name) {
        AddNewUser add = Robolectric.buildActivity(AddNewUser.class, new Intent().putExtra("TblID", 1)).setup().get();
        ((EditText) add.findViewById(R.id.getNewChatname)).setText(name);
        add.findViewById(R.id.saveNewChatbtn).performClick();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the view, then the item of the popup it opened whose title is the given string. */
    private static void menu(Activity a, View anchor, int title) {
        anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().equals(a.getString(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
            }
        }
        idle();
    }

    /** Hands the next started screen's result back; returns the intent that started it. */
    private static Intent answer(Activity a, Class<?> screen, int code, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(started.intent, code, data);
        idle();
        return started.intent;
    }

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.sendText)).setText(text);
    }

    private static void send(Activity a, String text) {
        type(a, text);
        menu(a, a.findViewById(R.id.sendBtn), R.string.send);
    }

    /** Receive from the member at list position uid, as SelectGroupUser returns it. */
    private static void receive(Activity a, String text, int uid) {
        type(a, text);
        menu(a, a.findViewById(R.id.sendBtn), R.string.receive);
        Intent select = answer(a, SelectGroupUser.class, 10, new Intent().putExtra("Uid", uid));
        assertEquals(1, select.getIntExtra("TblID", 0));
    }

    /** The bound item view at a list position. */
    private static View item(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.FakeChatRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static int count(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.FakeChatRecyclerView)).getAdapter().getItemCount();
    }

    /** All rows of a query, columns joined by "|", rows ended by ";". */
    private static String rows(String sql) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            out.append(";");
        }
        c.close();
        db.close();
        return out.toString();
    }

    /** Idles while Glide loads, until the view shows a drawable other than the one given. */
    private static Drawable loaded(ImageView view, Drawable before) throws InterruptedException {
        for (int i = 0; i < 25 && (view.getDrawable() == null || view.getDrawable() == before); i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(view.getDrawable());
        assertNotSame(before, view.getDrawable());
        return view.getDrawable();
    }

    private static void assertTint(Activity a, int color) {
        PorterDuffColorFilter tint = new PorterDuffColorFilter(ContextCompat.getColor(a, color), PorterDuff.Mode.SRC_IN);
        for (int id : new int[]{R.id.plusBtn, R.id.sendEmojiBtn, R.id.sendLike, R.id.sendBtn}) {
            assertEquals(tint, ((ImageView) a.findViewById(id)).getColorFilter());
        }
    }

    private static Intent settings(String name, String active, String colour, int nudata) {
        return new Intent().putExtra("Activeago", active).putExtra("GetName", name).putExtra("selectedClr", colour)
                .putExtra("nudata", nudata).putExtra("ggpic", 0).putExtra("usrdata", 0);
    }

    @Test
    public void openShowsHeaderMakesTablesAndLoadsMembersAndMessages() throws Exception {
        FakeChatGroupNew group = open();
        assertEquals("Friends", ((TextView) group.findViewById(R.id.NameTxt)).getText().toString());
        loaded((ImageView) group.findViewById(R.id.imageButton), null);
        assertEquals("Tbl1;UTbl1;", rows("select name from sqlite_master where name like '%Tbl1' order by name"));

        addMember("Ann");
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("FakeChatDB.db", 0, null);
        db.execSQL("INSERT INTO Tbl1 VALUES (-1,'hi',1),(0,'yo',2),(-1,'Mon 9:00',5)");
        db.close();
        group = reopen();
        assertEquals(3, count(group));
        assertEquals("hi", text(item(group, 0), R.id.sendMsgs));
        assertEquals("yo", text(item(group, 1), R.id.sendMsgs));
        assertEquals("Ann", text(item(group, 1), R.id.Uname));
        assertEquals("Mon 9:00", text(item(group, 2), R.id.dateTxt));
    }

    @Test
    public void textLikeGalleryPictureAndEmojiAreSentAsTheUserAndStored() {
        grantStorage();
        FakeChatGroupNew group = open();
        send(group, "hello");
        group.findViewById(R.id.sendLike).performClick();
        menu(group, group.findViewById(R.id.sendBtn), R.string.send);

        group.findViewById(R.id.galleryBtn).performClick();
        answer(group, Gallery.class, 3, new Intent().putExtra("GalleryPic", "/sdcard/p.jpg"));
        assertEquals(View.VISIBLE, group.findViewById(R.id.imgselectview).getVisibility());
        menu(group, group.findViewById(R.id.sendBtn), R.string.send);

        group.findViewById(R.id.sendEmojiBtn).performClick();
        answer(group, AddEmojis.class, 8, new Intent().putExtra("EmojiUrl", PKG + R.drawable.z1));
        menu(group, group.findViewById(R.id.sendBtn), R.string.send);

        assertEquals("-1|hello|1;-1|" + PKG + "2131165426|6;-1|/sdcard/p.jpg|3;-1|" + PKG + R.drawable.z1 + "|6;",
                rows("select * from Tbl1"));
        RecyclerView.Adapter<?> adapter = ((RecyclerView) group.findViewById(R.id.FakeChatRecyclerView)).getAdapter();
        assertEquals("1 6 3 6", adapter.getItemViewType(0) + " " + adapter.getItemViewType(1) + " "
                + adapter.getItemViewType(2) + " " + adapter.getItemViewType(3));
        assertEquals(View.GONE, group.findViewById(R.id.imgselectview).getVisibility());
    }

    @Test
    public void receivedTextIsStoredUnderTheChosenMemberAndShowsTheirNameAndPicture() throws Exception {
        open();
        addMember("Ann");
        addMember("Bob");
        FakeChatGroupNew group = reopen();
        receive(group, "hey", 1);
        assertEquals("1|hey|2;", rows("select * from Tbl1"));
        View bubble = item(group, 0);
        assertEquals("hey", text(bubble, R.id.sendMsgs));
        assertEquals("Bob", text(bubble, R.id.Uname));
        loaded((ImageView) bubble.findViewById(R.id.PrPic), null);
    }

    @Test
    public void addDateStoresAndShowsTheDateRow() {
        FakeChatGroupNew group = open();
        menu(group, group.findViewById(R.id.BlockBtn), R.string.add_date_time);
        answer(group, DateActivity.class, 6, new Intent().putExtra("GetDate", "Jan 5 at 10:00 AM"));
        assertEquals("-1|Jan 5 at 10:00 AM|5;", rows("select * from Tbl1"));
        assertEquals("Jan 5 at 10:00 AM", text(item(group, 0), R.id.dateTxt));
    }

    @Test
    public void editRewritesAndDeleteRemovesTheMessage() {
        FakeChatGroupNew group = open();
        send(group, "a");
        menu(group, item(group, 0).findViewById(R.id.sendMsgs), R.string.edit);
        Intent edit = answer(group, EditMsg.class, 11, new Intent().putExtra("Uname", "b").putExtra("iD", 0));
        assertEquals("a", edit.getStringExtra("EnterName"));
        assertEquals(0, edit.getIntExtra("iD", -1));
        assertEquals("-1|b|1;", rows("select * from Tbl1"));
        assertEquals("b", text(item(group, 0), R.id.sendMsgs));

        menu(group, item(group, 0).findViewById(R.id.sendMsgs), R.string.delete);
        assertEquals("", rows("select * from Tbl1"));
        assertEquals(0, count(group));
    }

    @Test
    public void blockShowsTheBannerAndUnblockHidesIt() {
        FakeChatGroupNew group = open();
        View banner = group.findViewById(R.id.blocklyout);
        menu(group, group.findViewById(R.id.BlockBtn), R.string.block);
        assertEquals(View.VISIBLE, banner.getVisibility());
        menu(group, group.findViewById(R.id.BlockBtn), R.string.unblock);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void headerPictureFromGalleryIsSavedAndShown() throws Exception {
        grantStorage();
        FakeChatGroupNew group = open();
        ImageView header = group.findViewById(R.id.imageButton);
        Drawable before = loaded(header, null);
        File pic = new File(group.getFilesDir(), "g.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        menu(group, group.findViewById(R.id.BlockBtn), R.string.set_profile_picture);
        answer(group, Gallery.class, 3, new Intent().putExtra("GalleryPic", pic.getPath()));
        assertEquals(pic.getPath() + ";", rows("select MsgPic from ChatTables where TableID=1"));
        loaded(header, before);
    }

    @Test
    public void settingsSaveUpdatesHeaderRowColourAndMembers() {
        FakeChatGroupNew group = open();
        group.findViewById(R.id.NameTxt).performClick();
        addMember("Ann");
        Intent setting = answer(group, GroupChatSetting.class, 5, settings("Pals", "", "c4", 1));
        assertEquals("Friends", setting.getStringExtra("EnterName"));
        assertEquals(1, setting.getIntExtra("TblID", 0));
        assertEquals(PKG + R.drawable.defpro, setting.getStringExtra("gPic"));

        assertEquals("Pals", ((TextView) group.findViewById(R.id.NameTxt)).getText().toString());
        assertEquals("Pals||c4;", rows("select MsgName, ActiveAgo, ChatColor from ChatTables"));
        assertTint(group, R.color.c4);
        assertEquals(ContextCompat.getColor(group, R.color.c4),
                ((ColorDrawable) group.findViewById(R.id.blocklyout).getBackground()).getColor());
        receive(group, "yo", 0);
        assertEquals("Ann", text(item(group, 0), R.id.Uname));
    }

    /** Gap a: the colour read on open and returned by settings reaches newColor; "c0" keeps it. */
    @Test
    public void chatColourTintsButtonsAndBubblesOnOpenAndC0KeepsIt() {
        FakeChatGroupNew group = open();
        send(group, "hi");
        group.findViewById(R.id.NameTxt).performClick();
        answer(group, GroupChatSetting.class, 5, settings("Friends", "Active now", "c7", 0));
        group = reopen();
        assertTint(group, R.color.c7);
        GradientDrawable bubble = (GradientDrawable) item(group, 0).findViewById(R.id.sendMsgs).getBackground();
        assertEquals(ContextCompat.getColor(group, R.color.c7), bubble.getColor().getDefaultColor());

        group.findViewById(R.id.NameTxt).performClick();
        answer(group, GroupChatSetting.class, 5, settings("Friends", "Active now", "c0", 0));
        assertTint(group, R.color.c7);
        assertEquals("c7;", rows("select ChatColor from ChatTables"));
    }

    /** Gap f: Back (55) after a member was added must not leave the member list doubled. */
    @Test
    public void backAfterAddingAMemberGivesTheNewMemberTheirOwnName() {
        open();
        addMember("Ann");
        FakeChatGroupNew group = reopen();
        group.findViewById(R.id.NameTxt).performClick();
        addMember("Bob");
        answer(group, GroupChatSetting.class, 55,
                new Intent().putExtra("nudata", 1).putExtra("ggpic", 0).putExtra("usrdata", 0));
        receive(group, "hi", 1);
        assertEquals("Bob", text(item(group, 0), R.id.Uname));
    }

    @Test
    public void callButtonsOpenVoiceCallWithNameAndPictureAndVideoCall() {
        FakeChatGroupNew group = open();
        group.findViewById(R.id.voiceCall).performClick();
        Intent voice = answer(group, VoiceCall.class, 9, null);
        assertEquals("Friends", voice.getStringExtra("name"));
        assertEquals(PKG + R.drawable.defpro, voice.getStringExtra("bgImg"));
        group.findViewById(R.id.videoCall).performClick();
        answer(group, VideoCall.class, 9, null);
    }

    @Test
    public void cameraWritesAJpegAndOpensScreenShot() {
        grantStorage();
        FakeChatGroupNew group = open();
        group.findViewById(R.id.cameraBtn).performClick();
        Intent shot = shadowOf(group).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName(), shot.getComponent().getClassName());
        File file = new File(shot.getStringExtra("SSLink"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots"), file.getParentFile());
        assertTrue(file.getName().startsWith("ScreenShot_") && file.getName().endsWith(".jpg"));
        assertTrue(file.length() > 0);
    }

    @Test
    public void backClosesTheGroup() {
        FakeChatGroupNew group = open();
        group.findViewById(R.id.button).performClick();
        assertTrue(group.isFinishing());
    }
}
