/*
 * Robolectric tests for the FakeChatGroupNew screen, each starting from group 1 "Friends" and
 * reading results back from the database. Messages are checked both as stored rows and as the item
 * kinds the list builds from them. A row's first value is -1 for the user and a member index for a
 * received message. Replies from the pickers, the settings screen and the editors are handed back
 * through answer. reopen rebuilds the screen, so rows written directly with sql or addMember load
 * as on a fresh open.
 */
package free.com.fake.chat;

import static free.com.fake.chat.TestHelper.PKG;
import static free.com.fake.chat.TestHelper.addMember;
import static free.com.fake.chat.TestHelper.adlimit;
import static free.com.fake.chat.TestHelper.answer;
import static free.com.fake.chat.TestHelper.assertBlockTogglesTheBanner;
import static free.com.fake.chat.TestHelper.assertOnlyDeleteRemovesTheDate;
import static free.com.fake.chat.TestHelper.assertTint;
import static free.com.fake.chat.TestHelper.dots;
import static free.com.fake.chat.TestHelper.grant;
import static free.com.fake.chat.TestHelper.item;
import static free.com.fake.chat.TestHelper.kinds;
import static free.com.fake.chat.TestHelper.loaded;
import static free.com.fake.chat.TestHelper.menu;
import static free.com.fake.chat.TestHelper.messages;
import static free.com.fake.chat.TestHelper.openChat;
import static free.com.fake.chat.TestHelper.picture;
import static free.com.fake.chat.TestHelper.receive;
import static free.com.fake.chat.TestHelper.reopen;
import static free.com.fake.chat.TestHelper.rows;
import static free.com.fake.chat.TestHelper.send;
import static free.com.fake.chat.TestHelper.sql;
import static free.com.fake.chat.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The new-look group chat, opened as MainActivity opens it, with the pickers' results handed back. */
@RunWith(RobolectricTestRunner.class)
public class FakeChatGroupNewTest {

    /** Group 1 "Friends". */
    private static FakeChatGroupNew open() {
        // Every test here starts with this call; later reopen calls rebuild the same group.
        return openChat(FakeChatGroupNew.class, "Friends", 1);
    }

    /**
     * Builds the reply a settings screen would return. ggpic and usrdata stay 0 in every test
     * here, so only the name, active text, colour and nudata change.
     */
    private static Intent settings(String name, String active, String colour, int nudata) {
        return new Intent().putExtra("Activeago", active).putExtra("GetName", name).putExtra("selectedClr", colour)
                .putExtra("nudata", nudata).putExtra("ggpic", 0).putExtra("usrdata", 0);
    }

    @Test
    public void openShowsHeaderMakesTablesAndLoadsMembersAndMessages() throws Exception {
        FakeChatGroupNew group = open();
        assertEquals("Friends", text(group.findViewById(R.id.NameTxt)));
        loaded(group.findViewById(R.id.imageButton), null);
        // The like pattern matches both per-group tables and order by fixes their order; both must
        // exist right after the first open.
        assertEquals("Tbl1;UTbl1;", rows("select name from sqlite_master where name like ? order by name", "%Tbl1"));

        addMember("Ann");
        // Three rows: the user's text with kind 1, member 0's text with kind 2, and the user's
        // date with kind 5. On reopen they become items of kinds 1 2 5, and item 1 carries member
        // 0's name, Ann.
        sql("INSERT INTO Tbl1 VALUES (?,?,?),(?,?,?),(?,?,?)", -1, "hi", 1, 0, "yo", 2, -1, "Mon 9:00", 5);
        group = reopen(FakeChatGroupNew.class);
        assertEquals("1 2 5", kinds(group));
        assertEquals("hi", text(item(group, 0), R.id.sendMsgs));
        assertEquals("yo", text(item(group, 1), R.id.sendMsgs));
        assertEquals("Ann", text(item(group, 1), R.id.Uname));
        assertEquals("Mon 9:00", text(item(group, 2), R.id.dateTxt));
    }

