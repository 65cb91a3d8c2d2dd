package com.torneren.V3.social;

import android.content.Intent;
import android.widget.EditText;

import com.torneren.V3.R;
import com.torneren.V3.social.model.Social;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing from the photo edit screen: a failed upload publishes nothing, a good one is seen in
 * the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPublishTest extends SocialStandInTest {

    @Test
    public void photoPublishedAndSeenInChoice() throws Exception {
        signUp("a@example.com");
        File photo = new File(context.getCacheDir(), "road.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        assertNull(publish(new File(context.getCacheDir(), "missing.jpg")));
        assertTrue(wonderful().isEmpty());

        Intent done = publish(photo);
        assertNotNull(done);
        Social social = done.getParcelableExtra(SocialShareCompleteActivity.EXTRA_SOCIAL);
        assertEquals("My road", social.getTitle());
        List<Social> feed = wonderful();
        assertEquals(1, feed.size());
        assertEquals("My road", feed.get(0).getTitle());
        assertTrue(feed.get(0).getImgs_url().get(0).startsWith(api.getBaseUrl() + "/files/"));
    }

    /** Publishes one photo from the edit screen; the share-complete intent, or null on failure. */
    private Intent publish(File photo) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        list.add(photo.getAbsolutePath());
        Intent intent = new Intent(context, SocialEditPhotoActivity.class);
        intent.putStringArrayListExtra("list", list);
        final SocialEditPhotoActivity edit = Robolectric.buildActivity(SocialEditPhotoActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !edit.getMediaPaths().isEmpty();
            }
        });
        ((EditText) edit.findViewById(R.id.social_edit_title)).setText("My road");
        edit.findViewById(R.id.head_right_tv).performClick();
        final android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        return edit.isFinishing() ? shadowOf(edit).getNextStartedActivity() : null;
    }
}
