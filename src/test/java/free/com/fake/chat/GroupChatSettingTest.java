/*
 * Robolectric tests for the group settings screen, GroupChatSetting, and the member picker,
 * SelectGroupUser. Each test grants permissions first. open() then makes group 1, taps its name,
 * and launches the settings screen with the intent the group started. Results are checked through
 * the toasts, the result intents' extras, and rows read from ChatTables and UTbl1. back() turns
 * the three change flags into a three-digit string.
 */
package free.com.fake.chat;

import static free.com.fake.chat.TestHelper.addMember;
import static free.com.fake.chat.TestHelper.answer;
import static free.com.fake.chat.TestHelper.grant;
import static free.com.fake.chat.TestHelper.idle;
import static free.com.fake.chat.TestHelper.item;
import static free.com.fake.chat.TestHelper.launch;
import static free.com.fake.chat.TestHelper.openChat;
import static free.com.fake.chat.TestHelper.rows;
import static free.com.fake.chat.TestHelper.started;
import static free.com.fake.chat.TestHelper.tap;
import static free.com.fake.chat.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The group settings screen, opened from the group's name, and the member picker. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatSettingTest {

    @Before
    public void permissions() {
        // Permissions are granted before every test, since the group screens load and pick
        // pictures.
        grant();
    }

    /** Makes group 1 "Gr" with AddChat, opens it as MainActivity does and taps its name, which starts the settings. */
    private GroupChatSetting open() {
        FakeChatGroup group = openChat(FakeChatGroup.class, "Gr", 1);
        group.findViewById(R.id.NameTxt).performClick();
        // The settings screen is launched with the exact intent the group started with request
        // code 5, so it sees the group's own extras.
        GroupChatSetting settings = launch(GroupChatSetting.class, started(group, GroupChatSetting.class, 5));
        idle();
        return settings;
    }

    /** The flags Back returns with result 55: nudata, ggpic, usrdata. */
    private String back(GroupChatSetting settings) {
        settings.onBackPressed();
        Bundle flags = shadowOf(settings).getResultIntent().getExtras();
        assertEquals(55, shadowOf(settings).getResultCode());
        // The empty string makes the expression a string concatenation rather than integer
        // addition. For example, nudata 0, ggpic 1 and usrdata 0 give "010", not 1.
        return flags.getInt("nudata") + "" + flags.getInt("ggpic") + flags.getInt("usrdata");
    }

    @Test
    public void saveReturnsNameStatusAndColourAndRefusesAnEmptyName() {
        GroupChatSetting settings = open();
        assertEquals("Gr", text(settings.findViewById(R.id.enterName)));
        ((EditText) settings.findViewById(R.id.enterName)).setText("");
        // With an empty name, Save shows a toast and the screen stays open.
        tap(settings, "Save");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        ((EditText) settings.findViewById(R.id.enterName)).setText("New");
        settings.findViewById(R.id.RbNone).performClick();
        // Only the last tapped status counts: RbNone is overridden by RbActive, so the result says
        // "Active now".
        settings.findViewById(R.id.RbActive).performClick();
        settings.findViewById(R.id.c7).performClick();
        tap(settings, "Save");
        Bundle result = shadowOf(settings).getResultIntent().getExtras();
        assertEquals(5, shadowOf(settings).getResultCode());
        // Save returns code 5 with all three flags at 0, since nothing was changed through the
        // member list or the picture.
        assertEquals("Active now|New|c7|000", result.getString("Activeago") + "|" + result.getString("GetName") + "|" + result.getString("selectedClr") + "|"
                + result.getInt("nudata") + result.getInt("ggpic") + result.getInt("usrdata"));
    }

    @Test
    public void colourTickMovesToTheLastTap() {
        GroupChatSetting settings = open();
        ImageView c3 = settings.findViewById(R.id.c3);
        c3.performClick();
        assertNotNull(c3.getDrawable());
        settings.findViewById(R.id.c5).performClick();
        // Only the last tapped colour keeps the tick drawable; the earlier one is cleared.
        assertNull(c3.getDrawable());
        assertNotNull(((ImageView) settings.findViewById(R.id.c5)).getDrawable());
    }

    @Test
    public void groupPictureFromGalleryIsSaved() {
        GroupChatSetting settings = open();
        settings.findViewById(R.id.gPic).performClick();
        answer(settings, Gallery.class, 4, 3, new Intent().putExtra("GalleryPic", "/sdcard/g.jpg"));
        assertEquals("/sdcard/g.jpg;", rows("Select MsgPic from ChatTables"));
        // Only the picture flag ggpic is set after a new group picture.
        assertEquals("010", back(settings));
    }

    @Test
    public void addsAMemberAndRefusesAnEmptyName() {
        GroupChatSetting settings = open();
        TextView empty = settings.findViewById(R.id.EmptyText);
        // The empty hint shows while the group has no members.
        assertEquals(View.VISIBLE, empty.getVisibility());
        AddNewUser user = addMember(settings, "");
        assertEquals("Plz Enter a Name.", ShadowToast.getTextOfLatestToast());
        // An empty member name is refused with a toast, and the add screen stays open.
        assertFalse(user.isFinishing());
        addMember(settings, "Al");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Al", text(item(settings.findViewById(R.id.mbRecView), 0), R.id.Uname));
        assertEquals("Al;", rows("Select Uname from UTbl1"));
        // Adding a member sets only nudata.
        assertEquals("100", back(settings));
    }

    @Test
    public void renamesAMemberAndChangesTheirPicture() {
        GroupChatSetting settings = open();
        addMember(settings, "Al");
        addMember(settings, "Bo");
        item(settings.findViewById(R.id.mbRecView), 1).findViewById(R.id.editUname).performClick();
        // The rename screen is started with the member's current name, "Bo", and its answer
        // rewrites that member's Uname.
        Intent rename = answer(settings, EditUname.class, 5, 5, new Intent().putExtra("Uname", "Ben"));
        assertEquals("Bo", rename.getStringExtra("EnterName"));
        assertEquals("Al;Ben;", rows("Select Uname from UTbl1"));
        item(settings.findViewById(R.id.mbRecView), 1).findViewById(R.id.Upic).performClick();
        answer(settings, Gallery.class, 3, 3, new Intent().putExtra("GalleryPic", "/sdcard/b.jpg"));
        // The new picture is saved as PicUri on the member's row, now found by the new name "Ben".
        assertEquals("/sdcard/b.jpg;", rows("Select PicUri from UTbl1 where Uname=?", "Ben"));
        assertEquals("Ben", text(item(settings.findViewById(R.id.mbRecView), 1), R.id.Uname));
        // The rename and the picture change set nudata and usrdata, while the group picture flag
        // stays 0.
        assertEquals("101", back(settings));
    }

    @Test
    public void selectGroupUserListsTheMembersAndReturnsTheTappedOne() {
        GroupChatSetting settings = open();
        Intent pick = new Intent().putExtra("TblID", 1);
        // The picker opened before any member is added shows its empty hint.
        SelectGroupUser none = launch(SelectGroupUser.class, pick);
        assertEquals(View.VISIBLE, none.findViewById(R.id.EmptyText).getVisibility());
        addMember(settings, "Al");
        addMember(settings, "Bo");
        SelectGroupUser select = launch(SelectGroupUser.class, pick);
        assertEquals(View.GONE, select.findViewById(R.id.EmptyText).getVisibility());
        View bo = item(select.findViewById(R.id.RecyclerViewID), 1);
        assertEquals("Bo", text(bo, R.id.Uname));
        bo.performClick();
        assertEquals(10, shadowOf(select).getResultCode());
        // Tapping the second listed member, Bo, returns result code 10 with Uid 1.
        assertEquals(1, shadowOf(select).getResultIntent().getIntExtra("Uid", -1));
    }
}
