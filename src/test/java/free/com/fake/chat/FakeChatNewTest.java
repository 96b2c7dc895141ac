/*
 * Robolectric tests for the FakeChatNew screen, opened before each test for Ann. Each row holds a
 * sent value, a received value and a type code, with one of the two values null. The tests insert
 * rows directly or go through the send, receive, picker and menu helpers, then check the rows and
 * the item kinds the list builds. Header state, blocking, settings colour, status marks,
 * screenshots and the denied-permission hint are checked on the same screen.
 */
package free.com.fake.chat;

import static free.com.fake.chat.TestHelper.PKG;
import static free.com.fake.chat.TestHelper.adlimit;
import static free.com.fake.chat.TestHelper.answer;
import static free.com.fake.chat.TestHelper.assertOnlyDeleteRemovesTheDate;
import static free.com.fake.chat.TestHelper.assertTint;
import static free.com.fake.chat.TestHelper.grant;
import static free.com.fake.chat.TestHelper.idle;
import static free.com.fake.chat.TestHelper.item;
import static free.com.fake.chat.TestHelper.kinds;
import static free.com.fake.chat.TestHelper.loaded;
import static free.com.fake.chat.TestHelper.menu;
import static free.com.fake.chat.TestHelper.messages;
import static free.com.fake.chat.TestHelper.openChat;
import static free.com.fake.chat.TestHelper.picture;
import static free.com.fake.chat.TestHelper.reopen;
import static free.com.fake.chat.TestHelper.rows;
import static free.com.fake.chat.TestHelper.send;
import static free.com.fake.chat.TestHelper.sql;
import static free.com.fake.chat.TestHelper.started;
import static free.com.fake.chat.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** The one-to-one chat in the new look, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class FakeChatNewTest {
    /**
     * Set before each test and replaced on reopen; v and color read this field, so they always
     * follow the latest screen.
     */
    private FakeChatNew chat;

    /** Chat 1 "Ann". */
    @Before
    public void open() {
        chat = openChat(FakeChatNew.class, "Ann", 0);
    }

    /**
     * The generic return type lets callers assign the view without a cast; the lookup runs on
     * whatever screen chat holds now.
     */
    private <T extends View> T v(int id) {
        return chat.findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        // Idling after the click lets posted work finish before the test checks the screen.
        idle();
    }

    private int color(int res) {
        return ContextCompat.getColor(chat, res);
    }

    @Test
    public void openShowsTheHeaderCreatesTheTableAndLoadsEachKind() throws Exception {
        assertEquals("Ann", text(v(R.id.NameTxt)));
        // A fresh chat shows Active now with both dots visible.
        assertEquals(chat.getString(R.string.active_now), text(v(R.id.activeAgo)));
        assertEquals(View.VISIBLE, v(R.id.sdot).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.onlineDot).getVisibility());
        loaded(v(R.id.imageButton), null);
        assertEquals("", messages());
        for (int code : new int[]{0, 1, 2, 3, 4, 5, 6}) {
            // Inserts codes 0 to 6 on the sent side, with the received value null.
            sql("INSERT INTO Tbl1 VALUES(?,?,?)", "s", null, code);
        }
        for (int code : new int[]{0, 1, 3, 4, 5, 6}) {
            // The received side gets every code but 2, which the date row uses on the sent side.
            sql("INSERT INTO Tbl1 VALUES(?,?,?)", null, "r", code);
        }
        // An empty ActiveAgo hides the active text and the online dot on reopen.
        sql("UPDATE ChatTables SET ActiveAgo=?", "");
        chat = reopen(FakeChatNew.class);
        assertEquals(View.GONE, v(R.id.activeAgo).getVisibility());
        assertEquals(View.GONE, v(R.id.onlineDot).getVisibility());
        // Sent codes 0 to 6 map to kinds 1 3 5 6 14 16 18, and received codes 0 1 3 4 5 6 map to 2
        // 4 7 15 17 19. For example, a sent voice note, code 4, gives kind 14 and a received one
        // gives 15.
        assertEquals("1 3 5 6 14 16 18 2 4 7 15 17 19", kinds(chat));
    }

    @Test
    public void typedTextIsSentOrReceivedAsText() throws Exception {
        send(chat, "Hi", R.string.send);
        send(chat, "Yo", R.string.receive);
        // Text is code 0; it fills the first column when sent and the second when received.
        assertEquals("Hi|null|0;null|Yo|0;", messages());
        assertEquals("1 2", kinds(chat));
        assertEquals("Hi", text(item(chat, 0), R.id.sendMsgs));
        assertEquals("Yo", text(item(chat, 1), R.id.sendMsgs));
        // With no interstitial loaded, the count of sends goes on rising.
        for (int i = 0; i < 8; i++) {
            send(chat, "Hi", R.string.send);
        }
        // Ten sends in all leave the count at 12.
        assertEquals(12, adlimit(chat));
    }

    @Test
    public void emojiOnlyTextIsStoredAndShownAsSmileys() {
        // Text made only of emoji, even with a space between them, is stored with code 6 and shown
        // as kinds 18 and 19.
        send(chat, "\uD83D\uDE00 \uD83D\uDE00", R.string.send);
        send(chat, "\uD83D\uDC4D", R.string.receive);
        assertEquals("\uD83D\uDE00 \uD83D\uDE00|null|6;null|\uD83D\uDC4D|6;", messages());
        assertEquals("18 19", kinds(chat));
        assertEquals("\uD83D\uDC4D", text(item(chat, 1), R.id.sendMsgs));
    }

    @Test
    public void likeIsStoredOnTheChosenSideAndShowsTheThumb() throws Exception {
        menu(v(R.id.sendLike), R.string.receive);
        // Receive puts the like in the second column with code 3, the same code emoji images use.
        assertEquals("null|" + PKG + "2131165387|3;", messages());
        ImageView thumb = item(chat, 0).findViewById(R.id.SendPicImg);
        loaded(thumb, null);
        // On this fresh chat the thumb is tinted c1 in SRC_IN mode.
        assertEquals(new PorterDuffColorFilter(color(R.color.c1), PorterDuff.Mode.SRC_IN), thumb.getColorFilter());
        // The emoji camera mark stays hidden on a like.
        assertEquals(View.GONE, item(chat, 0).findViewById(R.id.emojiCam).getVisibility());
    }

    @Test
    public void galleryPictureWaitsInThePreviewUntilCancelledOrSent() throws Exception {
        grant();
        String path = picture();
        click(v(R.id.galleryBtn));
        answer(chat, Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", path));
        assertEquals(View.VISIBLE, v(R.id.imgselectview).getVisibility());
        loaded(v(R.id.pickedImg), null);
        // Child 1 of the preview cancels it: the preview goes away and the send button turns
        // invisible.
        click(((ViewGroup) v(R.id.imgselectview)).getChildAt(1));
        assertEquals(View.GONE, v(R.id.imgselectview).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.sendBtn).getVisibility());
        click(v(R.id.galleryBtn));
        answer(chat, Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", path));
        menu(v(R.id.sendBtn), R.string.send);
        // A gallery picture is stored by path in the sent column with code 1.
        assertEquals(path + "|null|1;", messages());
        assertEquals(View.GONE, v(R.id.imgselectview).getVisibility());
        loaded(item(chat, 0).findViewById(R.id.SendPicImg), null);
    }

    @Test
    public void emojiImageWaitsInThePreviewThenIsStored() throws Exception {
        String url = PKG + R.drawable.z1;
        click(v(R.id.sendEmojiBtn));
        answer(chat, AddEmojis.class, 8, 8, new Intent().putExtra("EmojiUrl", url));
        assertEquals(View.VISIBLE, v(R.id.imgselectview).getVisibility());
        menu(v(R.id.sendBtn), R.string.send);
        // An emoji image shares code 3 with the like.
        assertEquals(url + "|null|3;", messages());
        loaded(item(chat, 0).findViewById(R.id.SendPicImg), null);
    }

    @Test
    public void dateFromTheBlockMenuIsStoredAsADateRow() {
        // The active text opens a menu that offers both Add date and Chat settings.
        menu(v(R.id.activeAgo), R.string.add_date_time);
        answer(chat, DateActivity.class, 6, 6, new Intent().putExtra("GetDate", "MAY 5 at 10:30 AM"));
        // The date is stored as a code 2 row in the sent column.
        assertEquals("MAY 5 at 10:30 AM|null|2;", messages());
        assertEquals("MAY 5 at 10:30 AM", text(item(chat, 0), R.id.dateTxt));
        assertOnlyDeleteRemovesTheDate(chat, "MAY 5 at 10:30 AM|null|2;");
    }

    @Test
    public void voiceNoteIsStoredOnTheChosenSideWithItsTime() {
        click(v(R.id.micBtn));
        // MsgType picks the side: 0 stores the time as sent and 1 as received, both with code 4.
        answer(chat, VoiceActivity.class, 10, 10, new Intent().putExtra("VoiceTime", "0:12").putExtra("MsgType", 0));
        click(v(R.id.micBtn));
        answer(chat, VoiceActivity.class, 10, 10, new Intent().putExtra("VoiceTime", "1:05").putExtra("MsgType", 1));
        assertEquals("0:12|null|4;null|1:05|4;", messages());
        assertEquals("0:12", text(item(chat, 0), R.id.timeID));
        assertEquals("1:05", text(item(chat, 1), R.id.timeID));
    }

    @Test
    public void editRewritesTheRowAndTheBubbleOnEitherSide() {
        send(chat, "Hi", R.string.send);
        send(chat, "Yo", R.string.receive);
        menu(item(chat, 0).findViewById(R.id.sendMsgs), R.string.edit);
        // Each edit names its row by iD, 0 for the sent Hi and 1 for the received Yo. The new text
        // replaces whichever column was filled.
        Intent edit = answer(chat, EditMsg.class, 11, 11, new Intent().putExtra("Uname", "Hello").putExtra("iD", 0));
        assertEquals("Hi", edit.getStringExtra("EnterName"));
        menu(item(chat, 1).findViewById(R.id.sendMsgs), R.string.edit);
        edit = answer(chat, EditMsg.class, 11, 11, new Intent().putExtra("Uname", "Yes").putExtra("iD", 1));
        assertEquals(1, edit.getIntExtra("iD", -1));
        assertEquals("Hello|null|0;null|Yes|0;", messages());
        assertEquals("Hello", text(item(chat, 0), R.id.sendMsgs));
        assertEquals("Yes", text(item(chat, 1), R.id.sendMsgs));
    }

    @Test
    public void deleteRemovesTheRowAndTheBubble() {
        send(chat, "Hi", R.string.send);
        send(chat, "Yo", R.string.receive);
        menu(item(chat, 0).findViewById(R.id.sendMsgs), R.string.delete);
        // Deleting item 0 removes its row, and Yo moves up to item 0.
        assertEquals("null|Yo|0;", messages());
        assertEquals("2", kinds(chat));
        assertEquals("Yo", text(item(chat, 0), R.id.sendMsgs));
    }

    @Test
    public void removeMessageMarksTheRowRemovedAndShowsTheRemovedBubble() {
        send(chat, "Hi", R.string.send);
        send(chat, "Yo", R.string.receive);
        // Remove keeps each row's text but sets code 5. The bubbles show a fixed notice, using the
        // contact's name on the received side.
        menu(item(chat, 0).findViewById(R.id.sendMsgs), R.string.remove_message);
        menu(item(chat, 1).findViewById(R.id.sendMsgs), R.string.remove_message);
        assertEquals("Hi|null|5;null|Yo|5;", messages());
        assertEquals("You removed a message", text(item(chat, 0), R.id.sendMsgs));
        assertEquals("Ann removed a message", text(item(chat, 1), R.id.sendMsgs));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusItemsShowTheirMarksOnTheRow() throws Exception {
        send(chat, "Hi", R.string.send);
        ImageView mark = item(chat, 0).findViewById(R.id.PrPic);
        // Centre pixels of the placeholders: the avatar is grey, the received mark a ring.
        int[][] marks = {{R.string.set_received, 0}, {R.string.not_received, 0xFF787878},
                {R.string.not_send, 0xFFBDBDBD}, {R.string.set_seen, 0xFF9E9E9E}};
        // Each status is applied to the same sent row, and its mark replaces the one left by the
        // previous status.
        for (int[] status : marks) {
            Drawable old = mark.getDrawable();
            menu(item(chat, 0).findViewById(R.id.sendMsgs), status[0]);
            Bitmap bitmap = ((BitmapDrawable) loaded(mark, old)).getBitmap();
            // A centre pixel of 0 is fully transparent, as inside a ring; the other expected
            // values are opaque greys.
            assertEquals(status[1], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    @Test
    public void blockButtonBlocksAndUnblocks() {
        menu(v(R.id.BlockBtn), R.string.block);
        // Blocking shows the banner, hides the call buttons and the status dot, and takes the
        // active text out of the layout.
        assertEquals(View.VISIBLE, v(R.id.blocklyout).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.voiceCall).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.videoCall).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.sdot).getVisibility());
        assertEquals(View.GONE, v(R.id.activeAgo).getVisibility());
        click(v(R.id.BlockBtn));
        // The block button's menu now offers Unblock as its first item.
        assertEquals(chat.getString(R.string.unblock), ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle());
        menu(R.string.unblock);
        assertEquals(View.INVISIBLE, v(R.id.blocklyout).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.voiceCall).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.videoCall).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.sdot).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.activeAgo).getVisibility());
    }

    @Test
    public void chatSettingsUpdateTheHeaderTheRowAndTheColour() {
        click(v(R.id.micBtn));
        // A voice note is sent first because its time text takes the chat colour, which is checked
        // below.
        answer(chat, VoiceActivity.class, 10, 10, new Intent().putExtra("VoiceTime", "0:12").putExtra("MsgType", 0));
        menu(v(R.id.activeAgo), R.string.chat_settings);
        // NameSet is launched with the old name as EnterName; its reply sets the name, an empty
        // active text and colour c4.
        Intent settings = answer(chat, NameSet.class, 5, 5, new Intent().putExtra("GetName", "Bob").putExtra("Activeago", "").putExtra("selectedClr", "c4"));
        assertEquals("Ann", settings.getStringExtra("EnterName"));
        assertEquals("Bob", text(v(R.id.NameTxt)));
        assertEquals(View.GONE, v(R.id.activeAgo).getVisibility());
        // With no active text, the status dot goes invisible as well.
        assertEquals(View.INVISIBLE, v(R.id.sdot).getVisibility());
        assertEquals("Bob||c4;", rows("Select MsgName, ActiveAgo, ChatColor from ChatTables"));
        assertTint(chat, R.color.c4);
        assertEquals(color(R.color.c4), ((TextView) item(chat, 0).findViewById(R.id.timeID)).getCurrentTextColor());
        // Reopened, the chat is drawn in its stored colour, and "c0" keeps it.
        chat = reopen(FakeChatNew.class);
        menu(v(R.id.activeAgo), R.string.chat_settings);
        // A "c0" reply keeps the stored c4, while the non-empty active text shows again.
        answer(chat, NameSet.class, 5, 5, new Intent().putExtra("GetName", "Bob").putExtra("Activeago", "Seen 1h ago").putExtra("selectedClr", "c0"));
        assertEquals(View.VISIBLE, v(R.id.activeAgo).getVisibility());
        assertEquals("Seen 1h ago", text(v(R.id.activeAgo)));
        assertEquals("Bob|Seen 1h ago|c4;", rows("Select MsgName, ActiveAgo, ChatColor from ChatTables"));
        assertTint(chat, R.color.c4);
        assertEquals(color(R.color.c4), ((TextView) item(chat, 0).findViewById(R.id.timeID)).getCurrentTextColor());
    }

    @Test
    public void profilePictureGoesToChatTablesAndTheHeader() throws Exception {
        grant();
        Drawable old = loaded(v(R.id.imageButton), null);
        String path = picture();
        menu(v(R.id.imageButton), R.string.set_profile_picture);
        // The gallery answers code 3 with the picture path, which replaces MsgPic in ChatTables.
        answer(chat, Gallery.class, 3, 3, new Intent().putExtra("GalleryPic", path));
        assertEquals(path + ";", rows("Select MsgPic from ChatTables"));
        loaded(v(R.id.imageButton), old);
    }

    @Test
    public void callButtonsOpenTheCallScreens() {
        click(v(R.id.voiceCall));
        // The voice call launch carries the contact name and the default picture.
        Intent call = started(chat, VoiceCall.class, 9);
        assertEquals("Ann", call.getStringExtra("name"));
        assertEquals(PKG + R.drawable.defpro, call.getStringExtra("bgImg"));
        click(v(R.id.videoCall));
        // The one-to-one video button opens VideoCallNew.
        answer(chat, VideoCallNew.class, 9, 9, new Intent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraWritesTheScreenAsAJpegAndOpensIt() throws Exception {
        grant();
        click(v(R.id.cameraBtn));
        Intent shot = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName(), shot.getComponent().getClassName());
        File file = new File(shot.getStringExtra("SSLink"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots"), file.getParentFile());
        assertTrue(file.getName().matches("ScreenShot_.*\\.jpg"));
        // Every JPEG begins with the start-of-image marker FF D8, so the first two bytes show the
        // file holds JPEG data.
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void deniedPermissionShowsTheHintThatOpensTheAppSettings() {
        // No permission was granted in this test. Clearing the queue first lets the null check
        // prove that the gallery tap started nothing.
        shadowOf(chat).clearNextStartedActivities();
        click(v(R.id.galleryBtn));
        assertNull(shadowOf(chat).getNextStartedActivity());
        // With no rationale to show, a denied result for request 1 brings up the hint text.
        shadowOf(chat.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        chat.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, v(R.id.permText).getVisibility());
        click(v(R.id.permText));
        // The hint opens this app's details page in the system settings, addressed by a package
        // URI.
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:free.com.fake.chat", settings.getDataString());
    }

    @Test
    public void backClosesTheChat() {
        click(v(R.id.button));
        assertTrue(chat.isFinishing());
    }
}
