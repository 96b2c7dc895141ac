/*
 * Opens the Play Store web page for this package through a view intent and finishes at once; it
 * sets no layout, so nothing of its own is shown.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sends the user to the app's store page and closes.
 */
public class Buy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent openMarketintent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=free.com.fake.chat"));
        startActivity(openMarketintent);
        finish();
    }
}
