/*
 * Checks two rules driven by file paths. X1File works out a file's name, media type and creation
 * time from its path, and FileDatabase builds category lists and counts from device rows.
 * writeDeviceDatabase rebuilds the CdrFile table in a new SQLite file, and it must run before
 * FileDatabase.getInstance() is asked for lists. names turns any result into one string in list
 * order, so a whole list is compared in one assertion.
 */
package com.torneren.V3.media;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.torneren.V3.media.category.MediaCategories;
import com.torneren.V3.media.category.MediaCategoryEntity;
import com.torneren.V3.media.down.FileDatabase;
import com.torneren.V3.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Test
    public void x1FileTakesNameTypeAndTimeFromItsPath() {
        X1File video = new X1File("/mnt/extsd/video/20170102_030405_A.mp4");
        assertEquals("20170102_030405_A.mp4", video.getName());
        assertTrue(video.isVideo());
        Calendar time = Calendar.getInstance();
        // clear() drops the current time, milliseconds included, so the expected value holds only
        // the year, month, day, hour, minute and second read from the name prefix.
        time.clear();
        time.set(2017, Calendar.JANUARY, 2, 3, 4, 5);
        assertEquals(time.getTimeInMillis(), video.getCreateTime());
        // '&' splits before '/'; unknown or missing extensions count as photos.
        assertEquals("b.jpg", new X1File("x/y&b.jpg").getName());
        assertEquals(X1File.TYPE_PHOTO, new X1File("/p/20170102_030405.JPG").getType());
        assertEquals(X1File.TYPE_PHOTO, new X1File("/p/noext").getType());
        // Files in different folders with the same name compare equal.
        assertEquals(new X1File("/a/x.mp4"), new X1File("/b/x.mp4"));
    }

    /**
     * Device rows are split by type and by the tags and camera letters in their names; rows
     * whose names do not start with a date are counted but not listed.
     */
    @Test
    public void deviceFilesAreFilteredByCategory() {
        // Each row gives file path, type, info and time, in that order; the times 1 to 5 set the
        // sort order checked below.
        writeDeviceDatabase(new String[][]{
                {"/mnt/extsd/video/20170102_100000_A.mp4", "video", "", "1"},
                {"/mnt/extsd/video/20170102_110000_SOS_B.mp4", "video", "lock", "2"},
                {"/mnt/extsd/video/20170102_120000_WON_A.mp4", "video", "", "3"},
                {"/mnt/extsd/photo/20170102_130000_A.jpg", "photo", "", "4"},
                {"/mnt/extsd/video/clip.mp4", "video", "", "5"},
        });
        FileDatabase database = FileDatabase.getInstance();

        // The list runs newest time first (3, 2, 1). The photo row and the undated clip.mp4 are
        // left out, even though clip.mp4 has the highest time.
        assertEquals("[20170102_120000_WON_A.mp4, 20170102_110000_SOS_B.mp4, 20170102_100000_A.mp4]",
                names(database.loadFilesByCategory(MediaCategories.CATEGORY_ALL)));
        List<X1File> sos = database.loadFilesByCategory(MediaCategories.CATEGORY_SOS);
        assertEquals("[20170102_110000_SOS_B.mp4]", names(sos));
        // This row is the only one with "lock" in its info column, and it is reported as locked
        // and as coming from the device.
        assertTrue(sos.get(0).isLocked() && sos.get(0).isFromDevice());
        // The URL is the device host followed directly by the stored path, with no separator added
        // between them.
        assertEquals(CCGlobal.getDeviceHost() + "/mnt/extsd/video/20170102_110000_SOS_B.mp4", sos.get(0).getUrl());
        assertEquals("[20170102_120000_WON_A.mp4]", names(database.loadFilesByCategory(MediaCategories.CATEGORY_WONDERFUL)));
        assertEquals("[20170102_130000_A.jpg]", names(database.loadFilesByCategory(MediaCategories.CATEGORY_PHOTO)));

        List<MediaCategoryEntity> categories = MediaCategories.buildCategories();
        database.loadCategoryCounts(categories);
        // Counts are copied in the order buildCategories returns, so the expected string depends
        // on that order as well as on the rows.
        int[] counts = new int[categories.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = categories.get(i).getCount();
        }
        // LIKE ignores case: "clip.mp4" holds a "p" with four characters after it and a "c",
        // so it counts as front and as rear.
        assertEquals("[4, 1, 1, 1, 3, 2]", java.util.Arrays.toString(counts));
    }

    static void writeDeviceDatabase(String[][] rows) {
        // The file is deleted first because the CREATE TABLE below has no IF NOT EXISTS and would
        // fail on a table left by an earlier call; mkdirs makes the folder on first use.
        File file = new File(CCGlobal.DATABASE_DIR, "file_database.db");
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE CdrFile (file TEXT, time INTEGER, type TEXT, info TEXT, filesize INTEGER)");
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("file", row[0]);
            values.put("type", row[1]);
            values.put("info", row[2]);
            // row[3] must be a whole number, or Long.parseLong throws NumberFormatException; every
            // row gets the same file size of 1024.
            values.put("time", Long.parseLong(row[3]));
            values.put("filesize", 1024L);
            db.insert("CdrFile", null, values);
        }
        // Closing here flushes and releases the file before the test reads it through
        // FileDatabase.
        db.close();
    }

    /**
     * Relies on List.toString, so names are joined with ", " inside brackets and an empty list
     * gives "[]".
     */
    static String names(List<X1File> files) {
        List<String> names = new ArrayList<String>();
        for (X1File file : files) {
            names.add(file.getName());
        }
        return names.toString();
    }
}
