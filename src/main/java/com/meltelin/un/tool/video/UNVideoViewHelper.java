package com.meltelin.un.tool.video;

import android.content.Context;
import android.view.View;

/**
 * The live-view surface of one recorder page and its listener. UNTool starts the stream and
 * calls onStreamStarted when the device answers; the view is then shown and the listener told.
 * Pictures are not decoded here: init and render are the display hooks GLRender calls for a
 * display handle, and a handle of 0 (none) is all this link provides.
 */
public class UNVideoViewHelper {

    public interface UNVideoViewListener {
        void videoViewShow();

        void videoViewShowing();

        void videoViewShotCutEnd();

        void videoViewEnd();
    }

    private final View videoView;
    private UNVideoViewListener listener;
    private boolean streaming;

    public UNVideoViewHelper(Context context, View videoView, boolean panorama) {
        this.videoView = videoView;
    }

    public static void init(long display, int width, int height) {
    }

    public static void render(long display) {
    }

    public void setVideoViewListener(UNVideoViewListener listener) {
        this.listener = listener;
    }

    public void setVideoViewShow(boolean show) {
        if (videoView != null) {
            videoView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (show && streaming && listener != null) {
            listener.videoViewShowing();
        }
    }

    /**
     * Called on the main thread once the device streams.
     */
    public void onStreamStarted() {
        streaming = true;
        setVideoViewShow(true);
        if (listener != null) {
            listener.videoViewShow();
        }
    }

    /**
     * Called on the main thread when the stream ends.
     */
    public void onStreamEnded() {
        streaming = false;
        if (listener != null) {
            listener.videoViewEnd();
        }
    }
}
