/*
 * Robolectric tests for the voice call screen and the two video call screens, with the main looper
 * run by hand. The voice test passes a name and a picture in the launch intent and drives the call
 * timer by moving the fake clock. It then checks that Back keeps the screen open while End
 * finishes it with result 9. The video screens share one helper: the first picture tap only asks
 * for storage access, and once access is granted each picture opens the gallery and shows what
 * comes back.
 */
package free.com.fake.chat;

import static android.os.Looper.getMainLooper;
import static free.com.fake.chat.TestHelper.PKG;
import static free.com.fake.chat.TestHelper.answer;
import static free.com.fake.chat.TestHelper.grant;
import static free.com.fake.chat.TestHelper.launch;
import static free.com.fake.chat.TestHelper.loaded;
import static free.com.fake.chat.TestHelper.picture;
import static free.com.fake.chat.TestHelper.tap;
import static free.com.fake.chat.TestHelper.text;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** VoiceCall, VideoCall and VideoCallNew. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    /**
     * Shared exit check: tapping the view labelled End must set result code 9 and finish. Callers
     * test Back first, which leaves the screen open.
     */
    private static void end(Activity call) {
        tap(call, "End");
        assertEquals(9, shadowOf(call).getResultCode());
        assertTrue(call.isFinishing());
    }

    @Test
    public void voiceCallShowsNameAndPictureCountsUpAndEndsWith9() throws Exception {
        Intent intent = new Intent().putExtra("name", "Dan").putExtra("bgImg", PKG + R.drawable.defpro);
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
        assertEquals("Dan", text(call.findViewById(R.id.NameText)));
        // Runs up to 500 single tasks with a real 2 ms sleep each, about one second in all, so the
        // picture loads have time to post back. The loop stops as soon as both views hold a
        // drawable.
        for (int i = 0; i < 500 && (full.getDrawable() == null || small.getDrawable() == null); i++) {
            shadowOf(getMainLooper()).runOneTask();
            Thread.sleep(2);
        }
        assertNotNull(full.getDrawable());
        assertNotNull(small.getDrawable());
        assertEquals("00:00", time.getText().toString());
        // 125300 ms is 125 s plus 300 ms, which is 2 min 5 s, so the mm:ss text must read 02:05.
        // The spare 300 ms keeps the count off a second boundary.
        ShadowSystemClock.advanceBy(Duration.ofMillis(125300));
        // A handful of single runs is enough for the due tick to rewrite the text.
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals("02:05", time.getText().toString());

        call.onBackPressed();
        assertFalse(call.isFinishing());
        end(call);

        // Ended another way, as by a rotation, the screen stops its timer too.
        VoiceCall rotated = Robolectric.buildActivity(VoiceCall.class, intent).create().start().resume().pause().stop().destroy().get();
        assertFalse(rotated.handler.hasCallbacks(rotated.runnable));
    }

    private static void picksBothPicturesFromGallery(Class<? extends Activity> screen) throws Exception {
        Activity call = launch(screen, new Intent());
        ShadowActivity shadow = shadowOf(call);
        ImageView large = call.findViewById(R.id.imageView);
        ImageView small = call.findViewById(R.id.smallImg);

        large.performClick();
        // Before permission is granted, the tap only requests write-storage access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // One queued start-for-result entry is drained and none may follow, so the tap opened no
        // gallery.
        shadow.getNextStartedActivityForResult();
        assertNull(shadow.getNextStartedActivityForResult());
        grant();

        Intent picked = new Intent().putExtra("GalleryPic", picture());
        ImageView[] views = {large, small};
        // The counter runs 3 then 4 and goes to answer as its third argument. Index request - 3
        // maps 3 to the large picture and 4 to the small one.
        for (int request = 3; request <= 4; request++) {
            views[request - 3].performClick();
            answer(call, Gallery.class, request, 3, picked);
            loaded(views[request - 3], null);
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
