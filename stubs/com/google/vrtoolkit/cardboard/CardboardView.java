// Stand-in for the Cardboard SDK's CardboardView (not served here): a GL view that drives a
// StereoRenderer each frame - new frame with a level head pose, then one eye over the whole view,
// or a left and a right eye side by side in VR mode, then finish frame. No lens distortion and no
// head tracking.
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CardboardView extends GLSurfaceView {

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private volatile boolean vrMode = true;
    private StereoRenderer stereoRenderer;

    public CardboardView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    public void setVRModeEnabled(boolean enabled) {
        vrMode = enabled;
    }

    public boolean getVRMode() {
        return vrMode;
    }

    public void setRenderer(final StereoRenderer renderer) {
        stereoRenderer = renderer;
        setRenderer(new Renderer() {
            private final HeadTransform head = new HeadTransform();
            private final Eye mono = new Eye(Eye.Type.MONOCULAR);
            private final Eye left = new Eye(Eye.Type.LEFT);
            private final Eye right = new Eye(Eye.Type.RIGHT);
            private final Viewport full = new Viewport();

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                full.setViewport(0, 0, width, height);
                mono.getViewport().setViewport(0, 0, width, height);
                left.getViewport().setViewport(0, 0, width / 2, height);
                right.getViewport().setViewport(width / 2, 0, width - width / 2, height);
                renderer.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onNewFrame(head);
                if (vrMode) {
                    left.getViewport().setGLViewport();
                    renderer.onDrawEye(left);
                    right.getViewport().setGLViewport();
                    renderer.onDrawEye(right);
                } else {
                    mono.getViewport().setGLViewport();
                    renderer.onDrawEye(mono);
                }
                renderer.onFinishFrame(full);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        final StereoRenderer renderer = stereoRenderer;
        if (renderer != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.onRendererShutdown();
                }
            });
        }
        super.onDetachedFromWindow();
    }
}
