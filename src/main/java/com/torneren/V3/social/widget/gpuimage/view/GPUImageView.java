/*
 * An ImageView that decodes a file into a kept bitmap and previews the current filter by setting
 * its matrix as the view's colour filter. For saving, capture draws the same bitmap through a
 * paint with that matrix into a new full-size bitmap. Preview and capture share the filter field,
 * so the saved picture matches what was last set with setFilter.
 */
package com.torneren.V3.social.widget.gpuimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a picture with a filter applied and renders the filtered picture for saving.
 */
public class GPUImageView extends ImageView {

    private Bitmap source;
    /**
     * Starts as the identity filter, so capture before any setFilter copies the picture unchanged.
     */
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        // Only the two scale types are mapped: CENTER_CROP stays CENTER_CROP and anything else
        // becomes FIT_CENTER.
        setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void setImage(File file) {
        // decodeFile returns null for a file it can't decode, and capture then decodes from its
        // path argument instead.
        source = BitmapFactory.decodeFile(file.getAbsolutePath());
        setImageBitmap(source);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        setColorFilter(new ColorMatrixColorFilter(filter.getMatrix()));
    }

    /**
     * Renders the picture loaded from path with the current filter into a new bitmap.
     */
    public Bitmap capture(String path) throws InterruptedException {
        // path is decoded only when setImage left no picture; otherwise the kept bitmap is used
        // and path is ignored.
        Bitmap picture = source != null ? source : BitmapFactory.decodeFile(path);
        // Thread.interrupted clears the flag as it checks it, so a capture on a cancelled worker
        // stops before it allocates the output bitmap.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 4000 by 3000 picture needs a 48 MB output
        // bitmap.
        Bitmap out = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getMatrix()));
        new Canvas(out).drawBitmap(picture, 0, 0, paint);
        return out;
    }
}
