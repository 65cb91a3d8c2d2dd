package com.torneren.V3.media;

import android.app.Application;

import com.torneren.V3.model.X1File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaRulesTest {

    @Test
    public void x1FileTakesNameTypeAndTimeFromItsPath() {
        X1File video = new X1File("/mnt/extsd/video/20170102_030405_A.mp4");
        assertEquals("20170102_030405_A.mp4", video.getName());
        assertTrue(video.isVideo());
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2017, Calendar.JANUARY, 2, 3, 4, 5);
        assertEquals(time.getTimeInMillis(), video.getCreateTime());
        // '&' splits before '/'; unknown or missing extensions count as photos.
        assertEquals("b.jpg", new X1File("x/y&b.jpg").getName());
        assertEquals(X1File.TYPE_PHOTO, new X1File("/p/20170102_030405.JPG").getType());
        assertEquals(X1File.TYPE_PHOTO, new X1File("/p/noext").getType());
        assertEquals(new X1File("/a/x.mp4"), new X1File("/b/x.mp4"));
    }
}
