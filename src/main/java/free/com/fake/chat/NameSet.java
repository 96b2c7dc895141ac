/*
 * Collects a contact name, an activity status and a color, and returns them to the caller with
 * result code 5. The name can be prefilled from the EnterName extra. The radio buttons put
 * suggested text into the editable status field, and colorSelector remembers the tapped color
 * image. SaveBtn rejects an empty name and otherwise returns the extras GetName, Activeago and
 * selectedClr.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class NameSet extends AppCompatActivity {
    EditText tx;
    EditText activtText;
    /**
     * Records which status button was picked last. SaveBtn compares it against the literal "Active
     * now", so that value stays fixed even though the field shows localized text.
     */
    String Activeago = "";
    ImageView clrImg = null;
    /**
     * If no color is tapped, "c0" is returned, the same value as the ChatColor column default.
     */
    String selectedClr="c0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_set);
        Activeago=  "Active now";
        tx = findViewById(R.id.enterName);
        activtText = findViewById(R.id.activeText);

        if(getIntent().getExtras()!=null){
            tx.setText(getIntent().getStringExtra("EnterName"));
        }

    }
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.RbActiveAgo:
                if (checked) {
                    activtText.setText(getString(R.string.active_2_hours_ago));
                }
                // Activeago is set even when the button is unchecked. SaveBtn then returns the
                // field text, so the status the user edited is returned.
                Activeago = getString(R.string.active_2_hours_ago);
                break;
            case R.id.RbActive:
                if (checked) {
                    activtText.setText(getString(R.string.active_now));
                }
                Activeago = "Active now";
                break;
        }
    }

    public void SaveBtn(View view) {
        Intent returnIntent = new Intent();

        // With an empty name only a toast is shown and the screen stays open, with no result set.
        if(tx.getText().toString().isEmpty()){
            Toast.makeText(this,"Please enter a name." , Toast.LENGTH_SHORT).show();
        }else
        {
            // Choosing "Active now" returns that fixed text; any other choice returns the field's
            // current content, so the suggested 2-hours text can be edited before saving.
            if(Activeago.equals("Active now")){
                returnIntent.putExtra("Activeago", Activeago);
            }
            else{
                returnIntent.putExtra("Activeago", activtText.getText().toString());
            }
            returnIntent.putExtra("GetName", tx.getText().toString());
            returnIntent.putExtra("selectedClr", selectedClr);
            setResult(5,returnIntent);
            finish();
        }
    }

    public void colorSelector(View view) {

        ImageView clr = (ImageView) view;
        clr.setImageResource(R.drawable.tick);

        // The tick on the previous image is cleared, unless the same image was tapped again, in
        // which case it keeps its tick.
        if(clrImg != null && clrImg != clr){
            clrImg.setImageDrawable(null);
        }
        clrImg = clr;

        // The color key is the resource name of the tapped view's id, so an image whose id is
        // named c2 yields "c2".
        selectedClr = getResources().getResourceEntryName(view.getId());
    }
}
