/*
 * Robolectric tests that drive a FakeChat activity through its buttons, menus and the screens it
 * starts, then check both the widgets and what was stored. Each test gets a fresh activity from
 * the @Before method. The usual pattern is to click a view or pick a menu title, answer the
 * started screen with a result intent, and then compare string dumps. messages() gives one
 * "sent|received|type;" group per row, and kinds() gives the list's item kinds separated by
 * spaces. Tests that need a fresh load reassign the chat field with reopen().
 */
package free.com.fake.chat;

import static free.com.fake.chat.TestHelper.PKG;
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
import static free.com.fake.chat.TestHelper.tap;
import static free.com.fake.chat.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The old-look one-to-one chat, opened as MainActivity opens it, doing each job of issue 5. */
@RunWith(RobolectricTestRunner.class)
public class FakeChatTest {

    /**
     * The activity under test; only the settings test replaces it, after reopening.
     */
    private FakeChat chat;

    /** Chat 1 "Ann", "Active now", c0. */
    @Before
    public void open() {
        chat = openChat(FakeChat.class, "Ann", 0);
    }

    private void blockMenu(int title) {
        // Picks a title from the menu opened on BlockBtn. This menu carries the date, block,
        // unblock, chat-settings and profile-picture actions used below.
        menu(chat.findViewById(R.id.BlockBtn), title);
    }

