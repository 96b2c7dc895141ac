/*
 * Lists the users stored in one table of the app's FakeChatDB.db and returns the one tapped.
 * onCreate reads every row of table UTbl plus TblID into mRecyclerViewItems, as GroupUsersList
 * items built from columns 1 and 2. It closes the cursor and database before the adapter binds
 * from that list. A tap finishes the screen with result code 10 and the row's position as the Uid
 * extra, so the caller's index follows the query's row order.
 */
package free.com.fake.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupUser extends AppCompatActivity {
    TextView emptyText;
    /**
     * Defaults to 0 when no TblID extra is passed. For example, TblID 4 reads table UTbl4.
     */
    int TblID;
    private List<MsgType> mRecyclerViewItems = new ArrayList<>();


    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_user);

        emptyText=findViewById(R.id.EmptyText);
        if (getIntent().getExtras() != null) {
            TblID=getIntent().getIntExtra("TblID",0);
        }

        RecyclerView recyclerView=findViewById(R.id.RecyclerViewID);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from UTbl" + TblID, null);
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mRecyclerViewItems.add(new GroupUsersList(cursor.getString(1),cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();

        // Only the empty case touches emptyText. The list still gets an adapter, with zero items.
        if (mRecyclerViewItems.size()<1){
            emptyText.setVisibility(View.VISIBLE);
        }

        recyclerView.setAdapter(new MyAdapter());
    }
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated without attaching it to parent, since the RecyclerView attaches
            // it itself.
            return new MyAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_users_select, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // The cast holds because onCreate adds only GroupUsersList items to this list.
            final GroupUsersList listItem = (GroupUsersList) mRecyclerViewItems.get(position);
            holder.Uname.setText(listItem.getUname());

            //load picture
            Glide.with(SelectGroupUser.this).load(listItem.getPicUri()).apply(RequestOptions.circleCropTransform()).into(holder.Upic);

            //click listner
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    // getAdapterPosition is read at click time and gives the zero-based index of
                    // the tapped row, for example 2 for the third user read.
                    intent.putExtra("Uid", holder.getAdapterPosition());
                    setResult(10,intent);
                    finish();
                }
            });
        }
        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }
        class ViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private TextView Uname;
            private ImageView Upic;

            ViewHolder(View itemView) {
                super(itemView);
                this.itemView=itemView;
                Uname = itemView.findViewById(R.id.Uname);
                Upic= itemView.findViewById(R.id.Upic);
            }
        }
    }
}
