/*
 * Shows and edits one mock chat conversation kept in a private SQLite database, where the user
 * adds sent or received text, pictures, emoji images, voice notes, date separators and
 * removed-message placeholders. onCreate reads the chat's header row from ChatTables using the
 * TableId extra, then loads the rows of that chat's own TblN table into mRecyclerViewItems, and
 * MyAdapter draws them with bubble shapes chosen from each item's neighbours. Edits write the
 * table and then change the list in step, because list positions are matched back to rows by their
 * order in an unsorted rowid query. Helper screens start with startActivityForResult and report
 * back through onActivityResult by request code, while a shared adlimit counter decides when an
 * interstitial ad is shown.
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
import android.os.Handler;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.bumptech.glide.request.RequestOptions.circleCropTransform;
import static com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf;

/**
 * Every listener, the adapter and the result handler share the fields below, so a change to one
 * flow, such as the picc mode or the list contents, is seen by all the others.
 */
public class FakeChatNew extends AppCompatActivity {
    private RecyclerView recyclerView;
    private EditText sendText;
    /**
     * sendLike and sendBtn sit in the same place and are swapped with setVisibility: sendLike
     * shows while nothing is pending, and sendBtn shows once text, a picked picture or an emoji
     * image is waiting to be sent.
     */
    private ImageView pickedImg, sendBtn, sendLike, ssBtn, moreBtn, ImgBtn, sdot, blckbtn, voiceBtn, videoBtn, onlineDot, sendEmojis, micBtn, galleryBtn, bkBtn;
    private TextView Nametext, activeAgoTv, permText;
    /**
     * Id of the open chat. It selects the ChatTables row and is appended to "Tbl" to name the
     * message table, so an id of 7 reads and writes Tbl7.
     */
    private int TblID;
    /**
     * Header values of the chat. Activeago drives the status line everywhere it is shown: "" hides
     * the status and both dots, "Active now" shows the online dot with the localized text, and any
     * other value is shown as it is.
     */
    private String MsgName, DpUri, Activeago;
    private LinearLayout blockLayout, chatHideLayout;
    private ConstraintLayout imgselectview;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts actions since the last ad. Handlers show a loaded ad only once it passes their
     * threshold (9, 5 or 2) and reset it to 1 when they show one. Starting from 2, the ninth send
     * or receive sees 10 and is the first to show an ad; if no ad is loaded then, the count keeps
     * rising and the next loaded check shows one.
     */
    private int adlimit = 2;
    /**
     * True while the block banner is shown. It decides whether the chat menu's first item reads
     * block or unblock, and which way that item toggles.
     */
    private boolean block = false;
    /**
     * Items shown in the list, in table order. Index i is meant to match the i-th row of "Select
     * rowid from TblN", which is how the edit, remove and delete handlers find the row behind an
     * item.
     */
    private List<MsgType> mRecyclerViewItems = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    /**
     * Colour resource used for bubbles, voice tints, the like image and the four input icons. It
     * starts as c1 and selectColor replaces it only when selectedClr names an existing colour.
     */
    private int newColor = R.color.c1;
    /**
     * Used only for the like image. It skips both Glide caches, loads at high priority and falls
     * back to new_big_thumb on error.
     */
    private RequestOptions options = new RequestOptions().error(R.drawable.new_big_thumb)
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority.HIGH);
    /**
     * Mode of the pending outgoing item: 0 is typed text, 1 is a gallery picture and 3 is an emoji
     * or like image, the last two kept in pickedImgUri. For 1 and 3 this number is also written to
     * PicMsgs, so it must keep matching the codes onCreate decodes.
     */
    private int picc = 0;
    /**
     * URI of the pending picture or emoji image. It is only read when picc is 1 or 3.
     */
    private String pickedImgUri = "";
    /**
     * Base options for picture previews and picture bubbles. onCreate adds rounded corners before
     * the first use.
     */
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Colour key as stored in ChatTables. "c0" is the value that selectColor and the settings
     * result treat as no choice.
     */
    private String selectedClr = "c0";

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they all return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat_new);
        // The first ad load starts here. Later loads come only from AdCloseReloadListener after an
        // ad is closed, so isLoaded stays false between a show and the next load.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdCloseReloadListener());
        recyclerView = findViewById(R.id.FakeChatRecyclerView);
        sendText = findViewById(R.id.sendText);
        pickedImg = findViewById(R.id.pickedImg);
        sendBtn = findViewById(R.id.sendBtn);
        sendLike = findViewById(R.id.sendLike);
        ssBtn = findViewById(R.id.cameraBtn);
        moreBtn = findViewById(R.id.plusBtn);
        Nametext = findViewById(R.id.NameTxt);
        activeAgoTv = findViewById(R.id.activeAgo);
        ImgBtn = findViewById(R.id.imageButton);
        sdot = findViewById(R.id.sdot);
        sendEmojis = findViewById(R.id.sendEmojiBtn);
        blckbtn = findViewById(R.id.BlockBtn);
        blockLayout = findViewById(R.id.blocklyout);
        imgselectview = findViewById(R.id.imgselectview);
        chatHideLayout = findViewById(R.id.chatHideLayout);
        galleryBtn = findViewById(R.id.galleryBtn);
        micBtn = findViewById(R.id.micBtn);
        bkBtn = findViewById(R.id.button);
        voiceBtn = findViewById(R.id.voiceCall);
        videoBtn = findViewById(R.id.videoCall);
        onlineDot = findViewById(R.id.onlineDot);
        permText = findViewById(R.id.permText);
        // Called only for its side effect. On Android M and later, when write permission is
        // missing, it raises the system prompt at startup; the boolean it returns is ignored here.
        checkPermission();
        // Corner radius 50 applies to everything later loaded through requestOptions: the
        // picked-picture preview and the TYPE_C and TYPE_D picture bubbles.
        requestOptions = requestOptions.transform(new RoundedCorners(50));
        // Keeps the last visible message in view when the list's height changes, as it does when
        // the soft keyboard opens or closes.
        recyclerView.addOnLayoutChangeListener(new RecyclerLayoutChangeListener());
        permText.setOnClickListener(new PermissionSettingsClickListener());
        // The name and the block button both forward to activeAgoTv, so all three open the same
        // chat menu.
        Nametext.setOnClickListener(new ActiveAgoClickListener());
        blckbtn.setOnClickListener(new ActiveAgoClickListener());
        // The watcher swaps the like and send buttons and resets picc as the text changes; see
        // SendTextWatcher.
        sendText.addTextChangedListener(new SendTextWatcher());
        sendText.setOnClickListener(new SendTextClickListener());
        moreBtn.setOnClickListener(new EmojiInsertClickListener());
        ssBtn.setOnClickListener(new ScreenShotClickListener());
        sendLike.setOnClickListener(new SendLikeClickListener());
        // The menu is rebuilt on each tap. While blocked, its first item is retitled unblock, and
        // the handler accepts either title, so one item toggles the state both ways.
        activeAgoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.block_menu, popupMenu.getMenu());
                if (block) {
                    popupMenu.getMenu().getItem(0).setTitle(getString(R.string.unblock));
                }
                popupMenu.setOnMenuItemClickListener(new BlockMenuItemClickListener());
                popupMenu.show();
            }

            class BlockMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                @SuppressLint("WrongConstant")
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Menu items are matched by their shown title against string resources, not by
                    // id, so the menu resources and these strings must stay in step for any branch
                    // to fire.
                    if (item.getTitle().equals(getString(R.string.block)) || item.getTitle().equals(getString(R.string.unblock))) {
                        // Unblocking hides the banner, shows the call buttons again and redraws
                        // the status line with the same three cases onCreate uses.
                        if (block) {
                            blockLayout.setVisibility(View.INVISIBLE);
                            voiceBtn.setVisibility(View.VISIBLE);
                            videoBtn.setVisibility(View.VISIBLE);
                            activeAgoTv.setVisibility(View.VISIBLE);
                            block = false;
                            if ("".equals(Activeago)) {
                                sdot.setVisibility(View.INVISIBLE);
                                onlineDot.setVisibility(View.GONE);
                                activeAgoTv.setVisibility(View.GONE);
                            } else if ("Active now".equals(Activeago)) {
                                sdot.setVisibility(View.VISIBLE);
                                onlineDot.setVisibility(View.VISIBLE);
                                activeAgoTv.setText(getString(R.string.active_now));
                            } else {
                                sdot.setVisibility(View.INVISIBLE);
                                onlineDot.setVisibility(View.GONE);
                                activeAgoTv.setText(Activeago);
                            }
                            // Unblocking shows a loaded ad whatever the counter holds; blocking
                            // never shows one.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                adlimit = 1;
                            }
                        } else {
                            // Blocking hides the call buttons and every status indicator and shows
                            // the banner. Nothing here is written to the database, so the blocked
                            // state lasts only as long as this screen.
                            blockLayout.setVisibility(View.VISIBLE);
                            voiceBtn.setVisibility(View.INVISIBLE);
                            videoBtn.setVisibility(View.INVISIBLE);
                            sdot.setVisibility(View.INVISIBLE);
                            onlineDot.setVisibility(View.INVISIBLE);
                            activeAgoTv.setVisibility(View.GONE);
                            block = true;
                        }
                    } else if (item.getTitle().equals(getString(R.string.add_date_time))) {
                        Intent getdate = new Intent(FakeChatNew.this, DateActivity.class);
                        // DateActivity answers with result code 6 and a GetDate extra, which
                        // onActivityResult inserts as a date row.
                        startActivityForResult(getdate, 6);
                    } else if (item.getTitle().equals(getString(R.string.chat_settings))) {
                        Intent editname = new Intent(FakeChatNew.this, NameSet.class);
                        editname.putExtra("EnterName", MsgName);
                        // NameSet receives the current name and answers with result 5, carrying
                        // the name, status text and colour key.
                        startActivityForResult(editname, 5);
                    } else if (item.getTitle().equals(getString(R.string.set_profile_picture)) && checkPermission()) {
                        // Request code 3 marks a new avatar. The gallery's result code 3 with
                        // GalleryPic is handled by setPrifilePic.
                        Intent pickPicture = new Intent(FakeChatNew.this, Gallery.class);
                        startActivityForResult(pickPicture, 3);
                    }
                    return true;
                }
            }
        });
        ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the same chat menu as the status line.
                activeAgoTv.performClick();
            }
        });
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4 marks a picture for a message. It is only previewed through
                // setMsgPic until it is sent or received.
                if (checkPermission()) {
                    Intent pickPicture = new Intent(FakeChatNew.this, Gallery.class);
                    startActivityForResult(pickPicture, 4);
                }
            }
        });
        sendEmojis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getem = new Intent(FakeChatNew.this, AddEmojis.class);
                // AddEmojis answers with result code 8 and an EmojiUrl extra, which becomes a
                // pending emoji image with picc 3.
                startActivityForResult(getem, 8);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same pending content can be placed on either side of the chat; this menu
                // picks the side.
                PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.send_receive_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new SendReceiveMenuItemClickListener());
                popupMenu.show();
            }

            class SendReceiveMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals(getString(R.string.send))) {
                        // Both paths read the same pending state (picc, the text and pickedImgUri)
                        // and reset it afterwards.
                        sendMsgBtn();
                    } else if (item.getTitle().equals(getString(R.string.receive))) {
                        receiveMsgBtn();
                    }
                    // The counter only grows while this menu is used and no ad is shown; with a
                    // fresh counter of 1, an ad appears on the tenth use that finds one loaded.
                    if (mInterstitialAd.isLoaded() && adlimit > 9) {
                        mInterstitialAd.show();
                        adlimit = 1;
                    } else {
                        adlimit = adlimit + 1;
                    }
                    return true;
                }
            }
        });
        // Fixed size is allowed because item changes never resize the RecyclerView itself, only
        // its contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // When the activity opens without extras, nothing is read, TblID keeps its default of 0
        // and the list starts empty.
        if (getIntent().getExtras() != null) {
            // TableId falls back to 1 when extras exist but this key is absent.
            TblID = getIntent().getIntExtra("TableId", 1);
            SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            // Columns are read by position: 0 is the name, 2 the avatar URI, 3 the status text and
            // 5 the colour key. If no row matches, the fields keep their earlier values.
            Cursor mycursor = myDB.rawQuery("Select * from ChatTables where TableID = ?", new String[]{String.valueOf(TblID)});
            if (mycursor.moveToFirst()) {
                MsgName = mycursor.getString(0);
                DpUri = mycursor.getString(2);
                Activeago = mycursor.getString(3);
                selectedClr = mycursor.getString(5);
            }
            mycursor.close();
            // The colour must be set before the adapter binds, because bubbles read newColor as
            // they are drawn.
            selectColor();
            Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(ImgBtn);
            Nametext.setText(MsgName);
            // The status line takes one of three forms; this switch is repeated after unblocking
            // and after the settings result, so the three must stay alike.
            switch (Activeago) {
                case "":
                    sdot.setVisibility(View.INVISIBLE);
                    onlineDot.setVisibility(View.GONE);
                    activeAgoTv.setVisibility(View.GONE);
                    break;
                case "Active now":
                    sdot.setVisibility(View.VISIBLE);
                    onlineDot.setVisibility(View.VISIBLE);
                    activeAgoTv.setText(getString(R.string.active_now));
                    break;
                default:
                    sdot.setVisibility(View.INVISIBLE);
                    onlineDot.setVisibility(View.GONE);
                    activeAgoTv.setText(Activeago);
                    break;
            }
            // The message table is created the first time a chat is opened, so every later query
            // on TblN can assume it exists. SendMsgs and RecvMsgs hold content and PicMsgs holds
            // the item kind.
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + TblID + "(SendMsgs String,RecvMsgs String,PicMsgs INT);");
            Cursor cursor = myDB.rawQuery("Select * from Tbl" + TblID, null);
            // No ORDER BY is given. The delete, remove and edit handlers repeat an unsorted query
            // on the same table and move to a list position, so the order loaded here is the order
            // they count in.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // A non-null SendMsgs marks an outgoing row. PicMsgs then picks the kind: 0 text,
                // 1 picture, 2 date, 3 emoji image, 4 voice, 5 removed and 6 emoji-only text. Date
                // rows are stored on this side too.
                if (cursor.getString(0) != null) {
                    if (cursor.getInt(2) == 0) {
                        mRecyclerViewItems.add(new SendMsgs(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 1) {
                        mRecyclerViewItems.add(new SendMsgsPic(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 2) {
                        mRecyclerViewItems.add(new MsgDate(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 3) {
                        mRecyclerViewItems.add(new SendMsgsEmoji(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 4) {
                        mRecyclerViewItems.add(new SendVoiceMsgs(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 5) {
                        // Removed rows still hold their old text, which only serves here to tell
                        // which side they belong to.
                        mRecyclerViewItems.add(new SendDelMsgs());
                    } else if (cursor.getInt(2) == 6) {
                        mRecyclerViewItems.add(new SendMsgsSmiles(cursor.getString(0)));
                    }
                } else if (cursor.getString(1) != null) {
                    if (cursor.getInt(2) == 0) {
                        mRecyclerViewItems.add(new ReceiveMsgs(cursor.getString(1)));
                    } else if (cursor.getInt(2) == 1) {
                        mRecyclerViewItems.add(new ReceiveMsgsPic(cursor.getString(1)));
                    } else if (cursor.getInt(2) == 3) {
                        mRecyclerViewItems.add(new ReceiveMsgsEmoji(cursor.getString(1)));
                    } else if (cursor.getInt(2) == 4) {
                        mRecyclerViewItems.add(new ReceiveVoiceMsgs(cursor.getString(1)));
                    } else if (cursor.getInt(2) == 5) {
                        mRecyclerViewItems.add(new ReceiveDelMsgs());
                    } else if (cursor.getInt(2) == 6) {
                        mRecyclerViewItems.add(new ReceiveMsgsSmiles(cursor.getString(1)));
                    }
                }
            }
            cursor.close();
            myDB.close();
        }
        // The adapter is created after the list is filled, so the first layout already shows every
        // stored message.
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        // Starts the view at the newest message.
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
    }

    private boolean isEmoji(String message) {
        // String.matches needs the whole text to be made of one or more of the listed symbol
        // units. A plain space counts as a unit but letters and digits on their own do not, so two
        // symbols with a space between them match and "ok" does not. The empty string fails
        // because of the final +, so an empty send is stored as ordinary text.
        return message.matches("(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|" +
                "[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|" +
                "[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|" +
                "[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|" +
                " |[\uD83C\uDD70\uD83C" +
                "\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C" +
                "\uDD9A]\uFE0F?|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|" +
                "[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|" +
                "[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C" +
                "\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]" +
                "\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)+");
    }

    private void setPrifilePic(String DpPicUri) {
        // The new avatar shows at once in the header. DpUri also feeds the bubble avatars and the
        // voice call screen, so it is updated along with the MsgPic column of this chat's row.
        Glide.with(getApplicationContext()).load(DpPicUri).apply(circleCropTransform()).into(ImgBtn);
        DpUri = DpPicUri;
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        ContentValues cv = new ContentValues();
        cv.put("MsgPic", DpPicUri);
        // The where clause is built from the integer TblID, so it matches this chat's row only.
        myDB.update("ChatTables", cv, "TableID" + "=" + TblID, null);
        myDB.close();
        // Every bubble that shows the avatar loads DpUri, so all items are rebound to pick up the
        // new picture.
        mAdapter.notifyDataSetChanged();
    }

    @SuppressLint("WrongConstant")
    private void setMsgPic(String MsgPicUri) {
        // Nothing is saved here. The URI waits in pickedImgUri with picc 1 until the user chooses
        // send or receive, or cancels with pickedImgcancel.
        pickedImgUri = MsgPicUri;
        imgselectview.setVisibility(View.VISIBLE);
        // The preview skips both caches, so choosing a different picture at the same URI still
        // shows the new image.
        Glide.with(getApplicationContext()).load(MsgPicUri).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(pickedImg);
        picc = 1;
        sendLike.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.VISIBLE);
    }

    public void bkBtn(View view) {
        // Closes the chat screen; all data is already saved, because every change writes the
        // database as it happens.
        finish();
    }

    @SuppressLint("WrongConstant")
    private void sendMsgBtn() {
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        if (picc == 0) {
            if (isEmoji(sendText.getText().toString())) {
                // sqlEscapeString quotes the text and doubles any single quotes, so "it's" becomes
                // 'it''s' inside the VALUES list.
                myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(sendText.getText().toString()) + "," + 6 + ");");
                mRecyclerViewItems.add(new SendMsgsSmiles(sendText.getText().toString()));
            } else {
                myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(sendText.getText().toString()) + "," + picc + ");");
                mRecyclerViewItems.add(new SendMsgs(sendText.getText().toString()));
            }
        } else if (picc == 1) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(pickedImgUri) + "," + picc + ");");
            mRecyclerViewItems.add(new SendMsgsPic(pickedImgUri));
        } else if (picc == 3) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(pickedImgUri) + "," + picc + ");");
            mRecyclerViewItems.add(new SendMsgsEmoji(pickedImgUri));
        }
        myDB.close();
        // The previous last item is rebound as well, because its bubble shape and avatar depend on
        // its next neighbour and on whether it is the last item. With 5 items after the insert,
        // positions 4 and 3 are refreshed.
        mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
        mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        // Clearing the text fires SendTextWatcher while picc is still at its old value, so when a
        // picture was pending it leaves sendBtn visible; the explicit resets below settle the idle
        // layout either way.
        sendText.setText("");
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("WrongConstant")
    private void receiveMsgBtn() {
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        if (picc == 0) {
            if (isEmoji(sendText.getText().toString())) {
                // Code 6 marks emoji-only received text, which onCreate turns back into
                // ReceiveMsgsSmiles.
                myDB.execSQL("INSERT INTO Tbl" + TblID + " (RecvMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(sendText.getText().toString()) + "," + 6 + ");");
                mRecyclerViewItems.add(new ReceiveMsgsSmiles(sendText.getText().toString()));
            } else {
                myDB.execSQL("INSERT INTO Tbl" + TblID + " (RecvMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(sendText.getText().toString()) + "," + picc + ");");
                mRecyclerViewItems.add(new ReceiveMsgs(sendText.getText().toString()));
            }
        } else if (picc == 1) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (RecvMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(pickedImgUri) + "," + picc + ");");
            mRecyclerViewItems.add(new ReceiveMsgsPic(pickedImgUri));
        } else if (picc == 3) {
            myDB.execSQL("INSERT INTO Tbl" + TblID + " (RecvMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(pickedImgUri) + "," + picc + ");");
            mRecyclerViewItems.add(new ReceiveMsgsEmoji(pickedImgUri));
        }
        myDB.close();
        // As after a send, the item before the new one is rebound, so an incoming run that grows
        // moves its avatar and closing shape down to the new last item.
        mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
        mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        sendText.setText("");
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("WrongConstant")
    private Boolean checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(permission[0]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, permission, 1);
                return false;
            }
        }
    }

    /**
     * Captures the whole window from the root view's drawing cache, saves it as a JPEG of quality
     * 90 in FakeChatScreenShots on external storage, asks the media scanner to index it and opens
     * ScreenShot with the file's path.
     */
    private void getScreenShot(View view) {
        if (checkPermission()) {
            View screenView = view.getRootView();
            screenView.setDrawingCacheEnabled(true);
            // createBitmap copies the cached image, so the copy stays usable after the cache is
            // switched off on the next line.
            Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
            screenView.setDrawingCacheEnabled(false);
            String filename;
            File folder;
            String path = Environment.getExternalStorageDirectory().toString();
            OutputStream out;
            folder = new File(path + "/" + "FakeChatScreenShots");
            // mkdirs returns false when the folder already exists, so isDirectory is checked as
            // well to accept an existing folder.
            boolean wasCreated = folder.mkdirs();
            if (wasCreated || folder.isDirectory()) {
                Calendar c = Calendar.getInstance();
                // The name is year_month_day_ followed by the 24-hour time as HHmmss. MONTH is
                // zero-based, hence the +1.
                filename = c.get(Calendar.YEAR)
                        + "_"
                        + (c.get(Calendar.MONTH) + 1)
                        + "_"
                        + c.get(Calendar.DAY_OF_MONTH)
                        + "_"
                        + String.format(Locale.US, "%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                // With a capture at 09:05:03, the time part becomes 090503, giving a name that
                // ends in _090503.jpg.
                filename = "ScreenShot_" + filename + ".jpg";
                File shotFile = new File(folder, filename);
                // Names have only one-second resolution, so a second capture in the same second
                // finds the file already there, writes nothing and opens no viewer.
                if (!shotFile.exists()) {
                    try {
                        out = new FileOutputStream(shotFile);
                        // Quality 90 of 100 trades a little detail for a smaller file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                        // From KitKat on, a single file is scanned; older versions are sent the
                        // mount broadcast with the file's path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(shotFile);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(shotFile.getPath())));
                        }
                        Intent sslink = new Intent(FakeChatNew.this, ScreenShot.class);
                        sslink.putExtra("SSLink", shotFile.getAbsolutePath());
                        startActivity(sslink);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The ad check runs after every capture attempt that had permission, including
            // attempts that wrote no file.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit = 1;
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void pickedImgcancel(View view) {
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }

    public void voiceCall(View view) {
        // The call screen gets the avatar URI as its background and the chat name. Result code 9
        // on return triggers the ad check in onActivityResult.
        Intent voiceCall = new Intent(FakeChatNew.this, VoiceCall.class);
        voiceCall.putExtra("bgImg", DpUri);
        voiceCall.putExtra("name", MsgName);
        startActivityForResult(voiceCall, 9);
    }

    public void onVideoCall(View view) {
        // The video call screen receives no extras and shares request code 9 with the voice call.
        Intent videoCall = new Intent(FakeChatNew.this, VideoCallNew.class);
        startActivityForResult(videoCall, 9);
    }

    public void micBtn(View view) {
        // VoiceActivity answers with result 10, a VoiceTime text and a MsgType of 0 for sent or
        // any other value for received.
        Intent voiceMsg = new Intent(FakeChatNew.this, VoiceActivity.class);
        startActivityForResult(voiceMsg, 10);
    }

    /**
     * Tints the four input icons with the chat colour. The adapter reads newColor again on every
     * bind, so bubbles follow a change once they are rebound.
     */
    private void selectColor() {
        // The key is a colour resource name, c1 to c15; "c0" names none and keeps the colour.
        int clr = getResources().getIdentifier(selectedClr, "color", getPackageName());
        if (clr != 0) {
            newColor = clr;
        }
        // SRC_IN keeps each icon's shape and replaces its colour with the chat colour.
        moreBtn.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
        sendEmojis.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
        sendLike.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
        sendBtn.setColorFilter(ContextCompat.getColor(this, newColor), PorterDuff.Mode.SRC_IN);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // New avatar from the gallery. After it is applied, an ad shows only once the counter is
        // above 2; otherwise the counter grows.
        if (requestCode == 3) {
            if (resultCode == 3) {
                setPrifilePic(data.getStringExtra("GalleryPic"));
                if (mInterstitialAd.isLoaded() && adlimit > 2) {
                    mInterstitialAd.show();
                    adlimit = 1;
                } else {
                    adlimit = adlimit + 1;
                }

            }
        }
        // The picture only becomes a pending preview here; the user still picks send or receive.
        if (requestCode == 4) {
            if (resultCode == 3) {
                setMsgPic(data.getStringExtra("GalleryPic"));
            }
        }
        // Settings result: the name, status and colour arrive together and update the header, the
        // database row and the tints.
        if (requestCode == 5) {
            if (resultCode == 5) {
                Activeago = data.getStringExtra("Activeago");
                String GetName = data.getStringExtra("GetName");
                selectedClr = data.getStringExtra("selectedClr");
                selectColor();
                SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                ContentValues cv = new ContentValues();
                cv.put("MsgName", GetName);
                cv.put("ActiveAgo", Activeago);
                // ChatColor is written only for a real colour key, so "c0" keeps the stored
                // colour, just as selectColor keeps newColor for it.
                if (!selectedClr.equals("c0")) {
                    cv.put("ChatColor", selectedClr);
                }
                // MsgName and ActiveAgo are always overwritten; only the colour column is
                // conditional.
                myDB.update("ChatTables", cv, "TableID" + "=" + TblID, null);
                myDB.close();
                MsgName = GetName;
                Nametext.setText(MsgName);
                // The status line is made visible first because blocking or an earlier empty
                // status may have hidden it; the "" case below hides it again.
                activeAgoTv.setVisibility(View.VISIBLE);
                switch (Activeago) {
                    case "":
                        sdot.setVisibility(View.INVISIBLE);
                        onlineDot.setVisibility(View.GONE);
                        activeAgoTv.setVisibility(View.GONE);
                        break;
                    case "Active now":
                        sdot.setVisibility(View.VISIBLE);
                        onlineDot.setVisibility(View.VISIBLE);
                        activeAgoTv.setText(getString(R.string.active_now));
                        break;
                    default:
                        sdot.setVisibility(View.INVISIBLE);
                        onlineDot.setVisibility(View.GONE);
                        activeAgoTv.setText(Activeago);
                        break;
                }
                // Every item is rebound so the bubbles pick up the new colour, and removed
                // incoming items show the new name.
                mAdapter.notifyDataSetChanged();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    adlimit = 1;
                }
            }
        }
        if (requestCode == 6) {
            if (resultCode == 6) {
                String GetDate = data.getStringExtra("GetDate");
                SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                // Date separators go into the SendMsgs column with code 2, the only date form
                // onCreate reads back.
                myDB.execSQL("INSERT INTO Tbl" + TblID + " (SendMsgs, PicMsgs) VALUES(" + DatabaseUtils.sqlEscapeString(GetDate) + "," + 2 + ");");
                mRecyclerViewItems.add(new MsgDate(GetDate));
                myDB.close();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    adlimit = 1;
                }
                // The previous item is rebound because its shape and avatar may change now that it
                // is no longer last.
                mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
                mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
                recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
            }
        }
        // Returning from the app settings screen: the result code is not checked, and the
        // permission is read again instead, hiding the settings hint once it is granted.
        if (requestCode == 7) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (checkSelfPermission(permission[0]) == PackageManager.PERMISSION_GRANTED) {
                    permText.setVisibility(View.GONE);
                }
            }
        }
        if (requestCode == 8) {
            if (resultCode == 8) {
                // The image is only previewed now and waits with picc 3 until send or receive
                // stores it as an emoji item.
                pickedImgUri = data.getStringExtra("EmojiUrl");
                imgselectview.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(pickedImgUri).into(pickedImg);
                picc = 3;
                sendLike.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                // The same threshold as send and receive applies, so picking emoji also moves
                // toward the next ad.
                if (mInterstitialAd.isLoaded() && adlimit > 9) {
                    mInterstitialAd.show();
                    adlimit = 1;
                } else {
                    adlimit = adlimit + 1;
                }
            }
        }
        if (requestCode == 9) {
            // Returning from either call screen shows a loaded ad at once; only when none is
            // loaded does the counter grow.
            if (resultCode == 9) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    adlimit = 1;
                } else {
                    adlimit = adlimit + 1;
                }
            }
        }
        if (requestCode == 10) {
            if (resultCode == 10) {
                // The voice note's text is stored as it arrives; it is the duration label shown in
                // the bubble.
                String voicetime = data.getStringExtra("VoiceTime");
                int MsgType = data.getIntExtra("MsgType", 0);
                SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                ContentValues cv = new ContentValues();
                // MsgType 0 stores the note on the sent side; any other value stores it as
                // received.
                if (MsgType == 0) {
                    cv.put("SendMsgs", voicetime);
                } else {
                    cv.put("RecvMsgs", voicetime);
                }
                // Code 4 marks a voice note. The row is inserted through ContentValues, so the
                // time text needs no manual quoting.
                cv.put("PicMsgs", 4);
                myDB.insert("Tbl" + TblID, null, cv);
                myDB.close();
                if (MsgType == 0) {
                    mRecyclerViewItems.add(new SendVoiceMsgs(voicetime));
                } else {
                    mRecyclerViewItems.add(new ReceiveVoiceMsgs(voicetime));
                }
                // Voice notes use a threshold of 5, so ads come more often here than after text
                // messages.
                if (mInterstitialAd.isLoaded() && adlimit > 5) {
                    mInterstitialAd.show();
                    adlimit = 1;
                } else {
                    adlimit = adlimit + 1;
                }
                mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
                mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
                recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
            }
        }
        if (requestCode == 11) {
            if (resultCode == 11) {
                // Uname carries the edited text, and iD the list position the edit screen was
                // opened for.
                String msgText = data.getStringExtra("Uname");
                int position = data.getIntExtra("iD", 0);
                editMsg(msgText, position);
                if (mInterstitialAd.isLoaded() && adlimit > 5) {
                    mInterstitialAd.show();
                    adlimit = 1;
                } else {
                    adlimit = adlimit + 1;
                }
            }
        }
    }

    private void editMsg(String msgText, int position) {
        // Finds the row by walking the unsorted rowid query to the list position, then rewrites
        // that row's text column and replaces the list item. Only plain sent and received text is
        // written; any other type is just rebound unchanged.
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
        // moveToPosition returns false past the last row, so a stale position leaves
        // both the table and the list unchanged.
        if (cursor.moveToPosition(position)) {
            // The view type decides which column to write: TYPE_A for SendMsgs and TYPE_B for
            // RecvMsgs.
            int Type = mRecyclerViewItems.get(position).getListItemType();
            String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
            if (Type == MsgType.TYPE_A) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("SendMsgs", msgText);
                // The update is bound by rowid, so only the one row found at this position
                // changes.
                myDB.update("Tbl" + TblID, contentValues, "rowid=?", new String[]{rowId});
                mRecyclerViewItems.set(position, new SendMsgs(msgText));
            } else if (Type == MsgType.TYPE_B) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecvMsgs", msgText);
                myDB.update("Tbl" + TblID, contentValues, "rowid=?", new String[]{rowId});
                mRecyclerViewItems.set(position, new ReceiveMsgs(msgText));
            }
            mAdapter.notifyItemChanged(position);
        }
        cursor.close();
        myDB.close();
    }

    private void delMsg(int position) {
        // Turns an item into a removed-message placeholder. PicMsgs becomes 5 while the text
        // column stays as it was, so on reload the non-null column still tells onCreate which side
        // to rebuild.
        SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
        if (cursor.moveToPosition(position)) {
            // The side comes from getMsgType, the item's direction, not from its view type, so
            // pictures, emoji images, voice notes and smiles can be removed as well as text.
            int Type = mRecyclerViewItems.get(position).getMsgType();
            String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
            if (Type == MsgType.Type_Send) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("PicMsgs", 5);
                myDB.update("Tbl" + TblID, contentValues, "rowid=?", new String[]{rowId});
                // The list item is replaced, not removed, so positions stay aligned with the table
                // rows.
                mRecyclerViewItems.set(position, new SendDelMsgs());
            } else if (Type == MsgType.Type_Recieve) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("PicMsgs", 5);
                myDB.update("Tbl" + TblID, contentValues, "rowid=?", new String[]{rowId});
                mRecyclerViewItems.set(position, new ReceiveDelMsgs());
            }
            // Only this position is rebound, but the new placeholder type also changes which
            // layout the holder uses.
            mAdapter.notifyItemChanged(position);
        }
        cursor.close();
        myDB.close();
    }

    @SuppressLint("WrongConstant")
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        } else {
            onTrimMemory(TRIM_MEMORY_BACKGROUND);
        }
        return memoryInfo;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onLowMemory() {
        // Runs the full trim step before the platform's own low-memory handling.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // The list is cleared and the ad reference dropped before super, so nothing in this screen
        // keeps them after it is destroyed.
        mRecyclerViewItems.clear();
        mInterstitialAd = null;
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked. The settings hint appears only after a denial where the
        // system allows no rationale, that is after "don't ask again".
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    permText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Trims memory first when the system reports low memory, since the capture allocates a bitmap
     * the size of the window.
     */
    class ScreenShotClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            if (getAvailableMemory().lowMemory) {
                onTrimMemory(TRIM_MEMORY_COMPLETE);
            }
            // The decor view is passed, and getScreenShot takes its root, so the capture covers
            // the whole window and not just the list.
            getScreenShot(getWindow().getDecorView());
        }
    }

    /**
     * Appends one fixed symbol to the end of the text. The change fires SendTextWatcher, so the
     * send button appears as for typed text.
     */
    class EmojiInsertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendText.append("\uD83D\uDE0A");
        }
    }

    /**
     * On a tap into an empty box, switches to the typing layout for three seconds, hiding
     * chatHideLayout and changing the more icon.
     */
    class SendTextClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            if (sendText.getText().toString().equals("")) {
                sendText.setHint("Type a message...");
                chatHideLayout.setVisibility(View.GONE);
                moreBtn.setImageResource(R.drawable.ic_new_more_back);
                Handler handler = new Handler();
                // The Handler is bound to the main thread's looper, so the reset runs on the UI
                // thread 3000 ms later.
                handler.postDelayed(new HintResetRunnable(), 3000);
            }
        }

        /**
         * Restores the idle hint, icons and chatHideLayout only if the box is still empty, so text
         * typed in the meantime keeps the typing layout.
         */
        class HintResetRunnable implements Runnable {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                if (sendText.getText().toString().equals("")) {
                    sendText.setHint("Aa");
                    chatHideLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_new_more);
                }
            }
        }
    }

    /**
     * Queues the like image as an emoji item with picc 3, then opens sendBtn's menu so the user
     * picks the side. The adapter recognises this exact URI string and draws the like from
     * options, tinted with the chat colour, instead of loading the stored URI.
     */
    class SendLikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String packageName = getPackageName();
            pickedImgUri = "android.resource://" + packageName + "/2131165387";
            picc = 3;
            // performClick opens the send or receive menu even though sendBtn may be invisible,
            // because it calls the click listener directly.
            sendBtn.performClick();
        }
    }

    class SendTextWatcher implements TextWatcher {
        String textBefore = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the text as it was before each change.
            textBefore = s.toString();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty box returns to the idle layout. sendLike comes back only when no gallery
            // picture is pending, so a picture picked before clearing the text can still be sent.
            if (s.length() == 0) {
                chatHideLayout.setVisibility(View.VISIBLE);
                sendText.setHint("Aa");
                moreBtn.setImageResource(R.drawable.ic_new_more);
                if (picc != 1) {
                    sendLike.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // Any typed text switches to text mode. picc becomes 0, so the next send stores
                // the typed text and not a pending picture or emoji image.
                chatHideLayout.setVisibility(View.GONE);
                sendLike.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                moreBtn.setImageResource(R.drawable.ic_new_more_back);
                picc = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class AdCloseReloadListener extends AdListener {
        @Override
        public void onAdClosed() {
            // Starts loading the next ad as soon as one is closed, so later isLoaded checks can
            // pass again.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    class ActiveAgoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Forwards to the status line's listener, which builds and shows the chat menu.
            activeAgoTv.performClick();
        }
    }

    class PermissionSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String packageName = getPackageName();
            // Opens this app's system settings page. Request code 7 brings control back to the
            // permission re-check in onActivityResult.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            startActivityForResult(intent, 7);
        }
    }

    class RecyclerLayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The last completely visible position is taken as the anchor to scroll back to.
            Integer lastItem = null;
            if (recyclerView.getLayoutManager() != null) {
                lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            }

            // Only a change of the bottom edge counts, as when the keyboard resizes the list;
            // other layout passes leave the scroll position alone.
            if (bottom != oldBottom) {
                recyclerView.scrollToPosition(lastItem);
            }
        }
    }

    /**
     * Binds mRecyclerViewItems by each item's list type. Each case sets the content, wires a popup
     * menu whose actions write FakeChatDB and then update the list, and picks padding, bubble
     * shape and avatar from the items around it.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * The item's direction. onBindViewHolder compares it with the neighbours to group runs of
         * items, unlike getItemViewType, which picks the layout.
         */
        public int getMsgType(int position) {
            return mRecyclerViewItems.get(position).getMsgType();
        }

        @Override
        public int getItemViewType(int position) {
            // The item's own list type is used directly as the RecyclerView view type, so each
            // kind gets holders built from its own layout.
            return mRecyclerViewItems.get(position).getListItemType();
        }

        // Inflates the layout that belongs to each item view type
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // An unknown type falls back to the sent-text layout, but ViewHolder looks up no views
            // for it, so its fields stay null.
            switch (viewType) {
                case MsgType.TYPE_A:
                    view = inflater.inflate(R.layout.chat_list_send, parent, false);
                    break;
                case MsgType.TYPE_B:
                    view = inflater.inflate(R.layout.chat_list_recieved, parent, false);
                    break;
                case MsgType.TYPE_C:
                    view = inflater.inflate(R.layout.chat_list_pic_send_new, parent, false);
                    break;
                case MsgType.TYPE_D:
                    view = inflater.inflate(R.layout.chat_list_pic_rec_new, parent, false);
                    break;
                case MsgType.TYPE_E:
                    view = inflater.inflate(R.layout.chat_list_date, parent, false);
                    break;
                case MsgType.TYPE_F:
                    view = inflater.inflate(R.layout.chat_list_emoji_send_new, parent, false);
                    break;
                case MsgType.TYPE_G:
                    view = inflater.inflate(R.layout.chat_list_emoji_rec_new, parent, false);
                    break;
                case MsgType.Type_Voice_send:
                    view = inflater.inflate(R.layout.chat_list_voice_send_new, parent, false);
                    break;
                case MsgType.Type_Voice_rec:
                    view = inflater.inflate(R.layout.chat_list_voice_recieved_new, parent, false);
                    break;
                case MsgType.Type_Del_send:
                    view = inflater.inflate(R.layout.chat_list_send_del, parent, false);
                    break;
                case MsgType.Type_Del_rec:
                    view = inflater.inflate(R.layout.chat_list_recieved_del, parent, false);
                    break;
                case MsgType.Type_Smiles_send:
                    view = inflater.inflate(R.layout.chat_list_send_smiles, parent, false);
                    break;
                case MsgType.Type_Smiles_rec:
                    view = inflater.inflate(R.layout.chat_list_recieved_smiles, parent, false);
                    break;
                default:
                    view = inflater.inflate(R.layout.chat_list_send, parent, false);
                    break;
            }
            return new ViewHolder(view, viewType);

        }

        void remove(int position) {
            // getAdapterPosition returns NO_POSITION when the holder no longer has a current
            // position, as during a pending removal; removing at -1 would throw.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mRecyclerViewItems.remove(position);
            // notifyItemRemoved only animates the removed row; the neighbours keep their bound
            // shapes until they are rebound for another reason.
            notifyItemRemoved(position);
        }

        // Use position to retrieve data from the lists and set it to the created view
        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The direction of this item and of its two neighbours decides the top padding, the
            // bubble shape and where the avatar goes.
            final int currMsgType = getMsgType(position);
            // Neighbour values stay 0 where there is no neighbour, so the first or last item
            // counts as the edge of a run next to any non-zero type.
            int prevMsgType = 0;
            int nextMsgType = 0;
            if (position > 0) {
                prevMsgType = getMsgType(position - 1);
            }
            if (position < mRecyclerViewItems.size() - 1) {
                nextMsgType = getMsgType(position + 1);
            }
            int type = getItemViewType(position);
            // Each case sets fresh listeners on every bind. The listeners read
            // holder.getAdapterPosition at click time, so a click uses the item's current place
            // even after earlier rows moved.
            switch (type) {
                case MsgType.TYPE_A:
                    SendMsgs sendMsgs = (SendMsgs) mRecyclerViewItems.get(position);
                    holder.ListText.setText(sendMsgs.getSendMsgs());
                    // The whole text bubble opens the menu for a sent message.
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.edit_delete_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new SendTextMenuItemClickListener());
                            popupMenu.show();
                        }

                        class SendTextMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent editname = new Intent(FakeChatNew.this, EditMsg.class);
                                    editname.putExtra("EnterName", sendMsgs.getSendMsgs());
                                    // The position sent here comes back as iD in the result with
                                    // request code 11 and goes to editMsg.
                                    editname.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(editname, 11);
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    // Remove keeps the row and shows a placeholder; Delete further
                                    // down drops the row and the item altogether.
                                    delMsg(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    // Status choices only swap this holder's small avatar image
                                    // and are not saved; the next bind redraws the avatar by the
                                    // position rule below.
                                    Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    // Delete removes the table row at the same cursor position
                                    // first and then the list item, so both shift together and
                                    // later positions keep matching their rows.
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    // A new run of same-direction items starts with 24 px of top space; items
                    // inside a run sit flush.
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // The shape follows the item's place in its run. For three sent items in a
                    // row, the first gets double_up, the middle the plain shape and the last
                    // double_down; a sent item between received ones gets the single shape.
                    if (currMsgType != prevMsgType && currMsgType != nextMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single);
                    } else if (currMsgType == prevMsgType && currMsgType == nextMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape);
                    } else if (currMsgType != prevMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up);
                    } else {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down);
                    }
                    // Sent items show the avatar only on the very last list item, as a seen
                    // marker.
                    if (position == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else {
                        holder.DpImgV.setImageDrawable(null);
                    }
                    // The background is tinted only when the inflated drawable is a
                    // GradientDrawable, filling the bubble with the chat colour.
                    if (holder.ListText.getBackground() instanceof GradientDrawable) {
                        GradientDrawable gd = (GradientDrawable) holder.ListText.getBackground();
                        gd.setColor(ContextCompat.getColor(FakeChatNew.this, newColor));
                    }
                    break;
                case MsgType.TYPE_B:
                    // Received text is bound like sent text, with the received shapes and a
                    // different menu.
                    ReceiveMsgs receiveMsgs = (ReceiveMsgs) mRecyclerViewItems.get(position);
                    holder.ListText.setText(receiveMsgs.getReceiveMsgs());
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.send_edit_del_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new ReceiveTextMenuItemClickListener());
                            popupMenu.show();
                        }

                        class ReceiveTextMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The edit result comes back through request 11, where editMsg
                                // writes RecvMsgs for TYPE_B.
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent editname = new Intent(FakeChatNew.this, EditMsg.class);
                                    editname.putExtra("EnterName", receiveMsgs.getReceiveMsgs());
                                    editname.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(editname, 11);
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    // A new incoming run starts with 24 px of top space, just as outgoing runs do.
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // The avatar goes on the single item and on the last item of each incoming
                    // run, and the first and middle items clear theirs. In a run of three, only
                    // the third shows the avatar.
                    if (currMsgType != prevMsgType && currMsgType != nextMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single_rec);
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else if (currMsgType == prevMsgType && currMsgType == nextMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_rec);
                        holder.DpImgV.setImageDrawable(null);
                    } else if (currMsgType != prevMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up_rec);
                        holder.DpImgV.setImageDrawable(null);
                    } else {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down_rec);
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);

                    }
                    break;
                case MsgType.TYPE_C:
                    // Picture bubbles load the stored URI with rounded corners and skip both
                    // caches, so a changed file at the same path is shown fresh.
                    SendMsgsPic sendMsgsPic = (SendMsgsPic) mRecyclerViewItems.get(position);
                    Glide.with(getApplicationContext()).load(sendMsgsPic.getSendMsgPics()).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.MsgPic);
                    holder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.MsgPic);
                            // Sent pictures use delete_menu, whose titles the handler matches for
                            // delete, remove and the status choices.
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new SendPicMenuItemClickListener());
                            popupMenu.show();
                        }

                        class SendPicMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    // The row at the holder's current position is deleted before
                                    // the item is removed from the list.
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                }
                                return true;
                            }
                        }
                    });
                    // Pictures take part in run grouping through their direction, so text and
                    // pictures sent in a row form one run.
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // As with sent text, only the very last list item shows the avatar.
                    if (position == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else {
                        holder.DpImgV.setImageDrawable(null);
                    }
                    break;
                case MsgType.TYPE_D:
                    ReceiveMsgsPic receiveMsgsPic = (ReceiveMsgsPic) mRecyclerViewItems.get(position);
                    // Received pictures bind like sent ones but offer only deletion and removal.
                    Glide.with(getApplicationContext()).load(receiveMsgsPic.getReceiveMsgPics()).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.MsgPic);
                    holder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.MsgPic);
                            // Received pictures use only_del_menu, so no status choices are
                            // offered.
                            popupMenu.getMenuInflater().inflate(R.menu.only_del_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new ReceivePicMenuItemClickListener());
                            popupMenu.show();
                        }

                        class ReceivePicMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // The avatar is drawn when the next item has a different direction, or when
                    // this is the last item, which compares with the default 0.
                    if (currMsgType == nextMsgType) {
                        holder.DpImgV.setImageDrawable(null);
                    } else {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    }
                    break;
                case MsgType.TYPE_E:
                    // Date separators only set their text and menu; no padding, shape or avatar is
                    // applied.
                    MsgDate msgDate = (MsgDate) mRecyclerViewItems.get(position);
                    holder.ListText.setText(msgDate.getMsgDate());
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                            // The first item of delete_menu is hidden for dates, and only
                            // Delete acts on a date row.
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new DateMenuItemClickListener());
                            popupMenu.show();
                        }

                        class DateMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    break;
                case MsgType.TYPE_F:
                    SendMsgsEmoji sendMsgsEmoji = (SendMsgsEmoji) mRecyclerViewItems.get(position);
                    // The like image is recognised by comparing the stored URI with the exact
                    // string that SendLikeClickListener builds for this package.
                    if (sendMsgsEmoji.getSendMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165387")) {
                        // The like image comes from options rather than the stored URI, and the
                        // tint paints it in the chat colour. The emojiCam view is hidden for it.
                        Glide.with(getApplicationContext()).load("").apply(options).into(holder.MsgPic);
                        holder.MsgPic.setColorFilter(ContextCompat.getColor(FakeChatNew.this, newColor), android.graphics.PorterDuff.Mode.SRC_IN);
                        holder.emojiCam.setVisibility(View.GONE);
                    } else {
                        // Other emoji images bypass both Glide caches and drop any tint or hidden
                        // badge left by a recycled like item.
                        Glide.with(getApplicationContext()).load(sendMsgsEmoji.getSendMsgEmoji()).apply(diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.MsgPic);
                        holder.MsgPic.clearColorFilter();
                        holder.emojiCam.setVisibility(View.VISIBLE);
                    }
                    // Sent emoji images share delete_menu and its handler branches with sent
                    // pictures.
                    holder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.MsgPic);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new SendEmojiMenuItemClickListener());
                            popupMenu.show();
                        }

                        class SendEmojiMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                }
                                return true;
                            }
                        }
                    });
                    // Top padding and the last-item avatar follow the same rules as sent pictures.
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    if (position == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else {
                        holder.DpImgV.setImageDrawable(null);
                    }
                    break;
                case MsgType.TYPE_G:
                    ReceiveMsgsEmoji receivedMsgsEmoji = (ReceiveMsgsEmoji) mRecyclerViewItems.get(position);
                    // Received emoji images use the same like check and the same tint rules as
                    // sent ones.
                    if (receivedMsgsEmoji.getReceiveMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165387")) {
                        Glide.with(getApplicationContext()).load("").apply(options).into(holder.MsgPic);
                        holder.MsgPic.setColorFilter(ContextCompat.getColor(FakeChatNew.this, newColor), android.graphics.PorterDuff.Mode.SRC_IN);
                        holder.emojiCam.setVisibility(View.GONE);
                    } else {
                        // Other received emoji images skip both caches and drop any tint left from
                        // a recycled like item, with emojiCam shown again.
                        Glide.with(getApplicationContext()).load(receivedMsgsEmoji.getReceiveMsgEmoji()).apply(diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.MsgPic);
                        holder.MsgPic.clearColorFilter();
                        holder.emojiCam.setVisibility(View.VISIBLE);
                    }
                    holder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.MsgPic);
                            popupMenu.getMenuInflater().inflate(R.menu.only_del_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new ReceiveEmojiMenuItemClickListener());
                            popupMenu.show();
                        }

                        class ReceiveEmojiMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // The avatar follows the received picture rule: drawn unless the next item has
                    // the same direction.
                    if (currMsgType == nextMsgType) {
                        holder.DpImgV.setImageDrawable(null);
                    } else {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    }
                    break;
                case MsgType.Type_Voice_send:
                    // Voice notes show their stored time text. The menu opens from the voice
                    // background image but is anchored on the time text.
                    SendVoiceMsgs sendVoiceMsgs = (SendVoiceMsgs) mRecyclerViewItems.get(position);
                    holder.ListText.setText(sendVoiceMsgs.getSendVoiceMsgs());
                    holder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new SendVoiceMenuItemClickListener());
                            popupMenu.show();
                        }

                        class SendVoiceMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                }
                                return true;
                            }
                        }
                    });
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // The avatar appears only on the very last list item, as with the other sent
                    // kinds.
                    if (position == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else {
                        holder.DpImgV.setImageDrawable(null);
                    }
                    // The time text, the voice background and the play icon all take the chat
                    // colour, so a colour change shows after the holder is rebound.
                    holder.ListText.setTextColor(getResources().getColor(newColor));
                    holder.MsgPic.setColorFilter(ContextCompat.getColor(FakeChatNew.this, newColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    holder.playIcon.setColorFilter(ContextCompat.getColor(FakeChatNew.this, newColor), PorterDuff.Mode.SRC_IN);
                    break;
                case MsgType.Type_Voice_rec:
                    // Received voice notes show their time text and offer only deletion and
                    // removal, and get no colour tint.
                    ReceiveVoiceMsgs receiveVoiceMsgs = (ReceiveVoiceMsgs) mRecyclerViewItems.get(position);
                    holder.ListText.setText(receiveVoiceMsgs.getReceiveVoiceMsgs());
                    holder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.MsgPic);
                            popupMenu.getMenuInflater().inflate(R.menu.only_del_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new ReceiveVoiceMenuItemClickListener());
                            popupMenu.show();
                        }

                        class ReceiveVoiceMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // The avatar appears when the next item has another direction, or on the last
                    // item.
                    if (currMsgType == nextMsgType) {
                        holder.DpImgV.setImageDrawable(null);
                    } else {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    }
                    break;
                case MsgType.Type_Del_send:
                    // No text is set for a removed sent item, so the bubble keeps the text its
                    // inflated layout holds.
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.edit_delete_menu, popupMenu.getMenu());
                            // The first two menu entries are hidden; the handler still answers the
                            // status titles and Delete, and has no branch for edit or remove.
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.getMenu().getItem(1).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new DeletedSendMenuItemClickListener());
                            popupMenu.show();
                        }

                        class DeletedSendMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // Removed sent items use their own set of four run shapes, picked by the same
                    // neighbour test as sent text.
                    if (currMsgType != prevMsgType && currMsgType != nextMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single_del);
                    } else if (currMsgType == prevMsgType && currMsgType == nextMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_del);
                    } else if (currMsgType != prevMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up_del);
                    } else {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down_del);
                    }
                    if (position == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else {
                        holder.DpImgV.setImageDrawable(null);
                    }
                    break;
                case MsgType.Type_Del_rec:
                    // The placeholder text reads as the chat name, a space and the removed_message
                    // string, so it follows the current MsgName on every bind.
                    holder.ListText.setText(String.format("%s%s%s", MsgName, " ", getString(R.string.removed_message)));
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.send_edit_del_menu, popupMenu.getMenu());
                            // Both leading entries are hidden, leaving Delete as the only entry
                            // with a handler branch.
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.getMenu().getItem(1).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new DeletedReceiveMenuItemClickListener());
                            popupMenu.show();
                        }

                        class DeletedReceiveMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // Shapes and avatar placement follow the received-text rules, using the
                    // removed variants of each shape.
                    if (currMsgType != prevMsgType && currMsgType != nextMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single_rec_del);
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else if (currMsgType == prevMsgType && currMsgType == nextMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_rec_del);
                        holder.DpImgV.setImageDrawable(null);
                    } else if (currMsgType != prevMsgType) {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up_rec_del);
                        holder.DpImgV.setImageDrawable(null);
                    } else {
                        holder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down_rec_del);
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    }
                    break;
                case MsgType.Type_Smiles_send:
                    // Emoji-only sent text gets no bubble shape or tint; only the padding and the
                    // last-item avatar apply.
                    SendMsgsSmiles sendMsgsSmiles = (SendMsgsSmiles) mRecyclerViewItems.get(position);
                    holder.ListText.setText(sendMsgsSmiles.getSendMsgsSmiles());
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.edit_delete_menu, popupMenu.getMenu());
                            // The first entry is hidden, so emoji-only messages cannot be edited;
                            // remove, the status choices and Delete remain.
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new SendSmileMenuItemClickListener());
                            popupMenu.show();
                        }

                        class SendSmileMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(circleCropTransform()).into(holder.DpImgV);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    if (position == mRecyclerViewItems.size() - 1) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else {
                        holder.DpImgV.setImageDrawable(null);
                    }
                    break;
                case MsgType.Type_Smiles_rec:
                    ReceiveMsgsSmiles receiveMsgsSmiles = (ReceiveMsgsSmiles) mRecyclerViewItems.get(position);
                    // Emoji-only received text gets no bubble shape, only run padding and avatar
                    // placement.
                    holder.ListText.setText(receiveMsgsSmiles.getReceiveMsgsSmiles());
                    holder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.ListText);
                            popupMenu.getMenuInflater().inflate(R.menu.send_edit_del_menu, popupMenu.getMenu());
                            // The first entry is hidden here as well; remove and Delete are the
                            // two titles handled.
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new ReceiveSmileMenuItemClickListener());
                            popupMenu.show();
                        }

                        class ReceiveSmileMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    delMsg(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase myDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("Select rowid from Tbl" + TblID, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        myDB.delete("Tbl" + TblID, "rowid=?", new String[]{rowId});
                                    }
                                    cursor.close();
                                    myDB.close();
                                    remove(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (currMsgType != prevMsgType) {
                        holder.Lview.setPadding(0, 24, 0, 0);
                    } else {
                        holder.Lview.setPadding(0, 0, 0, 0);
                    }
                    // The avatar shows on a single item or on the last item of an incoming run, as
                    // for received text, with no background change.
                    if (currMsgType != prevMsgType && currMsgType != nextMsgType) {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    } else if (currMsgType == prevMsgType && currMsgType == nextMsgType) {
                        holder.DpImgV.setImageDrawable(null);
                    } else if (currMsgType != prevMsgType) {
                        holder.DpImgV.setImageDrawable(null);
                    } else {
                        Glide.with(getApplicationContext()).load(DpUri).apply(circleCropTransform()).into(holder.DpImgV);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Counts straight from the shared list, so every change to it must be followed by the
            // matching notify call.
            return mRecyclerViewItems.size();
        }

        /**
         * Looks up only the views that its view type's layout provides, so the other fields stay
         * null. Each bind case must touch only the fields set for its own type.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            // View holder for the data fields of every item view type
            private TextView ListText;
            private View Lview;
            private ImageView MsgPic, playIcon;
            private ImageView DpImgV, emojiCam;

            private ViewHolder(View itemView, int type) {
                super(itemView);
                // The whole item view, used by onBindViewHolder for the run padding.
                Lview = itemView;
                // for TYPE_A and TYPE_B (messages)
                if (type == MsgType.TYPE_A) {
                    // Sent and received text layouts share the same view ids.
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.sendMsgs);
                }
                if (type == MsgType.TYPE_B) {
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.sendMsgs);
                }
                // for TYPE_C and TYPE_D (pictures)
                if (type == MsgType.TYPE_C) {
                    // Picture layouts use SendPicImg on both sides, along with the small avatar
                    // view.
                    MsgPic = itemView.findViewById(R.id.SendPicImg);
                    DpImgV = itemView.findViewById(R.id.PrPic);

                }
                if (type == MsgType.TYPE_D) {
                    MsgPic = itemView.findViewById(R.id.SendPicImg);
                    DpImgV = itemView.findViewById(R.id.PrPic);
                }
                if (type == MsgType.TYPE_E) {
                    // Date rows only need their text view.
                    ListText = itemView.findViewById(R.id.dateTxt);
                }
                if (type == MsgType.TYPE_F) {
                    // Emoji layouts add the emojiCam view, which the bind hides for the like image
                    // and shows for other images.
                    MsgPic = itemView.findViewById(R.id.SendPicImg);
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    emojiCam = itemView.findViewById(R.id.emojiCam);
                }
                if (type == MsgType.TYPE_G) {
                    MsgPic = itemView.findViewById(R.id.SendPicImg);
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    emojiCam = itemView.findViewById(R.id.emojiCam);
                }
                // Only the sent voice layout provides playIcon; Type_Voice_send tints it, while
                // Type_Voice_rec never uses it.
                if (type == MsgType.Type_Voice_send) {
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.timeID);
                    // The voice background is bound to MsgPic, so the click listener and the tint
                    // treat it as the message image.
                    MsgPic = itemView.findViewById(R.id.voiceBg);
                    playIcon = itemView.findViewById(R.id.playID2);
                }
                if (type == MsgType.Type_Voice_rec) {
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.timeID);
                    // The received voice layout uses a differently named background id.
                    MsgPic = itemView.findViewById(R.id.rVoiceBg);
                }
                if (type == MsgType.Type_Del_send) {
                    // Removed-message layouts reuse the sendMsgs id for their text view.
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.sendMsgs);
                }
                if (type == MsgType.Type_Del_rec) {
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.sendMsgs);
                }
                if (type == MsgType.Type_Smiles_send) {
                    // Emoji-only layouts also reuse the sendMsgs id for their text view.
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.sendMsgs);
                }
                if (type == MsgType.Type_Smiles_rec) {
                    DpImgV = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.sendMsgs);
                }
            }
        }
    }
}
