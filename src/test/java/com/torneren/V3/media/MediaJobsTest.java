/*
 * Runs the media tab's jobs on files in a TemporaryFolder. The phone's media folders are rooted in
 * its "phone" folder, and a DashcamStandIn server serves its "dashcam" folder, with
 * CCGlobal.device pointed at it and offline mode off. Tests write small files whose content is
 * their name plus " frames", and load the dashcam's file list through FileDatabase with
 * loadDeviceFiles. When a dashcam command is needed they log in with connect. They then open
 * screens and poll with waitUntil. tearDown stops UNTool's response handling and then the server.
 */
package com.torneren.V3.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torneren.V3.AppFiles;
import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.media.category.MediaCategories;
import com.torneren.V3.media.category.MediaCategoryLocalFragment;
import com.torneren.V3.media.down.DownloadManager;
import com.torneren.V3.media.down.FileDatabase;
import com.torneren.V3.media.down.MediaDownloadActivity;
import com.torneren.V3.media.view.ShowPhotosActivity;
import com.torneren.V3.media.view.ShowVideoActivity;
import com.torneren.V3.model.X1Device;
import com.torneren.V3.model.X1File;
import com.torneren.V3.player.TornerenVideoPlayer;
import com.torneren.V3.widget.TornerenLoadingLayout;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media tab's jobs on files made here: the phone's folders, and a dashcam stand-in serving its
 * own folder (sunxi.db, the files, the IOCtrl delete). Images decode as at the start (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DashcamStandIn standIn;
    private File dashcamFolder;

    @Before
    public void setUp() throws IOException {
        // The TemporaryFolder is new for each test, so every test starts with empty phone folders.
        CCGlobal.initDirs(tmp.newFolder("phone"));
        // ImageLoader is a singleton, so init runs only when it is not configured yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        dashcamFolder = tmp.newFolder("dashcam");
        standIn = new DashcamStandIn(dashcamFolder);
        standIn.start(0);
        CCGlobal.device = new X1Device();
        CCGlobal.device.setIp(standIn.address());
        // Offline mode is turned off, so the media code talks to the device at the address just
        // set.
        CCGlobal.isOffLineMode = false;
    }

    @After
    public void tearDown() {
        UNTool.getInstance().stopUNServiceResp(null);
        standIn.stop();
    }

    /** J4: the phone tab counts the phone's files per category; partial downloads are left out. */
    @Test
    public void localFilesAreCountedByCategory() throws Exception {
        write(CCGlobal.VIDEO_DIR, "20170102_100000_A.mp4");
        write(CCGlobal.SOS_DIR, "20170102_110000_SOS_B.mp4");
        write(CCGlobal.PHOTO_DIR, "20170102_120000_A.jpg");
        // A download still in progress (_DLTMP) sits in the video folder and must not be counted.
        write(CCGlobal.VIDEO_DIR, "20170102_130000_A.mp4_DLTMP");

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MediaCategoryLocalFragment fragment = MediaCategoryLocalFragment.newInstance();
        // commitNow attaches the fragment at once, so getView is ready for the lookup below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);

        // Counting finishes later, so the wait is for the All row to reach 2. In the expected
        // list, All and the camera rows count the two finished videos (the _A file as front, the
        // _B file as rear), and the photo is counted only under Photos.
        waitUntil(() -> countTexts(list).contains("All(2)"));
        assertEquals("[All(2), Photos(1), Emergency(1), Highlights(0), Front camera(1), Rear camera(1)]",
                countTexts(list).toString());
    }

    /** J3: a dashcam file put in the download queue lands in the phone's video folder. */
    @Test
    public void queuedDeviceFileLandsInTheVideoFolder() throws Exception {
        write(dashcamFolder + "/video", "20170102_100000_A.mp4");
        List<X1File> files = loadDeviceFiles();
        // 4 GB free on the phone.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);

        DownloadManager.getInstance().addToDownloadList(files);
        waitUntil(() -> DownloadManager.getInstance().isDownloadListEmpty());
        // The file is expected to land with _1 added before its extension.
        File landed = new File(CCGlobal.VIDEO_DIR, "20170102_100000_A_1.mp4");
        // The content matches what write put on the dashcam, so the bytes arrived intact.
        assertEquals("20170102_100000_A.mp4 frames", new String(Files.readAllBytes(landed.toPath()), "UTF-8"));
        // the download page then says that nothing is downloading
        Activity page = Robolectric.setupActivity(MediaDownloadActivity.class);
        assertEquals(page.getString(R.string.file_downloading_list_empty),
                ((TextView) page.findViewById(R.id.loading_error_tips)).getText().toString());
    }

    /** J3, J5: a dashcam file deleted from the player is deleted on the dashcam, and the player closes. */
    @Test
    public void deviceDeleteFromThePlayerIsAnswered() throws Exception {
        File onDevice = write(dashcamFolder + "/video", "20170102_100000_A.mp4");
        List<X1File> files = loadDeviceFiles();
        connect();

        ShowVideoActivity activity = Robolectric.buildActivity(ShowVideoActivity.class,
                new Intent().putExtra(X1File.PARAM_URLS, files.get(0))).setup().get();
        activity.findViewById(R.id.delete).performClick();
        // Confirms the deletion in the dialog the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();

        // Waiting for the player to finish covers the dashcam's reply. The file must then be gone
        // from the dashcam folder, with RESULT_OK set.
        waitUntil(activity::isFinishing);
        assertFalse(onDevice.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** J5: a file kept on the phone plays from its local path, offering share instead of download. */
    @Test
    public void playerOpensALocalFile() throws Exception {
        File local = write(CCGlobal.VIDEO_DIR, "20170102_100000_A.mp4");
        ShowVideoActivity activity = Robolectric.buildActivity(ShowVideoActivity.class,
                new Intent().putExtra(X1File.PARAM_URLS, new X1File(local))).setup().get();

        TornerenVideoPlayer player = (TornerenVideoPlayer) activity.findViewById(R.id.video_player);
        assertEquals(local.getPath(), player.getUrl());
        // A TRUE tag on share_or_download marks the share action, and the lock button is hidden
        // for a local file.
        assertEquals(Boolean.TRUE, activity.findViewById(R.id.share_or_download).getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.lock).getVisibility());
    }

    /** J6: a photo deleted in the viewer leaves the phone, and the list gets the rest back. */
    @Test
    public void photoViewerDeletesTheShownPhoto() throws Exception {
        File first = write(CCGlobal.PHOTO_DIR, "20170102_100000_A.jpg");
        File second = write(CCGlobal.PHOTO_DIR, "20170102_110000_A.jpg");
        // The viewer reads its photos from this static list, and index 1 opens the second photo.
        AppFiles.x1Files = Arrays.asList(new X1File(first), new X1File(second));
        ShowPhotosActivity activity = Robolectric.buildActivity(ShowPhotosActivity.class,
                new Intent().putExtra(X1File.PARAM_INDEX, 1)).setup().get();

        activity.findViewById(R.id.head_right_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // finish is called by hand so the result code is set before it is read.
        activity.finish();

        assertFalse(second.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(new X1File(first)), AppFiles.x1Files);
    }

    /** A dashcam photo deleted in the viewer is the one dropped, though the page turned before the reply. */
    @Test
    public void photoViewerDeletesTheDevicePhotoAskedFor() throws Exception {
        write(dashcamFolder + "/photo", "20170102_100000_A.jpg");
        write(dashcamFolder + "/photo", "20170102_110000_A.jpg");
        loadDeviceFiles();
        // After loadDeviceFiles, the photo category holds the two dashcam photos.
        List<X1File> photos = FileDatabase.getInstance().loadFilesByCategory(MediaCategories.CATEGORY_PHOTO);
        connect();
        AppFiles.x1Files = photos;
        ShowPhotosActivity activity = Robolectric.buildActivity(ShowPhotosActivity.class, new Intent()
                .putExtra(X1File.PARAM_INDEX, 1).putExtra(ShowPhotosActivity.LOCAL_FILE, false)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_view_pager);

        activity.findViewById(R.id.head_right_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // back to the first photo before the dashcam's 41005 reply is handled
        pager.setCurrentItem(0, false);
        // The page count falling from 2 to 1 shows the reply was handled.
        waitUntil(() -> pager.getAdapter().getCount() == 1);
        activity.finish();

        // The first photo remains, so the photo dropped was the one shown at the delete, not the
        // page shown when the reply came.
        assertEquals(Arrays.asList(photos.get(0)), AppFiles.x1Files);
    }

    /** A formatted dashcam has no files: the device file page shows its empty view and no select action. */
    @Test
    public void formattedDeviceListShowsTheEmptyView() throws Exception {
        write(dashcamFolder + "/video", "20170102_100000_A.mp4");
        write(dashcamFolder + "/photo", "20170102_110000_A.jpg");
        connect();
        boolean[] formatted = new boolean[1];
        // The listener flags a reply of type 40992 to the 40991 command sent next.
        UNTool.getInstance().setCallbackListener((IOCtrlReturnMsg msg) -> formatted[0] |= msg.getIOCTRLType() == 40992);
        CCGlobal.sendIOCtrlMsgToDevs(40991, 1L);
        waitUntil(() -> formatted[0]);

        boolean[] done = new boolean[1];
        // Registered before the activity opens, so the listener sees the file list download that
        // the activity starts.
        FileDatabase.getInstance().addListener("test", listener(done));
        MediaFileListActivity activity = Robolectric.buildActivity(MediaFileListActivity.class, new Intent()
                .putExtra(MediaFileListActivity.MEDIA_FROM, MediaFileListActivity.FROM_DOWNLOAD)).setup().get();
        waitUntil(() -> done[0]);
        // One more idle runs the UI updates posted on completion before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        FileDatabase.getInstance().removeListener("test");

        assertEquals(View.GONE, activity.findViewById(R.id.refresh_layout).getVisibility());
        assertTrue(((TornerenLoadingLayout) activity.findViewById(R.id.file_loading_view)).isEmptyShown());
        assertEquals(View.GONE, activity.findViewById(R.id.head_right_tv).getVisibility());
    }

    /**
     * Registers a listener, starts the download of the dashcam's database and waits for the
     * success callback, then reads the all-category files. The failure callback does nothing, so a
     * failed download shows only as a waitUntil timeout.
     */
    private List<X1File> loadDeviceFiles() throws Exception {
        boolean[] done = new boolean[1];
        FileDatabase.getInstance().addListener("test", listener(done));
        FileDatabase.getInstance().downloadDatabase();
        waitUntil(() -> done[0]);
        FileDatabase.getInstance().removeListener("test");
        return FileDatabase.getInstance().loadFilesByCategory(MediaCategories.CATEGORY_ALL);
    }

    private static FileDatabase.DatabaseListener listener(boolean[] done) {
        return new FileDatabase.DatabaseListener() {
            @Override
            public void onDatabaseDownloaded() {
                done[0] = true;
            }

            @Override
            public void onDatabaseDownloadFailed() {
            }
        };
    }

    /** Logs in to the dashcam and hands its messages to the open screens, as the main screen does. */
    private void connect() throws Exception {
        // Each dashcam message is rebroadcast as ACTION_TURN_MSG with the message as its extra,
        // and TYPE_LOGIN_OK also sets the login flag.
        boolean[] loggedIn = new boolean[1];
        UNTool.getInstance().setCallbackListener((IOCtrlReturnMsg msg) -> {
            loggedIn[0] |= msg.getIOCTRLType() == UNTool.TYPE_LOGIN_OK;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TornerenBaseActivity.ACTION_TURN_MSG)
                    .putExtra(TornerenBaseActivity.EXTRA_IOCTRL_MSG, msg));
        });
        UNTool.getInstance().sendConnectDevice(standIn.address(), "12345");
        waitUntil(() -> loggedIn[0]);
    }

    private static File write(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // For example, 20170102_100000_A.mp4 holds "20170102_100000_A.mp4 frames", the text the
        // download test compares against.
        out.write((name + " frames").getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static List<String> countTexts(RecyclerView list) {
        List<String> texts = new ArrayList<String>();
        // Reads only the rows the RecyclerView has laid out, in screen order; rows not laid out
        // are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView count = (TextView) list.getChildAt(i).findViewById(R.id.media_category_count);
            texts.add(count.getText().toString());
        }
        return texts;
    }

    /**
     * Up to 300 rounds: run the main looper, check, then sleep 20 ms, so a check sees callbacks
     * the looper just ran. After at least about 6 s it throws "timed out".
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
