/*
 * Draws a bitmap clipped to a rounded rectangle with a rounded border, filling in the shape hooks
 * of ShaderImageBase. loadAttributes reads the corner radius, and setSize places the border
 * rectangle. updateMask receives the fit computed by prepareBitmap and stores the image rectangle
 * and a radius in bitmap units. drawContent then paints the border and, through the shared matrix,
 * the image.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torneren.V3.R;

public class RoundedShaderImageView extends ShaderImageBase {

    private int cornerRadius = 0;
    /**
     * Corner radius divided by the fit scale, so that the matrix scales it back up to cornerRadius
     * on screen; radius 20 at scale 2 gives 10.
     */
    private int scaledRadius;
    private final RectF borderRect = new RectF();
    private final RectF imageRect = new RectF();

    @Override
    public void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        super.loadAttributes(context, attrs, defStyle);

        // The stroke is centred on borderRect, which is inset by borderWidth, so doubling the
        // width makes its outer edge reach the view edge; the inner half lies where the image is
        // painted afterwards.
        borderPaint.setStrokeWidth(borderWidth * 2);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.ShaderImageView, defStyle, 0);

            // Gets the corner radius of the ImageView
            cornerRadius = array.getDimensionPixelSize(R.styleable.ShaderImageView_shaderRadius,
                    cornerRadius);

            array.recycle();
        }
    }

    @Override
    public void drawContent(Canvas canvas, Paint imagePaint, Paint borderPaint) {
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRoundRect(imageRect, scaledRadius, scaledRadius, imagePaint);
        canvas.restore();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);

        borderRect.set(borderWidth,
                borderWidth,
                viewWidth - borderWidth,
                viewHeight - borderWidth);
    }

    @Override
    public void updateMask(int bitmapWidth, int bitmapHeight, float viewWidth, float viewHeight, float scale, float dx, float dy) {
        // Bitmap-space rectangle; negating dx and dy cancels the matrix pre-translation, so its
        // left and top map to borderWidth. For a 200x100 bitmap in a 100x100 area, dx is -50 and
        // the rect (50,0,150,100) covers the centred crop.
        imageRect.set(-dx, -dy, bitmapWidth + dx, bitmapHeight + dy);
        scaledRadius = Math.round(cornerRadius / scale);
    }

    @Override
    public void reset() {
        imageRect.set(0, 0, 0, 0);
        scaledRadius = 0;
    }

    public final int getCornerRadius() {
        return cornerRadius;
    }

    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

}
