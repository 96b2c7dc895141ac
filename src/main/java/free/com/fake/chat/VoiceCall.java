/*
 * Shows a full-screen voice call with a picture, a name and a running mm:ss timer. onCreate loads
 * the bgImg picture twice, full and circle-cropped, and sets the name. It then records StartTime
 * and starts the timer runnable on the main-thread Handler. The runnable reposts itself and
 * rewrites the timer text from the time since StartTime, until endCall or onDestroy removes it.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class VoiceCall extends AppCompatActivity {
    TextView timeText;
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;
    Handler handler;
    int Seconds, Minutes, MilliSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView imageView = findViewById(R.id.imageView);
        ImageView smallImg = findViewById(R.id.smallImg);
        TextView nameText = findViewById(R.id.NameText);
        timeText = findViewById(R.id.timeText);

        if (getIntent().getExtras() != null) {
            String picUri=getIntent().getStringExtra("bgImg");
            String Uname=getIntent().getStringExtra("name");
            Glide.with(this).load(picUri).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(imageView);
            Glide.with(this).load(picUri).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(smallImg);
            nameText.setText(Uname);
        }

        handler = new Handler();
        StartTime = SystemClock.uptimeMillis();
        handler.postDelayed(runnable, 0);
    }
    public void endCall(View v){
        // Stops the repost loop before finishing; onDestroy stops it for any other way out.
        handler.removeCallbacks(runnable);
        Intent intent=new Intent();
        setResult(9,intent);
        finish();
    }
    class VoiceCallTimerRunnable implements Runnable {
        @Override
        public void run () {
            MillisecondTime = SystemClock.uptimeMillis() - StartTime;
            UpdateTime = TimeBuff + MillisecondTime;
            // For example, 125340 ms elapsed gives Seconds 125, then Minutes 2 and Seconds 5,
            // shown as 02:05. Minutes keep growing past 59 because no hours are split off.
            Seconds = (int) (UpdateTime / 1000);
            Minutes = Seconds / 60;
            Seconds = Seconds % 60;
            MilliSeconds = (int) (UpdateTime % 1000);
            timeText.setText(String.format("%02d", Minutes) + ":" + String.format("%02d", Seconds));
            // A zero delay reposts at once, so the text is refreshed on each pass of the main
            // looper while the call is open.
            handler.postDelayed(this, 0);
        }
    }
    /**
     * Built as a field initializer, so it exists before onCreate posts it.
     */
    public Runnable runnable = new VoiceCallTimerRunnable();
    /**
     * Back does nothing here, so endCall with its result code 9 is the way out.
     */
    @Override public void onBackPressed() {
    }
    @Override
    protected void onDestroy() {
        // However the screen ends, the repost loop stops with it.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
