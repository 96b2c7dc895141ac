/*
 * Collects a voice message's time text and direction and hands them back to the caller with result
 * code 10.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class VoiceActivity extends AppCompatActivity {
    private EditText edtTxt;
    /**
     * 0 for the send button and 1 for the receive button. It stays 0 if neither is clicked.
     */
    private int messageType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        edtTxt=findViewById(R.id.timeID);
    }
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        // Each break sits outside its if, so an unchecked click ends the switch without changing
        // messageType.
        switch(view.getId()) {
            case R.id.RrecID:
                if (checked)
                    messageType=1;
                    break;
            case R.id.RsendID:
                if (checked)
                    messageType=0;
                    break;
        }
    }
    public void SaveBtn(View view){
        // Empty text keeps the screen open and shows a toast. Any non-empty text, spaces included,
        // is returned as VoiceTime along with MsgType.
        if (!edtTxt.getText().toString().equals("")) {
            Intent intent = new Intent();
            intent.putExtra("VoiceTime",edtTxt.getText().toString());
            intent.putExtra("MsgType",messageType);
            setResult(10, intent);
            finish();
        }else {
            Toast.makeText(this, "Plz set time.", Toast.LENGTH_SHORT).show();
        }
    }
}
