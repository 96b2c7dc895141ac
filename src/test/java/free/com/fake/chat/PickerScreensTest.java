/*
 * Robolectric tests for screens that hand a choice back as an activity result. Each test launches
 * one screen with an intent, works its views, and checks the toast, the finishing state, and the
 * result code and extras left for the caller. MediaStoreProvider, registered under the "media"
 * authority, holds an in-memory images table. Gallery queries pictures from it, and ScreenShot
 * inserts one and writes its bytes into it. Result codes checked are Gallery 3, AddEmojis 8,
 * DateActivity 6, VoiceActivity 10, EditMsg 11, and 5 for both NameSet and EditUname.
 */
package free.com.fake.chat;

import static free.com.fake.chat.TestHelper.PKG;
import static free.com.fake.chat.TestHelper.grant;
import static free.com.fake.chat.TestHelper.idle;
import static free.com.fake.chat.TestHelper.item;
import static free.com.fake.chat.TestHelper.launch;
import static free.com.fake.chat.TestHelper.lay;
import static free.com.fake.chat.TestHelper.loaded;
import static free.com.fake.chat.TestHelper.picture;
import static free.com.fake.chat.TestHelper.save;
import static free.com.fake.chat.TestHelper.tap;
import static free.com.fake.chat.TestHelper.text;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Gallery, AddEmojis, DateActivity, VoiceActivity, EditMsg, NameSet, EditUname, AddNewUser, ScreenShot. */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    /** The phone's media store, standing in for authority "media": one images table in memory. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Opened in onCreate. Each setupContentProvider call builds a new provider, so every test
         * starts with an empty table.
         */
        SQLiteDatabase db;
        /**
         * Collects the bytes written to any inserted item. With a single stream, writes to several
         * items would run together.
         */
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns the app may project or filter on. query passes the projection through, so
            // asking for a column absent here makes SQLite throw instead of returning nulls.
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " bucket_display_name TEXT, _display_name TEXT, mime_type TEXT,"
                    + " date_added INT, date_modified INT, is_pending INT)");
            return true;
        }

        /**
         * Sets only path and album; the other columns stay null. _id grows with each call, so the
         * last picture added has the highest id.
         */
        void add(String path, String album) {
            ContentValues v = new ContentValues();
            v.put("_data", path);
            v.put("bucket_display_name", album);
            db.insert("images", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, and the caller's selection, arguments and sort order run as real
            // SQL on the one table. A query on an item uri therefore still returns every row.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri, so the first insert returns the uri ending in
            // /1. That item uri is then bound to stored.
            Uri item = ContentUris.withAppendedId(uri, db.insert("images", null, values));
            // Robolectric can't close a provider's file descriptors on this JDK, so the bytes
            // written to the new item land here.
            shadowOf(getContext().getContentResolver()).registerOutputStream(item, stored);
            return item;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The passed selection is ignored. The row is the one whose _id equals the uri's last
            // path segment, for example 1 for the first inserted item.
            return db.update("images", values, "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports JPEG, matching the share type checked in the screenshot test.
            return "image/jpeg";
        }
    }

    /** Taps each shown picture in turn and collects the path that each tap returns with result 3. */
    private static List<String> picks(Gallery gallery, RecyclerView rv) {
        // Only children laid out now are visited. Each click must leave result 3, and the
        // GalleryPic extra of the result intent is recorded in tap order.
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
            // Each visible row becomes "album count;", for example "A 2;" for an album of two
            // pictures.
            rows.append(text(row, R.id.textAlbum)).append(' ').append(text(row, R.id.textSizee)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void galleryShowsPicturesNewestFirstAndAlbumsAndReturnsThePickedPath() {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Added in the order a1, b1, a2. The grid must list them the other way round, a2, b1, a1,
        // four to a row.
        media.add("/sdcard/A/a1.jpg", "A");
        media.add("/sdcard/B/b1.jpg", "B");
        media.add("/sdcard/A/a2.jpg", "A");
        Gallery gallery = launch(Gallery.class, new Intent());
        RecyclerView rv = gallery.findViewById(R.id.RecyclerViewID);
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(List.of("/sdcard/A/a2.jpg", "/sdcard/B/b1.jpg", "/sdcard/A/a1.jpg"), picks(gallery, rv));

        ((TabLayout) gallery.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 switches the same RecyclerView to the album list: A with two pictures, then B with
        // one.
        assertEquals("A 2;B 1;", albums(rv));
        // Tapping album A brings back a four-column grid holding only its two pictures, newest
        // first.
        rv.getChildAt(0).performClick();
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(List.of("/sdcard/A/a2.jpg", "/sdcard/A/a1.jpg"), picks(gallery, rv));
        // Back inside an album returns to the album list, not out of the screen. The layout is no
        // longer a grid, and both albums show again.
        gallery.onBackPressed();
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("A 2;B 1;", albums(rv));
    }

    /** A picture with no album name, as in the storage root, makes an album of its own. */
    @Test
    public void galleryListsPicturesWithNoAlbumNameAsAnAlbum() {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // With a null album name the row reads " 1;": an empty name followed by its count. It
        // comes first, and tapping it shows only root.jpg.
        media.add("/sdcard/root.jpg", null);
        media.add("/sdcard/A/a1.jpg", "A");
        Gallery gallery = launch(Gallery.class, new Intent());
        RecyclerView rv = gallery.findViewById(R.id.RecyclerViewID);
        ((TabLayout) gallery.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(" 1;A 1;", albums(rv));
        rv.getChildAt(0).performClick();
        assertEquals(List.of("/sdcard/root.jpg"), picks(gallery, rv));
    }

    @Test
    public void galleryWithNoPicturesShowsEmptyGridAndAlbumList() {
        // The provider exists but holds no picture, so both the grid and the album list must have
        // zero items without failing.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Gallery gallery = launch(Gallery.class, new Intent());
        RecyclerView rv = gallery.findViewById(R.id.RecyclerViewID);
        assertEquals(0, rv.getAdapter().getItemCount());
        ((TabLayout) gallery.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void addEmojisReturnsTheTappedEmojiAsResourceUri() {
        AddEmojis emojis = launch(AddEmojis.class, new Intent());
        RecyclerView rv = emojis.findViewById(R.id.RecyclerViewID);
        // 276 emojis in four columns. Scrolling to 275 lays out the last one so it can be clicked.
        // It must return result 8 with the resource URI of drawable z276 in EmojiUrl.
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(276, rv.getAdapter().getItemCount());
        rv.scrollToPosition(275);
        item(rv, 275).performClick();
        assertEquals(8, shadowOf(emojis).getResultCode());
        assertEquals(PKG + R.drawable.z276,
                shadowOf(emojis).getResultIntent().getStringExtra("EmojiUrl"));
    }

    private static void pickDate(DateActivity date) {
        tap(date, "Date");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January.
        dialog.updateDate(2026, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(DateActivity date) {
        tap(date, "Time");
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes 24-hour values. 15 and 5 show as "3:05 PM" in 12-hour mode and as
        // "15:05" once the switch selects 24 hours.
        dialog.updateTime(15, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void dateYearlyFillsBothRowsAndReturnsTheFullDate() {
        DateActivity date = launch(DateActivity.class, new Intent());
        // The date and time rows stay hidden until a repeat mode is chosen; yearly shows the date
        // row.
        assertEquals(View.GONE, date.findViewById(R.id.layoutSetDate).getVisibility());
        date.findViewById(R.id.yearlyRdBtn).performClick();
        assertEquals(View.VISIBLE, date.findViewById(R.id.layoutSetDate).getVisibility());
        pickDate(date);
        pickTime(date);
        assertEquals("Jan 5, 2026", text(date.findViewById(R.id.datepicktext)));
        assertEquals("3:05 PM", text(date.findViewById(R.id.timepicktext)));
        // The summary joins the date label, " at " and the time label. Done returns that same text
        // with result 6.
        assertEquals("Jan 5, 2026 at 3:05 PM", text(date.findViewById(R.id.DateAndTime)));
        tap(date, "Done");
        assertEquals(6, shadowOf(date).getResultCode());
        assertEquals("Jan 5, 2026 at 3:05 PM", shadowOf(date).getResultIntent().getStringExtra("GetDate"));
    }

    @Test
    public void dateDailyShowsOnlyTheTimeIn24HoursWhenSwitched() {
        DateActivity date = launch(DateActivity.class, new Intent());
        date.findViewById(R.id.dailyRdBtn).performClick();
        assertEquals(View.GONE, date.findViewById(R.id.layoutSetDate).getVisibility());
        // Daily hides the date row and keeps the time row. Checking the switch puts the time in
        // 24-hour form, and the result is just that time followed by a trailing space.
        assertEquals(View.VISIBLE, date.findViewById(R.id.layoutSetTime).getVisibility());
        ((Switch) date.findViewById(R.id.Switch)).setChecked(true);
        pickTime(date);
        tap(date, "Done");
        assertEquals("15:05 ", shadowOf(date).getResultIntent().getStringExtra("GetDate"));
    }

    @Test
    public void dateDoneWithoutModeOrWithAPartMissingIsRefused() {
        DateActivity date = launch(DateActivity.class, new Intent());
        tap(date, "Done");
        // Done with no mode chosen is refused with a toast, and the screen stays open.
        assertEquals("Set Date & Time properly", ShadowToast.getTextOfLatestToast());
        assertFalse(date.isFinishing());
        date.findViewById(R.id.monthlyRdBtn).performClick();
        pickTime(date);
        // Reset so that the next check sees a fresh toast, not the one left by the first refusal.
        ShadowToast.reset();
        tap(date, "Done");
        assertEquals("Set Date & Time properly", ShadowToast.getTextOfLatestToast());
        assertFalse(date.isFinishing());
        pickDate(date);
        tap(date, "Done");
        // Monthly needs both parts. Once the date is picked too, the result leaves out the year,
        // unlike yearly.
        assertEquals("Jan 5 at 3:05 PM", shadowOf(date).getResultIntent().getStringExtra("GetDate"));
    }

    @Test
    public void voiceReturnsTimeAndDirection() {
        VoiceActivity voice = launch(VoiceActivity.class, new Intent());
        ((EditText) voice.findViewById(R.id.timeID)).setText("0:15");
        // RrecID sets MsgType 1. With time "0:15", Save returns result 10 with VoiceTime and that
        // type.
        voice.findViewById(R.id.RrecID).performClick();
        tap(voice, "Save");
        assertEquals(10, shadowOf(voice).getResultCode());
        assertEquals("0:15", shadowOf(voice).getResultIntent().getStringExtra("VoiceTime"));
        assertEquals(1, shadowOf(voice).getResultIntent().getIntExtra("MsgType", -1));
    }

    @Test
    public void voiceRefusesAnEmptyTimeAndSendsAsSentAfterSwitchingBack() {
        VoiceActivity voice = launch(VoiceActivity.class, new Intent());
        tap(voice, "Save");
        assertEquals("Plz set time.", ShadowToast.getTextOfLatestToast());
        assertFalse(voice.isFinishing());
        ((EditText) voice.findViewById(R.id.timeID)).setText("1:00");
        voice.findViewById(R.id.RrecID).performClick();
        // The last direction tapped wins: RsendID after RrecID sets MsgType back to 0.
        voice.findViewById(R.id.RsendID).performClick();
        tap(voice, "Save");
        assertEquals(0, shadowOf(voice).getResultIntent().getIntExtra("MsgType", -1));
    }

    @Test
    public void editMsgReturnsTheTextWithItsId() {
        // EnterName fills the field, and iD is echoed back unchanged along with the edited text.
        EditMsg edit = launch(EditMsg.class, new Intent().putExtra("EnterName", "hi").putExtra("iD", 4));
        assertEquals("hi", text(edit.findViewById(R.id.getNewChatname)));
        save(edit, "hello");
        assertEquals(11, shadowOf(edit).getResultCode());
        assertEquals("hello", shadowOf(edit).getResultIntent().getStringExtra("Uname"));
        assertEquals(4, shadowOf(edit).getResultIntent().getIntExtra("iD", 0));
    }

    @Test
    public void editMsgRefusesEmptyTextAndBackCancels() {
        EditMsg edit = launch(EditMsg.class, new Intent().putExtra("EnterName", "").putExtra("iD", 4));
        edit.findViewById(R.id.saveNewChatbtn).performClick();
        assertEquals("Plz write some text.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        // Back after a refused save finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void nameSetReturnsNameStatusAndTheLastTickedColour() {
        NameSet set = launch(NameSet.class, new Intent().putExtra("EnterName", "Ann"));
        assertEquals("Ann", text(set.findViewById(R.id.enterName)));
        set.findViewById(R.id.RbActiveAgo).performClick();
        assertEquals("Active 2 hours ago", text(set.findViewById(R.id.activeText)));
        ImageView c3 = set.findViewById(R.id.c3);
        ImageView c5 = set.findViewById(R.id.c5);
        // Ticking an option shows a drawable on it and clears the previous option's drawable. Only
        // the last tick survives, and selectedClr names it.
        c3.performClick();
        assertNotNull(c3.getDrawable());
        c5.performClick();
        assertNull(c3.getDrawable());
        assertNotNull(c5.getDrawable());
        tap(set, "Save");
        Intent result = shadowOf(set).getResultIntent();
        assertEquals(5, shadowOf(set).getResultCode());
        assertEquals("Ann", result.getStringExtra("GetName"));
        assertEquals("Active 2 hours ago", result.getStringExtra("Activeago"));
        assertEquals("c5", result.getStringExtra("selectedClr"));
    }

    @Test
    public void nameSetRefusesAnEmptyNameAndDefaultsToActiveNowAndC0() {
        NameSet set = launch(NameSet.class, new Intent().putExtra("EnterName", ""));
        tap(set, "Save");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        ((EditText) set.findViewById(R.id.enterName)).setText("Ann");
        // Choosing Active after Active ago resets the status. With no option ticked, the colour
        // falls back to "c0".
        set.findViewById(R.id.RbActiveAgo).performClick();
        set.findViewById(R.id.RbActive).performClick();
        assertEquals("Active now", text(set.findViewById(R.id.activeText)));
        tap(set, "Save");
        assertEquals("Active now", shadowOf(set).getResultIntent().getStringExtra("Activeago"));
        assertEquals("c0", shadowOf(set).getResultIntent().getStringExtra("selectedClr"));
    }

    @Test
    public void editUnameReturnsTheNewName() {
        EditUname edit = launch(EditUname.class, new Intent().putExtra("EnterName", "Bob"));
        assertEquals("Bob", text(edit.findViewById(R.id.getNewChatname)));
        save(edit, "Rob");
        // EditUname answers with result 5, where EditMsg uses 11.
        assertEquals(5, shadowOf(edit).getResultCode());
        assertEquals("Rob", shadowOf(edit).getResultIntent().getStringExtra("Uname"));
    }

    @Test
    public void editUnameRefusesAnEmptyNameAndBackCancels() {
        EditUname edit = launch(EditUname.class, new Intent().putExtra("EnterName", ""));
        edit.findViewById(R.id.saveNewChatbtn).performClick();
        assertEquals("Plz Enter a Name.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    /** insertImage decodes the file with ImageDecoder, which only native graphics can do here. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void screenShotShowsTheFileAndSharesItThroughTheMediaStore() throws Exception {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // picture() supplies the file path as SSLink. After the image loads, the progress bar must
        // be hidden.
        ScreenShot screen = launch(ScreenShot.class, new Intent().putExtra("SSLink", picture()));
        loaded(screen.findViewById(R.id.ssimg), null);
        View bar = screen.findViewById(R.id.progressBar);
        assertEquals(View.GONE, bar.getVisibility());

        // Without storage permission, the tap keeps the bar hidden and queues exactly one
        // activity-for-result, consumed here. It asks for write storage, then read storage, in
        // that order.
        screen.findViewById(R.id.shareSS).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(screen).getNextStartedActivityForResult();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(shadowOf(screen).getLastRequestedPermission().requestedPermissions));

        // Once permission is granted, the same tap shows the bar while sharing runs. It starts a
        // chooser for result that wraps an image/jpeg SEND intent.
        grant();
        screen.findViewById(R.id.shareSS).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stored = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri is the item the screen inserted. Because query ignores the uri, the first
        // row is that item, and its is_pending must have been cleared to 0.
        Cursor c = media.query(stored, new String[]{"is_pending"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        // Checks the first two bytes the screen wrote into the item, so an empty or failed write
        // fails here.
        assertEquals((byte) 0xFF, media.stored.toByteArray()[0]);
        assertEquals((byte) 0xD8, media.stored.toByteArray()[1]);

        // Returning from the chooser with RESULT_OK hides the bar again.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
