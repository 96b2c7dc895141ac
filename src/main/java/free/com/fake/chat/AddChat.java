/*
 * Creates a chat row in the ChatTables table of the local FakeChatDB.db database from a typed
 * name. The caller may pass an isGroup int extra, which is stored as given. The save button reads
 * the name, picks the next TableID, inserts the row with the default picture, "Active now" status
 * and colour "c0", then finishes with result code 1. Pressing back returns result code 0 instead.
 */
package free.com.fake.chat;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AddChat extends AppCompatActivity {

    private EditText newName;
    /**
     * Stays 0 when the launching intent has no extras or no isGroup key.
     */
    private int isGroup = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chat);

        newName = findViewById(R.id.getNewChatname);
        Button saveBtn = findViewById(R.id.saveNewChatbtn);

        if (getIntent().getExtras() != null) {
            isGroup = getIntent().getIntExtra("isGroup", 0);
        }

        saveBtn.setOnClickListener(new SaveChatClickListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(0);
        finish();
    }

    class SaveChatClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            // An empty name does nothing here: no row is written, no message is shown, and the
            // screen stays open.
            if (!newName.getText().toString().equals("")) {
                String Name = newName.getText().toString();
                // Resource URI of the bundled default picture, built from the package name and the
                // drawable's id.
                String imgUri = "android.resource://" + getPackageName() + "/" + R.drawable.defpro;

                SQLiteDatabase mydatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                Cursor cursor = mydatabase.rawQuery("Select TableID from ChatTables", null);
                // Moves to the last row the query returns. On an empty table the move fails, and
                // only getCount below decides the branch.
                cursor.moveToLast();

                // When rows exist, the id is one more than the TableID of the last row returned,
                // so a last row of 4 gives 5. With no rows, the first chat gets id 1.
                if(cursor.getCount() > 0) {
                    // New chat gets the id after the last existing one
                    int TblID = cursor.getInt(0) + 1;

                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("MsgName", Name);
                        cv.put("TableID", TblID);
                        cv.put("MsgPic", imgUri);
                        cv.put("ActiveAgo", "Active now");
                        cv.put("isGroup", isGroup);
                        cv.put("ChatColor", "c0");
                        mydatabase.insert("ChatTables", null, cv);
                    } catch (Exception ex) {
                        Toast.makeText(AddChat.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("MsgName", Name);
                        cv.put("TableID", 1);
                        cv.put("MsgPic", imgUri);
                        cv.put("ActiveAgo", "Active now");
                        cv.put("isGroup", isGroup);
                        cv.put("ChatColor", "c0");
                        mydatabase.insert("ChatTables", null, cv);
                    } catch (Exception ex) {
                        Toast.makeText(AddChat.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                // The cursor and database are opened on each click and closed here, after either
                // branch.
                cursor.close();
                mydatabase.close();

                // Result code 1 is reported even when an insert threw, because each catch only
                // shows the message as a toast.
                setResult(1);
                finish();
            }
        }
    }
}
