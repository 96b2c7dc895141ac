/*
 * Runs a group chat editor screen that keeps its data in SQLite in the app-private FakeChatDB.db.
 * The chat header lives in ChatTables, the members in UTbl<TblID> and the messages in Tbl<TblID>,
 * where a Uid of -1 marks the user's own items and any other Uid is an index into the member list.
 * onCreate reads the header row, fills mGroupUsersItems and then mRecyclerViewItems, and MyAdapter
 * renders that list, picking a layout by item type and a bubble shape by comparing each item with
 * its neighbours. Most actions launch another activity with a request code, and onActivityResult
 * acts only when the matching result code comes back. The picc field carries the kind of pending
 * message (0 text, 1 picture, 3 emoji or like) from the input controls to sendMsgBtn and
 * receiveMsgBtn, which insert a row, append the matching item and reset the input state.
 */
package free.com.fake.chat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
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

public class FakeChatGroup extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditText sendText;
    /**
     * Holds the MyAdapter built at the end of onCreate, after both lists are filled. Every insert,
     * edit, delete and reload in this class reports its change through this reference.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * MsgName, MsgUri and Activeago are read from columns 0, 2 and 3 of the ChatTables row for
     * TblID. Activeago is later compared with the literal "Active now" to decide whether received
     * bubbles show the online dot, so it must be non-null before any received item is bound.
     */
    private String MsgName,MsgUri, Activeago;
    private TextView Nametext,permText;
    private ImageView ImgBtn;
    private LinearLayout chatHideLayout,blockLayout;
    /**
     * TblID picks the chat and is appended to the table names Tbl and UTbl, so every query builds
     * its table name from it. Uid is the member index returned by SelectGroupUser (request 10).
     * receiveMsgBtn uses it both as the stored Uid and as the index into mGroupUsersItems.
     */
    private int TblID,Uid = 0;
    /**
     * Counts picks in the send/receive popup. It starts at 1 and grows by one per pick, and the ad
     * is shown once it exceeds 5 while an ad is loaded. From a reset, the sixth pick is the first
     * that can show the ad. Every place that shows the ad resets it to 1.
     */
    private int adlimit = 1;
    /**
     * Tracks whether blockLayout is shown. The block menu reads it to title its first item unblock
     * and to decide which way to toggle.
     */
    private boolean block=false;

    /**
     * Members in the row order of UTbl<TblID>. Message rows store the list index here, not the
     * UTbl Uid column, so getData and receiveMsgBtn both call get(uid). Removing or reordering
     * members changes which name and picture an old message shows.
     */
    private List<MsgType> mGroupUsersItems = new ArrayList<>();
    /**
     * The adapter's data. Each item's position must equal the position of its row in a plain
     * select on Tbl<TblID>, because editMsg and every delete menu find the row to change by moving
     * a cursor to the adapter position.
     */
    private List<MsgType> mRecyclerViewItems = new ArrayList<>();

    /**
     * Colour resource for the chat theme. selectColor replaces it only for the keys c1 to c15, and
     * the adapter reads it on every bind, so rebinding is what recolours existing bubbles.
     */
    private int newColor = R.color.c1;
    /**
     * Used only when a like item is bound in the adapter. It gives the load an error drawable and
     * turns off both the disk and the memory cache.
     */
    private RequestOptions options = new RequestOptions()
            .error(R.drawable.fbthumb)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache( true )
            .priority(Priority.HIGH);
    private ImageView pickedImg,plusBtn,sendEmojis,sendLike,sendBtn;
    /**
     * Mode of the pending message: 0 stores the text in sendText, 1 stores pickedImgUri as a
     * picture, and 3 stores pickedImgUri as an emoji. Any other value makes sendMsgBtn and
     * receiveMsgBtn insert nothing. Both methods and pickedImgcancel reset it to 0.
     */
    private int picc = 0;
    /**
     * URI of the pending picture or emoji, written as the message body when picc is 1 or 3. It is
     * set by setMsgPic, by LikeSendListener and by the emoji result (request 8).
     */
    private String pickedImgUri = "";
    private ConstraintLayout imgselectview,toolbar2;
    /**
     * Rounded-corner options assigned in onCreate. They are used for the pending picture preview
     * and for picture bubbles, so both get the same corner radius of 50.
     */
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Colour key read from ChatTables column 5, or returned by chat settings. The value "c0"
     * matches no case in selectColor and is never written back to ChatTables.
     */
    private String selectedClr = "c0";
    /**
     * One interstitial is shared by all actions. AdReloadListener requests a new ad each time one
     * is closed, so the isLoaded checks can pass again later.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat_group);

        // The ad is created and requested first, so it has the longest time to load before the
        // first action that could show it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdReloadListener());
        recyclerView = findViewById(R.id.FakeChatRecyclerView);
        sendText = findViewById(R.id.sendText);
        pickedImg = findViewById(R.id.pickedImg);
        sendLike = findViewById(R.id.sendLike);
        sendBtn = findViewById(R.id.sendBtn);
        ImageView CameraBtn = findViewById(R.id.cameraBtn);
        plusBtn = findViewById(R.id.plusBtn);
        Nametext = findViewById(R.id.NameTxt);
        ImgBtn = findViewById(R.id.imageButton);
        sendEmojis = findViewById(R.id.sendEmojiBtn);
        ImageView BlockBtn = findViewById(R.id.BlockBtn);
        blockLayout = findViewById(R.id.blocklyout);
        imgselectview = findViewById(R.id.imgselectview);
        chatHideLayout = findViewById(R.id.chatHideLayout);
        ImageView galleryBtn = findViewById(R.id.galleryBtn);
        toolbar2 = findViewById(R.id.toolbar2);
        permText = findViewById(R.id.permText);
        // On API 23 and above this requests storage access at start if it is not yet granted. A
        // refusal is handled in onRequestPermissionsResult, and the return value is ignored here.
        checkPermission();

        // transform returns the updated options, so the result is assigned back. Without the
        // assignment the picture previews and picture bubbles would have square corners.
        requestOptions = requestOptions.transform(new RoundedCorners(50));

        // Keeps the chat anchored when the list's bottom edge moves, for example when the input
        // area changes size.
        recyclerView.addOnLayoutChangeListener(new RecyclerLayoutChangeListener());

        permText.setOnClickListener(new OpenAppSettingsListener());

        Nametext.setOnClickListener(new ChatSettingsNameListener());

        sendText.addTextChangedListener(new SendTextWatcher());

        plusBtn.setOnClickListener(new EmojiInsertListener());

        CameraBtn.setOnClickListener(new ScreenShotListener());

        sendLike.setOnClickListener(new LikeSendListener());

        BlockBtn.setOnClickListener(new BlockButtonListener());

        // Request 3 picks the chat picture. Gallery replies with result 3 and a "GalleryPic"
        // extra, which setPrifilePic shows and stores in ChatTables. Without storage permission
        // the tap only triggers the permission request, so the user has to tap again after
        // granting.
        ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (checkPermission())
                {
                    Intent intent = new Intent(FakeChatGroup.this, Gallery.class);
                    startActivityForResult(intent, 3);
                }
            }
        });

        // Request 4 uses the same Gallery screen, but its result becomes the pending message
        // picture through setMsgPic instead of the chat picture.
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (checkPermission())
                {
                    Intent intent = new Intent(FakeChatGroup.this, Gallery.class);
                    startActivityForResult(intent, 4);
                }
            }
        });

        // AddEmojis answers request 8 with result 8 and an "EmojiUrl" extra, which becomes the
        // pending emoji with picc 3.
        sendEmojis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FakeChatGroup.this, AddEmojis.class);
                startActivityForResult(intent, 8);
            }
        });

        // The send button only opens a popup. Send stores the pending message as the user's own at
        // once. Receive first asks SelectGroupUser which member sent it, and receiveMsgBtn runs
        // only when request 10 returns.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(FakeChatGroup.this, v );
                popupMenu.getMenuInflater().inflate( R.menu.send_receive_menu , popupMenu.getMenu() );
                popupMenu.setOnMenuItemClickListener(new SendReceiveMenuListener());
                popupMenu.show();
            }
            class SendReceiveMenuListener implements PopupMenu.OnMenuItemClickListener {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Menu items are matched by their displayed title, so the titles in
                    // send_receive_menu must equal the strings R.string.send and R.string.receive
                    // or the pick does nothing except count toward the ad.
                    if (item.getTitle().equals(getString(R.string.send)))
                    {
                        sendMsgBtn();
                    }
                    else if (item.getTitle().equals(getString(R.string.receive)))
                    {
                        Intent intent = new Intent(FakeChatGroup.this, SelectGroupUser.class);
                        intent.putExtra("TblID", TblID );
                        startActivityForResult(intent, 10);
                    }
                    // Both choices count toward the ad. A Receive pick counts even if
                    // SelectGroupUser is later cancelled and nothing is stored.
                    if (mInterstitialAd.isLoaded() && adlimit > 5)
                    {
                        mInterstitialAd.show();
                        adlimit = 1;
                    }
                    else
                    {
                        adlimit++;
                    }
                    return true;
                }
            }
        });

        // The item views are declared not to change the list's own size. The list is still rebound
        // through the adapter notifications.
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager(new LinearLayoutManager( getApplicationContext() ));

        // With no extras nothing is read: TblID stays 0, both lists stay empty and the default
        // colour stays in effect.
        if(getIntent().getExtras() != null) {
            Intent intent = getIntent();
            // The default of 1 applies only when extras exist without "TableId".
            TblID = intent.getIntExtra("TableId", 1);
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            // The cursor is read by column index, so ChatTables must keep the name at 0, the
            // picture URI at 2, the active text at 3 and the colour key at 5. The code expects a
            // row for TblID to exist.
            Cursor cursor = db.rawQuery("Select * from ChatTables where TableID = ?", new String[]{String.valueOf(TblID)});
            cursor.moveToFirst();
            MsgName = cursor.getString(0);
            MsgUri = cursor.getString(2);
            Activeago = cursor.getString(3);
            selectedClr = cursor.getString(5);
            cursor.close();
            db.close();
            // Must follow the read of selectedClr and the findViewById calls above, because it
            // tints those views.
            selectColor();
            Glide.with(this)
                    .load(MsgUri)
                    .apply(RequestOptions.circleCropTransform()
                            .diskCacheStrategy( DiskCacheStrategy.NONE )
                            .skipMemoryCache( true ))
                    .into(ImgBtn);
            Nametext.setText(MsgName);
            // groupUsers creates UTbl<TblID> if needed and fills the member list. getData then
            // builds the messages, and received rows look up their sender by index in that list,
            // so members must be loaded first.
            groupUsers();
            getData();
        }

        // The adapter is attached after loading, so its first bind already sees every stored
        // message.
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

        // Starts the view at the newest message, which is the last row read from Tbl<TblID>.
        recyclerView.scrollToPosition(mRecyclerViewItems.size()-1);
    }

    /**
     * Creates both per-chat tables if they are missing, appends every UTbl row to the member list,
     * then turns each Tbl row into one list item based on its Uid and MsgType. Callers that reload
     * must clear both lists first, because this method only appends.
     */
    private void getData()
    {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // Each message row has Uid (-1 for the user's own items, otherwise a member index),
        // SendMsgs (the text, a picture or emoji URI, or a date string) and a MsgType code that
        // decides which item class is built below.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + TblID + "(Uid INT,SendMsgs String,MsgType INT);");
        // Uid is an autoincrement key with a unique constraint. The member list ignores it,
        // though, and stores only Uname (column 1) and PicUri (column 2).
        db.execSQL("CREATE TABLE IF NOT EXISTS UTbl"+TblID+"(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String," +
                "isDel INT,unique(Uid));");

        Cursor cursor = db.rawQuery( "Select * from UTbl"+TblID , null );
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            mGroupUsersItems.add(new GroupUsersList(cursor.getString(1), cursor.getString(2)));

            cursor.moveToNext();
        }
        cursor.close();
        // The query has no ORDER BY. The resulting order becomes the adapter positions that
        // editMsg and the delete menus later match against the same plain select.
        Cursor msgCursor = db.rawQuery( "Select * from Tbl"+TblID , null );
        msgCursor.moveToFirst();
        while(!msgCursor.isAfterLast())
        {
            // Own items use codes 1 text, 3 picture, 5 date and 6 emoji. A row with -1 and another
            // code adds no item, which shifts the positions of all later items against the table
            // rows.
            if (msgCursor.getInt(0) == -1)
            {
                if (msgCursor.getInt(2) == 1)
                {
                    mRecyclerViewItems.add(new SendGroupMsgs(msgCursor.getString(1)));
                }
                else if (msgCursor.getInt(2) == 3)
                {
                    mRecyclerViewItems.add(new SendGroupMsgsPic(msgCursor.getString(1)));
                }
                else if (msgCursor.getInt(2) == 5)
                {
                    mRecyclerViewItems.add(new MsgDate(msgCursor.getString(1)));
                }
                else if (msgCursor.getInt(2) == 6)
                {
                    mRecyclerViewItems.add(new SendGroupMsgsEmoji(msgCursor.getString(1)));
                }
            }
            else if(msgCursor.getInt(0) > -1)
            {
                GroupUsersList item = ((GroupUsersList)mGroupUsersItems.get(msgCursor.getInt(0)));
                if (msgCursor.getInt(2) == 2)
                {
                    mRecyclerViewItems.add(new ReceiveGroupMsgs(msgCursor.getInt(0),msgCursor.getString(1),item.getUname(),item.getPicUri()));
                }
                else if (msgCursor.getInt(2) == 4)
                {
                    mRecyclerViewItems.add(new ReceiveGroupMsgsPic(msgCursor.getInt(0),msgCursor.getString(1),item.getUname(),item.getPicUri()));
                }
                else if (msgCursor.getInt(2) == 7)
                {
                    mRecyclerViewItems.add(new ReceiveGroupMsgsEmoji(msgCursor.getInt(0),msgCursor.getString(1),item.getUname(),item.getPicUri()));
                }
            }
            msgCursor.moveToNext();
        }
        msgCursor.close();
        db.close();
    }

    /**
     * Creates UTbl<TblID> if needed and appends one GroupUsersList per row. It never clears the
     * list, so reload paths clear mGroupUsersItems before calling it.
     */
    private void groupUsers() {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS UTbl"+TblID+"(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String," +
                "isDel INT,unique(Uid));");
        Cursor cursor = db.rawQuery( "Select * from UTbl"+TblID , null );
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            mGroupUsersItems.add(new GroupUsersList(cursor.getString(1), cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    /**
     * Re-reads the chat picture URI from ChatTables after chat settings report a change (ggpic set
     * to 1), then reloads the header image. Caching is turned off, so a new file behind the same
     * URI is still shown. If several rows matched, the last one would win.
     */
    private void PrPicChange() {

        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery( "Select * from ChatTables where TableID="+TblID, null );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            MsgUri  = cursor.getString(2);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        Glide.with(this)
                .load(MsgUri)
                .apply(RequestOptions.circleCropTransform()
                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                        .skipMemoryCache( true))
                .into(ImgBtn);
    }

    /**
     * Queues a like: it stores a fixed resource URI as the pending emoji with picc 3, then calls
     * the send button's click listener, so a like also goes through the send/receive popup. The
     * adapter recognises this exact string to draw and tint the like.
     */
    class LikeSendListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String likeUri = "android.resource://" + getPackageName() + "/2131165426";
            pickedImgUri = likeUri;
            picc = 3;
            sendBtn.performClick();
        }
    }
    /**
     * Takes a screenshot of the whole window. The capture allocates a bitmap as large as the
     * screen, which is why memory is trimmed first when the system reports that it is low.
     */
    class ScreenShotListener implements View.OnClickListener{
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            if (getAvailableMemory().lowMemory) {
                // Do memory cleanup, clear cache or something to release memory
                onTrimMemory( TRIM_MEMORY_COMPLETE );
            }
            getScreenShot(getWindow().getDecorView() );
        }
    }
    /**
     * Appending the emoji changes the text, so SendTextWatcher switches the input row to the send
     * button just as typing would.
     */
    class EmojiInsertListener implements View.OnClickListener{
        @Override
        public void onClick(View v)
        {
            sendText.append("😊");
        }
    }
    /**
     * Swaps the like and send buttons as the text changes. sendMsgBtn and receiveMsgBtn clear the
     * text, and they also set both buttons' visibility themselves afterwards, because picc may
     * still be non-zero when this watcher runs.
     */
    class SendTextWatcher implements TextWatcher{
        String textBefore;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            textBefore = s.toString();
        }
        @SuppressLint("WrongConstant")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With empty text the like button returns, unless a gallery picture is pending (picc
            // 1), which keeps the send button available for that picture.
            if (s.length() == 0)
            {
                chatHideLayout.setVisibility(View.VISIBLE);
                if (picc != 1) {
                    sendLike.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE); }
            }
            else
            {
                chatHideLayout.setVisibility(View.GONE);
                sendLike.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                // Typing switches the pending message back to text, so a picture or emoji chosen
                // earlier is not stored on the next send, even though imgselectview stays as it
                // was.
                picc = 0;
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    /**
     * Opens chat settings as request 5 with the name, table id and chat picture. onActivityResult
     * handles result 5 (saved) and result 55 (members or picture changed only).
     */
    class ChatSettingsNameListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FakeChatGroup.this, GroupChatSetting.class);
            intent.putExtra("EnterName",MsgName);
            intent.putExtra("TblID",TblID);
            intent.putExtra("gPic",MsgUri);
            startActivityForResult(intent, 5);
        }
    }
    /**
     * Request 7 returns from the system app-details screen. onActivityResult re-checks the storage
     * permission whatever the result code is and hides permText once access is granted.
     */
    class OpenAppSettingsListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String packageName = getPackageName();
            startActivityForResult( new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:" + packageName ) ),7 );
        }
    }
    /**
     * When the list's bottom edge moves, it scrolls back to the item that was last fully visible
     * before the change, so the reader's place is kept instead of jumping.
     */
    class RecyclerLayoutChangeListener implements View.OnLayoutChangeListener{
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
            if (bottom != oldBottom) {
                recyclerView.scrollToPosition(lastItemPosition);
            }
        }
    }

    /**
     * Shows the new chat picture, keeps it in MsgUri for the voice call and settings screens, and
     * writes it to the MsgPic column of ChatTables. The adapter is then told that all items
     * changed.
     */
    private void setPrifilePic(String uri)
    {
        Glide.with( this ).load( uri )
                .apply( RequestOptions.circleCropTransform()
                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                        .skipMemoryCache( true))
                .into( ImgBtn );
        MsgUri  = uri;

        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        ContentValues cval = new ContentValues();
        cval.put("MsgPic", uri);
        db.update("ChatTables", cval, "TableID="+TblID, null);
        db.close();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches a gallery picture as the pending message. It shows the rounded preview, sets picc
     * to 1 and shows the send button, because sending a picture needs the send/receive popup
     * rather than the like button.
     */
    private void setMsgPic(String uri)
    {
        pickedImgUri = uri;
        imgselectview.setVisibility(View.VISIBLE);
        Glide.with( this )
                .load( uri )
                .apply( requestOptions
                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                        .skipMemoryCache( true))
                .into( pickedImg );
        picc = 1;
        sendLike.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.VISIBLE);
    }


    /**
     * Requests the next ad as soon as one is closed, so later isLoaded checks can succeed again.
     */
    class AdReloadListener extends AdListener {
        @Override public void onAdClosed() {
            mInterstitialAd.loadAd( new AdRequest.Builder().build() );
        }
    }

    /**
     * Finishes without setting a result.
     */
    public void bkBtn(View view) {
        finish();
    }

    /**
     * Stores the pending message as the user's own (Uid -1) and appends it to the list. picc 0
     * writes sendText with MsgType 1, picc 1 writes pickedImgUri with MsgType 3, and picc 3 writes
     * it with MsgType 6. These codes must match the ones getData reads back.
     */
    @SuppressLint("WrongConstant")
    private void sendMsgBtn()
    {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        if(picc == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Uid", -1);
            contentValues.put("SendMsgs", sendText.getText().toString());
            contentValues.put("MsgType", 1);
            db.insert("Tbl"+TblID,null,contentValues);
            mRecyclerViewItems.add(new SendGroupMsgs(sendText.getText().toString()));
        }
        else if(picc ==1) {
            // sqlEscapeString wraps the URI in single quotes and doubles any quote inside it, so
            // the value forms one SQL string literal in the built statement.
            db.execSQL("INSERT INTO Tbl"+TblID+" (Uid, SendMsgs, MsgType) VALUES(-1," + DatabaseUtils.sqlEscapeString( pickedImgUri ) + ",3"+");");
            mRecyclerViewItems.add(new SendGroupMsgsPic(pickedImgUri));
        }
        else if(picc ==3) {
            db.execSQL("INSERT INTO Tbl"+TblID+" (Uid, SendMsgs, MsgType) VALUES(-1," + DatabaseUtils.sqlEscapeString( pickedImgUri ) + ",6"+");");
            mRecyclerViewItems.add(new SendGroupMsgsEmoji(pickedImgUri));
        }
        db.close();
        // The previous item is rebound as well, because its bubble shape depends on its next
        // neighbour. For example, if a sent text had no sent text after it, it was drawn single.
        // Once a second one is added, the first becomes the top of a group
        // (text_bg_shape_double_up).
        mAdapter.notifyItemInserted(mRecyclerViewItems.size()-1);
        mAdapter.notifyItemChanged(mRecyclerViewItems.size()-2);
        recyclerView.scrollToPosition(mRecyclerViewItems.size()-1);
        // Clearing the text fires SendTextWatcher. The explicit resets that follow leave the input
        // row in its idle state whatever picc was.
        sendText.setText("");
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the pending message as received from the member at index Uid. The row keeps only that
     * index, while the new list item copies the member's current name and picture. The type codes
     * are 2 text, 4 picture and 7 emoji, matching getData.
     */
    @SuppressLint("WrongConstant")
    private void receiveMsgBtn()
    {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db",MODE_PRIVATE, null);
        // Uid comes from SelectGroupUser (request 10). It must be a valid index into
        // mGroupUsersItems, otherwise get throws before anything is written.
        GroupUsersList item = (GroupUsersList)mGroupUsersItems.get(Uid);
        if(picc == 0) {
            db.execSQL("INSERT INTO Tbl"+TblID+" (Uid, SendMsgs, MsgType) VALUES("+Uid+"," + DatabaseUtils.sqlEscapeString( sendText.getText().toString()) + ",2"+");");
            mRecyclerViewItems.add(new ReceiveGroupMsgs(Uid,sendText.getText().toString(),item.getUname(),item.getPicUri()));
        }
        else if(picc ==1) {
            db.execSQL("INSERT INTO Tbl"+TblID+" (Uid, SendMsgs, MsgType) VALUES("+Uid+"," + DatabaseUtils.sqlEscapeString( pickedImgUri ) + ",4" + ");");
            mRecyclerViewItems.add(new ReceiveGroupMsgsPic(Uid,pickedImgUri,item.getUname(),item.getPicUri()));
        }
        else if(picc ==3) {
            db.execSQL("INSERT INTO Tbl"+TblID+" (Uid, SendMsgs, MsgType) VALUES("+Uid+"," + DatabaseUtils.sqlEscapeString( pickedImgUri ) + ",7" + ");");
            mRecyclerViewItems.add(new ReceiveGroupMsgsEmoji(Uid,pickedImgUri,item.getUname(),item.getPicUri()));
        }
        db.close();
        mAdapter.notifyItemInserted(mRecyclerViewItems.size()-1);
        mAdapter.notifyItemChanged(mRecyclerViewItems.size()-2);
        recyclerView.scrollToPosition(mRecyclerViewItems.size()-1);
        sendText.setText("");
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }
    /**
     * Before API 23 storage access is granted at install, so it returns true. From API 23 it
     * returns true only if WRITE_EXTERNAL_STORAGE is already held. Otherwise it requests it with
     * code 1 and returns false, so the caller's action is dropped until the user tries again.
     */
    @SuppressLint("WrongConstant")
    private Boolean checkPermission()
    {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            return true;
        }
        else
        {
            String[] permissions = new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return false;
            }
        }
    }
    /**
     * Saves a JPEG of the root view to a FakeChatScreenShots folder on external storage, has it
     * scanned into the media library and opens ScreenShot with its path. Nothing is saved if
     * permission is missing or the folder cannot be created.
     */
    private void getScreenShot(View v)
    {
        if (checkPermission())
        {
            View rootView = v.getRootView();
            rootView.setDrawingCacheEnabled( true );
            // The drawing cache is copied into a new bitmap before the cache is turned off, so the
            // saved image does not depend on the view's cache.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled( false );
            String storagePath = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(storagePath + "/FakeChatScreenShots");
            boolean success = mFolder.exists() || mFolder.mkdirs();
            String filename = "";
            if(success) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour= calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                int sec = calendar.get(Calendar.SECOND);
                // Calendar.MONTH is zero-based, hence month+1: March is 2 and becomes 3. The time
                // is the 24-hour HHmmss.
                String timestamp = year + "_" + (month+1)+ "_" + day +"_" + String.format(Locale.US, "%02d%02d%02d", hour, min, sec);
                // The name is ScreenShot_ followed by year, month and day joined with underscores,
                // then HHmmss. At 09:05:07 the time part is 090507, so two captures in the same
                // second get the same name.
                filename = "ScreenShot_" + timestamp + ".jpg";
                File f = new File(mFolder, filename);
                // If that file already exists, nothing is written and ScreenShot is not opened.
                // The ad below can still show.
                if(!f.exists()) {
                    try
                    {
                        try {
                            FileOutputStream mFileOutputStream = new FileOutputStream(f);
                            // Written at JPEG quality 90. The stream is flushed and closed before
                            // the scan is requested, so the scanner reads the whole file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, mFileOutputStream);
                            mFileOutputStream.flush();
                            mFileOutputStream.close();
                            // From KitKat a single-file scan request is broadcast. Older versions
                            // receive ACTION_MEDIA_MOUNTED with the file path instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(f));
                                sendBroadcast(intent);
                            }
                            else
                            {
                                sendBroadcast( new Intent( Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse(f.getPath())));
                            }
                            Intent intent = new Intent(this,ScreenShot.class);
                            intent.putExtra("SSLink",f.getAbsolutePath());
                            startActivity(intent);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // Unlike the send/receive popup, this does not check adlimit: any loaded ad is shown
            // after a capture attempt.
            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
                adlimit = 1;
            }
        }
    }

    /**
     * Drops the pending picture or emoji and returns the input row to idle. pickedImgUri keeps its
     * old value, but picc 0 means it is not stored.
     */
    @SuppressLint("WrongConstant")
    public void pickedImgcancel(View view) {
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }


    /**
     * Request 9 with the chat picture and name as extras. A result of 9 only triggers the ad in
     * onActivityResult.
     */
    public void voiceCall(View view) {
        Intent intent = new Intent(this, VoiceCall.class);
        intent.putExtra("bgImg", MsgUri);
        intent.putExtra("name", MsgName);
        startActivityForResult( intent, 9 );
    }

    public void onVideoCall(View view) {
        Intent intent = new Intent(this, VideoCall.class);
        startActivityForResult( intent, 9 );
    }

    /**
     * Maps the colour key to a colour resource, then tints the four input icons and colours
     * toolbar2 and blockLayout. Keys outside c1 to c15, such as "c0", leave newColor as it was.
     * Existing bubbles change colour only after the adapter rebinds them.
     */
    private void selectColor()
    {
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
        plusBtn.setColorFilter( ContextCompat.getColor( this, newColor), PorterDuff.Mode.SRC_IN );
        sendEmojis.setColorFilter( ContextCompat.getColor( this, newColor), PorterDuff.Mode.SRC_IN );
        sendLike.setColorFilter( ContextCompat.getColor( this, newColor), PorterDuff.Mode.SRC_IN );
        sendBtn.setColorFilter( ContextCompat.getColor( this, newColor), PorterDuff.Mode.SRC_IN );
        toolbar2.setBackgroundResource(newColor);
        blockLayout.setBackgroundResource(newColor);
    }

    /**
     * Dispatches on request and result code pairs, which are matched independently, so several
     * blocks never run for one result. Except for request 7, a result whose code differs from the
     * custom one (for example a cancel) is ignored, and each matched block reads its extras from
     * intent.
     */
    @Override
    @SuppressLint("WrongConstant")
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode==3 && resultCode==3)
        {
            setPrifilePic(intent.getStringExtra( "GalleryPic" ));
        }
        if(requestCode==4 && resultCode==3) {
            setMsgPic(intent.getStringExtra( "GalleryPic" ));
        }

        // Result 5 means chat settings were saved. ggpic, usrdata and nudata default to 0 and
        // request a picture reload, a full reload of members and messages, and a member reload.
        // The colour is applied at once from selectedClr.
        if(requestCode==5 && resultCode==5)
        {
            int nudata = intent.getIntExtra("nudata", 0);
            int ggpic = intent.getIntExtra("ggpic", 0);
            int usrdata = intent.getIntExtra("usrdata", 0);
            Activeago = intent.getStringExtra( "Activeago" );
            String newName = intent.getStringExtra("GetName");
            selectedClr = intent.getStringExtra( "selectedClr" );
            selectColor();

            if (ggpic == 1)
            {
                PrPicChange();
            }
            // A full reload clears both lists first, because groupUsers and getData only append.
            // It then rebinds every item.
            if (usrdata == 1){
                mGroupUsersItems.clear();
                mRecyclerViewItems.clear();
                groupUsers();
                getData();
                mAdapter.notifyDataSetChanged();
            }

            if (nudata == 1){
                groupUsers();
            }

            // Whatever the flags did, the member list is cleared and refilled from UTbl here, so
            // it ends with exactly one entry per UTbl row.
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            mGroupUsersItems.clear();
            Cursor cursor = db.rawQuery( "Select * from UTbl"+TblID , null );
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                mGroupUsersItems.add(new GroupUsersList(cursor.getString(1), cursor.getString(2)));
                cursor.moveToNext();
            }

            cursor.close();


            // The name and active text are always written. The colour is written only when a real
            // key came back, so "c0" keeps the stored ChatColor.
            ContentValues cval = new ContentValues();
            cval.put("MsgName", newName);
            cval.put("ActiveAgo", Activeago);
            if (!selectedClr.equals( "c0" ))
            {
                cval.put("ChatColor", selectedClr);
            }
            db.update("ChatTables", cval, "TableID="+TblID, null );
            db.close();

            MsgName = newName;

            Nametext.setText( MsgName );
            // Rebinding applies the new newColor to sent bubbles and the new Activeago to the
            // online dots.
            mAdapter.notifyDataSetChanged();
            if (mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
                adlimit = 1;
            }

        }
        // Result 55 applies the same three reload flags as result 5, but does not change the name,
        // active text or colour and shows no ad.
        if(requestCode==5 && resultCode==55)
        {
            int nudata = intent.getIntExtra("nudata", 0);
            int ggpic = intent.getIntExtra("ggpic", 0);
            int usrdata = intent.getIntExtra("usrdata", 0);
            if (ggpic == 1)
            {
                PrPicChange();
            }
            if (usrdata == 1){
                mGroupUsersItems.clear();
                mRecyclerViewItems.clear();
                groupUsers();
                getData();
                mAdapter.notifyDataSetChanged();
            }
            if (nudata == 1){
                mGroupUsersItems.clear();
                groupUsers();
            }
        }

        // DateActivity returns the text in "GetDate". It is stored as an own row (Uid -1) with
        // MsgType 5, so getData rebuilds it as a MsgDate, and the previous item is rebound because
        // it now has a neighbour.
        if(requestCode==6 && resultCode==6)
        {
            String gdate = intent.getStringExtra("GetDate");
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            ContentValues cval = new ContentValues();
            cval.put("Uid", -1);
            cval.put("SendMsgs", gdate);
            cval.put("MsgType", 5);
            db.insert("Tbl"+TblID,null,cval);
            db.close();

            mRecyclerViewItems.add(new MsgDate(gdate));
            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
                adlimit = 1;
            }
            mAdapter.notifyItemInserted(mRecyclerViewItems.size()-1);
            mAdapter.notifyItemChanged(mRecyclerViewItems.size()-2);
            recyclerView.scrollToPosition(mRecyclerViewItems.size()-1);
        }
        if (requestCode == 7)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                String[] permissions = new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    permText.setVisibility( View.GONE );
                }
            }
        }

        // The chosen emoji becomes the pending message with picc 3. Its preview is loaded without
        // the rounded options used for pictures.
        if(requestCode==8 && resultCode==8) {
            String emojiUri = intent.getStringExtra( "EmojiUrl" );

            pickedImgUri = emojiUri;
            imgselectview.setVisibility(View.VISIBLE);
            Glide.with(this).load(emojiUri).into( pickedImg );
            picc = 3;
            sendLike.setVisibility(View.INVISIBLE);
            sendBtn.setVisibility(View.VISIBLE);
        }
        if (requestCode==9 && resultCode==9)
        {
            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
                adlimit = 1;
            }
        }
        // SelectGroupUser returns the member index in "Uid", defaulting to 0, and the pending
        // message is stored right away as received from that member.
        if(requestCode==10 && resultCode == 10)
        {
            Uid = intent.getIntExtra("Uid",0);
            receiveMsgBtn();
        }

        // EditMsg returns the new text in "Uname" and the position it was given in "iD". A missing
        // position defaults to 0, the first item.
        if(requestCode==11 && resultCode == 11)
        {
            String msg = intent.getStringExtra("Uname");
            int position = intent.getIntExtra("iD", 0);
            editMsg(msg,position);
            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
                adlimit = 1;
            }
        }
    }


    /**
     * Replaces the text of the message at an adapter position, both in Tbl<TblID> and in the list.
     * If the table has no row at that position, moveToPosition fails and neither is changed.
     */
    private void editMsg(String msg,int position)
    {
        SQLiteDatabase db = openOrCreateDatabase( "FakeChatDB.db", MODE_PRIVATE, null );
        Cursor cursor = db.rawQuery("Select rowid from Tbl"+TblID ,null);
        // position is the adapter position that was sent to EditMsg and came back in "iD". It
        // selects both the Nth Tbl row and the Nth list item, so the table and the list must hold
        // messages in the same order.
        if(cursor.moveToPosition(position))
        {
            // The rowid from a plain select identifies the row even though Tbl<TblID> has no key
            // column of its own.
            String row = cursor.getString(cursor.getColumnIndex("rowid"));
            ContentValues cval = new ContentValues(  );
            cval.put( "SendMsgs", msg );
            db.update( "Tbl"+TblID, cval,"rowid=?", new String[] { row } );
            // Only text items are rebuilt in the list, which matches the menus that offer Edit,
            // since only text bubbles have it. A sent text becomes a new SendGroupMsgs, and a
            // received one keeps its sender index, name and picture.
            int msgType = mRecyclerViewItems.get(position).getListItemType();
            if (msgType == MsgType.TYPE_A)
            {
                mRecyclerViewItems.set(position , new SendGroupMsgs( msg ));
            }
            else if (msgType == MsgType.TYPE_B)
            {
                ReceiveGroupMsgs oldmsg = (ReceiveGroupMsgs)mRecyclerViewItems.get(position);
                mRecyclerViewItems.set(position , new ReceiveGroupMsgs(oldmsg.getUid(), msg, oldmsg.getUname(), oldmsg.getPicUri()) );
            }
            mAdapter.notifyItemChanged(position);
        }
        cursor.close();
        db.close();
    }

    /**
     * Fills a MemoryInfo from ActivityManager. If the service is unavailable, it trims memory and
     * returns an unfilled MemoryInfo whose lowMemory is false, so the screenshot path does not
     * trim again.
     */
    @SuppressLint("WrongConstant")
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }else {
            onTrimMemory(TRIM_MEMORY_BACKGROUND);
        }
        return memoryInfo;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onLowMemory() {
        onTrimMemory( TRIM_MEMORY_COMPLETE );
        super.onLowMemory();
    }
    @Override
    @SuppressLint("WrongConstant")
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is checked, because checkPermission requests
        // just one.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {

                // permText, which opens the app settings, is shown only when the system will not
                // ask again, so settings are the only way to grant it.
                if (!shouldShowRequestPermissionRationale(permissions[0]) ) {
                    permText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Binds mRecyclerViewItems directly, with no copy, so every change to the list must be
     * followed by a notify call on this adapter.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>
    {
        /**
         * Removes one item and animates it out. A position at or past the end is ignored. The
         * delete menus call it after deleting the row at the same position.
         */
        void remove(int position) {
            if (mRecyclerViewItems.size() > position) {
                {
                    mRecyclerViewItems.remove(position);
                    notifyItemRemoved(position);
                }
            }
        }

        /**
         * The view type is the item's list item type (TYPE_A to TYPE_G), which picks the layout.
         * getMsgType is a separate value used only to group neighbours into runs.
         */
        @Override
        public int getItemViewType(int position)
        {
            return mRecyclerViewItems.get(position).getListItemType();
        }
        public int getMsgType(int position)
        {
            return mRecyclerViewItems.get(position).getMsgType();
        }
        public int getthisUid(int position)
        {
            return mRecyclerViewItems.get(position).getthisUid();
        }

        /**
         * Each holder finds only the views its layout has, so fields for other types stay null.
         * view is set only for TYPE_A, TYPE_C and TYPE_F, the only types whose bind code changes
         * padding.
         */
        class ViewHolder extends RecyclerView.ViewHolder
        {
            private TextView ListText,Uname;
            private ImageView onlineImg,profilePic, MsgPic,sharePic,editPic;
            private View view;

            private ViewHolder(View itemView, int listItemType) 
            {
                super( itemView );

                if (listItemType == MsgType.TYPE_A) {
                    ListText = itemView.findViewById( R.id.sendMsgs );
                    view = itemView;
                }
                if (listItemType == MsgType.TYPE_B) {
                    profilePic = itemView.findViewById( R.id.PrPic );
                    ListText = itemView.findViewById( R.id.sendMsgs );
                    Uname = itemView.findViewById( R.id.Uname );
                    onlineImg = itemView.findViewById( R.id.online );
                }

                if (listItemType == MsgType.TYPE_C) {
                    MsgPic = itemView.findViewById( R.id.SendPicImg );
                    sharePic = itemView.findViewById( R.id.sharePic );
                    editPic = itemView.findViewById( R.id.editPic );
                    view = itemView;
                }

                if (listItemType == MsgType.TYPE_D) {
                    MsgPic = itemView.findViewById( R.id.SendPicImg );
                    profilePic = itemView.findViewById( R.id.PrPic );
                    Uname = itemView.findViewById( R.id.Uname );
                    onlineImg = itemView.findViewById( R.id.online );
                    sharePic = itemView.findViewById( R.id.sharePic );
                    editPic = itemView.findViewById( R.id.editPic );
                }
                if (listItemType == MsgType.TYPE_E) {

                    ListText = itemView.findViewById( R.id.dateTxt );
                }
                if (listItemType == MsgType.TYPE_F) {
                    MsgPic = itemView.findViewById( R.id.SendPicImg );
                    view = itemView;
                }

                if (listItemType == MsgType.TYPE_G) {
                    MsgPic = itemView.findViewById( R.id.SendPicImg );
                    profilePic = itemView.findViewById( R.id.PrPic );
                    onlineImg = itemView.findViewById( R.id.online );
                    Uname = itemView.findViewById( R.id.Uname );
                }
            }
        }

        /**
         * An unknown view type falls back to the sent-text layout, but the holder then finds none
         * of its views for that type.
         */
        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) 
        {
            LayoutInflater mInflater = LayoutInflater.from( parent.getContext() );
            switch (viewType)
            {
                case MsgType.TYPE_A:
                    return new ViewHolder( mInflater.inflate( R.layout.group_chat_list_send , parent ,false), viewType );
                case MsgType.TYPE_B:
                    return new ViewHolder( mInflater.inflate( R.layout.group_chat_list_recieved , parent ,false), viewType );
                case MsgType.TYPE_C:
                    return new ViewHolder( mInflater.inflate( R.layout.group_chat_list_pic_send , parent ,false), viewType );
                case MsgType.TYPE_D:
                    return new ViewHolder( mInflater.inflate( R.layout.group_chat_list_pic_rec , parent ,false), viewType );
                case MsgType.TYPE_E:
                    return new ViewHolder( mInflater.inflate( R.layout.chat_list_date , parent ,false), viewType );
                case MsgType.TYPE_F:
                    return new ViewHolder( mInflater.inflate( R.layout.group_chat_list_emoji_send , parent ,false), viewType );
                case MsgType.TYPE_G:
                    return new ViewHolder( mInflater.inflate( R.layout.group_chat_list_emoji_rec , parent ,false), viewType );
                default:
                    return new ViewHolder( mInflater.inflate( R.layout.group_chat_list_send , parent ,false), viewType );
            }
        }

        /**
         * The neighbour values are read once per bind. 0 stands for a missing item before the
         * first position or after the last one. The received types also compare sender indices,
         * with -1 standing for a missing neighbour.
         */
        @SuppressLint({"NewApi", "WrongConstant"})
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            final int mthis = this.getMsgType(position);

            int mprev = 0;
            if(position > 0) {
                mprev = this.getMsgType(position - 1);
            }

            int mnext = 0;
            if (position < mRecyclerViewItems.size()-1)
            {
                mnext = this.getMsgType(position + 1);
            }

            switch (this.getItemViewType(position))
            {
                case MsgType.TYPE_A:

                    // Sent text: tapping the bubble offers Edit, which sends the text and the
                    // current position to EditMsg as request 11, and Delete, which removes the
                    // table row at that position and then the list item.
                    final SendGroupMsgs sendList = (SendGroupMsgs) mRecyclerViewItems.get(position);
                    holder.ListText.setText( sendList.getSendMsgs() );
                    holder.ListText.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatGroup.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate( R.menu.edit_delete_menu , popupMenu.getMenu() );
                            popupMenu.setOnMenuItemClickListener(new SendTextMenuListener());
                            popupMenu.show();
                        }
                        class SendTextMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if(item.getTitle().equals(getString(R.string.edit)))
                                {
                                    Intent intent = new Intent(FakeChatGroup.this, EditMsg.class);
                                    intent.putExtra("EnterName", sendList.getSendMsgs());
                                    // getAdapterPosition is read when the menu item is picked, not
                                    // when the bubble was bound, because inserts and deletes may
                                    // have shifted this item since then.
                                    intent.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult( intent, 11 );
                                }
                                else if(item.getTitle().equals(getString(R.string.delete)))
                                {
                                    SQLiteDatabase db = openOrCreateDatabase( "FakeChatDB.db", MODE_PRIVATE, null );
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl"+TblID ,null);
                                    if(cursor.moveToPosition(holder.getAdapterPosition()))
                                    {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete( "Tbl"+TblID, "rowid=?", new String[] { row } );
                                    }
                                    cursor.close();
                                    db.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    } );
                    // Shape follows the run of equal message types. Both neighbours equal gives
                    // the middle shape. Only the next equal gives the top shape with 30 px top
                    // padding. Only the previous equal gives the bottom shape with no padding.
                    // Neither gives the single shape with padding. Three sent texts in a row are
                    // drawn top, middle, bottom.
                    if(mthis == mprev || mthis == mnext)
                    {
                        if(mthis == mprev && mthis == mnext)
                        {
                            holder.ListText.setBackgroundResource(R.drawable.text_bg_shape);
                        }
                        else
                        {
                            if(mthis!=mprev)
                            {
                                holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up);
                                holder.view.setPadding(0, 30, 0, 0);
                            }
                            else
                            {
                                holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down);
                                holder.view.setPadding(0, 0, 0, 0);
                            }
                        }
                    }
                    else {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single);
                        holder.view.setPadding(0, 30, 0, 0);
                    }

                    // The bubble colour is set on the drawable itself, so the shapes must be
                    // gradient drawables for newColor to take effect.
                    if (holder.ListText.getBackground() instanceof GradientDrawable)
                    {
                        ((GradientDrawable)holder.ListText.getBackground()).setColor( ContextCompat.getColor( FakeChatGroup.this, newColor) );
                    }

                break;

                case MsgType.TYPE_B:
                    
                    // Received text: runs need the same message type and the same sender index.
                    // The first message of a run shows the sender's name, the last shows the
                    // avatar, and a lone message shows both. Member A sending three texts shows
                    // A's name on the first and the avatar on the third.
                    final ReceiveGroupMsgs receiveList = (ReceiveGroupMsgs) mRecyclerViewItems.get(position);
                    holder.ListText.setText( receiveList.getReceiveMsgs());

                    final int thisUid = receiveList.getUid();
                    int prevUid = -1;
                    if(position > 0) {
                        prevUid = getthisUid(position - 1);
                    }

                    int nextUid = -1;
                    if (position < mRecyclerViewItems.size()-1)
                    {
                        nextUid = getthisUid(position + 1);
                    }
                    holder.ListText.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu( FakeChatGroup.this, holder.ListText );
                            popupMenu.getMenuInflater().inflate( R.menu.edit_delete_menu , popupMenu.getMenu() );
                            popupMenu.setOnMenuItemClickListener(new ReceiveTextMenuListener());
                            popupMenu.show();
                        }
                        class ReceiveTextMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if(item.getTitle().equals(getString(R.string.edit)))
                                {
                                    Intent intent = new Intent( FakeChatGroup.this, EditMsg.class);
                                    intent.putExtra("EnterName", receiveList.getReceiveMsgs());
                                    intent.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult( intent, 11);
                                }
                                else if(item.getTitle().equals(getString(R.string.delete)))
                                {
                                    SQLiteDatabase db = openOrCreateDatabase( "FakeChatDB.db", MODE_PRIVATE, null );
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl"+TblID ,null);
                                    if(cursor.moveToPosition(holder.getAdapterPosition()))
                                    {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete( "Tbl"+TblID, "rowid=?", new String[] { row } );
                                    }
                                    cursor.close();
                                    db.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    } );

                    // A message is drawn alone if its type differs from both neighbours, or if its
                    // sender differs from both neighbours.
                    if (((mthis != mprev && mthis != mnext) || (thisUid != prevUid && thisUid != nextUid)))
                    {
                        holder.ListText.setBackground( getResources().getDrawable(R.drawable.text_bg_shape_single_rec) );
                        Glide.with( FakeChatGroup.this )
                                .load(receiveList.getPicUri())
                                .apply(RequestOptions.circleCropTransform()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache( true))
                                .into(holder.profilePic);
                        holder.Uname.setVisibility(View.VISIBLE);
                        holder.Uname.setText(receiveList.getUname());
                        // The online dot depends on the chat-wide Activeago text, not on the
                        // member, so every member's avatar shows the same status.
                        if (Activeago.equals("Active now"))
                        {
                            holder.onlineImg.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            holder.onlineImg.setVisibility(View.GONE);
                        }
                    }
                    else if((mthis == mprev && mthis == mnext) && (thisUid == prevUid && thisUid == nextUid))
                    {
                        holder.ListText.setBackground( getResources().getDrawable(R.drawable.text_bg_shape_rec) );
                        holder.Uname.setVisibility(View.GONE);
                        // Clearing the picture is needed because holders are recycled and may
                        // still show another member's avatar.
                        holder.profilePic.setImageDrawable(null);
                        holder.onlineImg.setVisibility(View.GONE);
                    }
                    else
                    {
                        if(mthis == mprev && thisUid == prevUid)
                        {
                            holder.ListText.setBackground( getResources().getDrawable(R.drawable.text_bg_shape_double_down_rec) );
                            Glide.with( FakeChatGroup.this ).load(receiveList.getPicUri())
                                    .apply( RequestOptions.circleCropTransform()
                                            .diskCacheStrategy( DiskCacheStrategy.NONE )
                                            .skipMemoryCache( true))
                                    .into(holder.profilePic);
                            holder.Uname.setVisibility(View.GONE);
                            if (Activeago.equals("Active now"))
                            {
                                holder.onlineImg.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                holder.onlineImg.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            holder.ListText.setBackground( getResources().getDrawable(R.drawable.text_bg_shape_double_up_rec) );
                            holder.Uname.setVisibility(View.VISIBLE);
                            holder.Uname.setText(receiveList.getUname());
                            holder.profilePic.setImageDrawable(null);
                            holder.onlineImg.setVisibility(View.GONE);
                        }
                    }
                    break;
                
                case MsgType.TYPE_C:
                    
                    final SendGroupMsgsPic sendListpic = (SendGroupMsgsPic) mRecyclerViewItems.get(position);
                    // Sent picture: it is drawn with the rounded options, and the bubble offers
                    // only Delete, which removes the table row at the current position and then
                    // the item.
                    Glide.with( FakeChatGroup.this )
                            .load( sendListpic.getSendMsgPics() )
                            .apply( requestOptions
                                    .diskCacheStrategy( DiskCacheStrategy.NONE )
                                    .skipMemoryCache( true))
                            .into( holder.MsgPic );

                    holder.MsgPic.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu( FakeChatGroup.this, holder.MsgPic );
                            popupMenu.getMenuInflater().inflate( R.menu.delete_menu , popupMenu.getMenu() );
                            popupMenu.setOnMenuItemClickListener(new SendPicMenuListener());
                            popupMenu.show();
                        }
                        class SendPicMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if(item.getTitle().equals(getString(R.string.delete)))
                                {
                                    SQLiteDatabase db = openOrCreateDatabase( "FakeChatDB.db", MODE_PRIVATE, null );
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl"+TblID ,null);
                                    if(cursor.moveToPosition(holder.getAdapterPosition()))
                                    {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete( "Tbl"+TblID, "rowid=?", new String[] { row } );
                                    }
                                    cursor.close();
                                    db.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    } );

                    // Padding is 0 inside a run of equal message types and 30 px above a picture
                    // that stands alone.
                    if (mthis == mprev || mthis == mnext) {
                        holder.view.setPadding( 0, 0, 0, 0 );
                    }
                    else {
                        holder.view.setPadding( 0, 30, 0, 0 );
                    }
                    holder.sharePic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                    holder.editPic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                    break;

                case MsgType.TYPE_D:
                    
                    // Received picture: the sender's name shows unless the previous item is from
                    // the same run, and the avatar with its online dot shows unless the next item
                    // continues the run. The share and edit icons take the theme colour in every
                    // branch.
                    final ReceiveGroupMsgsPic receiveListpic = (ReceiveGroupMsgsPic) mRecyclerViewItems.get(position);
                    Glide.with(FakeChatGroup.this)
                            .load(receiveListpic.getReceiveMsgPics())
                            .apply(requestOptions
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true))
                            .into(holder.MsgPic);
                    final int thisUid1 = receiveListpic.getUid();
                    int prevUid1 = -1;
                    if(position > 0) {
                        prevUid1 = getthisUid(position - 1);
                    }

                    int nextUid1 = -1;
                    if (position < mRecyclerViewItems.size()-1)
                    {
                        nextUid1 = getthisUid(position + 1);
                    }
                    holder.MsgPic.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu( FakeChatGroup.this, holder.MsgPic );
                            popupMenu.getMenuInflater().inflate( R.menu.delete_menu , popupMenu.getMenu() );
                            popupMenu.setOnMenuItemClickListener(new ReceivePicMenuListener());
                            popupMenu.show();
                        }
                        class ReceivePicMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                if(item.getTitle().equals(getString(R.string.delete)))
                                {
                                    SQLiteDatabase db = openOrCreateDatabase( "FakeChatDB.db", MODE_PRIVATE, null );
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl"+TblID ,null);
                                    if(cursor.moveToPosition(holder.getAdapterPosition()))
                                    {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete( "Tbl"+TblID, "rowid=?", new String[] { row } );
                                    }
                                    cursor.close();
                                    db.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    } );
                    if ((mthis == mprev && thisUid1 == prevUid1))
                    {
                        holder.Uname.setVisibility(View.GONE);
                        if ((mthis == mnext && thisUid1 == nextUid1))
                        {
                            holder.profilePic.setImageDrawable(null);
                            holder.onlineImg.setVisibility(View.GONE);
                            holder.sharePic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                            holder.editPic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                        }

                        else
                        {
                            Glide.with( FakeChatGroup.this ).load(receiveListpic.getPicUri())
                                    .apply( RequestOptions.circleCropTransform()
                                            .diskCacheStrategy( DiskCacheStrategy.NONE )
                                            .skipMemoryCache( true))
                                    .into(holder.profilePic);
                            if (Activeago.equals("Active now"))
                            {
                                holder.onlineImg.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                holder.onlineImg.setVisibility(View.GONE);
                            }
                            holder.sharePic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                            holder.editPic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                        }
                    }
                    else
                    {
                        holder.Uname.setVisibility(View.VISIBLE);
                        holder.Uname.setText(receiveListpic.getUname());
                        if((mthis == mnext && thisUid1 == nextUid1))
                        {
                            holder.profilePic.setImageDrawable(null);
                            holder.onlineImg.setVisibility(View.GONE);
                            holder.sharePic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                            holder.editPic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                        }
                        else
                        {
                            Glide.with( FakeChatGroup.this ).load(receiveListpic.getPicUri())
                                    .apply( RequestOptions.circleCropTransform()
                                            .diskCacheStrategy( DiskCacheStrategy.NONE )
                                            .skipMemoryCache( true))
                                    .into(holder.profilePic);
                            if (Activeago.equals("Active now"))
                            {
                                holder.onlineImg.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                holder.onlineImg.setVisibility(View.GONE);
                            }
                            holder.sharePic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                            holder.editPic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                        }
                    }
                    break;
                
                case MsgType.TYPE_E:
                    
                    // Date label: it only offers Delete, which removes its table row and item the
                    // same way as the other bubbles.
                    final MsgDate date = (MsgDate) mRecyclerViewItems.get( position );
                    holder.ListText.setText( date.getMsgDate() );

                    holder.ListText.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu( FakeChatGroup.this, holder.ListText );
                            popupMenu.getMenuInflater().inflate( R.menu.delete_menu , popupMenu.getMenu() );
                            popupMenu.setOnMenuItemClickListener(new DateMenuListener());
                            popupMenu.show();
                        }
                        class DateMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                
                                if(item.getTitle().equals(getString(R.string.delete)))
                                {
                                    SQLiteDatabase db = openOrCreateDatabase( "FakeChatDB.db", MODE_PRIVATE, null );
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl"+TblID ,null);
                                    if(cursor.moveToPosition(holder.getAdapterPosition()))
                                    {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete( "Tbl"+TblID, "rowid=?", new String[] { row } );
                                    }
                                    cursor.close();
                                    db.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    } );
                    break;
                
                case MsgType.TYPE_F:
                    
                    // Sent emoji: an item whose URI equals the fixed string stored by
                    // LikeSendListener is drawn through options and tinted with the theme colour.
                    // Any other emoji is loaded as given with its colour filter cleared, because a
                    // recycled holder may still carry the like tint.
                    final SendGroupMsgsEmoji sendEmojiList = (SendGroupMsgsEmoji) mRecyclerViewItems.get(position);
                    if(sendEmojiList.getSendMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165426")) {
                        Glide.with( FakeChatGroup.this ).load("").apply( options ).into(holder.MsgPic);
                        holder.MsgPic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                    }
                    else
                    {
                        Glide.with( FakeChatGroup.this )
                                .load( sendEmojiList.getSendMsgEmoji() )
                                .apply( RequestOptions.diskCacheStrategyOf( DiskCacheStrategy.NONE )
                                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                                        .skipMemoryCache( true))
                                .into( holder.MsgPic );
                        holder.MsgPic.clearColorFilter();
                    }

                    // Grouping only changes the top padding, the same way as for sent pictures.
                    if (mthis == mprev || mthis == mnext) {
                        holder.view.setPadding( 0, 0, 0, 0 );
                    }
                    else {
                        holder.view.setPadding( 0, 30, 0, 0 );
                    }

                    holder.MsgPic.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu( FakeChatGroup.this, holder.MsgPic );
                            popupMenu.getMenuInflater().inflate( R.menu.delete_menu , popupMenu.getMenu() );
                            popupMenu.setOnMenuItemClickListener(new SendEmojiMenuListener());
                            popupMenu.show();
                        }
                        class SendEmojiMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if(item.getTitle().equals(getString(R.string.delete)))
                                {
                                    SQLiteDatabase db = openOrCreateDatabase( "FakeChatDB.db", MODE_PRIVATE, null );
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl"+TblID ,null);
                                    if(cursor.moveToPosition(holder.getAdapterPosition()))
                                    {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete( "Tbl"+TblID, "rowid=?", new String[] { row } );
                                    }
                                    cursor.close();
                                    db.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    } );
                    break;
                
                case MsgType.TYPE_G:
                    
                    // Received emoji: it uses the same like check and tint handling as sent emoji,
                    // and the same name and avatar placement as received pictures, based on the
                    // type and sender of the neighbours.
                    final ReceiveGroupMsgsEmoji receiveEmojiList = (ReceiveGroupMsgsEmoji) mRecyclerViewItems.get(position);
                    if(receiveEmojiList.getReceiveMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165426")) {
                        Glide.with( FakeChatGroup.this ).load("").apply( options ).into( holder.MsgPic );
                        holder.MsgPic.setColorFilter( ContextCompat.getColor( FakeChatGroup.this, newColor ), PorterDuff.Mode.SRC_IN );
                    }
                    else
                    {
                        Glide.with( FakeChatGroup.this )
                                .load( receiveEmojiList.getReceiveMsgEmoji() )
                                .apply( RequestOptions.diskCacheStrategyOf( DiskCacheStrategy.NONE )
                                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                                        .skipMemoryCache( true))
                                .into( holder.MsgPic );
                        holder.MsgPic.clearColorFilter();
                    }

                    int thisUid2 = receiveEmojiList.getUid();
                    int prevUid2 = -1;
                    if(position > 0) {
                        prevUid2 = getthisUid(position - 1);
                    }

                    int nextUid2 = -1;
                    if (position < mRecyclerViewItems.size()-1)
                    {
                        nextUid2 = getthisUid(position + 1);
                    }
                    holder.MsgPic.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu( FakeChatGroup.this, holder.MsgPic );
                            popupMenu.getMenuInflater().inflate( R.menu.delete_menu , popupMenu.getMenu() );
                            popupMenu.setOnMenuItemClickListener(new ReceiveEmojiMenuListener());
                            popupMenu.show();
                        }

                        class ReceiveEmojiMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if(item.getTitle().equals(getString(R.string.delete)))
                                {
                                    SQLiteDatabase db = openOrCreateDatabase( "FakeChatDB.db", MODE_PRIVATE, null );
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl"+TblID ,null);
                                    if(cursor.moveToPosition(holder.getAdapterPosition()))
                                    {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete( "Tbl"+TblID, "rowid=?", new String[] { row } );
                                    }
                                    cursor.close();
                                    db.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    } );

                    if (mthis == mprev && thisUid2 == prevUid2)
                    {
                        holder.Uname.setVisibility(View.GONE);
                        if((mthis == mnext && thisUid2 == nextUid2))
                        {
                            holder.profilePic.setImageDrawable(null);
                            holder.onlineImg.setVisibility(View.GONE);
                        }
                        else
                        {
                            Glide.with(FakeChatGroup.this)
                                    .load(receiveEmojiList.getPicUri())
                                    .apply(RequestOptions.circleCropTransform()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache( true))
                                    .into(holder.profilePic);
                            if (Activeago.equals("Active now"))
                            {
                                holder.onlineImg.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                holder.onlineImg.setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        holder.Uname.setVisibility(View.VISIBLE);
                        holder.Uname.setText(receiveEmojiList.getUname());
                        if (mthis == mnext && thisUid2 == nextUid2) {
                            holder.profilePic.setImageDrawable( null );
                            holder.onlineImg.setVisibility( View.GONE );
                        }
                        else
                        {
                            Glide.with( FakeChatGroup.this )
                                    .load( receiveEmojiList.getPicUri() )
                                    .apply( RequestOptions.circleCropTransform()
                                            .diskCacheStrategy( DiskCacheStrategy.NONE )
                                            .skipMemoryCache( true ) )
                                    .into( holder.profilePic );
                            if (Activeago.equals( "Active now" )) {
                                holder.onlineImg.setVisibility( View.VISIBLE );
                            }
                            else
                            {
                                holder.onlineImg.setVisibility( View.GONE );
                            }
                        }
                    }
                    break;
            }
        }
        @Override
        public int getItemCount() 
        {
            return mRecyclerViewItems.size();
        }
    }

    /**
     * Opens the overflow menu: block or unblock, add a date label (request 6), chat settings
     * (request 5, with the same extras as tapping the name) and set profile picture. The last one
     * reuses the picture button's handler, so it also goes through the permission check and
     * request 3.
     */
    class BlockButtonListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu( FakeChatGroup.this , v );
            popupMenu.getMenuInflater().inflate( R.menu.block_menu , popupMenu.getMenu() );
            if (block)
            {
                // The first item is assumed to be the block entry. While blocked it is retitled,
                // and the handler below accepts either title for the same toggle.
                popupMenu.getMenu().getItem( 0 ).setTitle( getString(R.string.unblock));
            }
            popupMenu.setOnMenuItemClickListener(new BlockMenuListener());
            popupMenu.show();
        }
        class BlockMenuListener implements PopupMenu.OnMenuItemClickListener {
            @SuppressLint("WrongConstant")
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals(getString(R.string.block))|| item.getTitle().equals(getString(R.string.unblock)))
                {
                    // Unblocking hides the overlay and shows any loaded ad. Blocking only shows
                    // the overlay, which already has the theme colour from selectColor.
                    if (block)
                    {
                        blockLayout.setVisibility(View.INVISIBLE);
                        block = false;
                        if (mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                            adlimit = 1;
                        }
                    }
                    else
                    {
                        blockLayout.setVisibility(View.VISIBLE);
                        block = true;

                    }
                }
                else if (item.getTitle().equals(getString(R.string.add_date_time)))
                {
                    startActivityForResult(new Intent(FakeChatGroup.this, DateActivity.class),6);
                }
                else if (item.getTitle().equals(getString(R.string.chat_settings)))
                {
                    Intent intent = new Intent(FakeChatGroup.this, GroupChatSetting.class);
                    intent.putExtra("EnterName",MsgName);
                    intent.putExtra("TblID",TblID);
                    intent.putExtra("gPic",MsgUri);
                    startActivityForResult(intent, 5);
                }
                else if (item.getTitle().equals(getString(R.string.set_profile_picture)))
                {
                    ImgBtn.performClick();
                }
                return true;
            }
        }
    }
}
