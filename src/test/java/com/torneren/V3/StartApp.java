/*
 * Before the launcher is built, it writes the API host and both dashcam addresses into the app's
 * settings, so the app's first requests go to the local servers. It then polls for the activity
 * the launcher starts, builds that activity visible, and draws and dumps it. The finally block
 * stops both servers even when a step throws.
 */
package com.torneren.V3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torneren.V3.config.HostConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.time.Duration;

import standin.api.ApiStandIn;
import standin.dashcam.DashcamStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a user runs it (README: the start command): the API and
 * dashcam stand-ins on this machine with the app's settings pointed at them, the launcher from the
 * manifest, the main looper run until the main screen shows. It writes the screen as
 * target/start/screen.png and its view tree as target/start/views.txt. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        out.mkdirs();
        ApiStandIn api = ApiStandIn.start();
        DashcamStandIn dashcam = new DashcamStandIn(Files.createTempDirectory("dashcam").toFile());
        dashcam.start(0);
        try {
            JSONObject hosts = new JSONObject();
            hosts.put(HostConfig.KEY_API_HOST, api.getBaseUrl());
            HostConfig.saveConfig(RuntimeEnvironment.getApplication(), hosts);
            // The same local address is stored for both device addresses that setDeviceAddresses
            // takes.
            RecorderPreferences.setDeviceAddresses(RuntimeEnvironment.getApplication(), dashcam.address(), dashcam.address());

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(V3InitActivity.class, launch).setup().get();
            Intent next = null;
            // Up to 100 rounds of 100 ms, about 10 s of looper time. The loop ends as soon as the
            // launcher has started an activity; if none starts, next stays null.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
            }
            // visible() attaches the window, so the decor view gets a real size. The extra second
            // of looper time lets posted work run before the capture.
            activity = Robolectric.buildActivity(V3MainActivity.class, next).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View root = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's size. Under NATIVE graphics mode, drawing into
            // it produces real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (PrintWriter views = new PrintWriter(new File(out, "views.txt"))) {
                writeTree(views, root, "");
            }
        } finally {
            dashcam.stop();
            api.stop();
        }
    }

    /**
     * Depth first, two spaces deeper per level. For example, a visible TextView with id entry name
     * title and text Go, one level down, prints as: two spaces, then TextView #title "Go".
     */
    private static void writeTree(PrintWriter out, View view, String indent) {
        // Only positive ids are looked up by entry name; views without an id, whose id is -1, get
        // none.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // isShown is false when the view or any ancestor is not visible, which marks the line as
        // hidden.
        out.println(indent + view.getClass().getSimpleName() + id + text + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTree(out, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
