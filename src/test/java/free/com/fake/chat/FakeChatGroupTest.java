/*
 * Robolectric tests for the FakeChatGroup screen, each run with storage access granted and
 * starting from group 1 "Gr" with the named members. Messages are posted through the helpers,
 * either as sends from the user or as receipts from a member index. They are then checked both as
 * rows and as list items. Picker and settings replies are answered by hand. Two tests go further:
 * they launch the real settings screen and pass its own result code and data back to the group.
 */
package free.com.fake.chat;

import static free.com.fake.chat.TestHelper.PKG;
import static free.com.fake.chat.TestHelper.addMember;
import static free.com.fake.chat.TestHelper.answer;
import static free.com.fake.chat.TestHelper.assertBlockTogglesTheBanner;
import static free.com.fake.chat.TestHelper.assertOnlyDeleteRemovesTheDate;
import static free.com.fake.chat.TestHelper.dots;
import static free.com.fake.chat.TestHelper.grant;
import static free.com.fake.chat.TestHelper.item;
import static free.com.fake.chat.TestHelper.kinds;
import static free.com.fake.chat.TestHelper.launch;
import static free.com.fake.chat.TestHelper.loaded;
import static free.com.fake.chat.TestHelper.menu;
import static free.com.fake.chat.TestHelper.messages;
import static free.com.fake.chat.TestHelper.online;
import static free.com.fake.chat.TestHelper.openChat;
import static free.com.fake.chat.TestHelper.picture;
import static free.com.fake.chat.TestHelper.receive;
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

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The group chat screen in the old look, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class FakeChatGroupTest {

    /**
     * The default picture URI, expected on new members, in the settings extras and in the voice
     * call launch.
     */
    private final String defpro = PKG + R.drawable.defpro;

    @Before
    public void permissions() {
        // Granted before each test, since the gallery and camera tests need it.
        grant();
    }

    /** Makes group 1 "Gr" with AddChat, opens it once (which creates its tables), adds the members with AddNewUser and opens it again. */
    private FakeChatGroup open(String... members) {
        openChat(FakeChatGroup.class, "Gr", 1);
        for (String member : members) {
            addMember(member);
        }
        return reopen(FakeChatGroup.class);
    }

    /** Sends the text, or receives it from this member. */
    private void post(FakeChatGroup group, String text, int member) {
        // A negative member sends as the user; 0 and up receive from that member.
        if (member < 0) {
            send(group, text, R.string.send);
        } else {
            receive(group, text, member);
        }
    }

    @Test
    public void opensWithHeaderMembersAndMessages() throws Exception {
        FakeChatGroup group = open("Al");
        post(group, "hi", -1);
        post(group, "yo", 0);
        group = reopen(FakeChatGroup.class);
        assertEquals("Gr", text(group.findViewById(R.id.toolbar2), R.id.NameTxt));
        loaded(group.findViewById(R.id.imageButton), null);
        // The member row keeps its name and the default picture, and its last column stays null.
        assertEquals("1|Al|" + defpro + "|null;", rows("Select * from UTbl1"));
        assertEquals("hi", text(item(group, 0), R.id.sendMsgs));
        assertEquals("Al", text(item(group, 1), R.id.Uname));
        assertEquals("yo", text(item(group, 1), R.id.sendMsgs));
    }

    @Test
    public void sendsTextLikePictureAndEmoji() throws Exception {
        FakeChatGroup group = open();
        post(group, "hi", -1);
        // Here the like goes through a popup on sendLike itself, where the new-look group uses a
        // plain click.
        menu(group.findViewById(R.id.sendLike), R.string.send);
        group.findViewById(R.id.galleryBtn).performClick();
        String pic = picture();
        answer(group, Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", pic));
        menu(group.findViewById(R.id.sendBtn), R.string.send);
        group.findViewById(R.id.sendEmojiBtn).performClick();
        String emoji = PKG + R.drawable.z5;
        answer(group, AddEmojis.class, 8, 8, new Intent().putExtra("EmojiUrl", emoji));
        menu(group.findViewById(R.id.sendBtn), R.string.send);
        // The rows match the new-look group: text with kind 1, like and emoji with kind 6 as PKG
        // plus a drawable id, and the picture path with kind 3.
        assertEquals("-1|hi|1;-1|" + PKG + "2131165426|6;-1|" + pic + "|3;-1|" + emoji + "|6;", messages());
        assertEquals("1 6 3 6", kinds(group));
    }

    @Test
    public void receivesFromTheChosenMember() {
        FakeChatGroup group = open("Al", "Bo");
        post(group, "yo", 1);
        // Member 1 is Bo, the second one named.
        assertEquals("1|yo|2;", messages());
        assertEquals("Bo", text(item(group, 0), R.id.Uname));
    }

    /** A member's run shows the name on its first bubble and the avatar with the online dot on its last. */
    @Test
    public void receivedBubblesFollowTheirSenderAndShowTheOnlineDot() throws Exception {
        FakeChatGroup group = open("Al", "Bo");
        post(group, "a", 1);
        post(group, "b", 1);
        post(group, "c", 0);
        // c is Al's only message after Bo's a and b, so item 2 ends a run and shows the dot.
        assertEquals(View.VISIBLE, online(group, 2));
        post(group, "me", -1);
        group.findViewById(R.id.galleryBtn).performClick();
        answer(group, Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", picture()));
        // Receiving a picture or a like goes through the member picker; Uid 0 makes Al the sender.
        menu(group.findViewById(R.id.sendBtn), R.string.receive);
        answer(group, SelectGroupUser.class, 10, 10, new Intent().putExtra("Uid", 0));
        post(group, "me", -1);
        menu(group.findViewById(R.id.sendLike), R.string.receive);
        answer(group, SelectGroupUser.class, 10, 10, new Intent().putExtra("Uid", 0));
        // The items are 0 a Bo, 1 b Bo, 2 c Al, 3 me, 4 picture Al, 5 me, 6 like Al. Among the
        // checked items, only a is not the last of its run, so only it has no dot.
        assertEquals(View.GONE, online(group, 0));
        assertEquals(View.VISIBLE, online(group, 1));
        assertEquals(View.VISIBLE, online(group, 4));
        assertEquals(View.VISIBLE, online(group, 6));
    }

    @Test
    public void addsADate() {
        FakeChatGroup group = open();
        menu(group.findViewById(R.id.BlockBtn), R.string.add_date_time);
        // DateActivity answers with result 6 and the date text, which is stored as a user row of
        // kind 5.
        answer(group, DateActivity.class, 6, 6, new Intent().putExtra("GetDate", "5:07 PM"));
        assertEquals("-1|5:07 PM|5;", messages());
        assertEquals("5:07 PM", text(item(group, 0), R.id.dateTxt));
        assertOnlyDeleteRemovesTheDate(group, "-1|5:07 PM|5;");
    }

    /** A member's pictures and emoji show the avatar with the online dot on the run's last item only. */
    @Test
    public void receivedPicturesAndEmojiShowTheDotAtTheEndOfEachRun() {
        open("Al", "Bo");
        sql("INSERT INTO Tbl1 VALUES (?,?,?),(?,?,?),(?,?,?),(?,?,?)", 0, "/p.jpg", 4, 0, "/e.png", 7, 1, "/p.jpg", 4, 1, "/e.png", 7);
        FakeChatGroup group = reopen(FakeChatGroup.class);
        // Al's picture and emoji come first, then Bo's. Each two-item run has the dot only on its
        // second item.
        assertEquals("-o-o", dots(group, 0));
        // Only Delete removes a picture.
        menu(item(group, 0).findViewById(R.id.SendPicImg), R.string.set_seen);
        // The kinds are unchanged after Set seen. Delete then drops item 0, leaving 7 4 7.
        assertEquals("4 7 4 7", kinds(group));
        menu(item(group, 0).findViewById(R.id.SendPicImg), R.string.delete);
        assertEquals("7 4 7", kinds(group));
    }

    /** Run in Spanish: the menu titles must be matched in the language shown. */
    @Test
    @Config(qualifiers = "es")
    public void editsAndDeletesAMessage() {
        FakeChatGroup group = open();
        post(group, "hi", -1);
        post(group, "there", -1);
        menu(item(group, 1).findViewById(R.id.sendMsgs), R.string.edit);
        // Item 1's old text goes out as EnterName, and iD 1 in the reply targets the second row.
        Intent edit = answer(group, EditMsg.class, 11, 11, new Intent().putExtra("Uname", "hey").putExtra("iD", 1));
        assertEquals("there", edit.getStringExtra("EnterName"));
        assertEquals("-1|hi|1;-1|hey|1;", messages());
        assertEquals("hey", text(item(group, 1), R.id.sendMsgs));
        menu(item(group, 0).findViewById(R.id.sendMsgs), R.string.delete);
        assertEquals("-1|hey|1;", messages());
        // After item 0 is deleted the rest moves up, so hey is now item 0.
        assertEquals("hey", text(item(group, 0), R.id.sendMsgs));
    }

    @Test
    public void blocksAndUnblocks() {
        assertBlockTogglesTheBanner(open());
    }

    @Test
    public void setsTheGroupPicture() throws Exception {
        FakeChatGroup group = open();
        ImageView header = group.findViewById(R.id.imageButton);
        // Clicking the header opens the gallery; clearing its drawable lets the later check see a
        // fresh load.
        header.performClick();
        header.setImageDrawable(null);
        String pic = picture();
        answer(group, Gallery.class, 3, 3, new Intent().putExtra("GalleryPic", pic));
        assertEquals(pic + ";", rows("Select MsgPic from ChatTables"));
        loaded(header, null);
        menu(group.findViewById(R.id.BlockBtn), R.string.set_profile_picture);
        // Set profile picture in the block menu also starts the gallery, with 3 as the code.
        started(group, Gallery.class, 3);
    }

    /** Settings are run as the name opens them; their Save result updates the header, the row, the members and the colour. */
    @Test
    public void appliesTheGroupSettings() {
        FakeChatGroup group = open("Al");
        post(group, "yo", 0);
        menu(group.findViewById(R.id.BlockBtn), R.string.chat_settings);
        // Chat settings in the menu also starts GroupChatSetting. That start is taken off the
        // queue so that the name's own start is the one read next.
        assertEquals(GroupChatSetting.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        group.findViewById(R.id.NameTxt).performClick();
        // peek reads the request without removing it; its extras carry the name, the table id and
        // the default picture.
        Intent open = shadowOf(group).peekNextStartedActivityForResult().intent;
        assertEquals("Gr|1|" + defpro, open.getStringExtra("EnterName") + "|" + open.getIntExtra("TblID", 0) + "|" + open.getStringExtra("gPic"));
        GroupChatSetting settings = launch(GroupChatSetting.class, open);
        ((EditText) settings.findViewById(R.id.enterName)).setText("New");
        // With this option picked, the saved ActiveAgo is empty, as the row check shows.
        settings.findViewById(R.id.RbNone).performClick();
        settings.findViewById(R.id.c3).performClick();
        // editUname on the first member's item opens EditUname, whose reply renames Al to Ann.
        item((RecyclerView) settings.findViewById(R.id.mbRecView), 0).findViewById(R.id.editUname).performClick();
        answer(settings, EditUname.class, 5, 5, new Intent().putExtra("Uname", "Ann"));
        tap(settings, "Save");
        // The settings screen's own result code and data are passed back, so the group handles
        // exactly what Save produced.
        answer(group, GroupChatSetting.class, 5, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("New", text(group.findViewById(R.id.toolbar2), R.id.NameTxt));
        assertEquals("New|1||c3;", rows("Select MsgName, TableID, ActiveAgo, ChatColor from ChatTables"));
        assertEquals("Ann", text(item(group, 0), R.id.Uname));
        // The new colour reaches the toolbar background as well as the row.
        assertEquals(ContextCompat.getColor(group, R.color.c3), ((ColorDrawable) group.findViewById(R.id.toolbar2).getBackground()).getColor());
    }

    /** Back from the settings after adding a member reloads the members, so the new one's message shows the new one. */
    @Test
    public void reloadsMembersAfterSettingsBack() {
        FakeChatGroup group = open("Al", "Bo");
        group.findViewById(R.id.NameTxt).performClick();
        GroupChatSetting settings = launch(GroupChatSetting.class, shadowOf(group).peekNextStartedActivityForResult().intent);
        addMember(settings, "Cy");
        // Back from settings after adding Cy gives result 55, on which the group still has to
        // reload its members.
        settings.onBackPressed();
        answer(group, GroupChatSetting.class, 5, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(55, shadowOf(settings).getResultCode());
        // Member 2 is Cy, the third added, so the bubble shows Cy only if the list was reloaded.
        post(group, "hi", 2);
        assertEquals("Cy", text(item(group, 0), R.id.Uname));
    }

    @Test
    public void opensTheCallScreens() {
        FakeChatGroup group = open();
        tap(group, "Call");
        Intent call = shadowOf(group).getNextStartedActivity();
        // The call launch carries the group name and the default picture.
        assertEquals(VoiceCall.class.getName() + "|Gr|" + defpro, call.getComponent().getClassName() + "|" + call.getStringExtra("name") + "|" + call.getStringExtra("bgImg"));
        tap(group, "Video");
        // Video opens VideoCall here.
        assertEquals(VideoCall.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
    }

    /** The folder is there already, as after any earlier screenshot. */
    @Test
    public void savesAScreenshotAndOpensIt() {
        FakeChatGroup group = open();
        File folder = new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots");
        // mkdirs returning true shows the folder was created here, before the camera runs.
        assertTrue(folder.mkdirs());
        group.findViewById(R.id.cameraBtn).performClick();
        File[] shots = folder.listFiles();
        assertEquals(1, shots.length);
        // listFiles finding one file means the camera wrote exactly one. Its name must be
        // ScreenShot_, then four underscore-separated digit groups, then .jpg.
        assertTrue(shots[0].getName(), shots[0].getName().matches("ScreenShot_\\d+_\\d+_\\d+_\\d+\\.jpg"));
        Intent open = shadowOf(group).getNextStartedActivity();
        // ScreenShot is opened with that file's absolute path as SSLink.
        assertEquals(ScreenShot.class.getName() + "|" + shots[0].getAbsolutePath(), open.getComponent().getClassName() + "|" + open.getStringExtra("SSLink"));
    }

    @Test
    public void backClosesTheGroup() {
        FakeChatGroup group = open();
        tap(group, "Back");
        assertTrue(group.isFinishing());
    }
}
