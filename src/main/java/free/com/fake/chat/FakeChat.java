/*
 * Shows one stored chat as a message list the user builds by hand, and saves every entry in
 * SQLite. The messages live in a per-chat table, Tbl<TableID>, and are mirrored in
 * mRecyclerViewItems. onCreate reads the chat's row from ChatTables (name, picture, status,
 * colour), creates the message table if needed and rebuilds the list from its rows. Popup menus
 * and helper screens started for a result lead back to onActivityResult, which inserts or updates
 * a row, appends to or changes the list, and notifies MyAdapter. MyAdapter picks one of nine
 * layouts per item and chooses bubble shape, padding and avatar by comparing each item's message
 * type with its neighbours'. Many handlers share the interstitial-ad counter adlimit, each with
 * its own threshold, and reset it to 1 whenever they show an ad.
 */
package free.com.fake.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FakeChat extends AppCompatActivity {

    /**
     * Ad pacing counter. Handlers that check it show an ad only once it passes their own
     * threshold: more than 9 for send/receive and picked emoji, more than 5 for voice messages and
     * edits, more than 2 for a new profile picture. Other handlers show an ad whenever one is
     * loaded and only reset the counter. Starting at 2 means the first send/receive ad comes on
     * the ninth use.
     */
    private int adlimit = 2;
    /**
     * True while the chat is shown as blocked. The block menu reads it to choose between the block
     * and unblock titles and to decide which way to switch the views.
     */
    private boolean block = false;
    private LinearLayout chatHideLayout, blockLayout;
    /**
     * The first three hold ChatTables columns 0, 2 and 3 of this chat; they stay null if no row
     * matches TableID. pickedImgUri holds the picture or emoji URI waiting to be sent; it is used
     * only when picc is 1 or 3.
     */
    private String MsgName, DpUri, Activeago, pickedImgUri = "";
    private RecyclerView recyclerView;
    /**
     * mRecyclerViewItems is the adapter's only data. Each insert into Tbl<TableID> is paired with
     * an append here, so list index i and the i-th row of the table refer to the same message.
     * Edit and delete depend on this by moving a rowid cursor to the adapter position.
     */
    private RecyclerView.Adapter mAdapter;
    private List<MsgType> mRecyclerViewItems = new ArrayList<>();
    private TextView Nametext, activeAgoTv, permText;
    private EditText sendText;
    private ImageView sendBtn, sdot, sendLike, ImgBtn, pickedImg, sendEmojis;
    private ConstraintLayout imgselectview;
    private ImageView plusBtn, voiceBtn, videoBtn;
    /**
     * TblID comes from the "TableId" extra and defaults to 1. It names both the ChatTables row and
     * the message table. newColor is a colour resource id, not a colour value, so every use passes
     * it through ContextCompat.getColor or setBackgroundResource.
     */
    private int TblID, newColor = R.color.c1;
    /**
     * Options for the two fixed resource-URI emoji rows in the adapter. Both caches are skipped,
     * and thumb_big is shown if loading fails.
     */
    private RequestOptions options = new RequestOptions()
            .error(R.drawable.thumb_big)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .priority(Priority.HIGH);
    private ConstraintLayout toolbar;
    /**
     * Kind of the message the next send/receive will write, using the same codes as the PicMsgs
     * column: 0 text, 1 picked picture, 3 emoji. Codes 2 (date) and 4 (voice) are written straight
     * from onActivityResult and never go through picc.
     */
    private int picc = 0;
    /**
     * Replaced in onCreate by a rounded-corner copy. The later diskCacheStrategy/skipMemoryCache
     * calls on it return the options that are actually applied.
     */
    private RequestOptions requestOptions = new RequestOptions();
    private InterstitialAd mInterstitialAd;
    /**
     * Colour code read from ChatTables or from the chat settings result. "c0", or any code outside
     * c1..c15, matches no case in selectColor.
     */
    private String selectedClr = "c0";

    @Override
    @SuppressLint("WrongConstant")

    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat);

//        initialize interstitial ad and load it
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad is requested early so it can be loaded by the time a handler checks isLoaded.
        // Handlers skip showing it while it is not loaded.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // After each close the listener loads a new ad, so later isLoaded checks can pass again.
        mInterstitialAd.setAdListener(new InterstitialAdCloseListener());

//        Assigning variables to xml components
        recyclerView = findViewById(R.id.FakeChatRecyclerView);
        sendText = findViewById(R.id.sendText);
        pickedImg = findViewById(R.id.pickedImg);
        sendBtn = findViewById(R.id.sendBtn);
        sendLike = findViewById(R.id.sendLike);
        ImageView cameraBtn = findViewById(R.id.cameraBtn);
        plusBtn = findViewById(R.id.plusBtn);
        Nametext = findViewById(R.id.NameTxt);
        activeAgoTv = findViewById(R.id.activeAgo);
        ImgBtn = findViewById(R.id.imageButton);
        sdot = findViewById(R.id.sdot);
        sendEmojis = findViewById(R.id.sendEmojiBtn);
        ImageView blockBtn = findViewById(R.id.BlockBtn);
        blockLayout = findViewById(R.id.blocklyout);
        imgselectview = findViewById(R.id.imgselectview);
        chatHideLayout = findViewById(R.id.chatHideLayout);
        ImageView galleryBtn = findViewById(R.id.galleryBtn);
        toolbar = findViewById(R.id.ccLayout);
        permText = findViewById(R.id.permText);
        voiceBtn = findViewById(R.id.voiceCall);
        videoBtn = findViewById(R.id.videoCall);
        // Called at startup only to prompt for storage access. Its result is ignored here; a
        // denial is handled in onRequestPermissionsResult, which may reveal permText.
        checkPermission();

        // transform returns a new options object, so the assignment keeps the rounded corners
        // (radius 50) for picture previews and picture bubbles.
        requestOptions = requestOptions.transform(new RoundedCorners(50));

//-----------------------------------------------------------------------------------

//        on size chage listener
        recyclerView.addOnLayoutChangeListener(new RecyclerLayoutChangeListener());

//        on permission setting click listener......................................................
        permText.setOnClickListener(new PermissionSettingsClickListener());

//        on active ago click listener...........................................................
        activeAgoTv.setOnClickListener(new ActiveAgoClickListener());

//        on Name Textview click Listener............
        Nametext.setOnClickListener(new NameTextClickListener());

//        on Send Text change listener
        sendText.addTextChangedListener(new SendTextWatcher());

//        Append smiley emoji on click.............................................................
        plusBtn.setOnClickListener(new EmojiInsertClickListener());

//        on camera icon Click
        cameraBtn.setOnClickListener(new ScreenShotClickListener());

//        on send like icon Click
        sendLike.setOnClickListener(new SendLikeClickListener());

