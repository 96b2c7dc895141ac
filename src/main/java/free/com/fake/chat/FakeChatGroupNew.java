/*
 * Runs one group chat screen whose messages are written by the user, either in their own name or
 * in the name of a stored group member, and kept in a local SQLite database. onCreate reads the
 * chat's row from ChatTables, loads members from UTbl<TblID> into mGroupUsersItems and messages
 * from Tbl<TblID> into mRecyclerViewItems, then gives that list to MyAdapter. MyAdapter picks a
 * layout per item and shapes bubbles by comparing each item with its neighbours. Pending input
 * lives in picc and pickedImgUri. The send button's popup routes to sendMsgBtn or, through a
 * member picker, to receiveMsgBtn, and both add a table row and a list item together. Child
 * screens for settings, dates, gallery, emojis and edits report back through onActivityResult by
 * matching request and result codes, and an interstitial ad is reloaded after closing and shown
 * after some actions.
 */
package free.com.fake.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

public class FakeChatGroupNew extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Created in onCreate only after the data has been loaded. Methods that notify it assume
     * onCreate has already run.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Loaded in onCreate and reloaded by AdReloadListener whenever an ad closes. Every caller
     * checks isLoaded before show, so an ad that is still loading is skipped rather than awaited.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Preview panel for a pending picture or emoji. It is shown by setMsgPic and the emoji result,
     * and hidden again after a send, a receive or pickedImgcancel.
     */
    private ConstraintLayout imgselectview;

    /**
     * Row of extra input buttons. It is hidden while the text box has text or shows its longer
     * hint.
     */
    private LinearLayout chatHideLayout;
    /**
     * Link that opens the app's settings page. onRequestPermissionsResult shows it, and
     * onActivityResult hides it once storage permission is granted.
     */
    private TextView permText;


    /**
     * Key of this chat in ChatTables and the suffix of its two tables, Tbl<TblID> for messages and
     * UTbl<TblID> for members. It stays 0 when the activity starts without extras.
     */
    private int TblID;
    /**
     * Member chosen in SelectGroupUser (request 10). receiveMsgBtn uses it both as the stored Uid
     * and as an index into mGroupUsersItems.
     */
    private int Uid = 0;
    /**
     * Name, picture path and presence text come from columns 0, 2 and 3 of the chat's ChatTables
     * row. When Activeago equals "Active now", the online dots in received rows are shown.
     */
    private String MsgName;
    private String MsgUri;
    private String Activeago;
    private EditText sendText;
    private ImageView pickedImg;
    private ImageView sendBtn;
    private ImageView sendLike;
    private ImageView moreBtn;
    private ImageView ImgBtn;
    private ImageView sendEmojis;
    private ImageView ssBtn;
    private TextView Nametext;
    private ImageView bkBtn;
    private ImageView voiceBtn;
    private ImageView videoBtn;
    /**
     * Counts send and receive choices between ads. Starting from 1, five choices raise it to 6,
     * and the sixth choice shows a loaded ad and resets it to 1. Other places that show an ad also
     * reset it to 1.
     */
    private int adlimit = 1;
    private ImageView blckbtn;
    private ImageView galleryBtn;
    private ImageView micBtn;
    private LinearLayout blockLayout;
    /**
     * Whether the block banner is showing. It also decides whether the first block_menu item reads
     * block or unblock.
     */
    private boolean block = false;


    /**
     * Members of this chat in UTbl query order. Received items look up their sender here by using
     * the Uid as a list index.
     */
    private List<MsgType> mGroupUsersItems = new ArrayList<MsgType>();
    /**
     * Items bound by MyAdapter, in the same order as the rows of Tbl<TblID>. This lets a list
     * position find its table row by cursor position.
     */
    private List<MsgType> mRecyclerViewItems = new ArrayList<MsgType>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat_group_new);



        // The first interstitial is requested straight away so it may be ready by the first
        // trigger. The listener set below requests a new one after each close.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdReloadListener());



        // Every view is looked up before any listener or loader below touches it.
        recyclerView = findViewById(R.id.FakeChatRecyclerView);
        sendText = findViewById(R.id.sendText);
        pickedImg = findViewById(R.id.pickedImg);
        sendBtn = findViewById(R.id.sendBtn);
        sendLike = findViewById(R.id.sendLike);
        ssBtn = findViewById(R.id.cameraBtn);
        moreBtn = findViewById(R.id.plusBtn);
        Nametext = findViewById(R.id.NameTxt);
        ImgBtn = findViewById(R.id.imageButton);
        sendEmojis = findViewById(R.id.sendEmojiBtn);
        blckbtn = findViewById(R.id.BlockBtn);
        blockLayout = findViewById(R.id.blocklyout);
        imgselectview = findViewById(R.id.imgselectview);
        chatHideLayout = findViewById(R.id.chatHideLayout);
        permText = findViewById(R.id.permText);
        galleryBtn = findViewById(R.id.galleryBtn);
        micBtn = findViewById(R.id.micBtn);
        bkBtn = findViewById(R.id.button);
        voiceBtn = findViewById(R.id.voiceCall);
        videoBtn = findViewById(R.id.videoCall);

        // Called here for its side effect. On API 23 and later it asks for storage permission at
        // once if it is not yet granted, and the returned value is ignored.
        checkPermission();
        // Picture messages get these rounded corners. The result is stored back because
        // requestOptions is shared by the picture bindings and by setMsgPic.
        requestOptions = requestOptions.transform(new RoundedCorners(50));
        // Keeps the last fully visible message in view when the list's bottom edge moves, for
        // example when the window resizes.
        recyclerView.addOnLayoutChangeListener(new LayoutChangeScroller());

        permText.setOnClickListener(new OpenAppSettingsClick());
        // Tapping the name opens group settings under request code 5, the same code the chat
        // settings menu item uses.
        Nametext.setOnClickListener(new OpenChatSettingsClick());

        // The watcher swaps the like and send buttons as text appears or empties. The click
        // listener handles a tap on an empty box.
        sendText.addTextChangedListener(new SendTextWatcher());
        sendText.setOnClickListener(new SendTextClick());

        // The plus button appends a character to the text box rather than opening a screen.
        moreBtn.setOnClickListener(new EmojiInsertClick());
        ssBtn.setOnClickListener(new ScreenShotClick());
        // The like button queues a fixed resource path as the pending emoji and then opens the
        // send/receive popup.
        sendLike.setOnClickListener(new LikeSendClick());

        blckbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built anew on each tap, so the first item's title can follow the
                // current block state.
                PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.block_menu, popup.getMenu());
                if (block) {
                    // The first item of block_menu acts as the block toggle. Its title is changed
                    // in place, and the handler below accepts either title.
                    popup.getMenu().getItem(0).setTitle(getString(R.string.unblock));
                }

                popup.setOnMenuItemClickListener(new BlockMenuItemClick());

                popup.show();
            }

            class BlockMenuItemClick implements PopupMenu.OnMenuItemClickListener{

                @SuppressLint("WrongConstant")
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Items are told apart by their title text, so the titles in block_menu must
                    // match these string resources exactly.
                    if (item.getTitle().equals(getString(R.string.block)) || item.getTitle().equals(getString(R.string.unblock))) {
                        // Unblocking hides the banner and shows a loaded ad, resetting adlimit.
                        // Blocking shows the banner and no ad.
                        if (block) {
                            blockLayout.setVisibility(View.INVISIBLE);
                            block = false;
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                adlimit = 1;
                            }
                        }
                        else{
                            blockLayout.setVisibility(View.VISIBLE);
                            block = true;
                        }
                    }
                    else if (item.getTitle().equals(getString(R.string.add_date_time))) {
                        // DateActivity replies with result code 6 and a GetDate extra, which
                        // onActivityResult stores as a date row.
                        startActivityForResult(new Intent(FakeChatGroupNew.this, DateActivity.class), 6);

                    }
                    else if (item.getTitle().equals(getString(R.string.chat_settings))) {

                        Intent setchat = new Intent(FakeChatGroupNew.this, GroupChatSetting.class);
                        setchat.putExtra("EnterName", MsgName);
                        setchat.putExtra("TblID", TblID);
                        setchat.putExtra("gPic", MsgUri);
                        startActivityForResult(setchat, 5);
                    }
                    else if (item.getTitle().equals(getString(R.string.set_profile_picture))) {
                        // Reuses the avatar button's handler, so the same permission check and
                        // gallery request 3 apply.
                        ImgBtn.performClick();
                    }
                    return true;
                }
            }
        });



        ImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is missing, checkPermission starts the request and returns false,
                // so the gallery does not open on this tap and the user must tap again.
                if(checkPermission()){
                    // Request 3 with result 3 replaces the chat picture through setPrifilePic.
                    startActivityForResult(new Intent(getApplicationContext(), Gallery.class), 3);
                }
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkPermission()){
                    // Request 4 with result 3 queues the picture for the next message through
                    // setMsgPic.
                    startActivityForResult(new Intent(getApplicationContext(), Gallery.class), 4);
                }
            }
        });

        sendEmojis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddEmojis replies with result 8 and an EmojiUrl extra, which becomes the pending
                // emoji with picc 3.
                startActivityForResult(new Intent(getApplicationContext(), AddEmojis.class), 8);
            }
        });


        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same pending input can be posted as the user's own message or as one from a
                // member, depending on the item chosen.
                PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.send_receive_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new SendReceiveMenuItemClick());

                popup.show();
            }

            class SendReceiveMenuItemClick implements PopupMenu.OnMenuItemClickListener {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals(getString(R.string.send))) {
                        // Posts the pending input at once, with its kind taken from picc.
                        sendMsgBtn();
                    }
                    else if (item.getTitle().equals(getString(R.string.receive))) {
                        // Receiving is deferred. SelectGroupUser replies with result 10 and a Uid,
                        // and only then does receiveMsgBtn post the pending input.
                        Intent selectUser = new Intent(FakeChatGroupNew.this, SelectGroupUser.class);
                        selectUser.putExtra("TblID", TblID);
                        startActivityForResult(selectUser, 10);
                    }
                    // Both choices count toward the ad. While no ad is loaded the count keeps
                    // rising, so the first choice after loading finishes shows one.
                    if (mInterstitialAd.isLoaded() && adlimit > 5){
                        mInterstitialAd.show();
                        adlimit = 1;

                    }
                    else{
                        adlimit += 1;
                    }
                    return true;
                }
            }
        });

        // Tells RecyclerView that changes to the items do not change the size of the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Without extras nothing is loaded: TblID stays 0 and the list starts empty.
        if( getIntent().getExtras() != null) {
            // A missing TableId extra falls back to table 1.
            TblID = getIntent().getIntExtra("TableId", 1);

            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            // The chat's row must exist, because the reads below assume moveToFirst found it.
            Cursor cursor = db.rawQuery("Select * from ChatTables where TableID = ?", new String[]{String.valueOf(TblID)});

            cursor.moveToFirst();
            // Columns read by position: 0 is the name, 2 the picture path, 3 the presence text and
            // 5 the colour key.
            MsgName = cursor.getString(0);
            MsgUri = cursor.getString(2);
            Activeago = cursor.getString(3);
            selectedClr = cursor.getString(5);
            cursor.close();
            db.close();

            // selectColor needs the selectedClr just read, and tints the input buttons with the
            // colour it resolves.
            selectColor();
            // With both caches off, a new picture stored at the same path is not served from an
            // older cached copy.
            RequestOptions myOptions = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(this)
                    .load(MsgUri)
                    .apply(myOptions)
                    .into(ImgBtn);

            Nametext.setText(MsgName);
            // groupUsers and getData both read UTbl into mGroupUsersItems before getData reads the
            // messages.
            groupUsers();
            getData();

        }
        // The adapter is made after loading so its first layout sees the whole list. Scrolling to
        // size minus one opens the chat at its latest item.
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);

    }

    /**
     * Requests a fresh interstitial whenever one closes, so later show calls can find one loaded.
     */
    class AdReloadListener extends AdListener{
        @Override
        public void onAdClosed() {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Switches the input bar between its empty state, with the like button, extra buttons and
     * short hint, and its typing state, with the send button and the extra buttons hidden.
     */
    class SendTextWatcher implements TextWatcher {
        String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text brings back the short hint and the extra buttons. The like button returns
            // only when picc is not 1, so a pending gallery picture keeps the send button.
            if (s.length() == 0) {
                chatHideLayout.setVisibility(View.VISIBLE);
                sendText.setHint("Aa");
                moreBtn.setImageResource(R.drawable.ic_new_more);
                if (picc != 1) {
                    sendLike.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                }
            }

            else {
                chatHideLayout.setVisibility(View.GONE);
                sendLike.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                moreBtn.setImageResource(R.drawable.ic_new_more_back);
                // Typing resets picc to 0, so the next post sends the text instead of a picked
                // picture or emoji.
                picc = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Tapping an empty box shows the longer hint and hides the extra buttons for three seconds.
     */
    class SendTextClick implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            if(sendText.getText().toString().equals("")) {
                sendText.setHint("Type a message...");
                chatHideLayout.setVisibility(View.GONE);
                moreBtn.setImageResource(R.drawable.ic_new_more_back);
                Handler handler = new Handler();
                // The Handler is created on the UI thread here, so the delayed task runs there and
                // may touch views.
                handler.postDelayed(new HintRestoreTask(), 3000);
            }
        }

        class HintRestoreTask implements Runnable {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                // Checked again after the delay, so text typed in the meantime keeps the typing
                // layout.
                if(sendText.getText().toString().equals("")){
                    sendText.setHint("Aa");
                    chatHideLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_new_more);
                }

            }
        }
    }

    class EmojiInsertClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The character is written as a UTF-16 surrogate pair and added at the end of the
            // current text, which also fires the text watcher.
            sendText.append("\uD83D\uDE0A");
        }
    }

    class ScreenShotClick implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {

            // Before capturing, a low-memory report from the system makes this activity call its
            // own onTrimMemory at the most severe level.
            ActivityManager.MemoryInfo mi;
            mi = getAvailableMemory();
            if (mi.lowMemory) {
                onTrimMemory(TRIM_MEMORY_COMPLETE);
            }
            // The decor view spans the whole window, so the capture includes the title bar and the
            // input bar.
            getScreenShot(getWindow().getDecorView());
        }
    }
    class OpenAppSettingsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final String packageName = getPackageName();
            // Opens this app's details page in system settings. Request 7 makes onActivityResult
            // recheck the storage permission on return, whatever the result code.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            startActivityForResult(intent, 7);

        }
    }
    class LayoutChangeScroller implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // Position of the last message that was fully visible before this layout pass, or
            // NO_POSITION when no layout manager is set.
            int lastItemPos = (recyclerView.getLayoutManager() != null) ? (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition()) : RecyclerView.NO_POSITION;
            // Only a change of the bottom edge scrolls, so layout passes that keep the bottom edge
            // leave the scroll position alone.
            if (bottom != oldBottom) {

                recyclerView.scrollToPosition(lastItemPos);
            }
        }
    }

    class OpenChatSettingsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sends name, table id and picture path. GroupChatSetting answers with result 5, which
            // carries name, presence and colour to save, or 55, which carries only reload flags.
            Intent setchat = new Intent(FakeChatGroupNew.this, GroupChatSetting.class);
            setchat.putExtra("EnterName", MsgName);
            setchat.putExtra("TblID", TblID);
            setchat.putExtra("gPic", MsgUri);
            startActivityForResult(setchat, 5);
        }
    }

    class LikeSendClick implements  View.OnClickListener{
        @Override
        public void onClick(View v) {
            final String appPackageName = getPackageName();
            // The bindings for own and received emojis compare against this exact path, and they
            // draw a match tinted in the chat colour instead of loading it.
            pickedImgUri = "android.resource://" + appPackageName + "/2131165426";
            picc=3;
            // Clicking sendBtn opens the send/receive popup, so the like still goes through
            // sendMsgBtn or receiveMsgBtn with picc 3.
            sendBtn.performClick();
        }
    }

    /**
     * Binds mRecyclerViewItems directly. The view type is the item's list item type and selects
     * one of seven layouts.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Positions at or beyond the list size are ignored. Otherwise the item is dropped and its
         * removal notified.
         */
        void remove(int position) {
            if (mRecyclerViewItems.size() > position) {
                mRecyclerViewItems.remove(position);
                notifyItemRemoved(position);
            }
        }

        /**
         * Fields are filled only for the views that the item's layout has, and the rest stay null.
         * Binding code may touch only the views that its view type found.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView ListText;
            private TextView Uname;
            private ImageView profilePic;
            private View view;
            private ImageView MsgPic;
            private ImageView onlineImg;
            private ImageView sharePic;
            private ImageView editPic;

            private ViewHolder(View itemView, int viewType) {
                super(itemView);

                if (viewType == MsgType.TYPE_A) {
                    ListText = itemView.findViewById(R.id.sendMsgs);
                    view = itemView;

                }

                if (viewType == MsgType.TYPE_B) {
                    profilePic = itemView.findViewById(R.id.PrPic);
                    ListText = itemView.findViewById(R.id.sendMsgs);
                    Uname = itemView.findViewById(R.id.Uname);
                    onlineImg = itemView.findViewById(R.id.online);
                }

                // Own picture rows keep a reference to the root view, so the binding can set top
                // padding on it.
                if (viewType == MsgType.TYPE_C) {
                    MsgPic = itemView.findViewById(R.id.SendPicImg);
                    sharePic = itemView.findViewById(R.id.sharePic);
                    editPic = itemView.findViewById(R.id.editPic);
                    view = itemView;
                }

                if (viewType == MsgType.TYPE_D) {
                    MsgPic = itemView.findViewById(R.id.SendPicImg);
                    profilePic = itemView.findViewById(R.id.PrPic);
                    Uname = itemView.findViewById(R.id.Uname);
                    onlineImg = itemView.findViewById(R.id.online);
                    sharePic = itemView.findViewById(R.id.sharePic);
                    editPic = itemView.findViewById(R.id.editPic);

                }
                // Date rows hold only their text view: they have no sender views and no root
                // reference.
                if (viewType == MsgType.TYPE_E) {
                    ListText = itemView.findViewById(R.id.dateTxt);

                }
                if (viewType == MsgType.TYPE_F) {
                    MsgPic = itemView.findViewById(R.id.SendPicImg);
                    view = itemView;

                }
                if (viewType == MsgType.TYPE_G) {
                    MsgPic = itemView.findViewById(R.id.SendPicImg);
                    profilePic = itemView.findViewById(R.id.PrPic);
                    onlineImg = itemView.findViewById(R.id.online);
                    Uname = itemView.findViewById(R.id.Uname);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mRecyclerViewItems.get(position).getListItemType();
        }

        /**
         * getMsgType and getthisUid read the neighbour data that shapes bubbles. Both assume the
         * position is inside the list.
         */
        public int getMsgType(int position){

            return mRecyclerViewItems.get(position).getMsgType();

        }
        public int getthisUid(int position){
            return mRecyclerViewItems.get(position).getthisUid();

        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            // Each case returns. The fallback after the switch inflates the sent-text layout, but
            // a holder built for an unknown type finds none of its views.
            switch (viewType) {
                case MsgType.TYPE_A: // for  Own text message
                    return new ViewHolder(layoutInflater.inflate(R.layout.group_chat_list_send, viewGroup, false), viewType);

                case MsgType.TYPE_B: // for  Received text message
                    return new ViewHolder(layoutInflater.inflate(R.layout.group_chat_list_recieved, viewGroup, false), viewType);

                case MsgType.TYPE_C: // for  Own  images
                    return new ViewHolder(layoutInflater.inflate(R.layout.group_chat_list_pic_send_new, viewGroup, false), viewType);

                case MsgType.TYPE_D: // for  Received  images
                    return new ViewHolder(layoutInflater.inflate(R.layout.group_chat_list_pic_rec_new, viewGroup, false), viewType);

                case MsgType.TYPE_E: // for  Dates
                    return new ViewHolder(layoutInflater.inflate(R.layout.chat_list_date, viewGroup, false), viewType);

                case MsgType.TYPE_F: // for  Own  emojis
                    return new ViewHolder(layoutInflater.inflate(R.layout.group_chat_list_emoji_send, viewGroup, false), viewType);

                case MsgType.TYPE_G: // for  Received  emojis
                    return new ViewHolder(layoutInflater.inflate(R.layout.group_chat_list_emoji_rec, viewGroup, false), viewType);


            }
            return new ViewHolder(layoutInflater.inflate(R.layout.group_chat_list_send, viewGroup, false), viewType);

        }

        @SuppressLint({"NewApi", "WrongConstant"})
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

            // Neighbour types default to 0, so the first item compares its previous type against 0
            // and the last item compares its next type against 0.
            int nextmsgType = 0;
            int prevmsgType = 0;
            int msgType = getMsgType(position);
            if ( position > 0){
                prevmsgType = getMsgType(position - 1);
            }
            if (position < mRecyclerViewItems.size() - 1) {
                nextmsgType = getMsgType(position + 1);
            }

            // Neighbour senders default to -1 and are filled only by the received cases below.
            int nextUid = -1;
            int prevUid = -1;

            switch (getItemViewType(position)) { // To set data for viewHolder
                case MsgType.TYPE_A: // For Sending Message
                    // TYPE_A holds the user's own text.
                    final SendGroupMsgs sendGroupMsgs = (SendGroupMsgs) mRecyclerViewItems.get(position);
                    viewHolder.ListText.setText(sendGroupMsgs.getSendMsgs());
                    viewHolder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is anchored to the bubble and offers edit and delete.
                            PopupMenu sentTextMenu = new PopupMenu(FakeChatGroupNew.this, viewHolder.ListText);
                            MenuInflater inflater = sentTextMenu.getMenuInflater();
                            inflater.inflate(R.menu.edit_delete_menu, sentTextMenu.getMenu());
                            sentTextMenu.setOnMenuItemClickListener(new SentTextMenuClick());
                            sentTextMenu.show();
                        }

                        class SentTextMenuClick implements PopupMenu.OnMenuItemClickListener{
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent editIntent = new Intent(FakeChatGroupNew.this, EditMsg.class);
                                    // EditMsg gets the current text and the holder's position. It
                                    // returns them as Uname and iD under result 11, which
                                    // onActivityResult passes to editMsg.
                                    editIntent.putExtra("EnterName", sendGroupMsgs.getSendMsgs());
                                    // getAdapterPosition is read when the menu item is chosen, so
                                    // inserts and deletes made since binding are counted.
                                    editIntent.putExtra("iD", viewHolder.getAdapterPosition());
                                    startActivityForResult(editIntent, 11);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    // Row ids are fetched in the table's default order, and the
                                    // cursor is moved to the item's list position. This relies on
                                    // the list holding one item per row in the same order, as
                                    // getData and the posting paths build it.
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" +TblID,null);
                                    if (cursor.moveToPosition(viewHolder.getAdapterPosition())){
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        // The row is deleted by rowid, because Tbl<TblID> declares
                                        // no key of its own.
                                        db.delete("Tbl" +TblID,"rowid=?",new String[]{rowId});


                                    }
                                    cursor.close();
                                    db.close();
                                    // The list item is removed after the database is closed, and
                                    // it is removed even when no row was found at that position.
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });

                    // Example with message types X, A, A, A, Y. The first A differs from its
                    // previous item and matches its next, so it gets double_up and a 30 px top
                    // gap. The middle A matches both neighbours and gets the plain shape. The last
                    // A matches only its previous item and gets double_down. An A between two
                    // other types gets the single shape.
                    if (msgType != prevmsgType && msgType != nextmsgType){
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_single);
                        viewHolder.view.setPadding(0,30,0,0);

                    }
                    else if (msgType == prevmsgType && msgType == nextmsgType){
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape);
                        viewHolder.view.setPadding(0,0,0,0);

                    }
                    else if(msgType != prevmsgType) {
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_up);
                        viewHolder.view.setPadding(0,30,0,0);
                    }
                    else {
                        // End of a run. Padding is reset to 0 here and in the middle, because a
                        // recycled holder may still carry the 30 px gap.
                        viewHolder.ListText.setBackgroundResource(R.drawable.text_bg_shape_double_down);
                        viewHolder.view.setPadding(0,0,0,0);
                    }
                    // Only a GradientDrawable background can be refilled, so it takes the chat
                    // colour. Any other background type keeps its own colour.
                    if (viewHolder.ListText.getBackground() instanceof GradientDrawable) {

                        GradientDrawable gradientDrawable = (GradientDrawable) viewHolder.ListText.getBackground();
                        gradientDrawable.setColor(ContextCompat.getColor(FakeChatGroupNew.this, newColor));
                    }

                    break;

                case MsgType.TYPE_B: // For Receiving Message
                    // TYPE_B is a text posted in a member's name and carries that member's Uid,
                    // name and picture.
                    final ReceiveGroupMsgs receiveGroupMsgs = (ReceiveGroupMsgs) mRecyclerViewItems.get(position);
                    viewHolder.ListText.setText(receiveGroupMsgs.getReceiveMsgs());

                    // The neighbours' senders are read so that a run breaks when the member
                    // changes, even if the type stays the same.
                    int thisUid = receiveGroupMsgs.getUid();
                    if (position > 0){
                        prevUid = getthisUid(position - 1);
                    }
                    if (position < mRecyclerViewItems.size() - 1) {
                        nextUid = getthisUid(position + 1);
                    }
                    viewHolder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu receivedTextMenu = new PopupMenu(FakeChatGroupNew.this, viewHolder.ListText);
                            MenuInflater inflater = receivedTextMenu.getMenuInflater();
                            inflater.inflate(R.menu.edit_delete_menu, receivedTextMenu.getMenu());
                            receivedTextMenu.setOnMenuItemClickListener(new ReceivedTextMenuClick());
                            receivedTextMenu.show();
                        }

                        class ReceivedTextMenuClick implements PopupMenu.OnMenuItemClickListener{
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent editIntent = new Intent(FakeChatGroupNew.this, EditMsg.class);
                                    editIntent.putExtra("EnterName", receiveGroupMsgs.getReceiveMsgs());
                                    editIntent.putExtra("iD", viewHolder.getAdapterPosition());
                                    startActivityForResult(editIntent, 11);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" +TblID,null);
                                    if (cursor.moveToPosition(viewHolder.getAdapterPosition())){
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" +TblID,"rowid=?",new String[]{rowId});

                                    }
                                    cursor.close();
                                    db.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });

                    // A row stands alone when its type or its sender differs on both sides. It
                    // then shows the name, the avatar and, when Activeago is "Active now", the
                    // online dot.
                    if ( (msgType != prevmsgType && msgType != nextmsgType) || (thisUid != prevUid && thisUid != nextUid) ){
                        viewHolder.ListText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_single_rec));
                        RequestOptions myOptions = RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true);
                        Glide.with(FakeChatGroupNew.this)
                                .load(receiveGroupMsgs.getPicUri())
                                .apply(myOptions)
                                .into(viewHolder.profilePic);
                        viewHolder.Uname.setVisibility(View.VISIBLE);
                        viewHolder.Uname.setText(receiveGroupMsgs.getUname());
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }

                    }
                    else if (msgType == prevmsgType && msgType == nextmsgType && thisUid == prevUid && thisUid == nextUid ){
                        viewHolder.ListText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_rec));
                        viewHolder.Uname.setVisibility(View.GONE);
                        viewHolder.profilePic.setImageDrawable(null);
                        viewHolder.onlineImg.setVisibility(View.GONE);

                    }

                    else if(msgType == prevmsgType && thisUid == prevUid) {
                        viewHolder.ListText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_double_down_rec));
                        RequestOptions myOptions = RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true);
                        Glide.with(FakeChatGroupNew.this)
                                .load(receiveGroupMsgs.getPicUri())
                                .apply(myOptions)
                                .into(viewHolder.profilePic);
                        viewHolder.Uname.setVisibility(View.GONE);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    }
                    else {
                        viewHolder.ListText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_double_up_rec));
                        viewHolder.Uname.setVisibility(View.VISIBLE);
                        viewHolder.Uname.setText(receiveGroupMsgs.getUname());
                        viewHolder.profilePic.setImageDrawable(null);
                        viewHolder.onlineImg.setVisibility(View.GONE);
                    }
                    break;

                case MsgType.TYPE_C: // For Sending images
                    // TYPE_C is the user's own picture. The shared requestOptions supply the
                    // rounded corners set in onCreate, with caching turned off here.
                    final SendGroupMsgsPic sendGroupMsgsPic = (SendGroupMsgsPic) mRecyclerViewItems.get(position);
                    Glide.with(FakeChatGroupNew.this)
                            .load(sendGroupMsgsPic.getSendMsgPics())
                            .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(viewHolder.MsgPic);
                    viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu SentPicMenu = new PopupMenu(FakeChatGroupNew.this, viewHolder.MsgPic);
                            MenuInflater inflater = SentPicMenu.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, SentPicMenu.getMenu());
                            SentPicMenu.setOnMenuItemClickListener(new SentPicMenuClick());
                            SentPicMenu.show();
                        }

                        class SentPicMenuClick implements PopupMenu.OnMenuItemClickListener{
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" +TblID,null);
                                    if (cursor.moveToPosition(viewHolder.getAdapterPosition())){
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" +TblID,"rowid=?",new String[]{rowId});


                                    }
                                    cursor.close();
                                    db.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });

                    // Only an isolated picture gets the 30 px top gap. Pictures in a run sit
                    // flush, and padding is reset because holders are reused.
                    if (msgType != prevmsgType && msgType != nextmsgType){
                        viewHolder.view.setPadding(0,30,0,0);
                    }
                    else {
                        viewHolder.view.setPadding(0,0,0,0);
                    }
                    break;
                case MsgType.TYPE_D: // For Receiving images
                    // TYPE_D is a picture posted in a member's name, grouped by the same type and
                    // sender rules as TYPE_B.
                    final ReceiveGroupMsgsPic receiveGroupMsgsPic = (ReceiveGroupMsgsPic) mRecyclerViewItems.get(position);
                    Glide.with(FakeChatGroupNew.this)
                            .load(receiveGroupMsgsPic.getReceiveMsgPics())
                            .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(viewHolder.MsgPic);

                    // The neighbours' senders are read as in TYPE_B, so a change of member starts
                    // a new run.
                    int thisPicUid = receiveGroupMsgsPic.getUid();
                    if (position > 0){
                        prevUid = getthisUid(position - 1);
                    }
                    if (position < mRecyclerViewItems.size() - 1) {
                        nextUid = getthisUid(position + 1);
                    }
                    viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu receivedPicMenu = new PopupMenu(FakeChatGroupNew.this, viewHolder.MsgPic);
                            MenuInflater inflater = receivedPicMenu.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, receivedPicMenu.getMenu());
                            receivedPicMenu.setOnMenuItemClickListener(new ReceivedPicMenuClick());
                            receivedPicMenu.show();
                        }

                        class ReceivedPicMenuClick implements PopupMenu.OnMenuItemClickListener{
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" +TblID,null);
                                    if (cursor.moveToPosition(viewHolder.getAdapterPosition())){
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" +TblID,"rowid=?",new String[]{rowId});


                                    }
                                    cursor.close();
                                    db.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });

                    // Continues the previous row, so the name is hidden. If the run also continues
                    // below, the avatar is cleared and break leaves the whole switch before any
                    // avatar is loaded.
                    if (msgType == prevmsgType && thisPicUid == prevUid){
                        viewHolder.Uname.setVisibility(View.GONE);
                        if (msgType == nextmsgType && thisPicUid == nextUid) {
                            viewHolder.profilePic.setImageDrawable(null);
                            viewHolder.onlineImg.setVisibility(View.GONE);
                            break;
                        }
                        RequestOptions myOptions = RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true);
                        Glide.with(FakeChatGroupNew.this)
                                .load(receiveGroupMsgsPic.getPicUri())
                                .apply(myOptions)
                                .into(viewHolder.profilePic);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    }
                    else {
                        viewHolder.Uname.setVisibility(View.VISIBLE);
                        viewHolder.Uname.setText(receiveGroupMsgsPic.getUname());
                        if (msgType == nextmsgType && thisPicUid == nextUid){
                            viewHolder.profilePic.setImageDrawable(null);
                            viewHolder.onlineImg.setVisibility(View.GONE);
                            break;
                        }
                        RequestOptions myOptions = RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true);
                        Glide.with(FakeChatGroupNew.this)
                                .load(receiveGroupMsgsPic.getPicUri())
                                .apply(myOptions)
                                .into(viewHolder.profilePic);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    }

                    break;
                case MsgType.TYPE_E: // For Date And Time
                    // Dates show their text and offer delete but no edit.
                    final MsgDate msgDate = (MsgDate) mRecyclerViewItems.get(position);
                    viewHolder.ListText.setText(msgDate.getMsgDate());
                    viewHolder.ListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu DateMenu = new PopupMenu(FakeChatGroupNew.this, viewHolder.ListText);
                            MenuInflater inflater = DateMenu.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, DateMenu.getMenu());
                            DateMenu.setOnMenuItemClickListener(new DateMenuClick());
                            DateMenu.show();
                        }

                        class DateMenuClick implements PopupMenu.OnMenuItemClickListener{
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" +TblID,null);
                                    if (cursor.moveToPosition(viewHolder.getAdapterPosition())){
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" +TblID,"rowid=?",new String[]{rowId});

                                    }
                                    cursor.close();
                                    db.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });

                    break;
                case MsgType.TYPE_F: // For Sending emojis
                    // TYPE_F is the user's own emoji, or the like queued by LikeSendClick.
                    final SendGroupMsgsEmoji sendGroupMsgsEmoji = (SendGroupMsgsEmoji) mRecyclerViewItems.get(position);

                    // The like's resource path is matched rather than loaded as given. Its image
                    // view is then tinted in the chat colour with SRC_IN, using options whose
                    // error drawable is fbthumb.
                    if (sendGroupMsgsEmoji.getSendMsgEmoji().equals("android.resource://"+ getPackageName() +"/2131165426")) {

                        Glide.with(FakeChatGroupNew.this)
                                .load("")
                                .apply(options)
                                .into(viewHolder.MsgPic);
                        viewHolder.MsgPic.setColorFilter(ContextCompat.getColor(FakeChatGroupNew.this,newColor), android.graphics.PorterDuff.Mode.SRC_IN);

                    }
                    else {
                        // Other emoji paths load with caching off. Any earlier tint is cleared
                        // because the holder may be reused from a like.
                        Glide.with(FakeChatGroupNew.this)
                                .load(sendGroupMsgsEmoji.getSendMsgEmoji())
                                .apply((RequestOptions
                                        .diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .into(viewHolder.MsgPic);
                        viewHolder.MsgPic.clearColorFilter();
                    }

                    // Same spacing rule as own pictures: only an isolated emoji gets the top gap.
                    if (msgType != prevmsgType &&  msgType != nextmsgType){
                        viewHolder.view.setPadding(0,30,0,0);
                    }
                    else {
                        viewHolder.view.setPadding(0,0,0,0);
                    }
                    viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu SentEmojiMenu = new PopupMenu(FakeChatGroupNew.this, viewHolder.MsgPic);
                            MenuInflater inflater = SentEmojiMenu.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, SentEmojiMenu.getMenu());
                            SentEmojiMenu.setOnMenuItemClickListener(new SentEmojiMenuClick());
                            SentEmojiMenu.show();
                        }

                        class SentEmojiMenuClick implements PopupMenu.OnMenuItemClickListener{
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" +TblID,null);
                                    if (cursor.moveToPosition(viewHolder.getAdapterPosition())){
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" +TblID,"rowid=?",new String[]{rowId});

                                    }
                                    cursor.close();
                                    db.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    break;

                case MsgType.TYPE_G: // For Receiving Emojis

                    // TYPE_G mirrors TYPE_F for a member, using the name and avatar rules of
                    // TYPE_D.
                    final ReceiveGroupMsgsEmoji receiveGroupMsgsEmoji = (ReceiveGroupMsgsEmoji) mRecyclerViewItems.get(position);
                    if (receiveGroupMsgsEmoji.getReceiveMsgEmoji().equals("android.resource://" + getPackageName() + "/2131165426")) {
                        Glide.with(FakeChatGroupNew.this)
                                .load("")
                                .apply(options)
                                .into(viewHolder.MsgPic);
                        viewHolder.MsgPic.setColorFilter(ContextCompat.getColor(FakeChatGroupNew.this,newColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                    else {
                        Glide.with(FakeChatGroupNew.this)
                                .load(receiveGroupMsgsEmoji.getReceiveMsgEmoji())
                                .apply((RequestOptions
                                        .diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .into(viewHolder.MsgPic);
                        viewHolder.MsgPic.clearColorFilter();
                    }

                    // Sender of this emoji, compared with its neighbours' senders to find where a
                    // run starts and ends.
                    int thisEmojiUid = receiveGroupMsgsEmoji.getUid();
                    if (position > 0){
                        prevUid = getthisUid(position - 1);
                    }
                    if (position < mRecyclerViewItems.size() - 1) {
                        nextUid = getthisUid(position + 1);
                    }
                    viewHolder.MsgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu receivedEmojiMenu = new PopupMenu(FakeChatGroupNew.this, viewHolder.MsgPic);
                            MenuInflater inflater = receivedEmojiMenu.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, receivedEmojiMenu.getMenu());
                            receivedEmojiMenu.setOnMenuItemClickListener(new ReceivedEmojiMenuClick());
                            receivedEmojiMenu.show();
                        }

                        class ReceivedEmojiMenuClick implements PopupMenu.OnMenuItemClickListener{
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" +TblID,null);
                                    if (cursor.moveToPosition(viewHolder.getAdapterPosition())){
                                        String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" +TblID,"rowid=?",new String[]{rowId});

                                    }
                                    cursor.close();
                                    db.close();
                                    remove(viewHolder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });

                    // Continues the previous row, so the name is hidden. If the run also continues
                    // below, break leaves the switch with the avatar cleared.
                    if (msgType == prevmsgType && thisEmojiUid == prevUid){
                        viewHolder.Uname.setVisibility(View.GONE);
                        if (msgType == nextmsgType && thisEmojiUid == nextUid ) {
                            viewHolder.profilePic.setImageDrawable(null);
                            viewHolder.onlineImg.setVisibility(View.GONE);
                            break;
                        }
                        RequestOptions myOptions = RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true);
                        Glide.with(FakeChatGroupNew.this)
                                .load(receiveGroupMsgsEmoji.getPicUri())
                                .apply(myOptions)
                                .into(viewHolder.profilePic);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // Starts a run or stands alone. The avatar loads only when the next row is
                        // not the same type from the same member.
                        viewHolder.Uname.setVisibility(View.VISIBLE);
                        viewHolder.Uname.setText(receiveGroupMsgsEmoji.getUname());
                        if (msgType == nextmsgType && thisEmojiUid == nextUid){
                            viewHolder.profilePic.setImageDrawable(null);
                            viewHolder.onlineImg.setVisibility(View.GONE);
                            break;
                        }
                        RequestOptions myOptions = RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true);
                        Glide.with(FakeChatGroupNew.this)
                                .load(receiveGroupMsgsEmoji.getPicUri())
                                .apply(myOptions)
                                .into(viewHolder.profilePic);
                        if (Activeago.equals("Active now")) {
                            viewHolder.onlineImg.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.onlineImg.setVisibility(View.GONE);
                        }
                    }
                    break;

            }
        }

        @Override
        public int getItemCount() {

            return mRecyclerViewItems.size();
        }
    }

    /**
     * Options used when drawing the like: no caching, high priority and fbthumb as the error
     * drawable. Field initialisers run when the activity object is built, before onCreate, so
     * these are ready for onCreate and the adapter.
     */
    private RequestOptions options = new RequestOptions()
            .error(R.drawable.fbthumb)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .priority(Priority.HIGH);

    /**
     * Kind of pending input: 0 is text, 1 a gallery picture, 3 an emoji or like. It is read by
     * sendMsgBtn and receiveMsgBtn and set back to 0 after each post.
     */
    private int picc = 0; /// for image Selected
    /**
     * Path of the pending picture or emoji, used only while picc is 1 or 3.
     */
    private String pickedImgUri = "";
    /**
     * Options shared by picture messages and the picture preview. onCreate adds rounded corners to
     * them.
     */
    private RequestOptions requestOptions = new RequestOptions();

    /**
     * Builds mRecyclerViewItems from Tbl<TblID>, first creating this chat's message and member
     * tables if they are missing.
     */
    private void getData() {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // Message rows: Uid is -1 for the user's own items or else the member's Uid. SendMsgs
        // holds text, a picture path, a date or an emoji path. MsgType is the code matched below.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + TblID + "(Uid INT,SendMsgs String,MsgType INT);");
        // Member rows get an autoincrement Uid that is declared unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS UTbl" +TblID+ "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid));");
        Cursor u_cursor = db.rawQuery("Select * from UTbl" +TblID,null);

        u_cursor.moveToFirst();
        while (!u_cursor.isAfterLast()){
            mGroupUsersItems.add(new GroupUsersList(u_cursor.getString(1),u_cursor.getString(2)));
            u_cursor.moveToNext();
        }
        u_cursor.close();
        Cursor m_cursor = db.rawQuery("Select * from Tbl" +TblID,null);
        m_cursor.moveToFirst();
        while (!m_cursor.isAfterLast()){
            int u_id = m_cursor.getInt(0);
            // Own items map codes 1 to text, 3 to picture, 5 to date and 6 to emoji. Rows with any
            // other code add nothing.
            if (u_id == -1){
                if (m_cursor.getInt(2) == 1){
                    mRecyclerViewItems.add(new SendGroupMsgs(m_cursor.getString(1)));
                }
                else if (m_cursor.getInt(2) == 3){
                    mRecyclerViewItems.add(new SendGroupMsgsPic(m_cursor.getString(1)));

                }
                else if (m_cursor.getInt(2) == 5){

                    mRecyclerViewItems.add(new MsgDate(m_cursor.getString(1)));

                }
                else if (m_cursor.getInt(2) == 6){

                    mRecyclerViewItems.add(new SendGroupMsgsEmoji(m_cursor.getString(1)));
                }
            }
            else {
                // Member items map codes 2 to text, 4 to picture and 7 to emoji. Rows with a Uid
                // below -1 add nothing.
                if ( u_id > -1){
                    // The stored Uid is used directly as a list index, so it must be a valid
                    // position in mGroupUsersItems. The member's current name and picture are
                    // copied into the new item.
                    GroupUsersList sender = (GroupUsersList) mGroupUsersItems.get(m_cursor.getInt(0));
                    if (m_cursor.getInt(2) == 2){
                        mRecyclerViewItems.add(new ReceiveGroupMsgs(m_cursor.getInt(0), m_cursor.getString(1),sender.getUname(),sender.getPicUri()));
                    }
                    else if (m_cursor.getInt(2) == 4){
                        mRecyclerViewItems.add(new ReceiveGroupMsgsPic(m_cursor.getInt(0), m_cursor.getString(1),sender.getUname(),sender.getPicUri()));
                    }
                    else if (m_cursor.getInt(2) == 7){

                        mRecyclerViewItems.add(new ReceiveGroupMsgsEmoji(m_cursor.getInt(0), m_cursor.getString(1),sender.getUname(),sender.getPicUri()));
                    }
                }
            }
            m_cursor.moveToNext();
        }
        m_cursor.close();
        db.close();
    }

    /**
     * Appends this chat's members to mGroupUsersItems without clearing the list first. Callers
     * that want a fresh list clear it beforehand.
     */
    private void groupUsers(){
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS UTbl" +TblID+ "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid));");
        Cursor u_cursor = db.rawQuery("Select * from UTbl" +TblID,null);

        u_cursor.moveToFirst();
        while (!u_cursor.isAfterLast()){
            mGroupUsersItems.add(new GroupUsersList(u_cursor.getString(1),u_cursor.getString(2)));
            u_cursor.moveToNext();
        }
        u_cursor.close();
        db.close();
    }


    /**
     * Rereads the picture path in column 2 of this chat's ChatTables row and shows it on the
     * avatar button. If several rows matched, the last one read would win.
     */
    private void PrPicChange(){
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("Select * from ChatTables where TableID=" + TblID,null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            MsgUri = cursor.getString(2);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        RequestOptions myOptions = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(this)
                .load(MsgUri)
                .apply(myOptions)
                .into(ImgBtn);

    }
    /**
     * Sets a gallery pick as the chat picture: shows it, keeps it in MsgUri, writes it to the
     * MsgPic column of ChatTables, then rebinds the list.
     */
    private void setPrifilePic(String picpath) {

        RequestOptions myOptions = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(this)
                .load(picpath)
                .apply(myOptions)
                .into(ImgBtn);
        MsgUri = picpath;
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        cv.put("MsgPic",picpath);

        db.update("ChatTables", cv,"TableID="+ TblID, null);
        db.close();
        mAdapter.notifyDataSetChanged();

    }

    @SuppressLint("WrongConstant")
    private void setMsgPic(String picpath){

        // The path is held until a send or receive. picc 1 marks it as a picture, so the post
        // stores MsgType 3 or 4.
        pickedImgUri = picpath;

        imgselectview.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(picpath)
                .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(pickedImg);
        picc = 1;
        // The send button replaces the like, so the pending picture can be posted even with an
        // empty text box.
        sendLike.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.VISIBLE);

    }


    /**
     * Has the signature of a layout onClick handler. It closes the chat without setting a result.
     */
    public void bkBtn(View view) {
        finish();
    }

    /**
     * Posts the pending input as the user's own message, writing a row with Uid -1 and adding the
     * matching item at the end of the list.
     */
    @SuppressLint("WrongConstant")
    private void sendMsgBtn(){
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);

        if (picc == 0){

            ContentValues cv = new ContentValues();
            cv.put("Uid",-1);
            // Own text goes through ContentValues, so the text is bound as a value and not written
            // into SQL.
            cv.put("SendMsgs", String.valueOf(sendText.getText()));
            cv.put("MsgType",1);
            db.insert("Tbl" +TblID, null, cv);
            mRecyclerViewItems.add(new SendGroupMsgs(String.valueOf(sendText.getText())));
        }
        else if (picc == 1){
            // Picture and emoji paths are quoted by sqlEscapeString before being placed into the
            // statement.
            db.execSQL("INSERT INTO Tbl" + TblID + " (Uid, SendMsgs, MsgType) VALUES(-1," +  DatabaseUtils.sqlEscapeString(pickedImgUri) + ",3);");
            mRecyclerViewItems.add(new SendGroupMsgsPic(pickedImgUri));
        }
        else if (picc == 3){
            db.execSQL("INSERT INTO Tbl" + TblID + " (Uid, SendMsgs, MsgType) VALUES(-1," +  DatabaseUtils.sqlEscapeString(pickedImgUri) + ",6);");
            mRecyclerViewItems.add(new SendGroupMsgsEmoji(pickedImgUri));

        }
        db.close();
        // The new last item is announced as inserted and the one before it is rebound, because its
        // bubble shape depends on its next neighbour. Example: with 3 items, the new item is
        // position 3 and position 2 is refreshed.
        mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
        mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
        recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        // Clearing the text, picc and the preview returns the input bar to its empty state for the
        // next message.
        sendText.setText("");
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }
    /**
     * Works like sendMsgBtn but in the name of the member chosen in SelectGroupUser. The row
     * stores that Uid, and the item copies the member's name and picture.
     */
    @SuppressLint("WrongConstant")
    private void receiveMsgBtn(){

        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // Index lookup: Uid must be a valid position in mGroupUsersItems.
        GroupUsersList sender = (GroupUsersList) mGroupUsersItems.get(Uid);

        if (picc == 0){

            // The text is quoted with sqlEscapeString and placed inline, rather than bound through
            // ContentValues as in sendMsgBtn.
            db.execSQL("INSERT INTO Tbl" + TblID + " (Uid, SendMsgs, MsgType) VALUES(" + Uid + "," +  DatabaseUtils.sqlEscapeString(String.valueOf(sendText.getText())) + ",2);");
            mRecyclerViewItems.add(new ReceiveGroupMsgs(Uid,String.valueOf(sendText.getText()),sender.getUname(),sender.getPicUri()));

        }
        else if (picc == 1){
            db.execSQL("INSERT INTO Tbl" + TblID + " (Uid, SendMsgs, MsgType) VALUES(" + Uid + "," +  DatabaseUtils.sqlEscapeString(pickedImgUri) + ",4);");
            mRecyclerViewItems.add(new ReceiveGroupMsgsPic(Uid,pickedImgUri,sender.getUname(),sender.getPicUri()));
        }
        else if (picc == 3){
            db.execSQL("INSERT INTO Tbl" + TblID + " (Uid, SendMsgs, MsgType) VALUES(" + Uid + "," +  DatabaseUtils.sqlEscapeString(pickedImgUri) + ",7);");
            mRecyclerViewItems.add(new ReceiveGroupMsgsEmoji(Uid,pickedImgUri,sender.getUname(),sender.getPicUri()));

        }
        db.close();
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
     * Returns true when writing to storage is allowed: below API 23 the permission comes with
     * installation, otherwise the runtime grant is checked. When it is not granted, the request
     * (code 1) is started and false is returned at once; the answer arrives later in
     * onRequestPermissionsResult.
     */
    @SuppressLint("WrongConstant")
    private Boolean checkPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;
        }
        else {
            String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
            return false;
        }
    }
    /**
     * Captures the window into a JPEG in FakeChatScreenShots on external storage, registers it
     * with the media scanner and opens ScreenShot with the file's path.
     */
    private void getScreenShot(View view) {

        if (checkPermission()) {

            View rootView = view.getRootView();
            // The drawing cache is enabled only for the capture, and the bitmap is made from it
            // before the cache is turned off again.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            String externalDir = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(externalDir + "/" + "FakeChatScreenShots");
            // Nothing is saved if the folder neither exists nor can be created.
            if (mFolder.exists() || mFolder.mkdirs()){
                Calendar calendar = Calendar.getInstance();
                // The name is year_month_day_ followed by the 24-hour time as HHmmss; for example
                // 15:05:09 gives 150509. MONTH counts from 0, hence the +1.
                String timeStamp = calendar.get(Calendar.YEAR)+ "_" + (calendar.get(Calendar.MONTH)+1)+ "_" +calendar.get(Calendar.DAY_OF_MONTH)+
                        "_" +String.format(Locale.US, "%02d%02d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

                String fname = "ScreenShot_" + timeStamp + ".jpg";
                File f = new File(mFolder, fname);

                // File names go down to the second, so a second capture within the same second
                // finds the file present and saves nothing.
                if (!f.exists()) {
                    try {
                        try {
                            FileOutputStream FOS = new FileOutputStream(f);

                            // JPEG quality is 90 out of 100.
                            bitmap.compress(Bitmap.CompressFormat.JPEG,90,FOS);

                            FOS.flush();
                            FOS.close();

                            // API 19 and later scan just the new file, while older versions get a
                            // media-mounted broadcast with the file's path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(f);
                                mediaScanIntent.setData(contentUri);
                                this.sendBroadcast(mediaScanIntent);
                            }
                            else
                            {
                                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse(f.getPath())));
                            }
                            // ScreenShot opens only after the write succeeds. An IOException skips
                            // it and is logged.
                            Intent openpage = new Intent(this,ScreenShot.class);
                            openpage.putExtra("SSLink",f.getAbsolutePath());
                            startActivity(openpage);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
            // A loaded ad is shown after any capture attempt made with permission, whether or not
            // a file was written.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit =  1;
            }

        }
    }

    /**
     * Layout onClick handler that discards the pending picture or emoji and brings back the like
     * button. pickedImgUri keeps its value, but picc 0 makes posts ignore it.
     */
    @SuppressLint("WrongConstant")
    public void pickedImgcancel(View view) {
        picc = 0;
        imgselectview.setVisibility(View.GONE);
        sendLike.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens VoiceCall with the chat picture and name. Both call screens use request 9, and a
     * result of 9 brings up an ad.
     */
    public void voiceCall(View view) {
        Intent voicecall = new Intent(this, VoiceCall.class);
        voicecall.putExtra("bgImg", MsgUri);
        voicecall.putExtra("name", MsgName);
        startActivityForResult(voicecall, 9);
    }

    /**
     * Opens VideoCall with no extras.
     */
    public void onVideoCall(View view) {
        Intent videocall = new Intent(this, VideoCall.class);
        startActivityForResult(videocall, 9);
    }
    /**
     * Colour resource used for button tints, bubble fills and the block banner. It stays
     * R.color.c1 until selectColor resolves a valid key.
     */
    private int newColor = R.color.c1;
    /**
     * Colour key read from column 5 of ChatTables or returned by GroupChatSetting.
     */
    private String selectedClr = "c0";

    private void selectColor() {
        // The key is a colour resource name, c1 to c15; "c0" names none and keeps the colour.
        int clr = getResources().getIdentifier(selectedClr, "color", getPackageName());
        // getIdentifier returns 0 for any name it cannot resolve, so newColor then keeps its
        // previous value.
        if (clr != 0) {
            newColor = clr;
        }
        // SRC_IN keeps each icon's shape and replaces its colour. The block banner takes the
        // colour as its background.
        moreBtn.setColorFilter(ContextCompat.getColor(this, newColor), android.graphics.PorterDuff.Mode.SRC_IN);
        sendEmojis.setColorFilter(ContextCompat.getColor(this, newColor), android.graphics.PorterDuff.Mode.SRC_IN);
        sendLike.setColorFilter(ContextCompat.getColor(this, newColor), android.graphics.PorterDuff.Mode.SRC_IN);
        sendBtn.setColorFilter(ContextCompat.getColor(this, newColor), android.graphics.PorterDuff.Mode.SRC_IN);
        blockLayout.setBackgroundResource(newColor);
    }



    /**
     * position is the adapter position sent to EditMsg and returned as "iD". It locates both the
     * table row, by query order, and the list item.
     */
    private void editMsg(String newText, int position){
        // Finds the row at this position in query order, replaces its SendMsgs, and swaps in a new
        // list item with the same sender data.
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("Select rowid from Tbl" +TblID,null);
        if (cursor.moveToPosition(position)){
            String rowId = cursor.getString(cursor.getColumnIndex("rowid"));
            ContentValues cv = new ContentValues();
            cv.put("SendMsgs",newText);
            db.update("Tbl" + TblID,cv,"rowid=?",new String[]{rowId});
            // Edit is offered only on text rows, so only types A and B are rebuilt here.
            int listtype = mRecyclerViewItems.get(position).getListItemType();

            if(listtype == MsgType.TYPE_A){
                mRecyclerViewItems.set(position,new SendGroupMsgs(newText));
            }
            else if (listtype == MsgType.TYPE_B){
                ReceiveGroupMsgs msgs = (ReceiveGroupMsgs) mRecyclerViewItems.get(position);
                mRecyclerViewItems.set(position,new ReceiveGroupMsgs(msgs.getUid(),newText,msgs.getUname(),msgs.getPicUri()));
            }
            // Notified inside the if, so nothing is refreshed when no row was found at the
            // position.
            mAdapter.notifyItemChanged(position);
        }
        cursor.close();
        db.close();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request and result codes must match. The handlers read extras from data, so the
        // child screen must return an Intent.
        if (requestCode==3 && resultCode == 3) {
            String GalleryPic = data.getStringExtra("GalleryPic");
            setPrifilePic(GalleryPic);

        }

        if (requestCode==4 && resultCode == 3) {
            String GalleryPic = data.getStringExtra("GalleryPic");
            setMsgPic(GalleryPic);

        }
        // Result 5 saves the name, presence and colour from the settings screen. It then reloads
        // what its flags mark: ggpic the chat picture, usrdata members and messages, nudata
        // members.
        if (requestCode==5 && resultCode == 5) {

            Activeago = data.getStringExtra("Activeago");
            String GName = data.getStringExtra("GetName");
            selectedClr = data.getStringExtra("selectedClr");

            int nudata = data.getIntExtra("nudata",0);
            int ggpic = data.getIntExtra("ggpic", 0);
            int usrdata = data.getIntExtra("usrdata", 0);

            selectColor();
            if (ggpic == 1){
                PrPicChange();
            }
            if (usrdata == 1){
                mGroupUsersItems.clear();
                // Both lists are cleared before reloading, so items are not added twice and
                // getData's index lookups start from a fresh member list.
                mRecyclerViewItems.clear();
                groupUsers();
                getData();
                mAdapter.notifyDataSetChanged();
            }
            if(nudata == 1){
                groupUsers();
            }

            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            // The member list is rebuilt from UTbl here in every result 5, replacing what the
            // flags loaded, so later received posts copy current names.
            mGroupUsersItems.clear();
            Cursor u_cursor = db.rawQuery("Select * from UTbl" +TblID,null);
            u_cursor.moveToFirst();
            while (!u_cursor.isAfterLast()){
                mGroupUsersItems.add(new GroupUsersList(u_cursor.getString(1),u_cursor.getString(2)));
                u_cursor.moveToNext();
            }
            u_cursor.close();
            ContentValues cv = new ContentValues();
            cv.put("MsgName",GName);
            cv.put("ActiveAgo",Activeago);
            // c0 leaves the stored colour column unchanged, matching selectColor, which keeps the
            // current colour for c0.
            if (!selectedClr.equals("c0")){
                cv.put("ChatColor", selectedClr);
            }
            db.update("ChatTables", cv,"TableID="+ TblID, null);
            db.close();
            MsgName = GName;
            Nametext.setText(MsgName);
            // A full rebind applies the new colour and presence to the rows on screen.
            mAdapter.notifyDataSetChanged();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit = 1;
            }

        }

        // Result 55 carries only reload flags. Nothing is written to ChatTables and no ad is
        // shown.
        if (requestCode==5 && resultCode == 55) {

            int nudata = data.getIntExtra("nudata",0);
            int ggpic = data.getIntExtra("ggpic", 0);
            int usrdata = data.getIntExtra("usrdata", 0);

            if (ggpic == 1){
                PrPicChange();
            }
            if (usrdata == 1){
                mGroupUsersItems.clear();
                mRecyclerViewItems.clear();
                groupUsers();
                getData();
                mAdapter.notifyDataSetChanged();
            }
            if(nudata == 1){
                mGroupUsersItems.clear();
                groupUsers();
            }

        }

        // A date is stored like an own message, with Uid -1 and MsgType 5, and appended to the
        // list. The item before it is rebound because its next neighbour changed.
        if (requestCode == 6 && resultCode == 6){

            String newDate = data.getStringExtra("GetDate");

            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            ContentValues cv = new ContentValues();
            cv.put("Uid",-1);
            cv.put("SendMsgs",newDate);
            cv.put("MsgType",5);
            db.insert("Tbl"+ TblID, null, cv);
            db.close();
            mRecyclerViewItems.add(new MsgDate(newDate));
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit =  1;

            }
            mAdapter.notifyItemInserted(mRecyclerViewItems.size() - 1);
            mAdapter.notifyItemChanged(mRecyclerViewItems.size() - 2);
            recyclerView.scrollToPosition(mRecyclerViewItems.size() - 1);
        }
        // Back from app settings: the hint hides once storage permission is granted, otherwise it
        // stays.
        if (requestCode == 7){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    permText.setVisibility(View.GONE);
                }
            }
        }
        // The chosen emoji becomes the pending item with picc 3. Its preview loads without the
        // no-cache options used for pictures.
        if (requestCode==8 && resultCode == 8) {
            String emojiUrl = data.getStringExtra("EmojiUrl");
            pickedImgUri = emojiUrl;
            imgselectview.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(emojiUrl)
                    .into(pickedImg);
            picc = 3;
            sendLike.setVisibility(View.INVISIBLE);
            sendBtn.setVisibility(View.VISIBLE);

        }
        if (requestCode == 9 && resultCode == 9){
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit = 1;
            }
        }

        // The chosen Uid goes into the field first, because receiveMsgBtn reads Uid rather than
        // taking a parameter. A missing extra gives 0.
        if (requestCode == 10 && resultCode == 10){
            int userSelect = data.getIntExtra("Uid",0);
            Uid = userSelect;
            receiveMsgBtn();
        }

        if (requestCode == 11 && resultCode == 11){
            // The new text comes back under the Uname key and the position under iD. An ad follows
            // the edit when one is loaded.
            editMsg(data.getStringExtra("Uname"),data.getIntExtra("iD",0));
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adlimit = 1;
            }
        }


    }

    /**
     * Returns the system's memory report. Without an ActivityManager it trims itself and returns a
     * fresh MemoryInfo, whose lowMemory is false.
     */
    @SuppressLint("WrongConstant")
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        else {
            onTrimMemory(TRIM_MEMORY_BACKGROUND);
        }
        return memoryInfo;
    }

    /**
     * Treats the system's low-memory call as the most severe trim level, then runs the default
     * handling.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onLowMemory() {
        onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The hint that opens app settings appears only when the system would show no
        // rationale, that is after a denial with "don't ask again".
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    permText.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
