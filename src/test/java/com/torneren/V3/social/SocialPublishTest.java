/*
 * A single test walks one photo through the social flow. It writes a real JPEG, shows that
 * publishing a file that does not exist leaves the feed empty, then picks the photo in
 * PhotoSelectorActivity and publishes it from SocialEditPhotoActivity. The user, the context, the
 * api and the waitFor and wonderful helpers come from the base class. publish() drives the edit
 * screen and waits for its loading dialog to close. It returns the share-complete intent only when
 * the screen finished, and null otherwise.
 */
package com.torneren.V3.social;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;

import com.torneren.V3.R;
import com.torneren.V3.social.model.Social;
import com.meltelin.un.tool.util.CCGlobal;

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
 * Publishing a photo: picked in the selector, sent from the edit screen; a failed upload publishes
 * nothing, a good one is seen in the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPublishTest extends SocialStandInTest {

    @Test
    public void photoPickedPublishedAndSeen() throws Exception {
        // The user is signed up first, so the later feed reads have an account to work with.
        signUp("a@example.com");
        File photo = new File(CCGlobal.PHOTO_DIR, "road.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // An 8×8 bitmap compressed as JPEG at quality 90 gives a real, decodable image rather than
        // arbitrary bytes.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // With a path that does not exist, publish returns null because the edit screen never
        // finishes, and nothing reaches the feed.
        assertNull(publish(editIntent(new File(context.getCacheDir(), "missing.jpg"))));
        assertTrue(wonderful().isEmpty());

        // Picked as a person would: the folder, the photo, then Next.
        Intent pick = new Intent(context, PhotoSelectorActivity.class).putExtra("type", 1);
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        // Clicks the first folder, then idles the main looper so the grid is filled before its
        // first photo is clicked.
        shadowOf((ListView) selector.findViewById(R.id.id_list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) selector.findViewById(R.id.gv_list_socialSelectPhoto)).performItemClick(null, 0, 0);
        // Next starts the edit screen with the chosen absolute paths in the list extra, and the
        // first of them must be the photo written above.
        selector.findViewById(R.id.head_right_tv).performClick();
        Intent edit = shadowOf(selector).getNextStartedActivity();
        assertEquals(photo.getAbsolutePath(), edit.getStringArrayListExtra("list").get(0));

        Intent done = publish(edit);
        assertNotNull(done);
        // The share-complete intent carries the published Social under EXTRA_SOCIAL, titled with
        // the text that publish typed.
        Social social = done.getParcelableExtra(SocialShareCompleteActivity.EXTRA_SOCIAL);
        assertEquals("My road", social.getTitle());
        List<Social> feed = wonderful();
        assertEquals(1, feed.size());
        assertEquals("My road", feed.get(0).getTitle());
        // The feed entry's image URL is under the api's /files/ path, which shows the file was
        // uploaded rather than linked by its local path.
        assertTrue(feed.get(0).getImgs_url().get(0).startsWith(api.getBaseUrl() + "/files/"));
    }

    /**
     * Builds the same intent the selector sends: one absolute path in the list extra.
     */
    private Intent editIntent(File photo) {
        ArrayList<String> list = new ArrayList<>();
        list.add(photo.getAbsolutePath());
        return new Intent(context, SocialEditPhotoActivity.class).putStringArrayListExtra("list", list);
    }

    /** Publishes from the photo edit screen; the share-complete intent, or null on failure. */
    private Intent publish(Intent intent) throws Exception {
        final SocialEditPhotoActivity edit = Robolectric.buildActivity(SocialEditPhotoActivity.class, intent).setup().get();
        // Waits until the screen has loaded its media paths before typing the title and tapping
        // publish.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !edit.getMediaPaths().isEmpty();
            }
        });
        ((EditText) edit.findViewById(R.id.social_edit_title)).setText("My road");
        edit.findViewById(R.id.head_right_tv).performClick();
        // The newest dialog after the tap is taken as the loading dialog; it closing marks the end
        // of the upload, whether it worked or not.
        final android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        // Success is read from whether the screen finished itself; a finished screen's next
        // started activity is the share-complete intent.
        return edit.isFinishing() ? shadowOf(edit).getNextStartedActivity() : null;
    }
}
