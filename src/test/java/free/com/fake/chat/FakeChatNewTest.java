package free.com.fake.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The one-to-one chat in the new look, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class FakeChatNewTest {
    private static final String LIKE = "android.resource://free.com.fake.chat/2131165387";
    private FakeChatNew chat;

    /** MainActivity makes ChatTables, AddChat adds chat 1 "Ann", then the chat opens on it. */
    private void open() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AddChat add = Robolectric.buildActivity(AddChat.class, new Intent().putExtra("isGroup", 0)).setup().get();
        ((EditText) add.findViewById(R.id.getNewChatname)).setText("Ann");
        add.findViewById(R.id.saveNewChatbtn).performClick();
        chat = Robolectric.buildActivity(FakeChatNew.class, new Intent().putExtra("TableId", 1)).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private void grant() {
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private <T extends View> T v(int id) {
        return chat.findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Picks the item with this title in the popup menu shown last. */
    private void pick(int title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(chat.getString(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private void type(String text, int side) {
        ((EditText) v(R.id.sendText)).setText(text);
        click(v(R.id.sendBtn));
        pick(side);
    }

    /** Checks that cls was started for request, hands back its result, and returns its intent. */
    private Intent back(Class<?> cls, int request, int code, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        shadowOf(chat).receiveResult(started.intent, code, data);
        shadowOf(getMainLooper()).idle();
        return started.intent;
    }

    private List<String> rows(String sql) {
        SQLiteDatabase db = chat.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor cursor = db.rawQuery(sql, null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String row = cursor.getString(0);
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                row += "|" + cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }

    private List<String> messages() {
        return rows("Select * from Tbl1");
    }

    private RecyclerView list() {
        return v(R.id.FakeChatRecyclerView);
    }

    private <T extends View> T row(int position, int id) {
        shadowOf(getMainLooper()).idle();
        return list().getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    /** Waits for Glide to put a drawable other than old into the view. */
    private Drawable drawn(ImageView view, Drawable old) throws InterruptedException {
        for (int i = 0; i < 50 && (view.getDrawable() == null || view.getDrawable() == old); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(view.getDrawable() != null && view.getDrawable() != old);
        return view.getDrawable();
    }

    /** A picture file as Gallery hands back its path. */
    private String picture() throws Exception {
        File file = new File(chat.getCacheDir(), "pic.png");
        try (InputStream in = chat.getResources().openRawResource(R.drawable.defpro); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private int color(int res) {
        return ContextCompat.getColor(chat, res);
    }

    @Test
    public void openShowsTheHeaderCreatesTheTableAndLoadsEachKind() throws Exception {
        open();
        assertEquals("Ann", ((TextView) v(R.id.NameTxt)).getText().toString());
        assertEquals(chat.getString(R.string.active_now), ((TextView) v(R.id.activeAgo)).getText().toString());
        assertEquals(View.VISIBLE, v(R.id.sdot).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.onlineDot).getVisibility());
        drawn(v(R.id.imageButton), null);
        assertEquals(new ArrayList<String>(), messages());
        SQLiteDatabase db = chat.openOrCreateDatabase("FakeChatDB.db", 0, null);
        for (int code : new int[]{0, 1, 2, 3, 4, 5, 6}) {
            db.execSQL("INSERT INTO Tbl1 VALUES(?,?,?)", new Object[]{"s", null, code});
        }
        for (int code : new int[]{0, 1, 3, 4, 5, 6}) {
            db.execSQL("INSERT INTO Tbl1 VALUES(?,?,?)", new Object[]{null, "r", code});
        }
        db.execSQL("UPDATE ChatTables SET ActiveAgo=?", new Object[]{""});
        db.close();
        chat = Robolectric.buildActivity(FakeChatNew.class, new Intent().putExtra("TableId", 1)).setup().get();
        assertEquals(View.GONE, v(R.id.activeAgo).getVisibility());
        assertEquals(View.GONE, v(R.id.onlineDot).getVisibility());
        List<Integer> kinds = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            kinds.add(list().getAdapter().getItemViewType(i));
        }
        assertEquals(Arrays.asList(1, 3, 5, 6, 14, 16, 18, 2, 4, 7, 15, 17, 19), kinds);
    }

    @Test
    public void typedTextIsSentOrReceivedAsText() {
        open();
        type("Hi", R.string.send);
        type("Yo", R.string.receive);
        assertEquals(Arrays.asList("Hi|null|0", "null|Yo|0"), messages());
        assertEquals(1, list().getAdapter().getItemViewType(0));
        assertEquals(2, list().getAdapter().getItemViewType(1));
        assertEquals("Hi", text(0, R.id.sendMsgs));
        assertEquals("Yo", text(1, R.id.sendMsgs));
    }

    @Test
    public void emojiOnlyTextIsStoredAndShownAsSmileys() {
        open();
        type("\uD83D\uDE00 \uD83D\uDE00", R.string.send);
        type("\uD83D\uDC4D", R.string.receive);
        assertEquals(Arrays.asList("\uD83D\uDE00 \uD83D\uDE00|null|6", "null|\uD83D\uDC4D|6"), messages());
        assertEquals(18, list().getAdapter().getItemViewType(0));
        assertEquals(19, list().getAdapter().getItemViewType(1));
        assertEquals("\uD83D\uDC4D", text(1, R.id.sendMsgs));
    }

    @Test
    public void likeIsStoredOnTheChosenSideAndShowsTheThumb() throws Exception {
        open();
        click(v(R.id.sendLike));
        pick(R.string.receive);
        assertEquals(Arrays.asList("null|" + LIKE + "|3"), messages());
        ImageView thumb = row(0, R.id.SendPicImg);
        drawn(thumb, null);
        assertEquals(new PorterDuffColorFilter(color(R.color.c1), PorterDuff.Mode.SRC_IN), thumb.getColorFilter());
        assertEquals(View.GONE, row(0, R.id.emojiCam).getVisibility());
    }

    @Test
    public void galleryPictureWaitsInThePreviewUntilCancelledOrSent() throws Exception {
        open();
        grant();
        String path = picture();
        click(v(R.id.galleryBtn));
        back(Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", path));
        assertEquals(View.VISIBLE, v(R.id.imgselectview).getVisibility());
        drawn(v(R.id.pickedImg), null);
        click(((ViewGroup) v(R.id.imgselectview)).getChildAt(1));
        assertEquals(View.GONE, v(R.id.imgselectview).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.sendBtn).getVisibility());
        click(v(R.id.galleryBtn));
        back(Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", path));
        click(v(R.id.sendBtn));
        pick(R.string.send);
        assertEquals(Arrays.asList(path + "|null|1"), messages());
        assertEquals(View.GONE, v(R.id.imgselectview).getVisibility());
        drawn(row(0, R.id.SendPicImg), null);
    }

    @Test
    public void emojiImageWaitsInThePreviewThenIsStored() throws Exception {
        open();
        String url = "android.resource://free.com.fake.chat/" + R.drawable.z1;
        click(v(R.id.sendEmojiBtn));
        back(AddEmojis.class, 8, 8, new Intent().putExtra("EmojiUrl", url));
        assertEquals(View.VISIBLE, v(R.id.imgselectview).getVisibility());
        click(v(R.id.sendBtn));
        pick(R.string.send);
        assertEquals(Arrays.asList(url + "|null|3"), messages());
        drawn(row(0, R.id.SendPicImg), null);
    }

    @Test
    public void dateFromTheBlockMenuIsStoredAsADateRow() {
        open();
        click(v(R.id.activeAgo));
        pick(R.string.add_date_time);
        back(DateActivity.class, 6, 6, new Intent().putExtra("GetDate", "MAY 5 at 10:30 AM"));
        assertEquals(Arrays.asList("MAY 5 at 10:30 AM|null|2"), messages());
        assertEquals("MAY 5 at 10:30 AM", text(0, R.id.dateTxt));
    }

    @Test
    public void voiceNoteIsStoredOnTheChosenSideWithItsTime() {
        open();
        click(v(R.id.micBtn));
        back(VoiceActivity.class, 10, 10, new Intent().putExtra("VoiceTime", "0:12").putExtra("MsgType", 0));
        click(v(R.id.micBtn));
        back(VoiceActivity.class, 10, 10, new Intent().putExtra("VoiceTime", "1:05").putExtra("MsgType", 1));
        assertEquals(Arrays.asList("0:12|null|4", "null|1:05|4"), messages());
        assertEquals("0:12", text(0, R.id.timeID));
        assertEquals("1:05", text(1, R.id.timeID));
    }

    @Test
    public void editRewritesTheRowAndTheBubbleOnEitherSide() {
        open();
        type("Hi", R.string.send);
        type("Yo", R.string.receive);
        click(row(0, R.id.sendMsgs));
        pick(R.string.edit);
        Intent edit = back(EditMsg.class, 11, 11, new Intent().putExtra("Uname", "Hello").putExtra("iD", 0));
        assertEquals("Hi", edit.getStringExtra("EnterName"));
        click(row(1, R.id.sendMsgs));
        pick(R.string.edit);
        edit = back(EditMsg.class, 11, 11, new Intent().putExtra("Uname", "Yes").putExtra("iD", 1));
        assertEquals(1, edit.getIntExtra("iD", -1));
        assertEquals(Arrays.asList("Hello|null|0", "null|Yes|0"), messages());
        assertEquals("Hello", text(0, R.id.sendMsgs));
        assertEquals("Yes", text(1, R.id.sendMsgs));
    }

    @Test
    public void deleteRemovesTheRowAndTheBubble() {
        open();
        type("Hi", R.string.send);
        type("Yo", R.string.receive);
        click(row(0, R.id.sendMsgs));
        pick(R.string.delete);
        assertEquals(Arrays.asList("null|Yo|0"), messages());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Yo", text(0, R.id.sendMsgs));
    }

    @Test
    public void removeMessageMarksTheRowRemovedAndShowsTheRemovedBubble() {
        open();
        type("Hi", R.string.send);
        type("Yo", R.string.receive);
        click(row(0, R.id.sendMsgs));
        pick(R.string.remove_message);
        click(row(1, R.id.sendMsgs));
        pick(R.string.remove_message);
        assertEquals(Arrays.asList("Hi|null|5", "null|Yo|5"), messages());
        assertEquals("You removed a message", text(0, R.id.sendMsgs));
        assertEquals("Ann removed a message", text(1, R.id.sendMsgs));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusItemsShowTheirMarksOnTheRow() throws Exception {
        open();
        type("Hi", R.string.send);
        ImageView mark = row(0, R.id.PrPic);
        // Centre pixels of the placeholders: the avatar is grey, the received mark a ring.
        int[][] marks = {{R.string.set_received, 0}, {R.string.not_received, 0xFF787878},
                {R.string.not_send, 0xFFBDBDBD}, {R.string.set_seen, 0xFF9E9E9E}};
        for (int[] status : marks) {
            Drawable old = mark.getDrawable();
            click(row(0, R.id.sendMsgs));
            pick(status[0]);
            Bitmap bitmap = ((BitmapDrawable) drawn(mark, old)).getBitmap();
            assertEquals(status[1], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    @Test
    public void blockButtonBlocksAndUnblocks() {
        open();
        click(v(R.id.BlockBtn));
        pick(R.string.block);
        assertEquals(View.VISIBLE, v(R.id.blocklyout).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.voiceCall).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.videoCall).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.sdot).getVisibility());
        assertEquals(View.GONE, v(R.id.activeAgo).getVisibility());
        click(v(R.id.BlockBtn));
        assertEquals(chat.getString(R.string.unblock), ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle());
        pick(R.string.unblock);
        assertEquals(View.INVISIBLE, v(R.id.blocklyout).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.voiceCall).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.videoCall).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.sdot).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.activeAgo).getVisibility());
    }

    @Test
    public void chatSettingsUpdateTheHeaderTheRowAndTheColour() {
        open();
        click(v(R.id.micBtn));
        back(VoiceActivity.class, 10, 10, new Intent().putExtra("VoiceTime", "0:12").putExtra("MsgType", 0));
        click(v(R.id.activeAgo));
        pick(R.string.chat_settings);
        Intent settings = back(NameSet.class, 5, 5, new Intent().putExtra("GetName", "Bob").putExtra("Activeago", "").putExtra("selectedClr", "c4"));
        assertEquals("Ann", settings.getStringExtra("EnterName"));
        assertEquals("Bob", ((TextView) v(R.id.NameTxt)).getText().toString());
        assertEquals(View.GONE, v(R.id.activeAgo).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.sdot).getVisibility());
        assertEquals(Arrays.asList("Bob||c4"), rows("Select MsgName, ActiveAgo, ChatColor from ChatTables"));
        PorterDuffColorFilter c4 = new PorterDuffColorFilter(color(R.color.c4), PorterDuff.Mode.SRC_IN);
        assertEquals(c4, ((ImageView) v(R.id.sendLike)).getColorFilter());
        assertEquals(color(R.color.c4), ((TextView) row(0, R.id.timeID)).getCurrentTextColor());
        // Reopened, the chat is drawn in its stored colour, and "c0" keeps it.
        chat = Robolectric.buildActivity(FakeChatNew.class, new Intent().putExtra("TableId", 1)).setup().get();
        click(v(R.id.activeAgo));
        pick(R.string.chat_settings);
        back(NameSet.class, 5, 5, new Intent().putExtra("GetName", "Bob").putExtra("Activeago", "Seen 1h ago").putExtra("selectedClr", "c0"));
        assertEquals(View.VISIBLE, v(R.id.activeAgo).getVisibility());
        assertEquals("Seen 1h ago", ((TextView) v(R.id.activeAgo)).getText().toString());
        assertEquals(Arrays.asList("Bob|Seen 1h ago|c4"), rows("Select MsgName, ActiveAgo, ChatColor from ChatTables"));
        assertEquals(c4, ((ImageView) v(R.id.sendBtn)).getColorFilter());
        assertEquals(c4, ((ImageView) v(R.id.sendLike)).getColorFilter());
        assertEquals(color(R.color.c4), ((TextView) row(0, R.id.timeID)).getCurrentTextColor());
    }

    @Test
    public void profilePictureGoesToChatTablesAndTheHeader() throws Exception {
        open();
        grant();
        Drawable old = drawn(v(R.id.imageButton), null);
        String path = picture();
        click(v(R.id.imageButton));
        pick(R.string.set_profile_picture);
        back(Gallery.class, 3, 3, new Intent().putExtra("GalleryPic", path));
        assertEquals(Arrays.asList(path), rows("Select MsgPic from ChatTables"));
        drawn(v(R.id.imageButton), old);
    }

    @Test
    public void callButtonsOpenTheCallScreens() {
        open();
        click(v(R.id.voiceCall));
        Intent call = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(VoiceCall.class.getName(), call.getComponent().getClassName());
        assertEquals("Ann", call.getStringExtra("name"));
        assertEquals("android.resource://free.com.fake.chat/" + R.drawable.defpro, call.getStringExtra("bgImg"));
        click(v(R.id.videoCall));
        back(VideoCallNew.class, 9, 9, new Intent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraWritesTheScreenAsAJpegAndOpensIt() throws Exception {
        open();
        grant();
        click(v(R.id.cameraBtn));
        Intent shot = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName(), shot.getComponent().getClassName());
        File file = new File(shot.getStringExtra("SSLink"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots"), file.getParentFile());
        assertTrue(file.getName().matches("ScreenShot_.*\\.jpg"));
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void deniedPermissionShowsTheHintThatOpensTheAppSettings() {
        open();
        shadowOf(chat).clearNextStartedActivities();
        click(v(R.id.galleryBtn));
        assertNull(shadowOf(chat).getNextStartedActivity());
        shadowOf(chat.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chat.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, v(R.id.permText).getVisibility());
        click(v(R.id.permText));
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:free.com.fake.chat", settings.getDataString());
    }

    @Test
    public void backClosesTheChat() {
        open();
        click(v(R.id.button));
        assertTrue(chat.isFinishing());
    }
}
