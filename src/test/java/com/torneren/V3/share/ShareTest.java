/*
 * Each test sets up one stage of sharing and reads its result from the adapter's items, the built
 * WeChat request, the started intents or the top toast. The product profile is cached in static
 * fields of ProductProfile and ProductConfig, so switching profiles means writing app_code into
 * the package meta-data, clearing both caches and calling initProfile again. The dialog is driven
 * through its rendered RecyclerView rows, and the helper toast() reads TopToast's message text by
 * reflection.
 */
package com.torneren.V3.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.ProductProfile;
import com.torneren.V3.R;
import com.torneren.V3.cdd.wxapi.WXEntryActivity;
import com.torneren.V3.model.ShareEntity;
import com.torneren.V3.model.X1File;
import com.torneren.V3.share.platform.PlatformAdapter;
import com.torneren.V3.share.platform.ShareItem;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.widget.TopToast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share sheet: the platforms each profile offers, the payloads, the hand-off to the system
 * chooser, QQ and WeChat, and the results that come back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Each test that writes photo or video files gets its own folder, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The profile is read once; a changed app code is read after this. */
    private static void forgetProfile() throws Exception {
        // Both caches are cleared so the next initProfile reads app_code from the meta-data again,
        // instead of keeping the profile read earlier.
        reset(ProductProfile.class, "instance");
        reset(ProductConfig.class, "profile");
    }

    /**
     * Sets a static field to null by reflection; if the name does not match the declared name
     * exactly, getDeclaredField throws.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void eachProfileOffersItsPlatforms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Short names for the platform constants used in several of the expected lists.
        int S = ShareItem.PLATFORM_SYSTEM, W = ShareItem.PLATFORM_WECHAT, M = ShareItem.PLATFORM_WECHAT_MOMENTS;
        // The CDD app: WeChat for links and photos, QQ and Qzone for everything.
        assertEquals(Arrays.asList(W, M, ShareItem.PLATFORM_QQ, ShareItem.PLATFORM_QZONE, S), platforms(3));
        // Share type 4 is a video, as the entity test below shows. Under the starting profile it
        // gets only QQ, Qzone and the system sheet.
        assertEquals(Arrays.asList(ShareItem.PLATFORM_QQ, ShareItem.PLATFORM_QZONE, S), platforms(4));

        // This edits the PackageInfo the shadow package manager keeps for this app, so initProfile
        // sees the new app_code.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putInt("app_code", ProductConfig.TYPE_INTL);
        forgetProfile();
        ProductConfig.initProfile(app);
        // Under the international profile, a post (type 1) gets WeChat, Moments, Facebook and the
        // system sheet, while type 5 gets only Facebook and the system sheet.
        assertEquals(Arrays.asList(W, M, ShareItem.PLATFORM_FACEBOOK, S), platforms(1));
        assertEquals(Arrays.asList(ShareItem.PLATFORM_FACEBOOK, S), platforms(5));

        // Gazer has no WeChat.
        info.applicationInfo.metaData.putInt("app_code", ProductConfig.TYPE_GAZER);
        forgetProfile();
        ProductConfig.initProfile(app);
        // For a photo under the Gazer profile, only Facebook and the system sheet are left.
        assertEquals(Arrays.asList(ShareItem.PLATFORM_FACEBOOK, S), platforms(3));
    }

    /**
     * Reads each item's platform type in adapter order, so the expected lists check the order as
     * well as which platforms appear.
     */
    private static List<Integer> platforms(int shareType) {
        PlatformAdapter adapter = ShareEntityBuilder.buildAdapter(RuntimeEnvironment.getApplication(), shareType);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItem(i).getType());
        }
        return types;
    }

    @Test
    public void entitiesForAPhotoAVideoAndAPost() throws Exception {
        // A .jpg path gives a photo entity of share type 3 with that path as its image path; the
        // file does not have to exist for this check.
        ShareEntity photo = ShareEntityBuilder.build(new X1File("/sdcard/cam/20240101_120000.jpg"));
        assertEquals(3, photo.getShareType());
        assertEquals("/sdcard/cam/20240101_120000.jpg", photo.getImagePath());

        // A .mp4 path gives share type 4, with the path kept as the video path.
        ShareEntity video = ShareEntityBuilder.build(new X1File("/sdcard/cam/20240101_120000.mp4"));
        assertEquals(4, video.getShareType());
        assertEquals("/sdcard/cam/20240101_120000.mp4", video.getVideoPath());

        Social social = new Social();
        social.setTitle("Sunset");
        social.setContent("On the ring road");
        social.setShare_url("http://127.0.0.1/s/1");
        // A Social post gives share type 1 and uses its share_url as the link.
        ShareEntity post = ShareEntityBuilder.build(social);
        assertEquals(1, post.getShareType());
        assertEquals("http://127.0.0.1/s/1", post.getLink());

        // WeChat gets the post as a web page and the photo as an image file.
        SendMessageToWX.Req req = WeChatShareHandler.getInstance(RuntimeEnvironment.getApplication())
                .buildRequest(post, SendMessageToWX.Req.WXSceneTimeline);
        // checkArgs is the WeChat SDK's own check of the request, so a malformed request fails
        // here rather than on the WeChat side.
        assertTrue(req.checkArgs());
        assertEquals("http://127.0.0.1/s/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Sunset", req.message.title);
        // The scene passed to buildRequest ends up in req.scene: the timeline for the post and the
        // session for the photo below.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // This photo is a real file on disk, so the image request points to an existing path.
        File jpg = photoFile();
        req = WeChatShareHandler.getInstance(RuntimeEnvironment.getApplication())
                .buildRequest(ShareEntityBuilder.build(new X1File(jpg)), SendMessageToWX.Req.WXSceneSession);
        assertTrue(req.checkArgs());
        assertEquals(jpg.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
    }

    /**
     * Writes a few bytes to a file whose .jpg name makes the builder treat it as a photo; the file
     * is closed before it is used.
     */
    private File photoFile() throws Exception {
        File jpg = tmp.newFile("20240101_120000.jpg");
        FileOutputStream out = new FileOutputStream(jpg);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        out.close();
        return jpg;
    }

    @Test
    public void theDialogHandsAPhotoToTheChosenPlatform() throws Exception {
        // setup() moves the activity through create, start and resume, so a dialog can be shown on
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareEntity photo = ShareEntityBuilder.build(new X1File(photoFile()));

        // More: the system chooser with the file.
        ShareDialog dialog = tap(activity, photo, ShareItem.PLATFORM_SYSTEM);
        // Picking the system entry closes the dialog and starts a chooser that wraps an
        // ACTION_SEND intent.
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("content://com.torneren.V3.cdd.fileProvider/root" + photo.getImagePath(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // WeChat is not on this phone.
        tap(activity, photo, ShareItem.PLATFORM_WECHAT);
        // With no WeChat package installed, tapping WeChat only shows the not-installed toast.
        assertEquals(activity.getString(R.string.share_wechat_not_install), toast());

        // QQ: refused without its app, shared through the SDK with it.
        tap(activity, photo, ShareItem.PLATFORM_QQ);
        assertEquals(activity.getString(R.string.share_qq_not_install), toast());
        // Registering a package under QQ's name in the shadow package manager is enough for the
        // dialog to treat QQ as installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        tap(activity, photo, ShareItem.PLATFORM_QQ);
        // Runs the tasks waiting on the main looper, so the success toast from the QQ share is
        // shown before toast() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.social_tip_resourceShareSuc), toast());

        // A video goes to the QQ app as a file of the app's provider.
        File mp4 = tmp.newFile("20240101_120000.mp4");
        // A video sent to QQ starts an activity aimed at the QQ package, with the provider URI of
        // the .mp4 file as its stream.
        tap(activity, ShareEntityBuilder.build(new X1File(mp4)), ShareItem.PLATFORM_QQ);
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", send.getPackage());
        assertEquals("content://com.torneren.V3.cdd.fileProvider/root" + mp4.getPath(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /**
     * Shows a new dialog, binds the entity, lays out the list at a fixed size, and clicks the
     * first row whose platform type matches.
     */
    private static ShareDialog tap(Activity activity, ShareEntity entity, int platform) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show();
        dialog.setupAdapter(activity, entity);
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // The width is fixed at 1080 and the height may grow up to 1920; rows are only bound after
        // measure and layout, and without them findViewHolderForAdapterPosition would find no
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        PlatformAdapter adapter = (PlatformAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getType() == platform) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return dialog;
            }
        }
        // fail throws, so the return below it is never reached.
        fail("platform " + platform + " not offered");
        return null;
    }

    @Test
    public void cancelledSharesAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // create() alone is enough for onResp: the activity is created but never resumed.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A user-cancel response shows the cancel toast and finishes the WeChat entry activity.
        entry.onResp(resp);
        assertEquals(app.getString(R.string.social_tip_cancel_share), toast());
        assertTrue(entry.isFinishing());

        // Replaces the toast text, so the next assertion cannot pass on the message that onResp
        // left behind.
        TopToast.showMessage("", true);
        // QQ's screen comes back cancelled to the page that forwards its results.
        ShareResultHandler.onActivityResult(10104, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.social_tip_cancel_share), toast());
    }

    /**
     * Reads TopToast's static instance and its messageView field by reflection and returns the
     * current text; if no toast was ever created, instance is null and the read throws
     * NullPointerException.
     */
    private static String toast() throws Exception {
        Field instance = TopToast.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field message = TopToast.class.getDeclaredField("messageView");
        message.setAccessible(true);
        return ((TextView) message.get(instance.get(null))).getText().toString();
    }
}
