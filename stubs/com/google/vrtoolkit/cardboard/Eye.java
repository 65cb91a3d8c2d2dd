// Stand-in for the Cardboard SDK's Eye (not served here): which eye a frame is drawn for, with its
// eye-view matrix. No lens or head tracking here: the eye view is the head view.
package com.google.vrtoolkit.cardboard;

public class Eye {
    public static class Type {
        public static final int MONOCULAR = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    private final int type;
    private final float[] eyeView = new float[16];
    private final Viewport viewport = new Viewport();

    public Eye(int type) {
        this.type = type;
        android.opengl.Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    public Viewport getViewport() {
        return viewport;
    }
}
