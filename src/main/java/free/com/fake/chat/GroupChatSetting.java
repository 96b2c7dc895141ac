/*
 * Edits a group chat's name, status text, color, group picture and members, and reports back which
 * of these changed. Members are read from the table named UTbl plus tableId in FakeChatDB.db into
 * mGroupUsersItems. Picture and name edits go through Gallery and EditUname via
 * startActivityForResult and are written both to that table and to the list. The flags nudata,
 * groupPicChanged and usrdata are set as changes happen and are returned by SaveBtn with result
 * code 5 or by back with result code 55.
 */
package free.com.fake.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSetting extends AppCompatActivity {


    private EditText nameInput;
    /**
     * Status text returned to the caller; the radio buttons set it to Active now or to an empty
     * string.
     */
    private String Activeago = "Active now";
    private ImageView clrImg = null, groupPic;
    /**
     * tableId selects the member table. Uid holds the adapter position of the member being edited
     * while Gallery or EditUname is open. The other three are 0 or 1 change flags.
     */
    private int tableId, nudata = 0, groupPicChanged = 0, usrdata = 0, Uid;
    private TextView emptyText;
    /**
     * Resource entry name of the chosen color view, c0 until colorSelector runs.
     */
    private String selectedClr = "c0";
    private List<Object> mGroupUsersItems = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_setting);

        nameInput = findViewById(R.id.enterName);
        groupPic = findViewById(R.id.gPic);
        emptyText = findViewById(R.id.EmptyText);

        if(getIntent().getExtras() != null){
            String name = getIntent().getStringExtra("EnterName");
            // tableId falls back to 1 only when extras exist but lack TblID; with no extras at all
            // it stays 0.
            tableId = getIntent().getIntExtra("TblID", 1);
            String photo = getIntent().getStringExtra("gPic");

            nameInput.setText(name);
            Glide.with(this).load(photo).apply(RequestOptions.circleCropTransform())
                    .into(groupPic);
        }

        // When the system reports low memory, the activity's own onTrimMemory is invoked at the
        // complete level before the list is built.
        if(getAvailableMemory().lowMemory){
            onTrimMemory(TRIM_MEMORY_COMPLETE);
        }
