/*
 * Shows the home list of saved chats and is where chats are created, opened and deleted. onCreate
 * makes sure the ChatTables table in FakeChatDB.db exists and has its newer columns, loads one
 * MsgsList per row into mRecyclerViewItems, and binds that list through MyAdapter.
 * onActivityResult appends the row that AddChat created, and the delete menu removes a row
 * together with its Tbl and UTbl tables. Creating, opening and deleting a chat all share one
 * interstitial ad, which is shown only when loaded and is reloaded after each close. Tapping a row
 * sets resumeType, so the next onResume recreates the activity and rereads the database.
 */
package free.com.fake.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class MainActivity extends AppCompatActivity {
    /**
     * Backing list for MyAdapter. onBindViewHolder casts every element to MsgsList, so elements
     * must be MsgsList for binding to succeed.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;

    private InterstitialAd mInterstitialAd;
    private EasyPopup mCirclePop;
    /**
     * Stays 0 until a chat row is tapped, then becomes 1, and while it is 1 onResume recreates the
     * activity. recreate builds a new instance whose field starts at 0 again, so one tap causes
     * one reload when the user comes back.
     */
    private int resumeType = 0;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView lngLabel = findViewById(R.id.lngText);
        lngLabel.setText(getString(R.string.lng));

        RecyclerView recyclerView = findViewById(R.id.RecyclerViewID);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // This first connection only creates the table if it is absent and upgrades the table's
        // columns; it is closed before the rows are read.
        SQLiteDatabase DB_Fetch = openOrCreateDatabase("FakeChatDB.db",MODE_PRIVATE, null);
        DB_Fetch.execSQL("CREATE TABLE IF NOT EXISTS ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,unique(TableID));");
        // The query runs only so its cursor can report which columns the table has.
        Cursor cursorCheckCO = DB_Fetch.rawQuery("Select * from ChatTables", null);
        // A table made before ChatColor existed gets both isGroup and ChatColor added, with
        // defaults 0 (not a group) and 'c0'. This gives the index-based reads of column 4 below a
        // value for old rows.
        if(cursorCheckCO.getColumnIndex("ChatColor") == -1){
            DB_Fetch.execSQL("ALTER TABLE ChatTables ADD COLUMN isGroup INT DEFAULT 0");
            DB_Fetch.execSQL("ALTER TABLE ChatTables ADD COLUMN ChatColor String DEFAULT 'c0'");
        }
        cursorCheckCO.close();
        DB_Fetch.close();

        SQLiteDatabase DB= openOrCreateDatabase("FakeChatDB.db",MODE_PRIVATE, null);
        DB.execSQL("CREATE TABLE IF NOT EXISTS ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,unique(TableID));");
        Cursor cursor = DB.rawQuery("Select * from ChatTables", null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and the list starts empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns are read by position: 0 is MsgName, 1 is TableID, 2 is MsgPic and 4 is
            // isGroup, while ActiveAgo (3) and ChatColor (5) are not used here. Reordering the
            // CREATE columns would break this read and the matching one in onActivityResult.
            MsgsList msgsList = new MsgsList(cursor.getString(0), cursor.getInt(1),cursor.getString(2),cursor.getInt(4));
            mRecyclerViewItems.add(msgsList);
            cursor.moveToNext();
        }
        cursor.close();
        DB.close();

        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);


        // The popup is built once and reused for every tap on the add icon, so its three text
        // items are wired only here.
        mCirclePop = EasyPopup.create()
                .setContentView(this, R.layout.custom_popup_menu)
                .setFocusAndOutsideEnable(true)
                .apply();

        TextView idCreateGroup = mCirclePop.findViewById(R.id.idCreateGroup);
        TextView idAddContact = mCirclePop.findViewById(R.id.idAddContact);
        TextView idCreateChat = mCirclePop.findViewById(R.id.idCreateChat);
        // Both create items open AddChat with request code 1 and differ only in the isGroup extra,
        // 0 for a chat and 1 for a group. The add contact item only closes the popup.
        idCreateChat.setOnClickListener(new CreateChatClickListener());
        idCreateGroup.setOnClickListener(new CreateGroupClickListener());
        idAddContact.setOnClickListener(new DismissPopupClickListener());


        ImageView actionAdd = findViewById(R.id.idGmsgs);
        SharedPreferences prefs = getSharedPreferences("FakeChatPref", MODE_PRIVATE);
        // The flag is false until the guide has been dismissed once, so the guide appears on every
        // launch until then.
        Boolean isShowCaseView = prefs.getBoolean("isShowCaseView", false);

        if(!isShowCaseView){
            // With DismissType.targetView the guide closes through the add icon, and its listener
            // then stores the flag.
            GuideView mGuideView = new GuideView.Builder(MainActivity.this)
                    .setTitle("Create Contact")
                    .setContentText("Click here to create a Contact")
                    .setGuideListener(new ShowCaseDismissListener())
                    .setGravity(Gravity.center)
                    .setDismissType(DismissType.targetView)
                    .setTargetView(actionAdd)
                    .setContentTextSize(18)
                    .setTitleTextSize(24)
                    .build();
            mGuideView.show();
        }

        actionAdd.setOnClickListener(new ShowPopupClickListener());

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AdView mAdView = findViewById(R.id.adViewdown);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is loaded once here; InterstitialAdListener loads the next one after
        // each close, so isLoaded checks elsewhere see a fresh ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new InterstitialAdListener());


        // Runtime permission requests exist only from API 23. Request code 1 here does not clash
        // with the AddChat request, because permission results arrive through a different callback
        // than onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            if (this.checkSelfPermission(PERMISSIONS[0])
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS,
                        1
                );

            }
        }

    }

    /**
     * Sets lang as the resource locale and recreates the activity, so every string is fetched
     * again, including the lngText label set in onCreate. The code comes straight from the tapped
     * menu title: a title "fr" gives new Locale("fr"). A title with no matching resources falls
     * back to the default strings.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        Configuration conf = this.getResources().getConfiguration();
        conf.locale = myLocale;
        this.getResources().updateConfiguration(conf, dm);
        recreate();
    }

    /**
     * Sends the app's store link as plain text through a chooser, so the user picks the target
     * app.
     */
    public void shareFunc(View view){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Sharing App Link");
        shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=free.com.fake.chat");
        startActivity(Intent.createChooser(shareIntent,"Share URL"));
    }

    public void ratefunc(View view){
        Intent intent = new Intent(this,RateActivity.class);
        startActivity(intent);
    }

    public void buyNow(View view){
        Intent intent = new Intent(MainActivity.this, Buy.class);
        startActivity(intent);
    }

    public void lngFnc(View view) {
        PopupMenu lngMenu = new PopupMenu(MainActivity.this, view);
        lngMenu.getMenuInflater().inflate(R.menu.lang_menu, lngMenu.getMenu());
        lngMenu.setOnMenuItemClickListener(new LanguageMenuItemClickListener());
        lngMenu.show();
    }

    class LanguageMenuItemClickListener implements PopupMenu.OnMenuItemClickListener{
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The menu title text itself is used as the language code.
            setLocale(item.getTitle().toString());
            return true;
        }
    }

    class ShowCaseDismissListener implements GuideListener{
        @Override
        public void onDismiss(View view) {
            // Writing the flag under the same preference file and key that onCreate reads stops
            // the guide from appearing again.
            SharedPreferences.Editor editor = getSharedPreferences("FakeChatPref", MODE_PRIVATE).edit();
            editor.putBoolean("isShowCaseView", true);
            editor.apply();
        }
    }

    class DismissPopupClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            mCirclePop.dismiss();
        }
    }

    class CreateGroupClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The popup is dismissed before AddChat starts, so it is not left open when the user
            // returns.
            mCirclePop.dismiss();
            Intent intent = new Intent(MainActivity.this, AddChat.class);
            intent.putExtra("isGroup", 1);
            // onActivityResult treats request code 1 with result code 1 as a newly added chat.
            startActivityForResult(intent,1);

        }
    }

    class CreateChatClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            mCirclePop.dismiss();
            Intent intent = new Intent(MainActivity.this, AddChat.class);
            intent.putExtra("isGroup", 0);
            startActivityForResult(intent,1);
        }
    }

    class ShowPopupClickListener implements View.OnClickListener{
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            mCirclePop.showAtAnchorView(v,1,0,0,-40);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the list only after a row was tapped, so changes made in the opened chat screen
        // show on return.
        if(resumeType == 1){
            recreate();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onLowMemory() {
        // The low-memory signal is routed into onTrimMemory at its most severe level before the
        // default handling runs.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1 from the AddChat request adds a row; any other result, such as
        // RESULT_CANCELED (0) from a back press, leaves the list unchanged.
        if(requestCode==1 && resultCode==1){
            SQLiteDatabase DB= openOrCreateDatabase("FakeChatDB.db",MODE_PRIVATE, null);
            Cursor cursor = DB.rawQuery("Select * from ChatTables", null);
            // The newly created chat is taken to be the last row the query returns. Only that row
            // is appended, instead of rereading the whole table.
            cursor.moveToLast();

            MsgsList msgsList = new MsgsList(cursor.getString(0), cursor.getInt(1),cursor.getString(2),cursor.getInt(4));
            mRecyclerViewItems.add(msgsList);

            cursor.close();
            DB.close();

            // The whole list is redrawn after the append; notifyItemInserted at the last index
            // would have the same effect.
            mAdapter.notifyDataSetChanged();
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }
        }

    }

    /**
     * Adapter over mRecyclerViewItems that fills chat_list rows. Tapping a row opens a menu to
     * choose the new or old chat look, and the more icon opens the delete menu.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        public void add(int position, MsgType item) {
            mRecyclerViewItems.add(position, item);
            notifyItemInserted(position);
        }
        /**
         * Positions at or beyond the list size are ignored, so a stale index cannot remove a
         * different item past the end.
         */
        void remove(int position) {
            if (mRecyclerViewItems.size() > position){
                mRecyclerViewItems.remove(position);
                notifyItemRemoved(position);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            // Provide a direct reference to each of the views within a data item
            // Used to cache the views within the item layout for fast access
            private TextView ListText;
            private View layout;
            private ImageView moreM;
            private ImageView MsgImg;
            private ImageView groupImg;

            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            ViewHolder(View itemView) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);

                // The whole row view is kept because it serves both as the click target and as the
                // anchor of the look menu.
                layout = itemView;
                ListText = itemView.findViewById(R.id.MsgName);
                moreM = itemView.findViewById(R.id.moreM);
                MsgImg = itemView.findViewById(R.id.SendPicImg);
                groupImg = itemView.findViewById(R.id.groupImg);
            }
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.chat_list, parent, false);

            return new ViewHolder(view);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
            final MsgsList msgsList = (MsgsList) mRecyclerViewItems.get(position);

            viewHolder.ListText.setText(msgsList.getMsgrName());
            // The else branch is needed because rows are recycled: a reused holder would otherwise
            // keep the badge from its previous item. Only isGroup 1 shows the badge.
            if(msgsList.getIsGroup()==1){
                viewHolder.groupImg.setVisibility(View.VISIBLE);
            }else{
                viewHolder.groupImg.setVisibility(View.GONE);
            }

            // Disk and memory caching are both off, so a picture replaced under the same source is
            // fetched again on each bind instead of coming from the cache.
            Glide.with(MainActivity.this.getApplicationContext()).load(msgsList.getMsgPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(viewHolder.MsgImg);

            // Listeners are set again on every bind and capture this bind's msgsList, so a
            // recycled row always acts on the item it currently shows.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marking the tap here makes onResume reload the list when the user returns
                    // from the chat screen.
                    resumeType = 1;

                    PopupMenu popup = new PopupMenu(MainActivity.this, viewHolder.layout);
                    popup.getMenuInflater().inflate(R.menu.new_chat_look, popup.getMenu());
                    popup.setOnMenuItemClickListener(new ChatLookMenuItemClickListener());
                    popup.show();
                }

                class ChatLookMenuItemClickListener implements PopupMenu.OnMenuItemClickListener{
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their localized title. A title matching neither
                        // string does nothing, but the click is still reported as handled.
                        if(item.getTitle().equals(getString(R.string.new_chat_look))){
                            // isGroup 0 opens the one-to-one screen and any other value opens the
                            // group screen. The TableId extra tells the screen which chat to show.
                            if(msgsList.getIsGroup()==0) {
                                Intent intent = new Intent(MainActivity.this, FakeChatNew.class);
                                intent.putExtra("TableId", msgsList.getTableId());
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(MainActivity.this, FakeChatGroupNew.class);
                                intent.putExtra("TableId", msgsList.getTableId());
                                startActivity(intent);
                            }

                            if(mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }else if(item.getTitle().equals(getString(R.string.old_chat_look))){

                            if(msgsList.getIsGroup()==0) {
                                Intent intent = new Intent(MainActivity.this, FakeChat.class);
                                intent.putExtra("TableId", msgsList.getTableId());
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(MainActivity.this, FakeChatGroup.class);
                                intent.putExtra("TableId", msgsList.getTableId());
                                startActivity(intent);
                            }

                            if(mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                        return true;
                    }
                }

            });

            viewHolder.moreM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(MainActivity.this, viewHolder.moreM);
                    popup.getMenuInflater().inflate(R.menu.only_del_menu, popup.getMenu());
                    // The menu's first item is hidden, so the user sees only the remaining item or
                    // items.
                    popup.getMenu().getItem(0).setVisible(false);
                    popup.setOnMenuItemClickListener(new DeleteChatMenuItemClickListener());
                    popup.show();
                }

                class DeleteChatMenuItemClickListener implements PopupMenu.OnMenuItemClickListener{
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The listener ignores which item was chosen. Any pick deletes the chat:
                        // for TableId 7, the ChatTables row with TableID 7 is removed and tables
                        // Tbl7 and UTbl7 are dropped.
                        SQLiteDatabase DB= openOrCreateDatabase("FakeChatDB.db",MODE_PRIVATE, null);
                        DB.delete("ChatTables","TableID=?",new String[]{String.valueOf(msgsList.getTableId())});
                        DB.execSQL("DROP TABLE IF EXISTS Tbl"+msgsList.getTableId());
                        DB.execSQL("DROP TABLE IF EXISTS UTbl"+msgsList.getTableId());
                        DB.close();
                        // getAdapterPosition gives the row's current index even after earlier
                        // removals have shifted rows, whereas the position captured at bind time
                        // could be out of date.
                        remove(viewHolder.getAdapterPosition());

                        if(mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                        }
                        return true;
                    }
                }

            });

        }

        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }

    }

    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            // A shown interstitial cannot be shown again, so a new one is requested as soon as
            // this one closes.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

}
