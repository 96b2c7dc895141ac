package free.com.fake.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** What the test classes share, each written once. */
final class TestHelper {
    static final String PKG = "android.resource://free.com.fake.chat/";

    private TestHelper() {
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** MainActivity makes ChatTables, AddChat saves chat 1 (a group if isGroup is 1), and it opens in this screen. */
    static <T extends Activity> T openChat(Class<T> screen, String name, int isGroup) {
        Robolectric.buildActivity(MainActivity.class).setup();
        save(launch(AddChat.class, new Intent().putExtra("isGroup", isGroup)), name);
        return reopen(screen);
    }

    /** Opens chat 1 in this screen, as MainActivity opens it. */
    static <T extends Activity> T reopen(Class<T> screen) {
        T chat = launch(screen, new Intent().putExtra("TableId", 1));
        idle();
        return chat;
    }

    /** Types the name into AddChat, AddNewUser, EditMsg or EditUname and taps save. */
    static <T extends Activity> T save(T screen, String name) {
        ((EditText) screen.findViewById(R.id.getNewChatname)).setText(name);
        screen.findViewById(R.id.saveNewChatbtn).performClick();
        return screen;
    }

    /** AddNewUser adds a member to group 1. */
    static void addMember(String name) {
        save(launch(AddNewUser.class, new Intent().putExtra("TblID", 1)), name);
    }

    /** Taps "Add member" in the group settings, saves the name in AddNewUser and hands its result back. */
    static AddNewUser addMember(Activity settings, String name) {
        tap(settings, "Add member");
        AddNewUser user = save(launch(AddNewUser.class, shadowOf(settings).peekNextStartedActivityForResult().intent), name);
        answer(settings, AddNewUser.class, 1, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
        return user;
    }

    /** Types the text and picks send or receive, R.string.send or R.string.receive. */
    static void send(Activity chat, String text, int side) {
        ((EditText) chat.findViewById(R.id.sendText)).setText(text);
        menu(chat.findViewById(R.id.sendBtn), side);
    }

    /** Receives the text in group 1 from the member that SelectGroupUser returns at this position. */
    static void receive(Activity group, String text, int member) {
        send(group, text, R.string.receive);
        Intent select = answer(group, SelectGroupUser.class, 10, 10, new Intent().putExtra("Uid", member));
        assertEquals(1, select.getIntExtra("TblID", 0));
    }

    /** Picks the item with this title in the popup menu shown last. */
    static void menu(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
            }
        }
        idle();
    }

    static void menu(int title) {
        menu(RuntimeEnvironment.getApplication().getString(title));
    }

    /** Taps the view, then the item with this title in the popup menu it opens. */
    static void menu(View anchor, int title) {
        anchor.performClick();
        menu(title);
    }

    /** The chat's plus, emoji, like and send buttons are tinted with this colour. */
    static void assertTint(Activity chat, int color) {
        PorterDuffColorFilter tint = new PorterDuffColorFilter(ContextCompat.getColor(chat, color), PorterDuff.Mode.SRC_IN);
        for (int id : new int[]{R.id.plusBtn, R.id.sendEmojiBtn, R.id.sendLike, R.id.sendBtn}) {
            assertEquals(tint, ((ImageView) chat.findViewById(id)).getColorFilter());
        }
    }

    /** Block shows the group's banner and unblock hides it. */
    static void assertBlockTogglesTheBanner(Activity group) {
        View banner = group.findViewById(R.id.blocklyout);
        menu(group.findViewById(R.id.BlockBtn), R.string.block);
        assertEquals(View.VISIBLE, banner.getVisibility());
        menu(group.findViewById(R.id.BlockBtn), R.string.unblock);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    /** The chat's only row is this date: Set seen from its menu keeps it, and only Delete removes it. */
    static void assertOnlyDeleteRemovesTheDate(Activity chat, String row) {
        menu(item(chat, 0).findViewById(R.id.dateTxt), R.string.set_seen);
        assertEquals(row, messages());
        menu(item(chat, 0).findViewById(R.id.dateTxt), R.string.delete);
        assertEquals("", messages());
    }

    /** Clicks the first view showing this word as text or description (views that only an android:onClick wires). */
    static void tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    /** The screen the activity started last for a result must be this one, for this request; gives its intent. */
    static Intent started(Activity activity, Class<?> screen, int request) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        return started.intent;
    }

    /** Checks the screen started last as started does, and hands the activity that screen's result. */
    static Intent answer(Activity activity, Class<?> screen, int request, int code, Intent data) {
        Intent intent = started(activity, screen, request);
        shadowOf(activity).receiveResult(intent, code, data);
        idle();
        return intent;
    }

    /** Measures and lays the list out on a 1080 x 1920 screen. */
    static RecyclerView lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row bound at this position of the list, laid out. */
    static View item(RecyclerView list, int position) {
        return lay(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row at this position of a chat screen's messages. */
    static View item(Activity chat, int position) {
        return item((RecyclerView) chat.findViewById(R.id.FakeChatRecyclerView), position);
    }

    static int online(Activity chat, int position) {
        return item(chat, position).findViewById(R.id.online).getVisibility();
    }

    /** For the rows of a chat screen from this position on, "o" where the online dot shows and "-" where not. */
    static String dots(Activity chat, int from) {
        StringBuilder dots = new StringBuilder();
        for (int i = from; i < ((RecyclerView) chat.findViewById(R.id.FakeChatRecyclerView)).getAdapter().getItemCount(); i++) {
            dots.append(online(chat, i) == View.VISIBLE ? "o" : "-");
        }
        return dots.toString();
    }

    /** The chat's count of menu actions since its last interstitial. */
    static int adlimit(Activity chat) throws ReflectiveOperationException {
        Field count = chat.getClass().getDeclaredField("adlimit");
        count.setAccessible(true);
        return count.getInt(chat);
    }

    /** The view types of a chat screen's messages, in order, joined by spaces. */
    static String kinds(Activity chat) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) chat.findViewById(R.id.FakeChatRecyclerView)).getAdapter();
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            kinds.append(i > 0 ? " " : "").append(adapter.getItemViewType(i));
        }
        return kinds.toString();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("FakeChatDB.db", 0, null);
    }

    /** Runs one statement on the app's database, its values bound. */
    static void sql(String sql, Object... values) {
        SQLiteDatabase db = db();
        db.execSQL(sql, values);
        db.close();
    }

    /** Every row the query gives, columns joined by "|", each row ended by ";". */
    static String rows(String sql, String... values) {
        SQLiteDatabase db = db();
        Cursor cursor = db.rawQuery(sql, values);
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

    /** The rows of chat 1's messages (Tbl1). */
    static String messages() {
        return rows("Select * from Tbl1");
    }

    /** Waits while Glide loads, until the view shows a drawable other than before; gives it. */
    static Drawable loaded(ImageView view, Drawable before) throws InterruptedException {
        for (int i = 0; i < 50 && (view.getDrawable() == null || view.getDrawable() == before); i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(view.getDrawable());
        assertNotSame(before, view.getDrawable());
        return view.getDrawable();
    }

    /** Writes a small JPEG, such as Gallery hands back, and gives its path. */
    static String picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }
}
