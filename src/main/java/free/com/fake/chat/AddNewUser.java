/*
 * Adds a user to a per-chat table named "UTbl" followed by the TblID extra, storing the typed name
 * and the default picture. A non-empty name is inserted and the screen finishes with result code
 * 1. An empty name only shows a toast, and back returns code 0.
 */
package free.com.fake.chat;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AddNewUser extends AppCompatActivity {

    private EditText newName;
    /**
     * Stays 0 when no TblID extra is given, and the insert then targets "UTbl0".
     */
    private int TblID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_user);

        newName = findViewById(R.id.getNewChatname);
        Button saveBtn = findViewById(R.id.saveNewChatbtn);

        if (getIntent().getExtras() != null) {
            TblID = getIntent().getIntExtra("TblID", 0);
        }

        saveBtn.setOnClickListener(new SaveUserClickListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(0);
        finish();
    }

    class SaveUserClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            if (!newName.getText().toString().equals("")) {
                String Name = newName.getText().toString();
                String imgUri = "android.resource://" + getPackageName() + "/" + R.drawable.defpro;

                SQLiteDatabase mydatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("Uname",Name);
                    cv.put("PicUri",imgUri);
                    // The table name is built from the id, so TblID 3 gives "UTbl3". The table
                    // must already exist in FakeChatDB.db for the row to be stored.
                    String TableName = "UTbl" + TblID;
                    mydatabase.insert(TableName, null, cv);
                } catch (Exception ex) {
                    Toast.makeText(AddNewUser.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Finishes with code 1 whether or not the insert threw; a failure shows up only as
                // a toast.
                setResult(1);
                finish();
            } else {
                Toast.makeText(AddNewUser.this, "Plz Enter a Name.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
