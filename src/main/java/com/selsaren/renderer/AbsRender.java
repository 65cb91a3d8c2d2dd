/*
 * Turns the renderer's touch callbacks into a click signal. A press stores its point as both the
 * down and up point, a rotation moves the up point and a pinch stores the two pointers. touchUp
 * fires the listener only when the two points still match.
 */
package com.selsaren.renderer;

import android.content.Context;

import org.rajawali3d.math.vector.Vector2;

public abstract class AbsRender extends VRRenderer{

    private Vector2 mDownPoint = new Vector2();
    private Vector2 mUpPoint = new Vector2();
    private OnClickRenderListener mClickRenderListener;

    public AbsRender(Context context) {
        super(context);
    }

    public void setClickRenderListener(OnClickRenderListener listener) {
        this.mClickRenderListener = listener;
    }

    @Override
    protected void touchRotate(float factorX, float factorY) {
        super.touchRotate(factorX, factorY);
        // A drag replaces the up point with the rotate factors, so the release counts as a click
        // only if these equal the press point exactly.
        mUpPoint.setAll(factorX, factorY);
    }

    @Override
    protected void touchScale(Vector2 pos1, Vector2 pos2) {
        super.touchScale(pos1, pos2);
        mDownPoint.setAll(pos1.getX(), pos1.getY());
        mUpPoint.setAll(pos2.getX(), pos2.getY());
    }

    @Override
    protected void touchUp() {
        super.touchUp();
        // Exact float equality is required, so any movement at all cancels the click.
        if (mDownPoint.getX() == mUpPoint.getX() && mDownPoint.getY() == mUpPoint.getY()) {
            if (mClickRenderListener != null) {
                mClickRenderListener.onClickRender();
            }
        }
        // Both points are zeroed after every release so the next gesture starts from a known
        // state.
        mDownPoint.setAll(0, 0);
        mUpPoint.setAll(0, 0);
    }

    @Override
    protected void touchPress(float factorX, float factorY) {
        super.touchPress(factorX, factorY);
        mDownPoint.setAll(factorX, factorY);
        mUpPoint.setAll(factorX, factorY);
    }
}