    @Test
    public void openShowsTheHeaderAndLoadsEachKindOfRow() throws Exception {
        assertEquals("Ann", text(chat.findViewById(R.id.NameTxt)));
        assertEquals(chat.getString(R.string.active_now), text(chat.findViewById(R.id.activeAgo)));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sdot).getVisibility());
        loaded(chat.findViewById(R.id.imageButton), null);
        // Tbl1 now exists: rows of every old-look code, on both sides, come back as their kinds.
        for (int code = 0; code < 5; code++) {
            sql("INSERT INTO Tbl1 (SendMsgs, PicMsgs) VALUES(?, ?)", "s", code);
        }
        // Code 2 is skipped on the received side; in the date test a date row is stored only in
        // the sent column.
        for (int code : new int[]{0, 1, 3, 4}) {
            sql("INSERT INTO Tbl1 (RecvMsgs, PicMsgs) VALUES(?, ?)", "r", code);
        }
        assertEquals("1 3 5 6 14 2 4 7 15", kinds(reopen(FakeChat.class)));
    }

    @Test
    public void typedTextIsSentOrReceivedOnItsSide() {
        ((EditText) chat.findViewById(R.id.sendText)).setText("hi");
        // Typed text alone makes the send button visible; with the text empty it is INVISIBLE, as
        // checked after the preview is cancelled.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sendBtn).getVisibility());
        // The menu title picks the column: send fills the first field and receive the second,
        // while the type stays 0 for text.
        send(chat, "hi", R.string.send);
        assertEquals("hi|null|0;", messages());
        send(chat, "yo", R.string.receive);
        assertEquals("hi|null|0;null|yo|0;", messages());
        // Both sides draw their text in the same sendMsgs view id; only the kinds, 1 and 2, tell
        // the sides apart.
        assertEquals("hi", text(item(chat, 0), R.id.sendMsgs));
        assertEquals("yo", text(item(chat, 1), R.id.sendMsgs));
        assertEquals("1 2", kinds(chat));
    }

    @Test
    public void likeIsStoredOnTheChosenSideAndShowsTheThumb() throws Exception {
        menu(chat.findViewById(R.id.sendLike), R.string.receive);
        // A like is stored as PKG followed by a number, with type 3, in the received column; the
        // emoji test also stores type 3, on the sent side.
        assertEquals("null|" + PKG + "2131165387|3;", messages());
        assertEquals("7", kinds(chat));
        loaded(item(chat, 0).findViewById(R.id.SendPicImg), null);
        // Mend d: a received like shows the online dot for "Active now", as other received rows do.
        assertEquals(View.VISIBLE, item(chat, 0).findViewById(R.id.online).getVisibility());
    }

    @Test
    public void pickedPictureWaitsInThePreviewUntilCancelledOrSent() throws Exception {
        // The storage permission is not granted yet at this point, so the click produces a request
        // with code 1.
        chat.findViewById(R.id.galleryBtn).performClick();
        // Without the storage permission it asks for it (request 1) instead of opening Gallery.
        assertEquals(1, shadowOf(chat).getNextStartedActivityForResult().requestCode);
        grant();
        String pic = picture();
        chat.findViewById(R.id.galleryBtn).performClick();
        answer(chat, Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", pic));
        // The picked picture is held in the preview panel, and nothing is stored until the send
        // menu is used.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.imgselectview).getVisibility());
        loaded(chat.findViewById(R.id.pickedImg), null);
        tap(chat, "Cancel");
        assertEquals(View.GONE, chat.findViewById(R.id.imgselectview).getVisibility());
        // After Cancel the preview closes, and with no text typed the send button falls back to
        // INVISIBLE.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.sendBtn).getVisibility());
        chat.findViewById(R.id.galleryBtn).performClick();
        answer(chat, Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", pic));
        menu(chat.findViewById(R.id.sendBtn), R.string.send);
        // A gallery picture is stored by its path in the sent column with type 1 and shows as kind
        // 3.
        assertEquals(pic + "|null|1;", messages());
        assertEquals("3", kinds(chat));
        loaded(item(chat, 0).findViewById(R.id.SendPicImg), null);
    }

    @Test
    public void chosenEmojiImageWaitsInThePreviewThenIsSent() throws Exception {
        chat.findViewById(R.id.sendEmojiBtn).performClick();
        // The emoji is addressed the same way as the like and the call background: PKG followed by
        // a drawable id.
        String emoji = PKG + R.drawable.z5;
        answer(chat, AddEmojis.class, 8, 8, new Intent().putExtra("EmojiUrl", emoji));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.imgselectview).getVisibility());
        loaded(chat.findViewById(R.id.pickedImg), null);
        menu(chat.findViewById(R.id.sendBtn), R.string.send);
        assertEquals(emoji + "|null|3;", messages());
        // Kind 6 is the sent form of type 3; the received like of the same type showed as kind 7.
        assertEquals("6", kinds(chat));
        loaded(item(chat, 0).findViewById(R.id.SendPicImg), null);
    }

    @Test
    public void dateFromTheBlockMenuIsAddedAsADateRow() {
        blockMenu(R.string.add_date_time);
        answer(chat, DateActivity.class, 6, 6, new Intent().putExtra("GetDate", "10:05 AM"));
        // The date text lands in the sent column with type 2, and shows as kind 5 in the dateTxt
        // view.
        assertEquals("10:05 AM|null|2;", messages());
        assertEquals("5", kinds(chat));
        assertEquals("10:05 AM", text(item(chat, 0), R.id.dateTxt));
        assertOnlyDeleteRemovesTheDate(chat, "10:05 AM|null|2;");
    }

    @Test
    public void voiceNoteIsStoredOnTheChosenSideWithItsTime() {
        tap(chat, "Mic");
        // The extra MsgType 1 sends the voice note to the received side, so the time fills the
        // second field ("null|0:07|4;") and the row shows as kind 15.
        answer(chat, VoiceActivity.class, 10, 10, new Intent().putExtra("VoiceTime", "0:07").putExtra("MsgType", 1));
        assertEquals("null|0:07|4;", messages());
        assertEquals("15", kinds(chat));
        assertEquals("0:07", text(item(chat, 0), R.id.timeID));
    }

    @Test
    public void messageMenusEditMarkAndDelete() throws Exception {
        // What Glide loads into each view: a drawable id or a picture's address.
        Map<View, Object> shown = new HashMap<>();
        // A global listener records, for each view, the model Glide loaded into it. Returning
        // false from both callbacks lets Glide go on and set or fail the image as usual.
        Glide.init(chat, new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource source, boolean first) {
                // The cast assumes every load in this test goes into a view target.
                shown.put(((ViewTarget<?, ?>) target).getView(), model);
                return false;
            }
        }));
        send(chat, "a", R.string.send);
        send(chat, "b", R.string.send);
        menu(item(chat, 0).findViewById(R.id.sendMsgs), R.string.edit);
        // The edit screen is started with the old text "a" and the row position 0. Answering it
        // with "a2" for iD 0 rewrites the first row.
        Intent edit = answer(chat, EditMsg.class, 11, 11, new Intent().putExtra("Uname", "a2").putExtra("iD", 0));
        assertEquals("a", edit.getStringExtra("EnterName"));
        assertEquals(0, edit.getIntExtra("iD", -1));
        assertEquals("a2;", rows("Select SendMsgs from Tbl1 limit 1"));
        View first = item(chat, 0);
        assertEquals("a2", text(first, R.id.sendMsgs));
        ImageView mark = first.findViewById(R.id.PrPic);
        // Each status title is paired with the model Glide should load into the PrPic mark. Three
        // statuses use a drawable id; set_seen uses a PKG-prefixed address.
        Object[][] marks = {{R.string.set_received, R.drawable.ic_checkmark_received}, {R.string.not_received, R.drawable.ic_checkmark_send},
                {R.string.not_send, R.drawable.ic_round}, {R.string.set_seen, PKG + R.drawable.defpro}};
        for (Object[] status : marks) {
            // The mark is cleared first, so each round starts with no image left over from the
            // previous status.
            mark.setImageDrawable(null);
            menu(first.findViewById(R.id.sendMsgs), (int) status[0]);
            loaded(mark, null);
            assertEquals(status[1], shown.get(mark));
            // Only set_seen leaves the mark without a colour filter. For the three check-mark
            // statuses, getColorFilter() is non-null and the comparison is false == false.
            assertEquals(status[0].equals(R.string.set_seen), mark.getColorFilter() == null);
        }
        // Deleting the first of the two rows leaves only "b", which is still a sent text row of
        // kind 1.
        menu(first.findViewById(R.id.sendMsgs), R.string.delete);
        assertEquals("b|null|0;", messages());
        assertEquals("1", kinds(chat));
    }

    @Test
    public void blockHidesCallsAndPresenceAndUnblockRestoresThem() {
        // Blocking shows the block bar and hides both call buttons and the online dot; unblocking
        // reverses all four.
        blockMenu(R.string.block);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.blocklyout).getVisibility());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.voiceCall).getVisibility());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.videoCall).getVisibility());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.sdot).getVisibility());
        blockMenu(R.string.unblock);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.blocklyout).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voiceCall).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.videoCall).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sdot).getVisibility());
    }

    /**
     * Opens chat settings from the block menu and answers NameSet with a name, a status and a
     * colour key. It returns the intent that was started, which carries the current name as
     * EnterName.
     */
    private Intent settings(String name, String status, String colour) {
        blockMenu(R.string.chat_settings);
        return answer(chat, NameSet.class, 5, 5, new Intent().putExtra("GetName", name).putExtra("Activeago", status).putExtra("selectedClr", colour));
    }

    @Test
    public void unblockLeavesTheDotHiddenForAnotherStatus() {
        // The status is set away from "Active now" before the block and unblock.
        settings("Ann", "Active 2 hours ago", "c0");
        blockMenu(R.string.block);
        blockMenu(R.string.unblock);
        // Mend c: the green dot is only for "Active now".
        assertEquals(View.GONE, chat.findViewById(R.id.sdot).getVisibility());
    }

    @Test
    public void chatSettingsUpdateTheHeaderTheRowAndTheColours() {
        send(chat, "hi", R.string.send);
        // The settings screen receives the old name "Ann" while the answer renames the chat to
        // "Bob".
        assertEquals("Ann", settings("Bob", "Active 2 hours ago", "c4").getStringExtra("EnterName"));
        assertEquals("Bob", text(chat.findViewById(R.id.NameTxt)));
        assertEquals("Active 2 hours ago", text(chat.findViewById(R.id.activeAgo)));
        assertEquals(View.GONE, chat.findViewById(R.id.sdot).getVisibility());
        // The new name, status and colour are written to the ChatTables row whose TableID is "1".
        assertEquals("Bob|Active 2 hours ago|c4;", rows("Select MsgName, ActiveAgo, ChatColor from ChatTables where TableID = ?", "1"));
        assertColour(R.color.c4);
        // Reopened, the chat is drawn in its stored colour, and "c0" keeps it; "Active now" brings the dot back.
        chat = reopen(FakeChat.class);
        settings("Bob", chat.getString(R.string.active_now), "c0");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sdot).getVisibility());
        // The stored colour stays "c4" after answering "c0".
        assertEquals("c4;", rows("Select ChatColor from ChatTables where TableID = ?", "1"));
        assertColour(R.color.c4);
    }

    /** The sent bubble, the bottom-bar buttons and the header bar take this colour. */
    private void assertColour(int color) {
        // getColor() on a GradientDrawable returns a ColorStateList, so its default colour is what
        // gets compared with the resource colour.
        assertEquals(chat.getColor(color), ((GradientDrawable) item(chat, 0).findViewById(R.id.sendMsgs).getBackground()).getColor().getDefaultColor());
        assertTint(chat, color);
        // The header bar's background is a plain ColorDrawable, whose getColor() is a single int.
        assertEquals(chat.getColor(color), ((ColorDrawable) chat.findViewById(R.id.ccLayout).getBackground()).getColor());
    }

    @Test
    public void profilePictureGoesToTheChatRowAndTheHeader() throws Exception {
        grant();
        blockMenu(R.string.set_profile_picture);
        String pic = picture();
        ((ImageView) chat.findViewById(R.id.imageButton)).setImageDrawable(null);
        answer(chat, Gallery.class, 3, 3, new Intent().putExtra("GalleryPic", pic));
        // The picture path is saved as MsgPic on the chat's row in ChatTables.
        assertEquals(pic + ";", rows("Select MsgPic from ChatTables where TableID = ?", "1"));
        loaded(chat.findViewById(R.id.imageButton), null);
    }

    @Test
    public void callButtonsOpenTheCallScreens() {
        chat.findViewById(R.id.voiceCall).performClick();
        Intent call = started(chat, VoiceCall.class, 9);
        assertEquals("Ann", call.getStringExtra("name"));
        // With no profile picture set, the call screen's background is the PKG-prefixed defpro
        // drawable.
        assertEquals(PKG + R.drawable.defpro, call.getStringExtra("bgImg"));
        chat.findViewById(R.id.videoCall).performClick();
        started(chat, VideoCall.class, 9);
    }

    @Test
    public void cameraButtonSavesTheScreenAndOpensIt() {
        grant();
        chat.findViewById(R.id.cameraBtn).performClick();
        // Pending main-thread work is run so the screenshot file exists before the folder is
        // listed.
        idle();
        File[] shots = new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots").listFiles();
        assertEquals(1, shots.length);
        // Exactly one file is expected: a ScreenShot_ name made of digits and underscores, ending
        // in .jpg, and not empty.
        assertTrue(shots[0].getName().matches("ScreenShot_[0-9_]+\\.jpg") && shots[0].length() > 0);
        Intent shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName(), shown.getComponent().getClassName());
        assertEquals(shots[0].getAbsolutePath(), shown.getStringExtra("SSLink"));
    }

    @Test
    public void deniedPermissionShowsTheHintThatOpensSettings() {
        // The activity asked for WRITE_EXTERNAL_STORAGE on opening; that request is reused to feed
        // back a denial.
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // With no rationale to show, the denial is treated as final, so the hint that opens the
        // app's settings appears.
        shadowOf(chat.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], false);
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, chat.findViewById(R.id.permText).getVisibility());
        chat.findViewById(R.id.permText).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent targets this app through a package: URI, and is started for result
        // with code 7.
        assertEquals("package:free.com.fake.chat", settings.intent.getDataString());
        assertEquals(7, settings.requestCode);
        grant();
        // The permission is granted and the settings result comes back, after which the hint is
        // hidden again.
        shadowOf(chat).receiveResult(settings.intent, 0, null);
        idle();
        assertEquals(View.GONE, chat.findViewById(R.id.permText).getVisibility());
    }

    @Test
    public void backClosesTheChat() {
        // Tapping the Back view finishes the activity.
        tap(chat, "Back");
        assertTrue(chat.isFinishing());
    }
}