//        Applying menu on block icon click
        blockBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is rebuilt on every tap, so the block/unblock title always reflects
                // the current block flag.
                PopupMenu popup = new PopupMenu(FakeChat.this, v);
                popup.getMenuInflater().inflate(R.menu.block_menu, popup.getMenu());
                // Only item 0 is retitled, so the block entry must stay first in
                // R.menu.block_menu. The click handler matches items by title text, not id, so
                // either title leads to the same toggle.
                if (block)
                    popup.getMenu().getItem(0).setTitle(getString(R.string.unblock));
                popup.setOnMenuItemClickListener(new BlockMenuItemClickListener());

                popup.show();
            }

            class BlockMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                @Override
                @SuppressLint("WrongConstant")
                public boolean onMenuItemClick(MenuItem item) {

//                    on Block icon click
                    if (item.getTitle().equals(getString(R.string.block)) || item.getTitle().equals(getString(R.string.unblock))) {
                        // Blocking shows the block banner and hides the call buttons and the
                        // active dot. Unblocking reverses this, showing the dot again only for
                        // "Active now", and may show an ad.
                        if (block) {
                            // Unblocking restores the call buttons. The green dot comes back only
                            // if the status string is exactly "Active now", because sdot's
                            // visibility is recomputed here rather than restored.
                            blockLayout.setVisibility(View.INVISIBLE);
                            voiceBtn.setVisibility(View.VISIBLE);
                            videoBtn.setVisibility(View.VISIBLE);
                            sdot.setVisibility(Activeago != null && Activeago.equals("Active now") ? View.VISIBLE : View.GONE);
                            block = false;
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                // Showing an ad here resets the shared counter, so the next
                                // thresholded ad in another handler starts counting from 1 again.
                                adlimit = 1;
                            }
                        } else {
                            // INVISIBLE rather than GONE keeps the call buttons' space in the
                            // toolbar, so the title does not shift when blocking.
                            blockLayout.setVisibility(View.VISIBLE);
                            voiceBtn.setVisibility(View.INVISIBLE);
                            videoBtn.setVisibility(View.INVISIBLE);
                            sdot.setVisibility(View.INVISIBLE);
                            block = true;
                        }
                    } else if (item.getTitle().equals(getString(R.string.add_date_time))) {
                        // Request 6 expects result code 6 with a "GetDate" extra. onActivityResult
                        // then stores it as a date row (code 2).
                        startActivityForResult(new Intent(FakeChat.this, DateActivity.class), 6);
                    } else if (item.getTitle().equals(getString(R.string.chat_settings))) {
                        // Request 5 is the same chat-settings screen opened by tapping the name or
                        // the status. It returns the name, the status and the colour code.
                        Intent in = new Intent(FakeChat.this, NameSet.class);
                        in.putExtra("EnterName", MsgName);
                        startActivityForResult(in, 5);
                    } else if (item.getTitle().equals(getString(R.string.set_profile_picture))) {
                        // Re-uses the avatar button's click path, so the storage permission check
                        // and gallery request 3 apply here too.
                        ImgBtn.performClick();
                    }
                    return true;
                }
            }
        });

//        on ImageButton Click
        ImgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If permission is missing, checkPermission starts the system prompt and returns
                // false. The user has to tap again after granting, because nothing here reopens
                // the gallery.
                if (checkPermission()) {
                    Intent gall = new Intent(FakeChat.this, Gallery.class);
                    // Request 3 with result 3 sets the chat's profile picture from the
                    // "GalleryPic" extra.
                    startActivityForResult(gall, 3);
                }
            }
        });

//        on gallery icon Click
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkPermission()) {
                    Intent gall = new Intent(FakeChat.this, Gallery.class);
                    // The same Gallery screen under request 4: its result attaches the picture to
                    // the next message (picc 1) instead of changing the profile picture.
                    startActivityForResult(gall, 4);
                }
            }
        });

//        on add emoji click
        sendEmojis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent gall = new Intent(FakeChat.this, AddEmojis.class);
                // Request 8 with result 8 returns an "EmojiUrl" that becomes a pending emoji
                // message (picc 3).
                startActivityForResult(gall, 8);
            }
        });

//        on send btn click
        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The send button asks whether the composed item is sent or received, so one
                // composer can create both sides of the conversation.
                PopupMenu popup = new PopupMenu(FakeChat.this, v);
                popup.getMenuInflater().inflate(R.menu.send_receive_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new SendReceiveMenuItemClickListener());
                popup.show();
            }

            class SendReceiveMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Both choices read picc and the composer state. Whichever runs writes the
                    // row, updates the list and resets the composer.
                    if (item.getTitle().equals(getString(R.string.send))) {
                        sendMsgBtn();
                    } else if (item.getTitle().equals(getString(R.string.receive))) {
                        receiveMsgBtn();
                    }
                    // Worked example: with adlimit at 2, each use without an ad adds 1, so the
                    // ninth use sees 10 > 9 and shows the ad if it is loaded. After the reset to
                    // 1, the tenth following use shows the next one. If the ad is not loaded, the
                    // counter keeps rising and the ad is shown on the first use after it loads.
                    if (mInterstitialAd.isLoaded() && adlimit > 9) {
                        mInterstitialAd.show();
                        adlimit = 1;
                    } else {
                        adlimit += 1;
                    }
                    return true;
                }
            }
        });

//----------------------------------------------------------------------------------------------------------------

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Default 1 means an intent without "TableId" opens chat 1 and its Tbl1.
        TblID = getIntent().getIntExtra("TableId", 1);
        // The database is opened per operation and closed right after it throughout the class; no
        // connection is kept in a field.
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);

//        Query selected chat Details
        Cursor c = myDB.rawQuery("Select * from ChatTables where TableID = ?", new String[]{String.valueOf(TblID)});
        if (c.moveToFirst()) {
            MsgName = c.getString(0);
            DpUri = c.getString(2);
            Activeago = c.getString(3);
            selectedClr = c.getString(5);
        }
        c.close();
        // The stored colour is applied on open; "c0" keeps R.color.c1.
        selectColor();

        // circleCropTransform gives the round avatar; a null DpUri goes to Glide as is.
        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(ImgBtn);
        Nametext.setText(MsgName);

        // Only the exact text "Active now" shows the dot and the localised "active now" string.
        // Any other status is shown verbatim, without the dot.
        if (Activeago != null && Activeago.equals("Active now")) {
            sdot.setVisibility(View.VISIBLE);
            activeAgoTv.setText(getString(R.string.active_now));
        } else {
            sdot.setVisibility(View.GONE);
            activeAgoTv.setText(Activeago);
        }
        // One table per chat. SendMsgs and RecvMsgs are exclusive: each row fills one of them, and
        // PicMsgs holds the kind code (0 text, 1 picture, 2 date, 3 emoji, 4 voice).
        myDB.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + TblID + "(SendMsgs String,RecvMsgs String,PicMsgs INT);");

