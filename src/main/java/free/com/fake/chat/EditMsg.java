/*
 * Edits a message text. It prefills the field from the "EnterName" extra, and on save it returns
 * the text under "Uname" along with the received "iD" extra, using result code 11. Empty text only
 * shows a toast, and back returns code 0.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class EditMsg extends AppCompatActivity {

    private EditText newMsg;
    /**
     * Stays 0 when no extras were given. It is returned as received, so the result carries the
     * same id it arrived with.
     */
    private int iD = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_msg);

        newMsg = findViewById(R.id.getNewChatname);
        Button saveBtn = findViewById(R.id.saveNewChatbtn);

        if (getIntent().getExtras() != null) {
            String EnterName = getIntent().getStringExtra("EnterName");
            iD = getIntent().getIntExtra("iD", 0);

            newMsg.setText(EnterName);
        }

        saveBtn.setOnClickListener(new SaveMsgClickListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(0);
        finish();
    }

    class SaveMsgClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (newMsg.getText().toString().equals("")) {
                Toast.makeText(EditMsg.this, "Plz write some text.", Toast.LENGTH_SHORT).show();
            } else {
                String Msg = newMsg.getText().toString();

                Intent intent = new Intent();
                // The message text goes under the "Uname" key, the same key EditUname uses for a
                // name.
                intent.putExtra("Uname", Msg);
                intent.putExtra("iD", iD);
                setResult(11, intent);
                finish();
            }
        }
    }
}
