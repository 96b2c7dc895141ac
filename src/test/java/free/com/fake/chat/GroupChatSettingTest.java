package free.com.fake.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The group settings screen, opened from the group's name, and the member picker. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes group 1 "Gr" with AddChat, opens it as MainActivity does and taps its name, which starts the settings. */
    private GroupChatSetting open() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AddChat add = Robolectric.buildActivity(AddChat.class, new Intent(app, AddChat.class).putExtra("isGroup", 1)).setup().get();
        ((EditText) add.findViewById(R.id.getNewChatname)).setText("Gr");
        add.findViewById(R.id.saveNewChatbtn).performClick();
        FakeChatGroup group = Robolectric.buildActivity(FakeChatGroup.class, new Intent(app, FakeChatGroup.class).putExtra("TableId", 1)).setup().get();
        group.findViewById(R.id.NameTxt).performClick();
        GroupChatSetting settings = Robolectric.buildActivity(GroupChatSetting.class, shadowOf(group).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return settings;
    }

    /** Hands the screen started last its result, as that screen returns it; gives the intent that started it. */
    private Intent answer(Activity activity, int code, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, code, data);
        idle();
        return started.intent;
    }

    private void tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Taps "Add member" and saves the name in the AddNewUser screen it starts, then hands its result back. */
    private AddNewUser addMember(GroupChatSetting settings, String name) {
        tap(settings, "Add member");
        Intent add = shadowOf(settings).getNextStartedActivityForResult().intent;
        AddNewUser user = Robolectric.buildActivity(AddNewUser.class, add).setup().get();
        ((EditText) user.findViewById(R.id.getNewChatname)).setText(name);
        user.findViewById(R.id.saveNewChatbtn).performClick();
        shadowOf(settings).receiveResult(add, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
        idle();
        return user;
    }

    private View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rows(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor cursor = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            out.append(cursor.getString(0)).append(";");
        }
        cursor.close();
        db.close();
        return out.toString();
    }

    /** The flags Back returns with result 55: nudata, ggpic, usrdata. */
    private String back(GroupChatSetting settings) {
        settings.onBackPressed();
        Bundle flags = shadowOf(settings).getResultIntent().getExtras();
        assertEquals(55, shadowOf(settings).getResultCode());
        return flags.getInt("nudata") + "" + flags.getInt("ggpic") + flags.getInt("usrdata");
    }

    @Test
    public void saveReturnsNameStatusAndColourAndRefusesAnEmptyName() {
        GroupChatSetting settings = open();
        assertEquals("Gr", ((EditText) settings.findViewById(R.id.enterName)).getText().toString());
        ((EditText) settings.findViewById(R.id.enterName)).setText("");
        tap(settings, "Save");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        ((EditText) settings.findViewById(R.id.enterName)).setText("New");
        settings.findViewById(R.id.RbNone).performClick();
        settings.findViewById(R.id.RbActive).performClick();
        settings.findViewById(R.id.c7).performClick();
        tap(settings, "Save");
        Bundle result = shadowOf(settings).getResultIntent().getExtras();
        assertEquals(5, shadowOf(settings).getResultCode());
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
        assertNull(c3.getDrawable());
        assertNotNull(((ImageView) settings.findViewById(R.id.c5)).getDrawable());
    }

    @Test
    public void groupPictureFromGalleryIsSaved() {
        GroupChatSetting settings = open();
        settings.findViewById(R.id.gPic).performClick();
        answer(settings, 3, new Intent().putExtra("GalleryPic", "/sdcard/g.jpg"));
        assertEquals("/sdcard/g.jpg;", rows("Select MsgPic from ChatTables"));
        assertEquals("010", back(settings));
    }

    @Test
    public void addsAMemberAndRefusesAnEmptyName() {
        GroupChatSetting settings = open();
        TextView empty = settings.findViewById(R.id.EmptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        AddNewUser user = addMember(settings, "");
        assertEquals("Plz Enter a Name.", ShadowToast.getTextOfLatestToast());
        assertFalse(user.isFinishing());
        addMember(settings, "Al");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Al", ((TextView) item(settings.findViewById(R.id.mbRecView), 0).findViewById(R.id.Uname)).getText().toString());
        assertEquals("Al;", rows("Select Uname from UTbl1"));
        assertEquals("100", back(settings));
    }

    @Test
    public void renamesAMemberAndChangesTheirPicture() {
        GroupChatSetting settings = open();
        addMember(settings, "Al");
        addMember(settings, "Bo");
        View bo = item(settings.findViewById(R.id.mbRecView), 1);
        bo.findViewById(R.id.editUname).performClick();
        Intent rename = answer(settings, 5, new Intent().putExtra("Uname", "Ben"));
        assertEquals(EditUname.class.getName() + "|Bo", rename.getComponent().getClassName() + "|" + rename.getStringExtra("EnterName"));
        assertEquals("Al;Ben;", rows("Select Uname from UTbl1"));
        item(settings.findViewById(R.id.mbRecView), 1).findViewById(R.id.Upic).performClick();
        answer(settings, 3, new Intent().putExtra("GalleryPic", "/sdcard/b.jpg"));
        assertEquals("/sdcard/b.jpg;", rows("Select PicUri from UTbl1 where Uname='Ben'"));
        assertEquals("Ben", ((TextView) item(settings.findViewById(R.id.mbRecView), 1).findViewById(R.id.Uname)).getText().toString());
        assertEquals("101", back(settings));
    }

    @Test
    public void selectGroupUserListsTheMembersAndReturnsTheTappedOne() {
        GroupChatSetting settings = open();
        Intent pick = new Intent(app, SelectGroupUser.class).putExtra("TblID", 1);
        SelectGroupUser none = Robolectric.buildActivity(SelectGroupUser.class, pick).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.EmptyText).getVisibility());
        addMember(settings, "Al");
        addMember(settings, "Bo");
        SelectGroupUser select = Robolectric.buildActivity(SelectGroupUser.class, pick).setup().get();
        assertEquals(View.GONE, select.findViewById(R.id.EmptyText).getVisibility());
        View bo = item(select.findViewById(R.id.RecyclerViewID), 1);
        assertEquals("Bo", ((TextView) bo.findViewById(R.id.Uname)).getText().toString());
        bo.performClick();
        assertEquals(10, shadowOf(select).getResultCode());
        assertEquals(1, shadowOf(select).getResultIntent().getIntExtra("Uid", -1));
    }
}
