/*
 * Lets the user pick a repeat mode (Daily, Monthly or Yearly), a time, and for the last two a
 * date, then returns the composed text under "GetDate" with result code 6. The radio buttons set
 * DTMode and show or hide the date and time rows. The date and time dialogs fill the shared Yr,
 * Mn, Dy, Hr, Min and AmPm fields, and each change redraws a preview through setRealDateTime.
 * DoneBtn checks that the fields the mode needs are set before returning the same text the preview
 * shows, and the Switch chooses 24-hour or 12-hour time.
 */
package free.com.fake.chat;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class DateActivity extends AppCompatActivity {
    TextView datepickertext, timepickerText, DateAndTime;
    LinearLayout layoutDate,layoutTime;
    Switch Switch;
    /**
     * Only AmPm has an initializer, the empty string. The other five fields stay null until a
     * dialog sets them, and DoneBtn tests for exactly that.
     */
    public String DTMode, Yr, Hr, Dy, Min, Mn, AmPm = "";
    /**
     * Indexed by the date picker's 0-based month, so 0 gives "Jan" and 11 gives "Dec".
     */
    public static final String[] MONTHS = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    // 24-hour index to 12-hour display value
    public static final String[] Hours = {"0","1","2","3","4","5","6","7","8","9","10","11","12","1","2","3","4","5","6","7","8","9","10","11"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);
        datepickertext = findViewById(R.id.datepicktext);
        timepickerText = findViewById(R.id.timepicktext);
        layoutDate = findViewById(R.id.layoutSetDate);
        layoutTime = findViewById(R.id.layoutSetTime);
        DateAndTime = findViewById(R.id.DateAndTime);
        Switch = findViewById(R.id.Switch);
    }

    public void setDate(View view) {
        // Opens the picker on today's date, reading a fresh Calendar for each of the three fields.
        DatePickerDialog dialog = new DatePickerDialog(DateActivity.this, new DateSetListener(),
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    class DateSetListener implements DatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // month runs 0 to 11, so MONTHS[month] maps straight to an abbreviation. Month 2, day
            // 5 shows as "Mar 5, " followed by the year.
            String Month =  MONTHS[month];
            datepickertext.setText(Month  + " " + dayOfMonth + ", " + year);
            Yr = String.valueOf(year);
            Mn = MONTHS[month];
            Dy = String.valueOf(dayOfMonth);
            setRealDateTime();
        }
    }

    public void setTime(View view) {
        // The dialog starts at the current time and uses 24-hour mode when the Switch is on.
        TimePickerDialog pickerDialog = new TimePickerDialog(DateActivity.this, new TimeSetListener(), Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), Switch.isChecked());
        pickerDialog.show();
    }

    class TimeSetListener implements TimePickerDialog.OnTimeSetListener{

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String timeSet = "";
            // In 24-hour mode the hour is kept unchanged and no AM/PM suffix is set.
            if (Switch.isChecked()){
                Hr = String.valueOf(hourOfDay);
            }else{
                // Converts the 0-23 hour through the Hours table. 15 gives "3" with PM, 12 gives
                // "12" with PM, and 0 gives "0" with AM.
                Hr = Hours[hourOfDay];
                if (hourOfDay >= 12){
                    timeSet = "PM";
                } else {
                    timeSet = "AM";
                }
            }
            // Minutes are zero-padded, so 7 becomes "07".
            String min = String.format("%02d", minute);
            timepickerText.setText(Hr + ":" + min + " " + timeSet);
            Min = String.format("%02d", minute);
            // In 24-hour mode timeSet stays empty, so AmPm is cleared and the displayed time ends
            // in a space.
            AmPm = timeSet;
            setRealDateTime();
        }
    }

    /**
     * Writes the preview for the current mode. A field not yet picked appears as "null" in the
     * text, and a mode other than the three leaves the preview unchanged.
     */
    public void setRealDateTime() {
        if (DTMode.equals("Daily")) {
            DateAndTime.setText(Hr + ":" + Min + " " +  AmPm);
        } else if(DTMode.equals("Monthly")) {
            // Monthly leaves out the year: it shows month, day, the at_date string, then the time.
            DateAndTime.setText(Mn + " " + Dy + " " + getString(R.string.at_date) + " " + Hr + ":" + Min + " " + AmPm);
        } else if(DTMode.equals("Yearly")) {
            DateAndTime.setText(Mn + " " + Dy + ", " + Yr + " " + getString(R.string.at_date) + " " + Hr + ":" + Min + " " + AmPm);
        }
    }

    @SuppressLint("WrongConstant")
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        // Each branch acts only when the clicked button is now checked. The time row is always
        // shown, and the date row only for Monthly and Yearly.
        switch(view.getId()) {
            case R.id.dailyRdBtn:
                if (checked) {
                    layoutDate.setVisibility(View.GONE);
                    layoutTime.setVisibility(View.VISIBLE);
                    DTMode = "Daily";
                    setRealDateTime();
                }
                break;
            case R.id.monthlyRdBtn:
                if (checked) {
                    layoutDate.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.VISIBLE);
                    DTMode = "Monthly";
                    setRealDateTime();
                }
                break;
            case R.id.yearlyRdBtn:
                if (checked) {
                    layoutDate.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.VISIBLE);
                    DTMode = "Yearly";
                    setRealDateTime();
                }
                break;
        }
    }

    @SuppressLint("WrongConstant")
    public void DoneBtn(View view) {
        Intent intent = new Intent();
        // Each mode needs its own fields: Daily needs just the time, Monthly also needs month and
        // day, and Yearly also needs the year. A missing field, or no mode at all, keeps the
        // screen open with a toast.
        if(DTMode != null) {
            if (DTMode.equals("Daily")) {
                if ((Hr != null) && (Min != null) && (AmPm != null)) {
                    intent.putExtra("GetDate", Hr + ":" + Min + " " +  AmPm);
                    setResult(6, intent);
                    finish();
                } else {
                    Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
                }
            } else if(DTMode.equals("Monthly")) {
                if ((Hr != null) && (Min != null) && (AmPm != null) && (Mn != null) && (Dy != null)) {
                    intent.putExtra("GetDate", Mn + " " + Dy + " " + getString(R.string.at_date) + " " + Hr + ":" + Min + " " + AmPm);
                    setResult(6, intent);
                    finish();
                } else {
                    Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
                }
            } else if(DTMode.equals("Yearly")) {
                if ((Hr != null) && (Min != null) && (AmPm != null) && (Mn != null) && (Dy != null) && (Yr != null)) {
                    // Same text as the Yearly preview, returned under "GetDate" with result code
                    // 6.
                    intent.putExtra("GetDate", Mn + " " + Dy + ", " + Yr + " " + getString(R.string.at_date) + " " + Hr + ":" + Min + " " + AmPm);
                    setResult(6, intent);
                    finish();
                } else {
                    Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
        }
    }
}
