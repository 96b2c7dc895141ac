/*
 * Asks for a star rating and, when confirmed, opens the app's store page only for a rating above
 * 4. The screen closes either way. RatingChangeListener copies the bar's value into rating, which
 * starts at 1, so confirming without touching the bar simply closes.
 */
package free.com.fake.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

public class RateActivity extends AppCompatActivity {

    float rating = 1;
    RatingBar simpleRatingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        simpleRatingBar = findViewById(R.id.ratingBar);

        simpleRatingBar.setOnRatingBarChangeListener(new RatingChangeListener());
    }

    public void rateDone(View view) {
        // A rating of 5 passes this check and a rating of 4 does not.
        if(rating >4){
            Intent openMarketintent = new Intent();
            openMarketintent.setAction(Intent.ACTION_VIEW);
            openMarketintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=free.com.fake.chat"));
            startActivity(openMarketintent);
            finish();
        }else{
            finish();
        }
    }

    class RatingChangeListener implements RatingBar.OnRatingBarChangeListener{
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rateValue, boolean fromUser) {
            rating = ratingBar.getRating();
        }
    }
}
