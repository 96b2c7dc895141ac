package free.com.fake.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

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
import java.util.ArrayList;

/** The old-look one-to-one chat, opened as MainActivity opens it, doing each job of issue 5. */
@RunWith(RobolectricTestRunner.class)
public class FakeChatTest {

    private static final String PKG = "android.resource://free.com.fake.chat/";
    private FakeChat chat;

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity makes ChatTables, AddChat adds chat 1 ("Ann", "Active now", c0), and it opens by TableId. */
    private void open() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AddChat add = Robolectric.buildActivity(AddChat.class, to(AddChat.class).putExtra("isGroup", 0)).setup().get();
        ((EditText) add.findViewById(R.id.getNewChatname)).setText("Ann");
        add.findViewById(R.id.saveNewChatbtn).performClick();
        chat = Robolectric.buildActivity(FakeChat.class, to(FakeChat.class).putExtra("TableId", 1)).setup().get();
        idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) chat.findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Picks the item with this title in the popup menu shown last. */
    private void menu(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
            }
        }
        idle();
    }

    private void blockMenu(int title) {
        v(R.id.BlockBtn).performClick();
        menu(chat.getString(title));
    }

    private void send(String text, int side) {
        ((EditText) v(R.id.sendText)).setText(text);
        v(R.id.sendBtn).performClick();
        menu(chat.getString(side));
    }

    /** Clicks the visible view showing this word (views that only an android:onClick wires). */
    private void tap(String word) {
        ArrayList<View> found = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    /** The screen started last must be this one, for this request code. */
    private Intent started(Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private void answer(Intent request, int resultCode, Intent data) {
        shadowOf(chat).receiveResult(request, resultCode, data);
        idle();
    }

    private View row(int position) {
        RecyclerView list = v(R.id.FakeChatRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int kind(int position) {
        return ((RecyclerView) v(R.id.FakeChatRecyclerView)).getAdapter().getItemViewType(position);
    }

    private void waitImage(ImageView image) throws InterruptedException {
        for (int turn = 0; turn < 25 && image.getDrawable() == null; turn++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());
    }

    /** The columns of the last row this query gives, as text. */
    private String[] last(String sql) {
        SQLiteDatabase db = chat.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor c = db.rawQuery(sql, null);
        c.moveToLast();
        String[] values = new String[c.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = c.getString(i);
        }
        c.close();
        db.close();
        return values;
    }

    /** The last row of Tbl1 holds these (SendMsgs, RecvMsgs, PicMsgs). */
    private void assertStored(String sent, String received, int code) {
        assertArrayEquals(new String[]{sent, received, String.valueOf(code)}, last("Select * from Tbl1"));
    }

    private String picture() throws Exception {
        File file = new File(chat.getFilesDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void openShowsTheHeaderAndLoadsEachKindOfRow() throws Exception {
        open();
        assertEquals("Ann", text(v(R.id.NameTxt)));
        assertEquals(chat.getString(R.string.active_now), text(v(R.id.activeAgo)));
        assertEquals(View.VISIBLE, v(R.id.sdot).getVisibility());
        waitImage(v(R.id.imageButton));
        // Tbl1 now exists: rows of every old-look code, on both sides, come back as their kinds.
        SQLiteDatabase db = chat.openOrCreateDatabase("FakeChatDB.db", 0, null);
        for (int code = 0; code < 5; code++) {
            db.execSQL("INSERT INTO Tbl1 (SendMsgs, PicMsgs) VALUES(?, ?)", new Object[]{"s", code});
        }
        for (int code : new int[]{0, 1, 3, 4}) {
            db.execSQL("INSERT INTO Tbl1 (RecvMsgs, PicMsgs) VALUES(?, ?)", new Object[]{"r", code});
        }
        db.close();
        chat = Robolectric.buildActivity(FakeChat.class, to(FakeChat.class).putExtra("TableId", 1)).setup().get();
        int[] kinds = {1, 3, 5, 6, 14, 2, 4, 7, 15};
        assertEquals(kinds.length, ((RecyclerView) v(R.id.FakeChatRecyclerView)).getAdapter().getItemCount());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], kind(i));
        }
    }

    @Test
    public void typedTextIsSentOrReceivedOnItsSide() {
        open();
        ((EditText) v(R.id.sendText)).setText("hi");
        assertEquals(View.VISIBLE, v(R.id.sendBtn).getVisibility());
        send("hi", R.string.send);
        assertStored("hi", null, 0);
        send("yo", R.string.receive);
        assertStored(null, "yo", 0);
        assertEquals("hi", text(row(0).findViewById(R.id.sendMsgs)));
        assertEquals("yo", text(row(1).findViewById(R.id.sendMsgs)));
        assertEquals(1, kind(0));
        assertEquals(2, kind(1));
    }

    @Test
    public void likeIsStoredOnTheChosenSideAndShowsTheThumb() throws Exception {
        open();
        v(R.id.sendLike).performClick();
        menu(chat.getString(R.string.receive));
        assertStored(null, PKG + "2131165387", 3);
        assertEquals(7, kind(0));
        waitImage(row(0).findViewById(R.id.SendPicImg));
        // Mend d: a received like shows the online dot for "Active now", as other received rows do.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.online).getVisibility());
    }

    @Test
    public void pickedPictureWaitsInThePreviewUntilCancelledOrSent() throws Exception {
        open();
        v(R.id.galleryBtn).performClick();
        // Without the storage permission it asks for it (request 1) instead of opening Gallery.
        assertEquals(1, shadowOf(chat).getNextStartedActivityForResult().requestCode);
        grant();
        String pic = picture();
        v(R.id.galleryBtn).performClick();
        answer(started(Gallery.class, 4), 3, new Intent().putExtra("GalleryPic", pic));
        assertEquals(View.VISIBLE, v(R.id.imgselectview).getVisibility());
        waitImage(v(R.id.pickedImg));
        tap("Cancel");
        assertEquals(View.GONE, v(R.id.imgselectview).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.sendBtn).getVisibility());
        v(R.id.galleryBtn).performClick();
        answer(started(Gallery.class, 4), 3, new Intent().putExtra("GalleryPic", pic));
        v(R.id.sendBtn).performClick();
        menu(chat.getString(R.string.send));
        assertStored(pic, null, 1);
        assertEquals(3, kind(0));
        waitImage(row(0).findViewById(R.id.SendPicImg));
    }

    @Test
    public void chosenEmojiImageWaitsInThePreviewThenIsSent() throws Exception {
        open();
        v(R.id.sendEmojiBtn).performClick();
        String emoji = PKG + R.drawable.z5;
        answer(started(AddEmojis.class, 8), 8, new Intent().putExtra("EmojiUrl", emoji));
        assertEquals(View.VISIBLE, v(R.id.imgselectview).getVisibility());
        waitImage(v(R.id.pickedImg));
        v(R.id.sendBtn).performClick();
        menu(chat.getString(R.string.send));
        assertStored(emoji, null, 3);
        assertEquals(6, kind(0));
        waitImage(row(0).findViewById(R.id.SendPicImg));
    }

    @Test
    public void dateFromTheBlockMenuIsAddedAsADateRow() {
        open();
        blockMenu(R.string.add_date_time);
        answer(started(DateActivity.class, 6), 6, new Intent().putExtra("GetDate", "10:05 AM"));
        assertStored("10:05 AM", null, 2);
        assertEquals(5, kind(0));
        assertEquals("10:05 AM", text(row(0).findViewById(R.id.dateTxt)));
    }

    @Test
    public void voiceNoteIsStoredOnTheChosenSideWithItsTime() {
        open();
        tap("Mic");
        answer(started(VoiceActivity.class, 10), 10, new Intent().putExtra("VoiceTime", "0:07").putExtra("MsgType", 1));
        assertStored(null, "0:07", 4);
        assertEquals(15, kind(0));
        assertEquals("0:07", text(row(0).findViewById(R.id.timeID)));
    }

    @Test
    public void messageMenusEditMarkAndDelete() throws Exception {
        open();
        send("a", R.string.send);
        send("b", R.string.send);
        row(0).findViewById(R.id.sendMsgs).performClick();
        menu(chat.getString(R.string.edit));
        Intent edit = started(EditMsg.class, 11);
        assertEquals("a", edit.getStringExtra("EnterName"));
        answer(edit, 11, new Intent().putExtra("Uname", "a2").putExtra("iD", edit.getIntExtra("iD", -1)));
        assertEquals("a2", last("Select SendMsgs from Tbl1 limit 1")[0]);
        View first = row(0);
        assertEquals("a2", text(first.findViewById(R.id.sendMsgs)));
        ImageView mark = first.findViewById(R.id.PrPic);
        for (int title : new int[]{R.string.set_received, R.string.not_received, R.string.not_send, R.string.set_seen}) {
            mark.setImageDrawable(null);
            first.findViewById(R.id.sendMsgs).performClick();
            menu(chat.getString(title));
            waitImage(mark);
            assertEquals(title == R.string.set_seen, mark.getColorFilter() == null);
        }
        first.findViewById(R.id.sendMsgs).performClick();
        menu(chat.getString(R.string.delete));
        assertEquals(1, ((RecyclerView) v(R.id.FakeChatRecyclerView)).getAdapter().getItemCount());
        assertEquals("1", last("Select count(*) from Tbl1")[0]);
        assertStored("b", null, 0);
    }

    @Test
    public void blockHidesCallsAndPresenceAndUnblockRestoresThem() {
        open();
        blockMenu(R.string.block);
        assertEquals(View.VISIBLE, v(R.id.blocklyout).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.voiceCall).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.videoCall).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.sdot).getVisibility());
        blockMenu(R.string.unblock);
        assertEquals(View.INVISIBLE, v(R.id.blocklyout).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.voiceCall).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.videoCall).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.sdot).getVisibility());
    }

    private Intent settings(String name, String status, String colour) {
        blockMenu(R.string.chat_settings);
        Intent request = started(NameSet.class, 5);
        answer(request, 5, new Intent().putExtra("GetName", name).putExtra("Activeago", status).putExtra("selectedClr", colour));
        return request;
    }

    @Test
    public void unblockLeavesTheDotHiddenForAnotherStatus() {
        open();
        settings("Ann", "Active 2 hours ago", "c0");
        blockMenu(R.string.block);
        blockMenu(R.string.unblock);
        // Mend c: the green dot is only for "Active now".
        assertEquals(View.GONE, v(R.id.sdot).getVisibility());
    }

    @Test
    public void chatSettingsUpdateTheHeaderTheRowAndTheColours() {
        open();
        send("hi", R.string.send);
        assertEquals("Ann", settings("Bob", "Active 2 hours ago", "c4").getStringExtra("EnterName"));
        assertEquals("Bob", text(v(R.id.NameTxt)));
        assertEquals("Active 2 hours ago", text(v(R.id.activeAgo)));
        assertEquals(View.GONE, v(R.id.sdot).getVisibility());
        assertArrayEquals(new String[]{"Bob", "Active 2 hours ago", "c4"}, last("Select MsgName, ActiveAgo, ChatColor from ChatTables where TableID = 1"));
        int colour = chat.getColor(R.color.c4);
        assertEquals(colour, ((GradientDrawable) row(0).findViewById(R.id.sendMsgs).getBackground()).getColor().getDefaultColor());
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN), ((ImageView) v(R.id.sendLike)).getColorFilter());
        assertEquals(colour, ((ColorDrawable) v(R.id.ccLayout).getBackground()).getColor());
        // Reopened, the chat is drawn in its stored colour, and "c0" keeps it; "Active now" brings the dot back.
        chat = Robolectric.buildActivity(FakeChat.class, to(FakeChat.class).putExtra("TableId", 1)).setup().get();
        idle();
        settings("Bob", chat.getString(R.string.active_now), "c0");
        assertEquals(View.VISIBLE, v(R.id.sdot).getVisibility());
        assertEquals("c4", last("Select ChatColor from ChatTables where TableID = 1")[0]);
        assertEquals(colour, ((GradientDrawable) row(0).findViewById(R.id.sendMsgs).getBackground()).getColor().getDefaultColor());
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN), ((ImageView) v(R.id.sendLike)).getColorFilter());
        assertEquals(colour, ((ColorDrawable) v(R.id.ccLayout).getBackground()).getColor());
    }

    @Test
    public void profilePictureGoesToTheChatRowAndTheHeader() throws Exception {
        open();
        grant();
        blockMenu(R.string.set_profile_picture);
        String pic = picture();
        ((ImageView) v(R.id.imageButton)).setImageDrawable(null);
        answer(started(Gallery.class, 3), 3, new Intent().putExtra("GalleryPic", pic));
        assertEquals(pic, last("Select MsgPic from ChatTables where TableID = 1")[0]);
        waitImage(v(R.id.imageButton));
    }

    @Test
    public void callButtonsOpenTheCallScreens() {
        open();
        v(R.id.voiceCall).performClick();
        Intent call = started(VoiceCall.class, 9);
        assertEquals("Ann", call.getStringExtra("name"));
        assertEquals(PKG + R.drawable.defpro, call.getStringExtra("bgImg"));
        v(R.id.videoCall).performClick();
        started(VideoCall.class, 9);
    }

    @Test
    public void cameraButtonSavesTheScreenAndOpensIt() {
        open();
        grant();
        v(R.id.cameraBtn).performClick();
        idle();
        File[] shots = new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("ScreenShot_[0-9_]+\\.jpg") && shots[0].length() > 0);
        Intent shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName(), shown.getComponent().getClassName());
        assertEquals(shots[0].getAbsolutePath(), shown.getStringExtra("SSLink"));
    }

    @Test
    public void deniedPermissionShowsTheHintThatOpensSettings() {
        open();
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(chat.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, v(R.id.permText).getVisibility());
        v(R.id.permText).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:free.com.fake.chat", settings.intent.getDataString());
        assertEquals(7, settings.requestCode);
        grant();
        answer(settings.intent, 0, null);
        assertEquals(View.GONE, v(R.id.permText).getVisibility());
    }

    @Test
    public void backClosesTheChat() {
        open();
        tap("Back");
        assertTrue(chat.isFinishing());
    }
}
