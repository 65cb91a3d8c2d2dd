package com.selsaren.renderer;

import com.meltelin.un.tool.video.UNVideoViewHelper;

/**
 * The recorder's live picture inside the preview renderer: each frame MPreviewRenderer binds its
 * offscreen target and calls preview(), which draws the device's display there (the display hooks
 * of UNVideoViewHelper, as GLRender uses them), initialising it again after a new handle or size.
 */
public class VRPreview {
    private long display;
    private int width;
    private int height;
    private boolean initPending;

    public synchronized void setOpenGLESDisplay(int display) {
        if (display != this.display) {
            initPending = true;
        }
        this.display = display;
    }

    public synchronized void resize(int width, int height) {
        this.width = width;
        this.height = height;
        initPending = true;
    }

    public synchronized void preview() {
        if (display == 0) {
            return;
        }
        if (initPending) {
            UNVideoViewHelper.init(display, width, height);
            initPending = false;
        }
        UNVideoViewHelper.render(display);
    }

    /**
     * The native display draws no mode buttons of its own: in landscape the recorder page's
     * overlay (RecorderVrLandOptView) is the mode controller, so nothing is drawn here.
     */
    public void showOrHiddenModesController(boolean show) {
    }
}