    @Test
    public void textLikeGalleryPictureAndEmojiAreSentAsTheUserAndStored() throws Exception {
        // Storage access is granted before opening, so the gallery button can start the picker.
        grant();
        FakeChatGroupNew group = open();
        send(group, "hello", R.string.send);
        group.findViewById(R.id.sendLike).performClick();
        menu(group.findViewById(R.id.sendBtn), R.string.send);

        group.findViewById(R.id.galleryBtn).performClick();
        // The gallery reply only fills the preview; the picture is stored when the send menu runs
        // next.
        answer(group, Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", "/sdcard/p.jpg"));
        assertEquals(View.VISIBLE, group.findViewById(R.id.imgselectview).getVisibility());
        menu(group.findViewById(R.id.sendBtn), R.string.send);

        group.findViewById(R.id.sendEmojiBtn).performClick();
        answer(group, AddEmojis.class, 8, 8, new Intent().putExtra("EmojiUrl", PKG + R.drawable.z1));
        menu(group.findViewById(R.id.sendBtn), R.string.send);

        // Four sends give four user rows: the text with kind 1, the like as PKG plus a drawable id
        // with kind 6, the picture path with kind 3, and the emoji, also PKG plus a drawable id,
        // with kind 6.
        assertEquals("-1|hello|1;-1|" + PKG + "2131165426|6;-1|/sdcard/p.jpg|3;-1|" + PKG + R.drawable.z1 + "|6;", messages());
        assertEquals("1 6 3 6", kinds(group));
        assertEquals(View.GONE, group.findViewById(R.id.imgselectview).getVisibility());
        // With no interstitial loaded, the count of menu actions goes on rising.
        send(group, "a", R.string.send);
        send(group, "b", R.string.send);
        // Six sends in all leave the count at 7.
        assertEquals(7, adlimit(group));
    }

    @Test
    public void receivedTextIsStoredUnderTheChosenMemberAndShowsTheirNameAndPicture() throws Exception {
        open();
        addMember("Ann");
        addMember("Bob");
        FakeChatGroupNew group = reopen(FakeChatGroupNew.class);
        // Member 1 is the second one added, Bob. The row stores 1 with kind 2, and the bubble
        // shows his name and picture.
        receive(group, "hey", 1);
        assertEquals("1|hey|2;", messages());
        View bubble = item(group, 0);
        assertEquals("hey", text(bubble, R.id.sendMsgs));
        assertEquals("Bob", text(bubble, R.id.Uname));
        loaded(bubble.findViewById(R.id.PrPic), null);
    }

    @Test
    public void addDateStoresAndShowsTheDateRow() {
        FakeChatGroupNew group = open();
        menu(group.findViewById(R.id.BlockBtn), R.string.add_date_time);
        // The date is stored as a user row with kind 5.
        answer(group, DateActivity.class, 6, 6, new Intent().putExtra("GetDate", "Jan 5 at 10:00 AM"));
        assertEquals("-1|Jan 5 at 10:00 AM|5;", messages());
        assertEquals("Jan 5 at 10:00 AM", text(item(group, 0), R.id.dateTxt));
        // Other menu actions on the date row must leave these rows as they are.
        assertOnlyDeleteRemovesTheDate(group, "-1|Jan 5 at 10:00 AM|5;");
    }

    /** A member's run shows the name on its first item and the avatar with the online dot on its last, for texts, pictures and emoji alike. */
    @Test
    public void receivedRunsShowTheNameFirstAndTheDotLast() {
        open();
        addMember("Ann");
        addMember("Bob");
        sql("INSERT INTO Tbl1 VALUES (?,?,?),(?,?,?),(?,?,?),(?,?,?),(?,?,?),(?,?,?),(?,?,?)",
                -1, "me", 1, 0, "a", 2, 0, "b", 2, 1, "c", 2, 0, "/p.jpg", 4, 0, "/e.png", 7, 1, "/p.jpg", 4);
        FakeChatGroupNew group = reopen(FakeChatGroupNew.class);
        // Read from item 1, the runs are Ann a b, Bob c, Ann picture emoji, and Bob picture. The
        // dot falls on each run's last item, giving a '-', b 'o', c 'o', picture '-', emoji 'o',
        // picture 'o'.
        assertEquals("-oo-oo", dots(group, 1));
        assertEquals(View.VISIBLE, item(group, 1).findViewById(R.id.Uname).getVisibility());
        assertEquals(View.GONE, item(group, 2).findViewById(R.id.Uname).getVisibility());
        // Only Delete removes a picture.
        menu(item(group, 4).findViewById(R.id.SendPicImg), R.string.set_seen);
        // The kinds are unchanged after Set seen, so the picture row is still there with kind 4.
        assertEquals("1 2 2 2 4 7 4", kinds(group));
    }

    @Test
    public void editRewritesAndDeleteRemovesTheMessage() {
        FakeChatGroupNew group = open();
        send(group, "a", R.string.send);
        menu(item(group, 0).findViewById(R.id.sendMsgs), R.string.edit);
        // The editor is launched with the old text as EnterName and the item position as iD; its
        // reply carries the new text as Uname and the same iD.
        Intent edit = answer(group, EditMsg.class, 11, 11, new Intent().putExtra("Uname", "b").putExtra("iD", 0));
        assertEquals("a", edit.getStringExtra("EnterName"));
        assertEquals(0, edit.getIntExtra("iD", -1));
        assertEquals("-1|b|1;", messages());
        assertEquals("b", text(item(group, 0), R.id.sendMsgs));

        menu(item(group, 0).findViewById(R.id.sendMsgs), R.string.delete);
        assertEquals("", messages());
        assertEquals("", kinds(group));
    }

    @Test
    public void blockShowsTheBannerAndUnblockHidesIt() {
        assertBlockTogglesTheBanner(open());
    }

    @Test
    public void headerPictureFromGalleryIsSavedAndShown() throws Exception {
        grant();
        FakeChatGroupNew group = open();
        ImageView header = group.findViewById(R.id.imageButton);
        Drawable before = loaded(header, null);
        String pic = picture();
        menu(group.findViewById(R.id.BlockBtn), R.string.set_profile_picture);
        answer(group, Gallery.class, 3, 3, new Intent().putExtra("GalleryPic", pic));
        // The path lands in MsgPic of the ChatTables row with TableID 1.
        assertEquals(pic + ";", rows("select MsgPic from ChatTables where TableID=?", "1"));
        loaded(header, before);
    }

    @Test
    public void settingsSaveUpdatesHeaderRowColourAndMembers() {
        FakeChatGroupNew group = open();
        group.findViewById(R.id.NameTxt).performClick();
        addMember("Ann");
        // Settings open from the name and receive the old name as EnterName, table id 1 as TblID
        // and the default picture as gPic. The reply renames the group to Pals, with an empty
        // active text and colour c4.
        Intent setting = answer(group, GroupChatSetting.class, 5, 5, settings("Pals", "", "c4", 1));
        assertEquals("Friends", setting.getStringExtra("EnterName"));
        assertEquals(1, setting.getIntExtra("TblID", 0));
        assertEquals(PKG + R.drawable.defpro, setting.getStringExtra("gPic"));

        assertEquals("Pals", text(group.findViewById(R.id.NameTxt)));
        assertEquals("Pals||c4;", rows("select MsgName, ActiveAgo, ChatColor from ChatTables"));
        assertTint(group, R.color.c4);
        // Besides the buttons, the block banner's background takes the new colour too.
        assertEquals(ContextCompat.getColor(group, R.color.c4),
                ((ColorDrawable) group.findViewById(R.id.blocklyout).getBackground()).getColor());
        // Member 0, added while settings were open, shows as Ann once the reply has been handled.
        receive(group, "yo", 0);
        assertEquals("Ann", text(item(group, 0), R.id.Uname));
    }

    /** Gap a: the colour read on open and returned by settings reaches newColor; "c0" keeps it. */
    @Test
    public void chatColourTintsButtonsAndBubblesOnOpenAndC0KeepsIt() {
        FakeChatGroupNew group = open();
        send(group, "hi", R.string.send);
        group.findViewById(R.id.NameTxt).performClick();
        // The reply stores c7, which is read back from the row on reopen and tints both the
        // buttons and the user's bubble.
        answer(group, GroupChatSetting.class, 5, 5, settings("Friends", "Active now", "c7", 0));
        group = reopen(FakeChatGroupNew.class);
        assertTint(group, R.color.c7);
        GradientDrawable bubble = (GradientDrawable) item(group, 0).findViewById(R.id.sendMsgs).getBackground();
        assertEquals(ContextCompat.getColor(group, R.color.c7), bubble.getColor().getDefaultColor());

        group.findViewById(R.id.NameTxt).performClick();
        // A "c0" reply leaves the stored colour at c7 and the tint unchanged.
        answer(group, GroupChatSetting.class, 5, 5, settings("Friends", "Active now", "c0", 0));
        assertTint(group, R.color.c7);
        assertEquals("c7;", rows("select ChatColor from ChatTables"));
    }

    /** Gap f: Back (55) after a member was added must not leave the member list doubled. */
    @Test
    public void backAfterAddingAMemberGivesTheNewMemberTheirOwnName() {
        open();
        addMember("Ann");
        FakeChatGroupNew group = reopen(FakeChatGroupNew.class);
        group.findViewById(R.id.NameTxt).performClick();
        addMember("Bob");
        // 55 is the code settings return on Back. If the member list were loaded twice, as Ann Ann
        // Bob, index 1 would show Ann; it must show Bob.
        answer(group, GroupChatSetting.class, 5, 55,
                new Intent().putExtra("nudata", 1).putExtra("ggpic", 0).putExtra("usrdata", 0));
        receive(group, "hi", 1);
        assertEquals("Bob", text(item(group, 0), R.id.Uname));
    }

    @Test
    public void callButtonsOpenVoiceCallWithNameAndPictureAndVideoCall() {
        FakeChatGroupNew group = open();
        group.findViewById(R.id.voiceCall).performClick();
        // Request and result 9 carry no data; the launch intent carries the group name and the
        // default picture.
        Intent voice = answer(group, VoiceCall.class, 9, 9, null);
        assertEquals("Friends", voice.getStringExtra("name"));
        assertEquals(PKG + R.drawable.defpro, voice.getStringExtra("bgImg"));
        group.findViewById(R.id.videoCall).performClick();
        // The video button opens VideoCall, not VideoCallNew, which is what the one-to-one chat
        // opens.
        answer(group, VideoCall.class, 9, 9, null);
    }

    @Test
    public void cameraWritesAJpegAndOpensScreenShot() {
        grant();
        FakeChatGroupNew group = open();
        group.findViewById(R.id.cameraBtn).performClick();
        // The camera button must write a non-empty ScreenShot_*.jpg under FakeChatScreenShots on
        // external storage and pass its path as SSLink.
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
