/*
 * Shared drawing logic for an image shown through a BitmapShader with a border, leaving the clip
 * shape to subclasses. A caller sets the drawable and the size. The first draw builds the shader
 * in initShader, which calls prepareBitmap to compute a centre-crop matrix and pass the fit to
 * updateMask. drawContent then paints with the shared imagePaint, borderPaint and matrix.
 * Replacing the drawable clears the shader so the next draw rebuilds it, and a size change refits
 * when a shader exists.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.torneren.V3.R;

public abstract class ShaderImageBase {

    protected Drawable drawable;
    protected BitmapShader shader;
    protected int viewWidth;
    protected int viewHeight;

    protected int borderColor = Color.BLACK;
    protected int borderWidth = 0;
    protected float alpha = 1.0f;

    protected boolean square = false;

    protected final Paint imagePaint;
    protected final Paint borderPaint = new Paint();
    protected final Matrix matrix = new Matrix();

    private static final int MAX_ALPHA = 255;

    public ShaderImageBase() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
    }

    /**
     * Scales dp by the horizontal physical dpi over DENSITY_DEFAULT (160); 10 dp at an xdpi of 320
     * returns 20.
     */
    protected final int dpToPx(DisplayMetrics metrics, int dp) {
        return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShaderImageView, defStyle, 0);

            borderColor = array.getColor(R.styleable.ShaderImageView_shaderBorderColor, borderColor);
            borderWidth = array.getDimensionPixelSize(R.styleable.ShaderImageView_shaderBorderWidth, borderWidth);

            alpha = array.getFloat(R.styleable.ShaderImageView_shaderAlpha, alpha);

            // Whether the image should be forced to square dimensions
            square = array.getBoolean(R.styleable.ShaderImageView_shaderSquare, square);

            array.recycle();
        }

        borderPaint.setColor(borderColor);
        // Maps the 0..1 alpha to 0..255 by truncation, so 0.5 becomes 127.
        borderPaint.setAlpha(Float.valueOf(alpha * MAX_ALPHA).intValue());
        borderPaint.setStrokeWidth(borderWidth);
    }

    public abstract void updateMask(int bitmapWidth, int bitmapHeight, float viewWidth, float viewHeight, float scale, float dx, float dy);

    /**
     * Returns false without drawing while no shader could be built (no BitmapDrawable or an empty
     * bitmap) or before a positive size is known; shader creation is retried on every such call.
     */
    public boolean draw(Canvas canvas) {
        if (shader == null) {
            initShader();
        }

        if (shader == null || viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }

        drawContent(canvas, imagePaint, borderPaint);
        return true;
    }

    public abstract void drawContent(Canvas canvas, Paint imagePaint, Paint borderPaint);

    public void setSize(int viewWidth, int viewHeight) {
        // Unchanged sizes return early and skip recomputing the matrix.
        if (this.viewWidth == viewWidth && this.viewHeight == viewHeight) {
            return;
        }

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // If `square` is forced, the width and the height of the view must be
        // equal.
        if (isSquare()) {
            this.viewWidth = this.viewHeight = Math.min(viewWidth, viewHeight);
        }

        // Without a shader the fit is computed later, when initShader runs on the next draw.
        if (shader != null) {
            prepareBitmap();
        }
    }

    public Bitmap prepareBitmap() {
        Bitmap bitmap = drawableToBitmap();
        if (bitmap == null) {
            reset();
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            reset();
            return null;
        }

        // Space left inside the border on both sides; a 120-wide view with a 10 px border leaves
        // 100.
        float viewWidth = Math.round(this.viewWidth - borderWidth * 2.0f);
        float viewHeight = Math.round(this.viewHeight - borderWidth * 2.0f);

        // Calculate how to fit the bitmap to the view.
        float scale;
        float dx = 0, dy = 0;

        // Compares aspect ratios without dividing. A relatively wider bitmap is scaled to the
        // height, and a negative dx crops equal amounts left and right. Otherwise the bitmap is
        // scaled to the width and cropped top and bottom. For a 200x100 bitmap in 100x100, scale
        // is 1 and dx is -50.
        if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
            scale = viewHeight / (float) bitmapHeight;
            dx = Math.round(((viewWidth / scale) - bitmapWidth) / 2);
        } else {
            scale = viewWidth / (float) bitmapWidth;
            dy = Math.round(((viewHeight / scale) - bitmapHeight) / 2);
        }

        // The combined transform applies translate(dx,dy), then scale, then the border offset, so
        // bitmap x lands at (x + dx) * scale + borderWidth.
        matrix.setScale(scale, scale);
        matrix.preTranslate(dx, dy);
        matrix.postTranslate(borderWidth, borderWidth);

        updateMask(bitmapWidth, bitmapHeight, viewWidth, viewHeight, scale, dx, dy);
        return bitmap;
    }

    public abstract void reset();

    public final void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Dropping the shader forces draw to rebuild it from the new drawable.
        this.shader = null;
        imagePaint.setShader(null);
    }

    protected void initShader() {

        Bitmap bitmap = prepareBitmap();

        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setShader(shader);
        }
    }

    protected Bitmap drawableToBitmap() {
        // Only BitmapDrawable is supported; any other drawable yields null, which makes
        // prepareBitmap reset the subclass mask.
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return null;
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
        }
    }

    public final int getBorderWidth() {
        return borderWidth;
    }

    public final void setBorderWidth(int borderWidth) {
        // Only the stroke width changes here; the inset area and the matrix keep the old width
        // until prepareBitmap runs again.
        this.borderWidth = borderWidth;
        if (borderPaint != null) {
            borderPaint.setStrokeWidth(borderWidth);
        }
    }

    public final float getAlpha() {
        return alpha;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
        if (borderPaint != null) {
            borderPaint.setAlpha(Float.valueOf(alpha * MAX_ALPHA).intValue());
        }
    }

    public final void setSquare(boolean square) {
        this.square = square;
    }

    public final boolean isSquare() {
        return square;
    }


}
