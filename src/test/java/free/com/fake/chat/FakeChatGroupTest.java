package free.com.fake.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The group chat screen in the old look, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class FakeChatGroupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String defpro = "android.resource://free.com.fake.chat/" + R.drawable.defpro;

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes group 1 "Gr" with AddChat, opens it once (which creates its tables), adds the members with AddNewUser and opens it again. */
    private FakeChatGroup open(String... members) {
        Robolectric.buildActivity(MainActivity.class).setup();
        AddChat add = Robolectric.buildActivity(AddChat.class, new Intent(app, AddChat.class).putExtra("isGroup", 1)).setup().get();
        ((EditText) add.findViewById(R.id.getNewChatname)).setText("Gr");
        add.findViewById(R.id.saveNewChatbtn).performClick();
        start();
        for (String member : members) {
            AddNewUser user = Robolectric.buildActivity(AddNewUser.class, new Intent(app, AddNewUser.class).putExtra("TblID", 1)).setup().get();
            ((EditText) user.findViewById(R.id.getNewChatname)).setText(member);
            user.findViewById(R.id.saveNewChatbtn).performClick();
        }
        return start();
    }

    private FakeChatGroup start() {
        FakeChatGroup group = Robolectric.buildActivity(FakeChatGroup.class, new Intent(app, FakeChatGroup.class).putExtra("TableId", 1)).setup().get();
        idle();
        return group;
    }

    /** Picks the item with this title from the popup menu shown last. */
    private void menu(int title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().equals(app.getString(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
            }
        }
        idle();
    }

    /** Hands the screen started last its result, as that screen returns it; gives the intent that started it. */
    private Intent answer(Activity activity, int code, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, code, data);
        idle();
        return started.intent;
    }

    /** Types the text and picks send or receive; a receive is answered by SelectGroupUser with the member. */
    private void post(FakeChatGroup group, String text, int member) {
        ((EditText) group.findViewById(R.id.sendText)).setText(text);
        group.findViewById(R.id.sendBtn).performClick();
        menu(member < 0 ? R.string.send : R.string.receive);
        if (member >= 0) {
            answer(group, 10, new Intent().putExtra("Uid", member));
        }
    }

    private View item(Activity activity, int position) {
        return item((RecyclerView) activity.findViewById(R.id.FakeChatRecyclerView), position);
    }

    private View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int online(Activity activity, int position) {
        return item(activity, position).findViewById(R.id.online).getVisibility();
    }

    /** Every row of the query, columns joined by "|", rows ended by ";". */
    private String rows(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor cursor = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            out.append(";");
        }
        cursor.close();
        db.close();
        return out.toString();
    }

    private String picture() throws Exception {
        File file = new File(app.getFilesDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private void waitFor(ImageView view) throws InterruptedException {
        for (int i = 0; i < 25 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(view.getDrawable());
    }

    private void tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    @Test
    public void opensWithHeaderMembersAndMessages() throws Exception {
        FakeChatGroup group = open("Al");
        post(group, "hi", -1);
        post(group, "yo", 0);
        group = start();
        assertEquals("Gr", text(group.findViewById(R.id.toolbar2), R.id.NameTxt));
        waitFor(group.findViewById(R.id.imageButton));
        assertEquals("1|Al|" + defpro + "|null;", rows("Select * from UTbl1"));
        assertEquals("hi", text(item(group, 0), R.id.sendMsgs));
        assertEquals("Al", text(item(group, 1), R.id.Uname));
        assertEquals("yo", text(item(group, 1), R.id.sendMsgs));
    }

    @Test
    public void sendsTextLikePictureAndEmoji() throws Exception {
        FakeChatGroup group = open();
        post(group, "hi", -1);
        group.findViewById(R.id.sendLike).performClick();
        menu(R.string.send);
        group.findViewById(R.id.galleryBtn).performClick();
        String pic = picture();
        answer(group, 3, new Intent().putExtra("GalleryPic", pic));
        group.findViewById(R.id.sendBtn).performClick();
        menu(R.string.send);
        group.findViewById(R.id.sendEmojiBtn).performClick();
        String emoji = "android.resource://free.com.fake.chat/" + R.drawable.z5;
        answer(group, 8, new Intent().putExtra("EmojiUrl", emoji));
        group.findViewById(R.id.sendBtn).performClick();
        menu(R.string.send);
        assertEquals("-1|hi|1;-1|android.resource://free.com.fake.chat/2131165426|6;-1|" + pic + "|3;-1|" + emoji + "|6;",
                rows("Select * from Tbl1"));
        RecyclerView.Adapter<?> adapter = ((RecyclerView) group.findViewById(R.id.FakeChatRecyclerView)).getAdapter();
        assertEquals(6, adapter.getItemViewType(3));
        assertEquals(3, adapter.getItemViewType(2));
    }

    @Test
    public void receivesFromTheChosenMember() {
        FakeChatGroup group = open("Al", "Bo");
        ((EditText) group.findViewById(R.id.sendText)).setText("yo");
        group.findViewById(R.id.sendBtn).performClick();
        menu(R.string.receive);
        Intent select = answer(group, 10, new Intent().putExtra("Uid", 1));
        assertEquals(SelectGroupUser.class.getName(), select.getComponent().getClassName());
        assertEquals(1, select.getIntExtra("TblID", 0));
        assertEquals("1|yo|2;", rows("Select * from Tbl1"));
        assertEquals("Bo", text(item(group, 0), R.id.Uname));
    }

    /** A member's run shows the name on its first bubble and the avatar with the online dot on its last. */
    @Test
    public void receivedBubblesFollowTheirSenderAndShowTheOnlineDot() throws Exception {
        FakeChatGroup group = open("Al", "Bo");
        post(group, "a", 1);
        post(group, "b", 1);
        post(group, "c", 0);
        assertEquals(View.VISIBLE, online(group, 2));
        post(group, "me", -1);
        group.findViewById(R.id.galleryBtn).performClick();
        answer(group, 3, new Intent().putExtra("GalleryPic", picture()));
        group.findViewById(R.id.sendBtn).performClick();
        menu(R.string.receive);
        answer(group, 10, new Intent().putExtra("Uid", 0));
        post(group, "me", -1);
        group.findViewById(R.id.sendLike).performClick();
        menu(R.string.receive);
        answer(group, 10, new Intent().putExtra("Uid", 0));
        assertEquals(View.GONE, online(group, 0));
        assertEquals(View.VISIBLE, online(group, 1));
        assertEquals(View.VISIBLE, online(group, 4));
        assertEquals(View.VISIBLE, online(group, 6));
    }

    @Test
    public void addsADate() {
        FakeChatGroup group = open();
        group.findViewById(R.id.BlockBtn).performClick();
        menu(R.string.add_date_time);
        Intent date = answer(group, 6, new Intent().putExtra("GetDate", "5:07 PM"));
        assertEquals(DateActivity.class.getName(), date.getComponent().getClassName());
        assertEquals("-1|5:07 PM|5;", rows("Select * from Tbl1"));
        assertEquals("5:07 PM", text(item(group, 0), R.id.dateTxt));
    }

    /** Run in Spanish: the menu titles must be matched in the language shown. */
    @Test
    @Config(qualifiers = "es")
    public void editsAndDeletesAMessage() {
        FakeChatGroup group = open();
        post(group, "hi", -1);
        post(group, "there", -1);
        item(group, 1).findViewById(R.id.sendMsgs).performClick();
        menu(R.string.edit);
        Intent edit = answer(group, 11, new Intent().putExtra("Uname", "hey").putExtra("iD", 1));
        assertEquals("there", edit.getStringExtra("EnterName"));
        assertEquals("-1|hi|1;-1|hey|1;", rows("Select * from Tbl1"));
        assertEquals("hey", text(item(group, 1), R.id.sendMsgs));
        item(group, 0).findViewById(R.id.sendMsgs).performClick();
        menu(R.string.delete);
        assertEquals("-1|hey|1;", rows("Select * from Tbl1"));
        assertEquals("hey", text(item(group, 0), R.id.sendMsgs));
    }

    @Test
    public void blocksAndUnblocks() {
        FakeChatGroup group = open();
        View banner = group.findViewById(R.id.blocklyout);
        group.findViewById(R.id.BlockBtn).performClick();
        menu(R.string.block);
        assertEquals(View.VISIBLE, banner.getVisibility());
        group.findViewById(R.id.BlockBtn).performClick();
        menu(R.string.unblock);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void setsTheGroupPicture() throws Exception {
        FakeChatGroup group = open();
        ImageView header = group.findViewById(R.id.imageButton);
        header.performClick();
        header.setImageDrawable(null);
        String pic = picture();
        answer(group, 3, new Intent().putExtra("GalleryPic", pic));
        assertEquals(pic + ";", rows("Select MsgPic from ChatTables"));
        waitFor(header);
        group.findViewById(R.id.BlockBtn).performClick();
        menu(R.string.set_profile_picture);
        assertEquals(3, shadowOf(group).getNextStartedActivityForResult().requestCode);
    }

    /** Settings are run as the name opens them; their Save result updates the header, the row, the members and the colour. */
    @Test
    public void appliesTheGroupSettings() {
        FakeChatGroup group = open("Al");
        post(group, "yo", 0);
        group.findViewById(R.id.BlockBtn).performClick();
        menu(R.string.chat_settings);
        assertEquals(GroupChatSetting.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        group.findViewById(R.id.NameTxt).performClick();
        Intent open = shadowOf(group).peekNextStartedActivityForResult().intent;
        assertEquals("Gr|1|" + defpro, open.getStringExtra("EnterName") + "|" + open.getIntExtra("TblID", 0) + "|" + open.getStringExtra("gPic"));
        GroupChatSetting settings = Robolectric.buildActivity(GroupChatSetting.class, open).setup().get();
        ((EditText) settings.findViewById(R.id.enterName)).setText("New");
        settings.findViewById(R.id.RbNone).performClick();
        settings.findViewById(R.id.c3).performClick();
        item((RecyclerView) settings.findViewById(R.id.mbRecView), 0).findViewById(R.id.editUname).performClick();
        answer(settings, 5, new Intent().putExtra("Uname", "Ann"));
        tap(settings, "Save");
        answer(group, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("New", text(group.findViewById(R.id.toolbar2), R.id.NameTxt));
        assertEquals("New|1||c3;", rows("Select MsgName, TableID, ActiveAgo, ChatColor from ChatTables"));
        assertEquals("Ann", text(item(group, 0), R.id.Uname));
        assertEquals(ContextCompat.getColor(app, R.color.c3), ((ColorDrawable) group.findViewById(R.id.toolbar2).getBackground()).getColor());
    }

    /** Back from the settings after adding a member reloads the members, so the new one's message shows the new one. */
    @Test
    public void reloadsMembersAfterSettingsBack() {
        FakeChatGroup group = open("Al", "Bo");
        group.findViewById(R.id.NameTxt).performClick();
        GroupChatSetting settings = Robolectric.buildActivity(GroupChatSetting.class, shadowOf(group).peekNextStartedActivityForResult().intent).setup().get();
        tap(settings, "Add member");
        Intent add = shadowOf(settings).getNextStartedActivityForResult().intent;
        AddNewUser user = Robolectric.buildActivity(AddNewUser.class, add).setup().get();
        ((EditText) user.findViewById(R.id.getNewChatname)).setText("Cy");
        user.findViewById(R.id.saveNewChatbtn).performClick();
        shadowOf(settings).receiveResult(add, shadowOf(user).getResultCode(), null);
        idle();
        settings.onBackPressed();
        answer(group, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(55, shadowOf(settings).getResultCode());
        post(group, "hi", 2);
        assertEquals("Cy", text(item(group, 0), R.id.Uname));
    }

    @Test
    public void opensTheCallScreens() {
        FakeChatGroup group = open();
        tap(group, "Call");
        Intent call = shadowOf(group).getNextStartedActivity();
        assertEquals(VoiceCall.class.getName() + "|Gr|" + defpro, call.getComponent().getClassName() + "|" + call.getStringExtra("name") + "|" + call.getStringExtra("bgImg"));
        tap(group, "Video");
        assertEquals(VideoCall.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
    }

    /** The folder is there already, as after any earlier screenshot. */
    @Test
    public void savesAScreenshotAndOpensIt() {
        FakeChatGroup group = open();
        File folder = new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots");
        assertTrue(folder.mkdirs());
        group.findViewById(R.id.cameraBtn).performClick();
        File[] shots = folder.listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName(), shots[0].getName().matches("ScreenShot_\\d+_\\d+_\\d+_\\d+\\.jpg"));
        Intent open = shadowOf(group).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName() + "|" + shots[0].getAbsolutePath(), open.getComponent().getClassName() + "|" + open.getStringExtra("SSLink"));
    }

    @Test
    public void backClosesTheGroup() {
        FakeChatGroup group = open();
        tap(group, "Back");
        assertTrue(group.isFinishing());
    }
}
