/*
 * Keeps property-style transform values for a view (alpha, pivot, rotations, scale, translation)
 * and draws them through a zero-length Animation attached to that view. getInstance keeps one
 * transformer per view and attaches it. Each setter that changes the matrix first records the
 * view's current drawn bounds. It then stores the value and repaints the parent over the union of
 * the old and new bounds. On each draw, applyTransformation turns the stored values into alpha and
 * a matrix. Scroll and absolute X/Y go through the view's own layout and scroll state.
 */
package com.torneren.V3.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformer extends Animation {
    /**
     * True when the running platform's SDK level is below 11.
     */
    public static final boolean PRE_HONEYCOMB = (Integer.valueOf(Build.VERSION.SDK_INT) < 11);

    /**
     * Each transformer reaches its view only through a WeakReference, so an entry never keeps its
     * key view alive.
     */
    private static final WeakHashMap<View, ViewTransformer> TRANSFORMERS = new WeakHashMap<View, ViewTransformer>();

    private final Camera camera = new Camera();
    private final WeakReference<View> targetRef;

    private float alpha = 1;

    private boolean pivotSet;
    private float pivotX;
    private float pivotY;

    private float rotation;
    private float rotationX;
    private float rotationY;

    private float scaleX = 1;
    private float scaleY = 1;

    private float translationX;
    private float translationY;

    private	final RectF previousBounds = new RectF();
    private final RectF dirtyBounds = new RectF();
    private   final Matrix matrix = new Matrix();

    public static ViewTransformer getInstance(View view) {
        ViewTransformer lister = TRANSFORMERS.get(view);
        // A cached transformer is reused only while it is still the view's current animation. If
        // the view's animation has been replaced, a new one is made and attached, with all values
        // back at their defaults.
        if (lister == null || lister != view.getAnimation()) {
            lister = new ViewTransformer(view);
            TRANSFORMERS.put(view, lister);
        }
        return lister;
    }

    private ViewTransformer(View view) {
        // Zero length with fill-after keeps the last transformation in effect, so the stored
        // values keep being applied.
        setDuration(0);
        setFillAfter(true);
        // Attaching here makes this the view's current animation, which getInstance checks when
        // deciding to reuse it.
        view.setAnimation(this);
        this.targetRef = new WeakReference<View>(view);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // A change of alpha only needs a redraw of the view, so unlike the matrix setters it skips
        // saveBounds.
        if (this.alpha != alpha) {
            this.alpha = alpha;

            View view = targetRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        // The first call always goes through, even for 0, and switches applyMatrix from the centre
        // default to the stored pivot on both axes. The axis not yet set then counts as 0.
        if (!pivotSet || this.pivotX != pivotX) {
            saveBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            saveBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        if (this.rotation != rotation) {
            // Saving bounds before the change lets invalidateParent repaint both the old and the
            // new area.
            saveBounds();
            this.rotation = rotation;
            invalidateParent();
        }
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            saveBounds();
            this.rotationX = rotationX;
            invalidateParent();
        }
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            saveBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            saveBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            saveBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    public int getScrollX() {
        View view = targetRef.get();
        if (view == null) {
            return 0;
        }
        return view.getScrollX();
    }

    public void setScrollX(int scrollX) {
        View view = targetRef.get();
        if (view != null) {
            // Scrolling goes straight to the view and leaves this transformer's values as they
            // are.
            view.scrollTo(scrollX, view.getScrollY());
        }
    }

    public int getScrollY() {
        View view = targetRef.get();
        if (view == null) {
            return 0;
        }
        return view.getScrollY();
    }

    public void setScrollY(int scrollY) {
        View view = targetRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), scrollY);
        }
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            saveBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            saveBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    public float getX() {
        View view = targetRef.get();
        if (view == null) {
            return 0.0f;
        }
        // Only the layout left edge plus the stored translation, with scale and rotation not
        // counted.
        return view.getLeft() + translationX;
    }

    public void setX(float x) {
        View view = targetRef.get();
        if (view != null) {
            // For example, left 100 and x 150 set translationX to 50.
            setTranslationX(x - view.getLeft());
        }
    }

    public float getY() {
        View view = targetRef.get();
        if (view == null) {
            return 0.0f;
        }
        return view.getTop() + translationY;
    }

    public void setY(float y) {
        View view = targetRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    private void saveBounds() {
        View view = targetRef.get();
        if (view != null) {
            computeBounds(previousBounds, view);
        }
    }

    private void invalidateParent() {
        View view = targetRef.get();
        // With no parent there is nothing to repaint.
        if (view == null || view.getParent() == null) {
            return;
        }

        final RectF dirty = dirtyBounds;
        computeBounds(dirty, view);
        // Covering both the old and the new position clears pixels left behind where the view used
        // to be drawn.
        dirty.union(previousBounds);

        View parent = (View) view.getParent();
        // floor and ceil round outward, so pixels the edges only partly cover are repainted too.
        parent.invalidate((int) Math.floor(dirty.left), (int) Math.floor(dirty.top), (int) Math.ceil(dirty.right),
                (int) Math.ceil(dirty.bottom));
    }

    private void computeBounds(RectF bounds, View view) {
        // The view's own rectangle is mapped through the current transform and then moved by the
        // layout position into parent coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        final Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        // Straighten position in case of negative scaling or rotation.
        if (bounds.right < bounds.left) {
            final float tmp = bounds.right;
            bounds.right = bounds.left;
            bounds.left = tmp;
        }
        if (bounds.bottom < bounds.top) {
            final float tmp = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = tmp;
        }
    }

    private void applyMatrix(Matrix matrix, View view) {
        float w = view.getWidth();
        float h = view.getHeight();
        // Without an explicit pivot the centre is used, for example (100, 50) for a 200 by 100
        // view.
        float px = pivotSet ? pivotX : w / 2;
        float py = pivotSet ? pivotY : h / 2;

        final float rx = rotationX;
        final float ry = rotationY;
        final float rz = rotation;
        if (rx != 0 || ry != 0 || rz != 0) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            // The Z angle goes in with its sign flipped. Pre- and post-translating by the pivot
            // moves the camera's centre of rotation from the origin to the pivot.
            camera.rotateZ(-rz);
            // getMatrix replaces the matrix's contents, so rotation has to be built before scale
            // and translation are added.
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        final float sx = scaleX;
        final float sy = scaleY;
        if (sx != 1.0f || sy != 1.0f) {
            matrix.postScale(sx, sy);
            // Scaling works about the origin, and this shift keeps the pivot in place. For
            // example, w 200, px 100 and sx 0.5 give a shift of 50, so x 100 maps to 50 + 50 =
            // 100.
            matrix.postTranslate(-(px / w) * (w * sx - w), -(py / h) * (sy * h - h));
        }

        // Translation comes last, so scale and rotation do not change it.
        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = targetRef.get();
        if (view != null) {
            transformation.setAlpha(alpha);
            // The stored fields are read on every call, so a value set through a setter shows on
            // the next drawn frame.
            applyMatrix(transformation.getMatrix(), view);
        }
    }
}
