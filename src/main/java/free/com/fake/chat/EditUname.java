/*
 * Edits a user name. It reuses the add-user layout, prefills the field from the "EnterName" extra,
 * and on save returns the new name under "Uname" with result code 5. An empty name only shows a
 * toast, and back returns code 0.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class EditUname extends AppCompatActivity {

    EditText newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout and view ids as AddNewUser, so getNewChatname is the name field
        // here.
        setContentView(R.layout.activity_add_new_user);

        newName = findViewById(R.id.getNewChatname);
        Button saveBtn = findViewById(R.id.saveNewChatbtn);

        if (getIntent().getExtras() != null) {
            String uname = getIntent().getStringExtra("EnterName");
            newName.setText(uname);
        }

        saveBtn.setOnClickListener(new SaveNameClickListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(0);
        finish();
    }

    class SaveNameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (newName.getText().toString().equals("")) {
                Toast.makeText(EditUname.this, "Plz Enter a Name.", Toast.LENGTH_SHORT).show();
            } else {
                String Name = newName.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("Uname", Name);
                // Code 5 separates this result from EditMsg's code 11, which uses the same "Uname"
                // key.
                setResult(5, intent);
                finish();
            }
        }
    }
}
