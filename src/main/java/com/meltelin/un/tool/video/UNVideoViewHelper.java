package com.meltelin.un.tool.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.selsaren.renderer.MPreviewRenderer;
import com.selsaren.renderer.OnClickRenderListener;

/**
 * The live-view surface of one recorder page and its listener. UNTool starts the stream and
 * calls onStreamStarted when the device answers; the view is then shown and the listener told.
 * Pictures are not decoded here: init and render are the display hooks GLRender calls for a
 * display handle, and a handle of 0 (none) is all this link provides.
 * A panorama surface (CardboardView) is drawn by MPreviewRenderer, whose VR switches the page
 * calls here; a flat GLSurfaceView by GLRender.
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
    private MPreviewRenderer renderer;

    public UNVideoViewHelper(Context context, View videoView, boolean panorama) {
        this.videoView = videoView;
        if (panorama && videoView instanceof CardboardView) {
            renderer = new MPreviewRenderer(context);
            renderer.setSurfaceView((CardboardView) videoView);
            ((CardboardView) videoView).setRenderer(renderer);
        } else if (videoView instanceof GLSurfaceView) {
            ((GLSurfaceView) videoView).setRenderer(new GLRender());
        }
    }

    /** The next of the renderer's three view modes; 0 without a panorama renderer. */
    public int changeVRMode() {
        return renderer == null ? 0 : renderer.changeVRMode();
    }

    /** Whether the gyroscope is now off (touch turns the view). */
    public boolean gyroTouchSwitch() {
        return renderer != null && renderer.gyroTouchSwitch();
    }

    /** Whether the picture is now drawn mono (else one view per eye). */
    public boolean stereoMonoSwitch() {
        return renderer != null && renderer.stereoMonoSwitch();
    }

    /** A tap on the rendered picture is handed to listener as a click on the video view. */
    public void setRenderClickListener(final View.OnClickListener listener) {
        if (renderer != null) {
            renderer.setClickRenderListener(listener == null ? null : new OnClickRenderListener() {
                @Override
                public void onClickRender() {
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClick(videoView);
                        }
                    });
                }
            });
        }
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