//        Query existing messages
        Cursor cc = myDB.rawQuery("Select * from Tbl" + TblID, null);
        // An empty table leaves the cursor after the last row at once, so the loop body does not
        // run.
        cc.moveToFirst();
        while (!cc.isAfterLast()) {
            // A non-null SendMsgs marks an outgoing row; date rows (code 2) are also stored in
            // this column. Otherwise RecvMsgs is checked, which has no date branch. A row whose
            // text columns are both null, or whose code has no branch, adds no item.
            if (cc.getString(0) != null) {
                if (cc.getInt(2) == 0) {
                    mRecyclerViewItems.add(new SendMsgs(cc.getString(0)));
                } else if (cc.getInt(2) == 1) {
                    mRecyclerViewItems.add(new SendMsgsPic(cc.getString(0)));
                } else if (cc.getInt(2) == 2) {
                    mRecyclerViewItems.add(new MsgDate(cc.getString(0)));
                } else if (cc.getInt(2) == 3) {
                    mRecyclerViewItems.add(new SendMsgsEmoji(cc.getString(0)));
                } else if (cc.getInt(2) == 4) {
                    mRecyclerViewItems.add(new SendVoiceMsgs(cc.getString(0)));
                }
            } else if (cc.getString(1) != null) {
                if (cc.getInt(2) == 0) {
                    mRecyclerViewItems.add(new ReceiveMsgs(cc.getString(1)));
                } else if (cc.getInt(2) == 1) {
                    mRecyclerViewItems.add(new ReceiveMsgsPic(cc.getString(1)));
                } else if (cc.getInt(2) == 3) {
                    mRecyclerViewItems.add(new ReceiveMsgsEmoji(cc.getString(1)));
                } else if (cc.getInt(2) == 4) {
                    mRecyclerViewItems.add(new ReceiveVoiceMsgs(cc.getString(1)));
                }
            }
            cc.moveToNext();
        }
        cc.close();
        myDB.close();
        // The adapter is created only after the list is filled, so the first layout shows every
        // stored message.
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        // Opens the chat at its newest message; for 12 stored items that is position 11.
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
    }

    /**
     * Shows the new avatar, remembers it for the adapter and the call screen, and stores it in the
     * MsgPic column of this chat's ChatTables row.
     */
    private void setPrifilePic(String pPicUri) {
        Glide.with(getApplicationContext()).load(pPicUri).apply(RequestOptions.circleCropTransform()).into(ImgBtn);
        DpUri = pPicUri;
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        ContentValues updtval = new ContentValues();
        updtval.put("MsgPic", pPicUri);
        myDB.update("ChatTables", updtval, "TableID=" + TblID, null);
        myDB.close();
        // A full refresh is needed because several rows may show DpUri as their avatar (the last
        // outgoing item and the ends of received runs).
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the picked gallery picture into a pending message: shows the preview, marks picc as 1,
     * and swaps the like button for the send button so the user can choose send or receive.
     */
    @SuppressLint("WrongConstant")
    private void setMsgPic(String mPicUri) {
        pickedImgUri = mPicUri;
        imgselectview.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(pickedImgUri).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(pickedImg);
        picc = 1;
        sendLike.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.VISIBLE);
    }

    public void bkBtn(View view) {
        finish();
    }

    //    Send Msg on send btn click
    @SuppressLint("WrongConstant")
    private void sendMsgBtn() {
        // Writes one outgoing row whose kind follows picc, then appends the matching list item.
        // The value is quoted with sqlEscapeString because it is built into the SQL text; picc is
        // an int and goes in unquoted.
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        // picc 0 stores the composer text, which may be empty; 1 and 3 store pickedImgUri instead
        // and ignore the text.
        if (picc == 0) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(sendText.getText().toString()) + "," + picc + ");");
            mRecyclerViewItems.add(new SendMsgs(sendText.getText().toString()));
        } else if (picc == 1) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(pickedImgUri) + "," + picc + ");");
            mRecyclerViewItems.add(new SendMsgsPic(pickedImgUri));
        } else if (picc == 3) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(pickedImgUri) + "," + picc + ");");
            mRecyclerViewItems.add(new SendMsgsEmoji(pickedImgUri));
        }
        myDB.close();
        // The previous last item is also re-bound because its bubble shape and avatar depend on
        // its next neighbour. With 4 items after the append, position 3 is inserted and position 2
        // is changed.
        mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
        mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        // Clearing the text fires SendTextWatcher with length 0, which shows chatHideLayout again.
        // picc is set to 0 right after, and the like button restored, so the next tap starts from
        // plain text.
        sendText.setText("");
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }

    //    Click Listener to receive message instead of send
    @SuppressLint("WrongConstant")
    private void receiveMsgBtn() {
        // Mirror of sendMsgBtn that writes the RecvMsgs column and appends the receive variants.
        // onCreate reads this column back into the same item types.
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        if (picc == 0) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (RecvMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(sendText.getText().toString()) + "," + picc + ");");
            mRecyclerViewItems.add(new ReceiveMsgs(sendText.getText().toString()));
        } else if (picc == 1) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (RecvMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(pickedImgUri) + "," + picc + ");");
            mRecyclerViewItems.add(new ReceiveMsgsPic(pickedImgUri));
        } else if (picc == 3) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (RecvMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(pickedImgUri) + "," + picc + ");");
            mRecyclerViewItems.add(new ReceiveMsgsEmoji(pickedImgUri));
        }
        myDB.close();
        // The same neighbour refresh as for sending: the item before the new one may change from a
        // run's last bubble to a middle one and lose its avatar.
        mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
        mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        sendText.setText("");
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true when writing to external storage is allowed. Before Android M this permission
     * is granted at install, so no check is needed.
     */
    @SuppressLint("WrongConstant")
    private Boolean checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1 leads to onRequestPermissionsResult. The caller gets false now whatever
        // the user later answers, so each action has to be repeated after granting.
        ActivityCompat.requestPermissions(FakeChat.this, permissions, 1);
        return false;
    }

    //   Method to get screenshot
    private void getScreenShot(View scrView) {
        // Captures the whole window, saves it as a JPEG under FakeChatScreenShots on external
        // storage, and opens ScreenShot with its path. An ad is shown afterwards if loaded, even
        // if the file was not written.
        if (checkPermission()) {
            View rootView = scrView.getRootView();
            rootView.setDrawingCacheEnabled(true);
            // createBitmap copies the drawing cache before the cache is disabled on the next line,
            // because disabling it can release the cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            String extPath = Environment.getExternalStorageDirectory().toString();
            File ScreenShotDir = new File(extPath + "/FakeChatScreenShots");
//        create a  screen shot dir
            boolean dirCreated = ScreenShotDir.mkdirs();
            boolean dirExists = ScreenShotDir.isDirectory();
            if (dirCreated || dirExists) {
                // The name is year_month_day_ followed by the 24-hour time as HHmmss. The month has
                // 1 added because Calendar months start at 0.
                String timeStamp = Calendar.getInstance().get(Calendar.YEAR) + "_" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "_" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "_" + String.format(Locale.US, "%02d%02d%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND));
                File screenShotLink = new File(ScreenShotDir, "ScreenShot_" + timeStamp + ".jpg");
                // The name changes only once per second. A second capture within the same second
                // finds the file already there and saves nothing.
                if (!screenShotLink.exists()) {
                    try {
                        try {
                            FileOutputStream outputStream = new FileOutputStream(screenShotLink);
                            // Quality 90 of 100; flush and close run only if compress does not
                            // throw. An IOException skips the scan and the ScreenShot screen.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                            outputStream.flush();
                            outputStream.close();
                            // The scan broadcast makes the new file appear in the media store and
                            // gallery apps. Before KitKat the code broadcasts ACTION_MEDIA_MOUNTED
                            // instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                scanIntent.setData(Uri.fromFile(screenShotLink));
                                sendBroadcast(scanIntent);
                            } else {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(screenShotLink.getPath())));
                            }
                            Intent OpenScreenShSC = new Intent(this, ScreenShot.class);
                            // The absolute path is passed as "SSLink" so the ScreenShot screen can
                            // open the saved file.
                            OpenScreenShSC.putExtra("SSLink", screenShotLink.getAbsolutePath());
                            startActivity(OpenScreenShSC);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit = 1;
            }
        }
    }

    //  method to remove selected pic img
    @SuppressLint("WrongConstant")
    public void pickedImgcancel(View view) {
        // Drops the pending picture or emoji: picc 0 makes the next send use the text, and the
        // composer goes back to its like-button state.
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }

    public void voiceCall(View view) {
        // Request 9 is used for both call screens; result 9 only triggers the ad check in
        // onActivityResult.
        Intent in = new Intent(this, VoiceCall.class);
        in.putExtra("bgImg", DpUri);
        in.putExtra("name", MsgName);
        startActivityForResult(in, 9);
    }

    public void onVideoCall(View view) {
        Intent in = new Intent(this, VideoCall.class);
        startActivityForResult(in, 9);
    }

    public void micBtn(View view) {
        Intent in = new Intent(this, VoiceActivity.class);
        // Request 10 expects "VoiceTime" and "MsgType" (0 sent, anything else received) and stores
        // a voice row with code 4.
        startActivityForResult(in, 10);
    }

    /**
     * Maps a colour code to its resource and tints the composer icons and toolbar with it. There
     * is no default case, so an unmatched code keeps the previous newColor: R.color.c1 at first,
     * or the last colour chosen while this screen is open.
     */
    private void selectColor() {
        switch (selectedClr) {
            case "c1":
                newColor = R.color.c1;
                break;
            case "c2":
                newColor = R.color.c2;
                break;
            case "c3":
                newColor = R.color.c3;
                break;
            case "c4":
                newColor = R.color.c4;
                break;
            case "c5":
                newColor = R.color.c5;
                break;
            case "c6":
                newColor = R.color.c6;
                break;
            case "c7":
                newColor = R.color.c7;
                break;
            case "c8":
                newColor = R.color.c8;
                break;
            case "c9":
                newColor = R.color.c9;
                break;
            case "c10":
                newColor = R.color.c10;
                break;
            case "c11":
                newColor = R.color.c11;
                break;
            case "c12":
                newColor = R.color.c12;
                break;
            case "c13":
                newColor = R.color.c13;
                break;
            case "c14":
                newColor = R.color.c14;
                break;
            case "c15":
                newColor = R.color.c15;
                break;
        }

        // The SRC_IN tint replaces each icon's colour and keeps its shape. Bubbles are tinted
        // later at bind time, so callers that change colour also refresh the adapter.
        plusBtn.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
        sendEmojis.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
        sendLike.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
        sendBtn.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
        toolbar.setBackgroundResource(newColor);
    }

    /**
     * Dispatches on request code, and for most requests also on an equal result code, so a
     * cancelled helper screen changes nothing. Request 7 is handled whatever the result, because
     * the settings screen returns no result.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3 && resultCode == 3) {
            // A missing "GalleryPic" extra passes null on to Glide and into the stored MsgPic
            // column.
            String pPicUri = data.getStringExtra("GalleryPic");
            setPrifilePic(pPicUri);
            // The lowest threshold in the class. Starting from 1, the third picture change in a
            // row shows the ad if it is loaded.
            if (mInterstitialAd.isLoaded() && adlimit > 2) {
                mInterstitialAd.show();
                adlimit = 1;
            } else {
                adlimit += 1;
            }
        }

        if (requestCode == 4 && resultCode == 3) {
            String mPicUri = data.getStringExtra("GalleryPic");
            setMsgPic(mPicUri);
        }

        if (requestCode == 5 && resultCode == 5) {
            Activeago = data.getStringExtra("Activeago");
            String getName = data.getStringExtra("GetName");
            // The colour is applied before saving. "c0" updates the screen (selectColor leaves
            // newColor unchanged) but is not written, so the stored ChatColor stays as it was.
            selectedClr = data.getStringExtra("selectedClr");
            selectColor();
            SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
            ContentValues updtval = new ContentValues();
            updtval.put("MsgName", getName);
            updtval.put("ActiveAgo", Activeago);
            if (!selectedClr.equals("c0"))
                updtval.put("ChatColor", selectedClr);
            // The where clause is built from the int TblID, so only that chat's row changes. The
            // name and status are written even if the extras were null.
            myDB.update("ChatTables", updtval, "TableID=" + TblID, null);
            myDB.close();
            MsgName = getName;
            Nametext.setText(MsgName);

            if (Activeago != null && Activeago.equals("Active now")) {
                sdot.setVisibility(View.VISIBLE);
                activeAgoTv.setText(getString(R.string.active_now));
            } else {
                sdot.setVisibility(View.GONE);
                activeAgoTv.setText(Activeago);
            }
            // Rebinds every row so received rows pick up the new status dot and all bubbles the
            // new colour.
            mAdapter.notifyDataSetChanged();

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit = 1;
            }
        }

        if (requestCode == 6 && resultCode == 6) {
            String getDate = data.getStringExtra("GetDate");
            SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
            // Date rows go in the SendMsgs column with code 2, which is where onCreate looks for
            // them when rebuilding MsgDate items.
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(getDate) + ",2);");
            mRecyclerViewItems.add(new MsgDate(getDate));
            myDB.close();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit = 1;
            }
            // Like sendMsgBtn, the new last item is inserted and the previous one re-bound for its
            // neighbour-dependent shape.
            mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
            mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
            recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        }

        // Returning from the app's settings page: permText is hidden only if storage access is now
        // granted. Otherwise it stays visible so the user can try again.
        if (requestCode == 7) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PermArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (checkSelfPermission(PermArray[0]) == PackageManager.PERMISSION_GRANTED) {
                    permText.setVisibility(View.GONE);
                }
            }
        }

        if (requestCode == 8 && resultCode == 8) {
            // Same pending-message setup as setMsgPic but with picc 3, so the next send/receive
            // writes an emoji row. No rounded corners are applied to the preview here.
            String emUrl = data.getStringExtra("EmojiUrl");
            pickedImgUri = emUrl;
            imgselectview.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext()).load(emUrl).into(pickedImg);
            picc = 3;
            sendLike.setVisibility(View.INVISIBLE);
            sendBtn.setVisibility(View.VISIBLE);

            if (mInterstitialAd.isLoaded() && adlimit > 9) {
                mInterstitialAd.show();
                adlimit = 1;
            } else {
                adlimit += 1;
            }
        }

        if (requestCode == 9 && resultCode == 9) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit = 1;
            } else {
                adlimit += 1;
            }
        }

        if (requestCode == 10 && resultCode == 10) {
            String voiceTime = data.getStringExtra("VoiceTime");
            // Defaults to 0, so a result without "MsgType" becomes a sent voice message.
            int msgType = data.getIntExtra("MsgType", 0);

            SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
            ContentValues contentValues = new ContentValues();
            // Only one text column is filled, which keeps the rule onCreate relies on to tell sent
            // rows from received ones.
            if (msgType == 0) {
                contentValues.put("SendMsgs", voiceTime);
            } else {
                contentValues.put("RecvMsgs", voiceTime);
            }
            contentValues.put("PicMsgs", 4);
            // insert with ContentValues binds the values itself, so no manual escaping is needed
            // here.
            myDB.insert("Tbl" + TblID, null, contentValues);
            myDB.close();
            if (msgType == 0) {
                mRecyclerViewItems.add(new SendVoiceMsgs(voiceTime));
            } else {
                mRecyclerViewItems.add(new ReceiveVoiceMsgs(voiceTime));
            }
            if (mInterstitialAd.isLoaded() && adlimit > 5) {
                mInterstitialAd.show();
                adlimit = 1;
            } else {
                adlimit += 1;
            }
            mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
            mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
            recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        }

        if (requestCode == 11 && resultCode == 11) {
            String newText = data.getStringExtra("Uname");
            // "iD" is the adapter position recorded when EditMsg was opened. A missing extra gives
            // 0, the first message.
            int position = data.getIntExtra("iD", 0);
            editMsg(newText, position);
            if (mInterstitialAd.isLoaded() && adlimit > 5) {
                mInterstitialAd.show();
                adlimit = 1;
            } else {
                adlimit += 1;
            }
        }
    }

    /**
     * Replaces the text of the message at a list position, both in its table row and in the list.
     * Only plain sent (TYPE_A) and received (TYPE_B) items are rewritten; for other types the row
     * is re-bound unchanged.
     */
    private void editMsg(String newText, int position) {
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        String msgID = "";
        String tblName = "Tbl" + TblID;
        // Selecting only rowid gives one cursor row per table row. The cursor index is then used
        // as the list index for the same message.
        Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
        // position is the adapter position EditMsg received when the dialog opened, used here as a
        // row index in table order. If moveToPosition fails, nothing is updated and the list is
        // left as it is.
        if (cc.moveToPosition(position)) {
            int listItemType = mRecyclerViewItems.get(position).getListItemType();
            // The rowid found at that index is what targets the UPDATE, so one row changes even if
            // several messages share the same text.
            msgID = cc.getString(cc.getColumnIndex("rowid"));
            if (listItemType == MsgType.TYPE_A) {
                ContentValues updtval = new ContentValues();
                updtval.put("SendMsgs", newText);
                myDB.update(tblName, updtval, "rowid=?", new String[]{msgID});
                // The list item is replaced with a new object rather than changed in place, then
                // re-bound through notifyItemChanged.
                mRecyclerViewItems.set(position, new SendMsgs(newText));
            } else if (listItemType == MsgType.TYPE_B) {
                ContentValues updtval = new ContentValues();
                updtval.put("RecvMsgs", newText);
                myDB.update(tblName, updtval, "rowid=?", new String[]{msgID});
                mRecyclerViewItems.set(position, new ReceiveMsgs(newText));
            }
            mAdapter.notifyItemChanged(position);
        }
        cc.close();
        myDB.close();
    }

    /**
     * Returns the system's memory snapshot. Without the ActivityManager service it returns an
     * unfilled MemoryInfo, whose lowMemory is false, after asking this activity to trim.
     */
    @SuppressLint("WrongConstant")
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        } else {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        }
        return memoryInfo;
    }

    /**
     * Passes a system low-memory warning on as the strongest trim level before the default
     * handling runs.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onLowMemory() {
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared list before teardown so the adapter holds no message objects after
        // destruction.
        mRecyclerViewItems.clear();
        super.onDestroy();
    }

    /**
     * Runs after the prompt started in checkPermission (request code 1). Only the first result is
     * checked, since only one permission is ever requested.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean showRationale;
        // The settings hint is shown only after a denial where the system allows no more asking
        // ("don't ask again"). permText then leads to app settings through request 7.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // shouldShowRequestPermissionRationale returns false after a permanent denial, the
                // case where asking again would show no dialog.
                showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!showRationale) {
                    permText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Binds mRecyclerViewItems to nine layouts. The view type comes from each item's
     * getListItemType; getMsgType gives the grouping key used to shape runs of consecutive
     * messages.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Guarded removal: an index at or past the end is ignored instead of throwing. Only the
         * removed slot is announced, so neighbours keep their current shapes until they are bound
         * again.
         */
        void remove(int idx) {
            if (mRecyclerViewItems.size() > idx) {
                mRecyclerViewItems.remove(idx);
                notifyItemRemoved(idx);
            }
        }

        /**
         * The value doubles as the layout choice in onCreateViewHolder and as the set of views
         * ViewHolder looks up.
         */
        public int getItemViewType(int position) {
            return mRecyclerViewItems.get(position).getListItemType();
        }

        /**
         * Consecutive items with equal values form a run. onBindViewHolder compares this value
         * with the previous and next item to choose padding, bubble shape and avatar.
         */
        public int getMsgType(int position) {
            return mRecyclerViewItems.get(position).getMsgType();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // An unknown type falls back to the sent-text layout. ViewHolder's fields are still
            // looked up by the real type, so for such a type none of them are found.
            switch (viewType) {
                case MsgType.TYPE_A:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_send, parent, false), viewType);
                case MsgType.TYPE_B:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_recieved, parent, false), viewType);
                case MsgType.TYPE_C:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_pic_send, parent, false), viewType);
                case MsgType.TYPE_D:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_pic_rec, parent, false), viewType);
                case MsgType.TYPE_E:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_date, parent, false), viewType);
                case MsgType.TYPE_F:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_emoji_send, parent, false), viewType);
                case MsgType.TYPE_G:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_emoji_rec, parent, false), viewType);
                case MsgType.Type_Voice_send:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_voice_send, parent, false), viewType);
                case MsgType.Type_Voice_rec:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_voice_recieved, parent, false), viewType);
                default:
                    return new ViewHolder(inflater.inflate(R.layout.chat_list_send, parent, false), viewType);
            }
        }

        /**
         * Binds item i by its type and decides grouping from neighbours. The first and last items
         * use 0 for the missing neighbour, so an item whose message type is 0 counts as matching
         * the edge.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
            int msgType = getMsgType(i);
            int prevMsgType = 0;
            if (i > 0) {
                prevMsgType = getMsgType(i - 1);
            }
            int nextMsgType = 0;
            if (i < mRecyclerViewItems.size() - 1) {
                nextMsgType = getMsgType(i + 1);
            }
            int listItemType = getItemViewType(i);

            switch (listItemType) {
                case MsgType.TYPE_A:
                    // The cast relies on the TYPE_A view type coming only from SendMsgs items; the
                    // other cases make the same assumption for their own item classes.
                    final SendMsgs sendMsgs = (SendMsgs) mRecyclerViewItems.get(i);
                    viewHolder.ListText.setText(sendMsgs.getSendMsgs());
                    // A new listener is attached on every bind. The menu's item reads
                    // viewHolder.getAdapterPosition() when tapped, not i, so it stays correct
                    // after earlier rows are removed.
                    viewHolder.ListText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.ListText);
                            popup.getMenuInflater().
                                    inflate(R.menu.edit_delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new SendMsgMenuItemClickListener());

                            popup.show();
                        }

                        class SendMsgMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent in = new Intent(FakeChat.this, EditMsg.class);
                                    in.putExtra("EnterName", sendMsgs.getSendMsgs());
                                    // The position sent to EditMsg comes back as "iD" for request
                                    // 11 and becomes the list and cursor index in editMsg.
                                    in.putExtra("iD", viewHolder.getAdapterPosition());
                                    startActivityForResult(in, 11);
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    // The delivery options only swap the small indicator image on
                                    // this row. Nothing is written to the list or database, so a
                                    // later rebind shows the avatar rule again.
                                    Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.clearColorFilter();
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_checkmark_received).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    // The indicator icons are tinted with the chat colour; "seen"
                                    // shows the contact picture untinted, so clearColorFilter
                                    // removes a tint left by an earlier choice.
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_checkmark_send).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_round).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    // Delete finds the rowid at the current adapter position,
                                    // removes that table row, then removes the list item. Both
                                    // steps use the same position, so table order and list order
                                    // stay aligned.
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    String msgID = "";
                                    String tblName = "Tbl" + TblID;
                                    Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    // If the cursor has fewer rows than the position, no row is
                                    // deleted, but the list item is still removed below.
                                    if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                        msgID = cc.getString(cc.getColumnIndex("rowid"));
                                        myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                    }
                                    cc.close();
                                    myDB.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });

                    // The first item of a run gets 20 px of top padding, which separates it from
                    // the run before; items inside a run sit flush.
                    if (msgType != prevMsgType) {
                        viewHolder.Lview.setPadding(0, 20, 0, 0);
                    } else {
                        viewHolder.Lview.setPadding(0, 0, 0, 0);
                    }

                    // Worked example: for a run of three sent messages between received ones, the
                    // first gets double_up, the middle the plain shape, the last double_down. A
                    // lone message gets single.
                    if (msgType != prevMsgType && msgType != nextMsgType) {
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single);
                    } else if ((msgType == prevMsgType && msgType == nextMsgType)) {
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape);
                    } else if (msgType != prevMsgType) {
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up);
                    } else {
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down);
                    }

                    // Only the newest item in the whole chat shows the contact picture on the sent
                    // side, as a read marker. Other sent rows clear the image, which matters
                    // because holders are recycled.
                    if (i == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                    } else {
                        viewHolder.DpImgV.setImageDrawable(null);
                    }
                    // setBackgroundResource loads a new drawable, so its colour is set after each
                    // shape change. The colour is applied only when the shape is a
                    // GradientDrawable.
                    Drawable background = viewHolder.ListText.getBackground();
                    if (background instanceof GradientDrawable) {
                        ((GradientDrawable) background).setColor(ContextCompat.getColor(FakeChat.this, newColor));
                    }
                    break;
                case MsgType.TYPE_B:
                    final ReceiveMsgs receiveMsgs = (ReceiveMsgs) mRecyclerViewItems.get(i);
                    viewHolder.ListText.setText(receiveMsgs.getReceiveMsgs());
                    viewHolder.ListText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.ListText);
                            // Received text offers a different menu from sent text; only edit and
                            // delete are handled here.
                            popup.getMenuInflater().inflate(R.menu.send_edit_del_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new ReceiveMsgMenuItemClickListener());

                            popup.show();
                        }

                        class ReceiveMsgMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent in = new Intent(FakeChat.this, EditMsg.class);
                                    in.putExtra("EnterName", receiveMsgs.getReceiveMsgs());
                                    in.putExtra("iD", viewHolder.getAdapterPosition());
                                    startActivityForResult(in, 11);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    String msgID = "";
                                    String tblName = "Tbl" + TblID;
                                    Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                        msgID = cc.getString(cc.getColumnIndex("rowid"));
                                        myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                    }
                                    cc.close();
                                    myDB.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (msgType != prevMsgType) {
                        viewHolder.Lview.setPadding(0, 20, 0, 0);
                    } else {
                        viewHolder.Lview.setPadding(0, 0, 0, 0);
                    }

                    // Received runs put the avatar on their last bubble (single or double_down),
                    // not on every bubble. The online dot follows it and shows only for the exact
                    // "Active now" status.
                    if (msgType != prevMsgType && msgType != nextMsgType) {
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single_rec);
                        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    } else if ((msgType == prevMsgType && msgType == nextMsgType)) {
                        // Bubbles that do not end a run clear both avatar and dot, so a recycled
                        // holder does not keep them from an earlier binding.
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_rec);
                        viewHolder.DpImgV.setImageDrawable(null);
                        viewHolder.onlineImg.setVisibility(View.GONE);
                    } else if (msgType != prevMsgType) {
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up_rec);
                        viewHolder.DpImgV.setImageDrawable(null);
                        viewHolder.onlineImg.setVisibility(View.GONE);
                    } else {
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down_rec);
                        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MsgType.TYPE_C:
                    final SendMsgsPic sendMsgsPic = (SendMsgsPic) mRecyclerViewItems.get(i);
                    // The picture loads with the rounded-corner options and skips both caches, so
                    // a replaced file at the same URI is read again.
                    Glide.with(getApplicationContext()).load(sendMsgsPic.getSendMsgPics()).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(viewHolder.MsgPic);
                    viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.MsgPic);
                            popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new SendPicMenuItemClickListener());

                            popup.show();
                        }

                        class SendPicMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    String msgID = "";
                                    String tblName = "Tbl" + TblID;
                                    Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                        msgID = cc.getString(cc.getColumnIndex("rowid"));
                                        myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                    }
                                    cc.close();
                                    myDB.close();
                                    remove(viewHolder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.clearColorFilter();
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_checkmark_received).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_checkmark_send).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_round).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                }
                                return true;
                            }
                        }
                    });
                    if (msgType != prevMsgType) {
                        viewHolder.Lview.setPadding(0, 20, 0, 0);
                    } else {
                        viewHolder.Lview.setPadding(0, 0, 0, 0);
                    }

                    // As with sent text, the contact picture marks only the newest item in the
                    // chat.
                    if (i == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                    } else {
                        viewHolder.DpImgV.setImageDrawable(null);
                    }
                    // The share and edit icons on picture rows follow the chat colour, so a colour
                    // change shows after the adapter refresh.
                    viewHolder.sharePic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                    viewHolder.editPic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                    break;
                case MsgType.TYPE_D:
                    final ReceiveMsgsPic receiveMsgsPic = (ReceiveMsgsPic) mRecyclerViewItems.get(i);
                    Glide.with(getApplicationContext()).load(receiveMsgsPic.getReceiveMsgPics()).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(viewHolder.MsgPic);
                    viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.MsgPic);
                            popup.getMenuInflater().inflate(R.menu.only_del_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new ReceivePicMenuItemClickListener());

                            popup.show();
                        }

                        class ReceivePicMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    String msgID = "";
                                    String tblName = "Tbl" + TblID;
                                    Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                        msgID = cc.getString(cc.getColumnIndex("rowid"));
                                        myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                    }
                                    cc.close();
                                    myDB.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (msgType != prevMsgType) {
                        viewHolder.Lview.setPadding(0, 20, 0, 0);
                    } else {
                        viewHolder.Lview.setPadding(0, 0, 0, 0);
                    }

                    // A received picture shows the avatar unless the next item is of the same
                    // message type. This makes it the last of a run, including the last item of
                    // the chat when its type is not 0.
                    if (msgType == nextMsgType) {
                        viewHolder.DpImgV.setImageDrawable(null);
                        viewHolder.onlineImg.setVisibility(View.GONE);
                    } else {
                        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    }
                    viewHolder.sharePic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                    viewHolder.editPic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                    break;
                case MsgType.TYPE_E:
                    // Date rows have no avatar or grouping. Their menu still lists options besides
                    // delete, but only delete is handled.
                    MsgDate msgDate = (MsgDate) mRecyclerViewItems.get(i);
                    viewHolder.ListText.setText(msgDate.getMsgDate());
                    viewHolder.ListText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.ListText);
                            popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DateMenuItemClickListener());

                            popup.show();
                        }

                        class DateMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    String msgID = "";
                                    String tblName = "Tbl" + TblID;
                                    Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                        msgID = cc.getString(cc.getColumnIndex("rowid"));
                                        myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                    }
                                    cc.close();
                                    myDB.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    break;
                case MsgType.TYPE_F:
                    final SendMsgsEmoji sendMsgsEmoji = (SendMsgsEmoji) mRecyclerViewItems.get(i);
                    // Two fixed resource URIs are drawn with the first one and tinted with the
                    // chat colour. One of them is the URI SendLikeClickListener stores for picc 3,
                    // so rows saved under either one look the same. This branch attaches no popup.
                    if (sendMsgsEmoji.getSendMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165426") || sendMsgsEmoji.getSendMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165387")) {
                        Glide.with(getApplicationContext()).load("android.resource://" + getPackageName() + "/2131165426").apply(options).into(viewHolder.MsgPic);
                        viewHolder.MsgPic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                        if (msgType == prevMsgType) {
                            viewHolder.Lview.setPadding(0, 0, 0, 0);
                        } else {
                            viewHolder.Lview.setPadding(0, 20, 0, 0);
                        }

                        // The same newest-item rule as other sent rows decides whether the contact
                        // picture appears.
                        if (i != mRecyclerViewItems.size() - 1) {
                            viewHolder.DpImgV.setImageDrawable(null);
                        } else {
                            Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                        }
                    } else {
                        // Any other emoji URI is drawn as is. clearColorFilter removes a tint left
                        // behind when the holder was last bound to a tinted row.
                        Glide.with(getApplicationContext()).load(sendMsgsEmoji.getSendMsgEmoji()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(viewHolder.MsgPic);
                        viewHolder.MsgPic.clearColorFilter();
                        viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.MsgPic);
                                popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(new SendEmojiMenuItemClickListener());

                                popup.show();
                            }

                            class SendEmojiMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getTitle().equals(getString(R.string.delete))) {
                                        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                        String msgID = "";
                                        String tblName = "Tbl" + TblID;
                                        Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                        if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                            msgID = cc.getString(cc.getColumnIndex("rowid"));
                                            myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                        }
                                        cc.close();
                                        myDB.close();
                                        remove(viewHolder.getAdapterPosition());
                                    } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                        viewHolder.DpImgV.clearColorFilter();
                                    } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                        Glide.with(getApplicationContext()).load(R.drawable.ic_checkmark_received).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                        viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                    } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                        Glide.with(getApplicationContext()).load(R.drawable.ic_checkmark_send).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                        viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                    } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                        Glide.with(getApplicationContext()).load(R.drawable.ic_round).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                        viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                    }
                                    return true;
                                }
                            }
                        });
                        // This branch pads the opposite way from the fixed-URI branch above: 20 px
                        // when the previous item has the same message type.
                        if (msgType == prevMsgType) {
                            viewHolder.Lview.setPadding(0, 20, 0, 0);
                        } else {
                            viewHolder.Lview.setPadding(0, 0, 0, 0);
                        }

                        if (i == mRecyclerViewItems.size() - 1) {
                            Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                        } else {
                            viewHolder.DpImgV.setImageDrawable(null);
                        }
                    }
                    break;
                case MsgType.TYPE_G:
                    ReceiveMsgsEmoji recEmoji = (ReceiveMsgsEmoji) mRecyclerViewItems.get(i);
                    // Received counterpart of the fixed-URI check: the same two resource URIs are
                    // drawn with one image and tinted with the chat colour.
                    if (recEmoji.getReceiveMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165426") || recEmoji.getReceiveMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165387")) {
                        Glide.with(getApplicationContext()).load("android.resource://" + getPackageName() + "/2131165426").apply(options).into(viewHolder.MsgPic);
                        viewHolder.MsgPic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                        if (msgType == prevMsgType) {
                            viewHolder.Lview.setPadding(0, 0, 0, 0);
                        } else {
                            viewHolder.Lview.setPadding(0, 20, 0, 0);
                        }

                        // Here the avatar goes on a run's last item, the same rule as received
                        // text and pictures.
                        if (msgType != nextMsgType) {
                            Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                            // As on the other received rows, the online dot shows only when the
                            // status is "Active now".
                            if (Activeago.equals("Active now")) {
                                viewHolder.onlineImg.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.onlineImg.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.DpImgV.setImageDrawable(null);
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    } else {
                        // Other received emoji are drawn untinted, and a filter left over from a
                        // recycled binding is cleared first.
                        Glide.with(getApplicationContext()).load(recEmoji.getReceiveMsgEmoji()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(viewHolder.MsgPic);
                        viewHolder.MsgPic.clearColorFilter();
                        viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.MsgPic);
                                popup.getMenuInflater().inflate(R.menu.only_del_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(new ReceiveEmojiMenuItemClickListener());

                                popup.show();
                            }

                            class ReceiveEmojiMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getTitle().equals(getString(R.string.delete))) {
                                        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                        String msgID = "";
                                        String tblName = "Tbl" + TblID;
                                        Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                        if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                            msgID = cc.getString(cc.getColumnIndex("rowid"));
                                            myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                        }
                                        cc.close();
                                        myDB.close();
                                        remove(viewHolder.getAdapterPosition());
                                    }
                                    return true;
                                }
                            }
                        });
                        if (msgType == prevMsgType) {
                            viewHolder.Lview.setPadding(0, 20, 0, 0);
                        } else {
                            viewHolder.Lview.setPadding(0, 0, 0, 0);
                        }

                        // In this branch the avatar and dot appear when the next item has the same
                        // message type and are cleared at a run's end, the reverse of the
                        // fixed-URI branch.
                        if (msgType != nextMsgType) {
                            viewHolder.DpImgV.setImageDrawable(null);
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        } else {
                            Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                            if (Activeago.equals("Active now")) {
                                viewHolder.onlineImg.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.onlineImg.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case MsgType.Type_Voice_send:
                    final SendVoiceMsgs sendVoiceMsgs = (SendVoiceMsgs) mRecyclerViewItems.get(i);
                    // ListText holds the duration string saved from "VoiceTime". The popup opens
                    // from the voice background image, not from the text.
                    viewHolder.ListText.setText(sendVoiceMsgs.getSendVoiceMsgs());
                    viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.ListText);
                            popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new SendVoiceMenuItemClickListener());
                            popup.show();
                        }

                        class SendVoiceMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    String msgID = "";
                                    String tblName = "Tbl" + TblID;
                                    Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                        msgID = cc.getString(cc.getColumnIndex("rowid"));
                                        myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                    }
                                    cc.close();
                                    myDB.close();
                                    remove(viewHolder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.clearColorFilter();
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_checkmark_received).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_checkmark_send).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_round).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                                    viewHolder.DpImgV.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                                }
                                return true;
                            }
                        }
                    });
                    if (msgType != prevMsgType) {
                        viewHolder.Lview.setPadding(0, 20, 0, 0);
                    } else {
                        viewHolder.Lview.setPadding(0, 0, 0, 0);
                    }

                    // The newest-item rule marks the last sent voice message with the contact
                    // picture.
                    if (i == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                    } else {
                        viewHolder.DpImgV.setImageDrawable(null);
                    }
                    // Voice rows tint their time text and background with the chat colour. In this
                    // layout onlineImg refers to the view with id playID2, so it is tinted rather
                    // than shown or hidden.
                    viewHolder.ListText.setTextColor(getResources().getColor(newColor));
                    viewHolder.MsgPic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                    viewHolder.sharePic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                    viewHolder.onlineImg.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                    break;
                case MsgType.Type_Voice_rec:
                    final ReceiveVoiceMsgs receiveVoiceMsgs = (ReceiveVoiceMsgs) mRecyclerViewItems.get(i);
                    viewHolder.ListText.setText(receiveVoiceMsgs.getReceiveVoiceMsgs());
                    viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChat.this, viewHolder.MsgPic);
                            popup.getMenuInflater().inflate(R.menu.only_del_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new ReceiveVoiceMenuItemClickListener());

                            popup.show();
                        }

                        class ReceiveVoiceMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    String msgID = "";
                                    String tblName = "Tbl" + TblID;
                                    Cursor cc = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cc.moveToPosition(viewHolder.getAdapterPosition())) {
                                        msgID = cc.getString(cc.getColumnIndex("rowid"));
                                        myDB.delete(tblName, "rowid=?", new String[]{msgID});
                                    }
                                    cc.close();
                                    myDB.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (msgType != prevMsgType) {
                        viewHolder.Lview.setPadding(0, 20, 0, 0);
                    } else {
                        viewHolder.Lview.setPadding(0, 0, 0, 0);
                    }

                    // Received voice messages show the avatar and, for "Active now", the dot only
                    // when the next item's message type differs.
                    if (msgType == nextMsgType) {
                        viewHolder.DpImgV.setImageDrawable(null);
                        viewHolder.onlineImg.setVisibility(View.GONE);
                    } else {
                        Glide.with(getApplicationContext()).load(DpUri).apply(RequestOptions.circleCropTransform()).into(viewHolder.DpImgV);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    }

                    viewHolder.sharePic.setColorFilter(ContextCompat.getColor(FakeChat.this, newColor), PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The list size is the item count, so changes to mRecyclerViewItems must be announced
            // through the notify calls before the next layout.
            return mRecyclerViewItems.size();
        }

        //        Create ViewHolder class
        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Lview is the row's root, used for run padding. The other fields are looked up per
             * view type and stay null for types whose layout does not use them.
             */
            private View Lview;
            private TextView ListText;
            private ImageView DpImgV, MsgPic, sharePic, editPic, onlineImg;

            /**
             * The type passed in is the one from onCreateViewHolder, so each holder only ever
             * finds the views of the layout it inflated.
             */
            private ViewHolder(View view, int type) {
                super(view);
                Lview = view;

                if (type == MsgType.TYPE_A) {
                    DpImgV = view.findViewById(R.id.PrPic);
                    ListText = view.findViewById(R.id.sendMsgs);
                }

                if (type == MsgType.TYPE_B) {
                    DpImgV = view.findViewById(R.id.PrPic);
                    ListText = view.findViewById(R.id.sendMsgs);
                    onlineImg = view.findViewById(R.id.online);
                }

                if (type == MsgType.Type_Voice_rec) {
                    DpImgV = view.findViewById(R.id.PrPic);
                    // Voice layouts reuse ListText for the duration and MsgPic for the tappable
                    // background.
                    ListText = view.findViewById(R.id.timeID);
                    MsgPic = view.findViewById(R.id.rVoiceBg);
                    onlineImg = view.findViewById(R.id.online);
                    sharePic = view.findViewById(R.id.sharePic3);
                }

                if (type == MsgType.Type_Voice_send) {
                    DpImgV = view.findViewById(R.id.PrPic);
                    ListText = view.findViewById(R.id.timeID);
                    MsgPic = view.findViewById(R.id.voiceBg);
                    // For sent voice rows onlineImg is bound to the playID2 view, which
                    // onBindViewHolder tints with the chat colour.
                    onlineImg = view.findViewById(R.id.playID2);
                    sharePic = view.findViewById(R.id.sharePic2);
                }

                if (type == MsgType.TYPE_C) {
                    MsgPic = view.findViewById(R.id.SendPicImg);
                    DpImgV = view.findViewById(R.id.PrPic);
                    sharePic = view.findViewById(R.id.sharePic);
                    editPic = view.findViewById(R.id.editPic);
                }

                if (type == MsgType.TYPE_D) {
                    MsgPic = view.findViewById(R.id.SendPicImg);
                    DpImgV = view.findViewById(R.id.PrPic);
                    onlineImg = view.findViewById(R.id.online);
                    sharePic = view.findViewById(R.id.sharePic);
                    editPic = view.findViewById(R.id.editPic);
                }

                if (type == MsgType.TYPE_E) {
                    ListText = view.findViewById(R.id.dateTxt);
                }

                if (type == MsgType.TYPE_F) {
                    MsgPic = view.findViewById(R.id.SendPicImg);
                    DpImgV = view.findViewById(R.id.PrPic);
                }

                if (type == MsgType.TYPE_G) {
                    MsgPic = view.findViewById(R.id.SendPicImg);
                    DpImgV = view.findViewById(R.id.PrPic);
                    onlineImg = view.findViewById(R.id.online);
                }
            }

        }
    }

    class InterstitialAdCloseListener extends AdListener {
        /**
         * Runs after each close of the interstitial so later isLoaded checks can find a fresh ad.
         */
        public void onAdClosed() {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    class SendLikeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            String packageName = getPackageName();
            // Queues a fixed resource URI as an emoji message (picc 3). The adapter recognises
            // this URI and tints it with the chat colour.
            pickedImgUri = "android.resource://" + packageName + "/2131165387";
            picc = 3;
            // performClick runs sendBtn's listener even while sendBtn is INVISIBLE, so the user
            // still picks send or receive from the popup.
            sendBtn.performClick();
        }
    }

    class ScreenShotClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        public void onClick(View v) {
            // On low memory the activity trims first, then takes the screenshot, since the capture
            // allocates a full-window bitmap.
            ActivityManager.MemoryInfo memoryInfo = getAvailableMemory();
            if (memoryInfo.lowMemory) {
                onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
            getScreenShot(getWindow().getDecorView());
        }
    }

    class EmojiInsertClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Appends at the end of the composer text, not at the cursor. The text change then
            // shows the send button through SendTextWatcher.
            sendText.append("😊");
        }
    }

    class SendTextWatcher implements TextWatcher {
        String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty composer shows chatHideLayout again. The like button comes back unless a
            // gallery picture is pending (picc 1), whose preview keeps the send button visible.
            if (s.length() == 0) {
                chatHideLayout.setVisibility(View.VISIBLE);
                if (picc != 1) {
                    sendLike.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                chatHideLayout.setVisibility(View.GONE);
                sendLike.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                // Typing makes the pending kind plain text, so a picture or emoji picked earlier
                // is not sent with the next message.
                picc = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    class NameTextClickListener implements View.OnClickListener {
        /**
         * Tapping the name opens chat settings with the current name under request 5; the result
         * updates name, status and colour together.
         */
        public void onClick(View v) {
            Intent in = new Intent(FakeChat.this, NameSet.class);
            in.putExtra("EnterName", MsgName);
            startActivityForResult(in, 5);
        }
    }

    class ActiveAgoClickListener implements View.OnClickListener {
        /**
         * The status line opens the same settings screen as the name, under the same request code
         * 5.
         */
        public void onClick(View v) {
            Intent in = new Intent(FakeChat.this, NameSet.class);
            in.putExtra("EnterName", MsgName);
            startActivityForResult(in, 5);
        }
    }

    class PermissionSettingsClickListener implements View.OnClickListener {
        public void onClick(View v) {
            String packageName = getPackageName();
            // Opens this app's system settings page so a permanently denied permission can be
            // granted there. Request 7 re-checks it on return.
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            startActivityForResult(settingsIntent, 7);
        }
    }

    class RecyclerLayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only a change of the bottom edge triggers the scroll, which happens when the
            // keyboard resizes the window. Other layout passes leave the scroll position alone.
            if (bottom != oldBottom) {
                recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
            }
        }
    }
}
