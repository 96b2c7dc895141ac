package free.com.fake.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Gallery, AddEmojis, DateActivity, VoiceActivity, EditMsg, NameSet, EditUname, AddNewUser, ScreenShot. */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    /** The phone's media store, standing in for authority "media": one images table in memory. */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " bucket_display_name TEXT, _display_name TEXT, mime_type TEXT,"
                    + " date_added INT, date_modified INT, is_pending INT)");
            return true;
        }

        void add(String path, String album) {
            ContentValues v = new ContentValues();
            v.put("_data", path);
            v.put("bucket_display_name", album);
            db.insert("images", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri item = ContentUris.withAppendedId(uri, db.insert("images", null, values));
            // Robolectric can't close a provider's file descriptors on this JDK, so the bytes
            // written to the new item land here.
            shadowOf(getContext().getContentResolver()).registerOutputStream(item, stored);
            return item;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.getNewChatname)).setText(text);
    }

    private static void lay(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /** Taps each shown picture in turn and collects the path that each tap returns with result 3. */
    private static List<String> picks(Gallery gallery, RecyclerView rv) {
        lay(rv);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).performClick();
            assertEquals(3, shadowOf(gallery).getResultCode());
            paths.add(shadowOf(gallery).getResultIntent().getStringExtra("GalleryPic"));
        }
        return paths;
    }

    private static String albums(RecyclerView rv) {
        lay(rv);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.textAlbum)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.textSizee)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void galleryShowsPicturesNewestFirstAndAlbumsAndReturnsThePickedPath() {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        media.add("/sdcard/A/a1.jpg", "A");
        media.add("/sdcard/B/b1.jpg", "B");
        media.add("/sdcard/A/a2.jpg", "A");
        Gallery gallery = start(Gallery.class, new Intent());
        RecyclerView rv = gallery.findViewById(R.id.RecyclerViewID);
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(List.of("/sdcard/A/a2.jpg", "/sdcard/B/b1.jpg", "/sdcard/A/a1.jpg"), picks(gallery, rv));

        ((TabLayout) gallery.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals("A 2;B 1;", albums(rv));
        rv.getChildAt(0).performClick();
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(List.of("/sdcard/A/a2.jpg", "/sdcard/A/a1.jpg"), picks(gallery, rv));
        gallery.onBackPressed();
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("A 2;B 1;", albums(rv));
    }

    @Test
    public void galleryWithNoPicturesShowsEmptyGridAndAlbumList() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Gallery gallery = start(Gallery.class, new Intent());
        RecyclerView rv = gallery.findViewById(R.id.RecyclerViewID);
        assertEquals(0, rv.getAdapter().getItemCount());
        ((TabLayout) gallery.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void addEmojisReturnsTheTappedEmojiAsResourceUri() {
        AddEmojis emojis = start(AddEmojis.class, new Intent());
        RecyclerView rv = emojis.findViewById(R.id.RecyclerViewID);
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(276, rv.getAdapter().getItemCount());
        rv.scrollToPosition(275);
        lay(rv);
        rv.findViewHolderForAdapterPosition(275).itemView.performClick();
        assertEquals(8, shadowOf(emojis).getResultCode());
        assertEquals("android.resource://free.com.fake.chat/" + R.drawable.z276,
                shadowOf(emojis).getResultIntent().getStringExtra("EmojiUrl"));
    }

    private static void pickDate(DateActivity date) {
        click(date, "Date");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void pickTime(DateActivity date) {
        click(date, "Time");
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(15, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void dateYearlyFillsBothRowsAndReturnsTheFullDate() {
        DateActivity date = start(DateActivity.class, new Intent());
        assertEquals(View.GONE, date.findViewById(R.id.layoutSetDate).getVisibility());
        date.findViewById(R.id.yearlyRdBtn).performClick();
        assertEquals(View.VISIBLE, date.findViewById(R.id.layoutSetDate).getVisibility());
        pickDate(date);
        pickTime(date);
        assertEquals("Jan 5, 2026", text(date, R.id.datepicktext));
        assertEquals("3:05 PM", text(date, R.id.timepicktext));
        assertEquals("Jan 5, 2026 at 3:05 PM", text(date, R.id.DateAndTime));
        click(date, "Done");
        assertEquals(6, shadowOf(date).getResultCode());
        assertEquals("Jan 5, 2026 at 3:05 PM", shadowOf(date).getResultIntent().getStringExtra("GetDate"));
    }

    @Test
    public void dateDailyShowsOnlyTheTimeIn24HoursWhenSwitched() {
        DateActivity date = start(DateActivity.class, new Intent());
        date.findViewById(R.id.dailyRdBtn).performClick();
        assertEquals(View.GONE, date.findViewById(R.id.layoutSetDate).getVisibility());
        assertEquals(View.VISIBLE, date.findViewById(R.id.layoutSetTime).getVisibility());
        ((Switch) date.findViewById(R.id.Switch)).setChecked(true);
        pickTime(date);
        click(date, "Done");
        assertEquals("15:05 ", shadowOf(date).getResultIntent().getStringExtra("GetDate"));
    }

    @Test
    public void dateDoneWithoutModeOrWithAPartMissingIsRefused() {
        DateActivity date = start(DateActivity.class, new Intent());
        click(date, "Done");
        assertEquals("Set Date & Time properly", ShadowToast.getTextOfLatestToast());
        assertFalse(date.isFinishing());
        date.findViewById(R.id.monthlyRdBtn).performClick();
        pickTime(date);
        ShadowToast.reset();
        click(date, "Done");
        assertEquals("Set Date & Time properly", ShadowToast.getTextOfLatestToast());
        assertFalse(date.isFinishing());
        pickDate(date);
        click(date, "Done");
        assertEquals("Jan 5 at 3:05 PM", shadowOf(date).getResultIntent().getStringExtra("GetDate"));
    }

    @Test
    public void voiceReturnsTimeAndDirection() {
        VoiceActivity voice = start(VoiceActivity.class, new Intent());
        ((EditText) voice.findViewById(R.id.timeID)).setText("0:15");
        voice.findViewById(R.id.RrecID).performClick();
        click(voice, "Save");
        assertEquals(10, shadowOf(voice).getResultCode());
        assertEquals("0:15", shadowOf(voice).getResultIntent().getStringExtra("VoiceTime"));
        assertEquals(1, shadowOf(voice).getResultIntent().getIntExtra("MsgType", -1));
    }

    @Test
    public void voiceRefusesAnEmptyTimeAndSendsAsSentAfterSwitchingBack() {
        VoiceActivity voice = start(VoiceActivity.class, new Intent());
        click(voice, "Save");
        assertEquals("Plz set time.", ShadowToast.getTextOfLatestToast());
        assertFalse(voice.isFinishing());
        ((EditText) voice.findViewById(R.id.timeID)).setText("1:00");
        voice.findViewById(R.id.RrecID).performClick();
        voice.findViewById(R.id.RsendID).performClick();
        click(voice, "Save");
        assertEquals(0, shadowOf(voice).getResultIntent().getIntExtra("MsgType", -1));
    }

    @Test
    public void editMsgReturnsTheTextWithItsId() {
        EditMsg edit = start(EditMsg.class, new Intent().putExtra("EnterName", "hi").putExtra("iD", 4));
        assertEquals("hi", text(edit, R.id.getNewChatname));
        type(edit, "hello");
        edit.findViewById(R.id.saveNewChatbtn).performClick();
        assertEquals(11, shadowOf(edit).getResultCode());
        assertEquals("hello", shadowOf(edit).getResultIntent().getStringExtra("Uname"));
        assertEquals(4, shadowOf(edit).getResultIntent().getIntExtra("iD", 0));
    }

    @Test
    public void editMsgRefusesEmptyTextAndBackCancels() {
        EditMsg edit = start(EditMsg.class, new Intent().putExtra("EnterName", "").putExtra("iD", 4));
        edit.findViewById(R.id.saveNewChatbtn).performClick();
        assertEquals("Plz write some text.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void nameSetReturnsNameStatusAndTheLastTickedColour() {
        NameSet set = start(NameSet.class, new Intent().putExtra("EnterName", "Ann"));
        assertEquals("Ann", text(set, R.id.enterName));
        set.findViewById(R.id.RbActiveAgo).performClick();
        assertEquals("Active 2 hours ago", text(set, R.id.activeText));
        ImageView c3 = set.findViewById(R.id.c3);
        ImageView c5 = set.findViewById(R.id.c5);
        c3.performClick();
        assertNotNull(c3.getDrawable());
        c5.performClick();
        assertNull(c3.getDrawable());
        assertNotNull(c5.getDrawable());
        click(set, "Save");
        Intent result = shadowOf(set).getResultIntent();
        assertEquals(5, shadowOf(set).getResultCode());
        assertEquals("Ann", result.getStringExtra("GetName"));
        assertEquals("Active 2 hours ago", result.getStringExtra("Activeago"));
        assertEquals("c5", result.getStringExtra("selectedClr"));
    }

    @Test
    public void nameSetRefusesAnEmptyNameAndDefaultsToActiveNowAndC0() {
        NameSet set = start(NameSet.class, new Intent().putExtra("EnterName", ""));
        click(set, "Save");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        ((EditText) set.findViewById(R.id.enterName)).setText("Ann");
        set.findViewById(R.id.RbActiveAgo).performClick();
        set.findViewById(R.id.RbActive).performClick();
        assertEquals("Active now", text(set, R.id.activeText));
        click(set, "Save");
        assertEquals("Active now", shadowOf(set).getResultIntent().getStringExtra("Activeago"));
        assertEquals("c0", shadowOf(set).getResultIntent().getStringExtra("selectedClr"));
    }

    @Test
    public void editUnameReturnsTheNewName() {
        EditUname edit = start(EditUname.class, new Intent().putExtra("EnterName", "Bob"));
        assertEquals("Bob", text(edit, R.id.getNewChatname));
        type(edit, "Rob");
        edit.findViewById(R.id.saveNewChatbtn).performClick();
        assertEquals(5, shadowOf(edit).getResultCode());
        assertEquals("Rob", shadowOf(edit).getResultIntent().getStringExtra("Uname"));
    }

    @Test
    public void addNewUserInsertsTheMemberWithTheDefaultPicture() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("FakeChatDB.db", 0, null);
        db.execSQL("CREATE TABLE UTbl3(Uid INTEGER PRIMARY KEY AUTOINCREMENT, Uname String, PicUri String, isDel INT, unique(Uid))");
        AddNewUser add = start(AddNewUser.class, new Intent().putExtra("TblID", 3));
        type(add, "Cara");
        add.findViewById(R.id.saveNewChatbtn).performClick();
        assertEquals(1, shadowOf(add).getResultCode());
        Cursor c = db.rawQuery("Select Uname, PicUri from UTbl3", null);
        assertTrue(c.moveToFirst());
        assertEquals("Cara", c.getString(0));
        assertEquals("android.resource://free.com.fake.chat/" + R.drawable.defpro, c.getString(1));
        assertEquals(1, c.getCount());
    }

    @Test
    public void groupMemberScreensRefuseAnEmptyNameAndBackCancels() {
        Activity[] screens = {start(EditUname.class, new Intent().putExtra("EnterName", "")),
                start(AddNewUser.class, new Intent().putExtra("TblID", 3))};
        for (Activity screen : screens) {
            ShadowToast.reset();
            screen.findViewById(R.id.saveNewChatbtn).performClick();
            assertEquals("Plz Enter a Name.", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
    }

    /** insertImage decodes the file with ImageDecoder, which only native graphics can do here. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void screenShotShowsTheFileAndSharesItThroughTheMediaStore() throws Exception {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        ScreenShot screen = start(ScreenShot.class, new Intent().putExtra("SSLink", shot.getAbsolutePath()));
        ImageView img = screen.findViewById(R.id.ssimg);
        for (int i = 0; i < 50 && img.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull(img.getDrawable());
        View bar = screen.findViewById(R.id.progressBar);
        assertEquals(View.GONE, bar.getVisibility());

        screen.findViewById(R.id.shareSS).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(screen).getNextStartedActivityForResult();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(shadowOf(screen).getLastRequestedPermission().requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.shareSS).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stored = share.getParcelableExtra(Intent.EXTRA_STREAM);
        Cursor c = media.query(stored, new String[]{"is_pending"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        assertEquals((byte) 0xFF, media.stored.toByteArray()[0]);
        assertEquals((byte) 0xD8, media.stored.toByteArray()[1]);

        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
