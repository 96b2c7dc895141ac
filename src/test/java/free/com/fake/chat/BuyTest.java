package free.com.fake.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    @Test
    public void buySendsTheUserToTheStorePageAndCloses() {
        Buy buy = Robolectric.buildActivity(Buy.class).setup().get();
        Intent next = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=free.com.fake.chat", next.getDataString());
        assertTrue(buy.isFinishing());
    }
}
