package free.com.fake.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** VoiceCall, VideoCall and VideoCallNew. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private static void end(Activity call) {
        ArrayList<View> found = new ArrayList<>();
        call.getWindow().getDecorView().findViewsWithText(found, "End", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(9, shadowOf(call).getResultCode());
        assertTrue(call.isFinishing());
    }

    @Test
    public void voiceCallShowsNameAndPictureCountsUpAndEndsWith9() throws Exception {
        Intent intent = new Intent().putExtra("name", "Dan")
                .putExtra("bgImg", "android.resource://free.com.fake.chat/" + R.drawable.defpro);
        // The timer reposts itself at once, so the looper never goes idle: the screen is started
        // without setup()'s idle, laid out and drawn by hand, and run one task at a time.
        VoiceCall call = Robolectric.buildActivity(VoiceCall.class, intent).create().start().resume().get();
        View root = call.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        ImageView full = call.findViewById(R.id.imageView);
        full.getViewTreeObserver().dispatchOnPreDraw();
        ImageView small = call.findViewById(R.id.smallImg);
        TextView time = call.findViewById(R.id.timeText);
        assertEquals("Dan", ((TextView) call.findViewById(R.id.NameText)).getText().toString());
        for (int i = 0; i < 500 && (full.getDrawable() == null || small.getDrawable() == null); i++) {
            shadowOf(getMainLooper()).runOneTask();
            Thread.sleep(2);
        }
        assertNotNull(full.getDrawable());
        assertNotNull(small.getDrawable());
        assertEquals("00:00", time.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofMillis(125300));
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals("02:05", time.getText().toString());

        call.onBackPressed();
        assertFalse(call.isFinishing());
        end(call);
    }

    private static void picksBothPicturesFromGallery(Class<? extends Activity> screen) throws Exception {
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Activity call = Robolectric.buildActivity(screen).setup().get();
        ShadowActivity shadow = shadowOf(call);
        ImageView large = call.findViewById(R.id.imageView);
        ImageView small = call.findViewById(R.id.smallImg);

        large.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.getNextStartedActivityForResult();
        assertNull(shadow.getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent picked = new Intent().putExtra("GalleryPic", jpg.getAbsolutePath());
        ImageView[] views = {large, small};
        for (int request = 3; request <= 4; request++) {
            views[request - 3].performClick();
            ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
            assertEquals(Gallery.class.getName(), gallery.intent.getComponent().getClassName());
            assertEquals(request, gallery.requestCode);
            shadow.receiveResult(gallery.intent, 3, picked);
            for (int i = 0; i < 50 && views[request - 3].getDrawable() == null; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertNotNull(views[request - 3].getDrawable());
        }

        call.onBackPressed();
        assertFalse(call.isFinishing());
        end(call);
    }

    @Test
    public void videoCallPicksBothPicturesFromGallery() throws Exception {
        picksBothPicturesFromGallery(VideoCall.class);
    }

    @Test
    public void videoCallNewPicksBothPicturesFromGallery() throws Exception {
        picksBothPicturesFromGallery(VideoCallNew.class);
    }
}