///////////////////////////////////////////////////////////////Recycle Views

        RecyclerView recyclerView = findViewById(R.id.mbRecView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //////////////////////////RetrieveDB
        Cursor cursor = null;
        SQLiteDatabase mydatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // Column 1 is read as the member name and column 2 as the picture path, so list order
        // follows the table's row order.
        cursor = mydatabase.rawQuery("Select * from UTbl" +
                tableId, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
			mGroupUsersItems.add(new GroupUsersList(cursor.getString(1), cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        mydatabase.close();

        // The empty hint is shown only here and hidden only after a member is added in
        // onActivityResult.
        if(mGroupUsersItems.size() < 1){
            emptyText.setVisibility(View.VISIBLE);
        }

        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    public void AddNewUser(View view) {
        Intent intent = new Intent(this, AddNewUser.class);
        intent.putExtra("TblID", tableId);
        // Request code 1; onActivityResult reloads members only when the result code is also 1.
        startActivityForResult(intent, 1);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView Uname;
            private ImageView Upic, editUname;

            ViewHolder(View itemView) {
                super(itemView);
                Uname = itemView.findViewById(R.id.Uname);
                Upic = itemView.findViewById(R.id.Upic);
                editUname = itemView.findViewById(R.id.editUname);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_users_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final GroupUsersList grpUList = (GroupUsersList) mGroupUsersItems.get(position);

            holder.Uname.setText(grpUList.getUname());

            Glide.with(GroupChatSetting.this).load(grpUList.getPicUri()).apply(RequestOptions.circleCropTransform())
                    .into(holder.Upic);

            // Picking a member picture needs storage permission first; if it is not granted yet,
            // the request is shown and this tap does nothing more.
            holder.Upic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkPermission()){
                        // The position is stored before leaving, because setUserPic uses it after
                        // Gallery returns.
                        Uid = holder.getAdapterPosition();
                        Intent intent = new Intent(GroupChatSetting.this, Gallery.class);
                        startActivityForResult(intent, 3);
                    }
                }
            });

            holder.editUname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uid = holder.getAdapterPosition();
                    Intent intent = new Intent(GroupChatSetting.this, EditUname.class);
                    intent.putExtra("EnterName", grpUList.getUname());
                    // Request code 5, matched in onActivityResult with result code 5 and the extra
                    // Uname.
                    startActivityForResult(intent, 5);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mGroupUsersItems.size();
        }
    }

    /**
     * Writes the path to the member's row and replaces that list entry with a new GroupUsersList
     * that keeps the name. The row key is the list position plus one, so position 0 updates the
     * row whose Uid is 1; this holds only while table rows match list order and keys start at 1.
     */
    private void setUserPic(String PicUri){

        SQLiteDatabase mydatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("PicUri", PicUri);
        mydatabase.update("UTbl"+tableId, values, "Uid="+(Uid+1), null);
        mydatabase.close();

        mGroupUsersItems.set(Uid, new GroupUsersList(((GroupUsersList) mGroupUsersItems.get(Uid)).getUname(),PicUri));
        mAdapter.notifyDataSetChanged();
        usrdata = 1;
    }
    /**
     * Follows the same pattern as setUserPic for the name, keeping the stored picture path.
     */
    private void editUname(String Uname){
        SQLiteDatabase mydatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("Uname", Uname);
        mydatabase.update("UTbl"+tableId, values, "Uid="+(Uid+1), null);
        mydatabase.close();

        mGroupUsersItems.set(Uid, new GroupUsersList(Uname,((GroupUsersList) mGroupUsersItems.get(Uid)).getPicUri()));
        mAdapter.notifyDataSetChanged();
        usrdata = 1;
    }

    @SuppressLint("WrongConstant")
    private Boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (checkSelfPermission(writePermission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                String[] permissionRequest = {writePermission};
                ActivityCompat.requestPermissions(this, permissionRequest, 1);
                return false;
            }
        }
        return true;
    }

    
    /**
     * The radio buttons change Activeago only when they become checked.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.RbActive:
                if (checked) {
                    Activeago = "Active now";
                }
                break;
            case R.id.RbNone:
                if (checked) {
                    Activeago = "";
                }
                break;
            default:
        }
    }

    @SuppressLint("WrongConstant")
    public void SaveBtn(View view) {
        Intent intent = new Intent();
        // An empty name blocks saving with a toast. Otherwise result code 5 carries the name,
        // status, color and the three change flags.
        if (!nameInput.getText().toString().isEmpty()) {
            intent.putExtra("Activeago", Activeago);
            intent.putExtra("GetName", nameInput.getText().toString());
            intent.putExtra("selectedClr", selectedClr);
            intent.putExtra("nudata", nudata);
            intent.putExtra("ggpic", groupPicChanged);
            intent.putExtra("usrdata", usrdata);
            setResult(5, intent);
            finish();
        } else {
            Toast.makeText(this, "Please enter a name.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the tapped swatch with a tick, clears the tick on the previous one, and remembers the
     * swatch by its view id's resource entry name.
     */
    public void colorSelector(View view) {
        ImageView pImg = (ImageView) view;
        pImg.setImageResource(R.drawable.tick);

        if(clrImg != null && clrImg != pImg){
            clrImg.setImageDrawable(null);
        }
        clrImg = pImg;

        selectedClr = getResources().getResourceEntryName(view.getId());
    }

    public void changeGroupPic(View view) {
        if(checkPermission()){
                Intent intent = new Intent(this, Gallery.class);
                startActivityForResult(intent, 4);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Moves straight to the table's last row, so only that row is appended to the list.
        if(requestCode == 1 && resultCode == 1){

            Cursor cursor = null;
            SQLiteDatabase mydatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            cursor = mydatabase.rawQuery("Select * from UTbl" +
                    tableId, null);
            cursor.moveToLast();
            while (!cursor.isAfterLast()) {
				mGroupUsersItems.add(new GroupUsersList(cursor.getString(1), cursor.getString(2)));
                cursor.moveToNext();
            }
            cursor.close();
            mydatabase.close();

            if(mGroupUsersItems.size() > 0){
                emptyText.setVisibility(View.GONE);
            }

            mAdapter.notifyDataSetChanged();
            nudata = 1;
        }

        // Request 3 is a member picture and request 4 the group picture; Gallery answers both with
        // result code 3.
        if(requestCode == 3 && resultCode == 3){
            String picUri = data.getStringExtra("GalleryPic");
            setUserPic(picUri);
        }

        if(requestCode == 4 && resultCode == 3){
            String picUri = data.getStringExtra("GalleryPic");
            Glide.with(this).load(picUri).apply(RequestOptions.circleCropTransform())
                    .into(groupPic);
            SQLiteDatabase mydatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("MsgPic", picUri);
            // The group picture is stored in this chat's ChatTables row, not in the member table.
            mydatabase.update("ChatTables", values, "TableID="+tableId, null);
            mydatabase.close();
            groupPicChanged = 1;
        }

        if(requestCode == 5 && resultCode == 5){
            editUname(data.getStringExtra("Uname"));
        }
    }

    @SuppressLint("WrongConstant")
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if(activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }else{
            onTrimMemory(TRIM_MEMORY_BACKGROUND);
        }
        return memoryInfo;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onLowMemory() {
        onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        // Any change is reported with result code 55 and the same three flags SaveBtn sends.
        if((nudata == 1) ||(groupPicChanged == 1) || (usrdata == 1)){
            Intent intent = new Intent();
            intent.putExtra("nudata", nudata);
            intent.putExtra("ggpic", groupPicChanged);
            intent.putExtra("usrdata", usrdata);
            setResult(55, intent);
            finish();
        }
        super.onBackPressed();
    }
}
