/*
 * Rotates a view about one axis over 500 ms at a constant rate, turning about the view's centre.
 * configure sets the start angle, end angle and axis. The framework then calls initialize once the
 * view's size is known, which fixes the centre. applyTransformation builds each frame's matrix
 * with the shared Camera.
 */
package com.torneren.V3.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Rotate3DAnimation extends Animation {
    float fromDegrees;
    float toDegrees;
    int centerX;
    int centerY;
    Camera camera = new Camera();
    public static final int AXIS_X = 100, AXIS_Y = 200, AXIS_Z = 300;
    @Axis
    int axis = AXIS_X;//默认x轴

    @Retention(RetentionPolicy.SOURCE)
    public @interface Axis {
    }

    /**
     *
     * @param from
     * @param to
     * @param axis x轴，y轴，z轴
     */
    public void configure(float from, float to,@Axis int axis) {
        fromDegrees = from;
        toDegrees = to;
        this.axis = axis;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = (width / 2);
        centerY = (height / 2);
        // Set in initialize, these replace any duration or interpolator set on the animation
        // before it is initialized.
        setDuration(500);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float percentTime, Transformation t) {
        // Straight blend between the two angles: from 0 to 90 at percentTime 0.5 gives 45 degrees.
        float fDegrees = fromDegrees + ((toDegrees - fromDegrees) * percentTime);
        final Matrix matrix = t.getMatrix();
        // save and restore stop the camera's rotation from building up from one frame to the next.
        camera.save();
        // Any axis value other than AXIS_Z or AXIS_Y, including the default, gives an X rotation.
        if (axis == AXIS_Z) {
            camera.rotateZ(fDegrees);
        } else if (axis == AXIS_Y) {
            camera.rotateY(fDegrees);
        } else {
            camera.rotateX(fDegrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Camera turns about the origin, so the matrix is wrapped in a move of the centre to the
        // origin and back, making the turn happen about the view's centre.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
