/*
 * Maps a filter type number to a colour matrix and wraps it in a GPUImageFilter. Each type changes
 * saturation, scales the red, green and blue channels, or does both. Every call builds a new
 * matrix.
 */
package com.torneren.V3.social.widget.gpuimage.util;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.torneren.V3.social.widget.gpuimage.view.GPUImageFilter;

/**
 * Builds the filter of a FilterItem type: 0 original, 1 enhance, 2 fresh, 3 warm, 4 soft,
 * 5 cool, 6 pale blue, 7 golden, 8 vintage, 9 film, 10 faded.
 */
public class GPUImageFilterTools {

    /**
     * The number of types handled, 0 to 10; FilterProvider offers no more entries than this.
     */
    public static final int FILTER_COUNT = 11;

    public static GPUImageFilter createFilterForType(Context context, int type) {
        ColorMatrix m = new ColorMatrix();
        switch (type) {
            case 1:
                // Saturation above 1 strengthens colours; 1 leaves them as they are and 0 turns
                // them grey.
                m.setSaturation(1.4f);
                break;
            case 2:
                m.setScale(0.95f, 1.05f, 1.05f, 1f);
                break;
            case 3:
                m.setScale(1.12f, 1.02f, 0.85f, 1f);
                break;
            case 4:
                m.setSaturation(0.8f);
                // postConcat applies the channel scale after the desaturation; a grey pixel, which
                // desaturation leaves unchanged, then ends with 1.05 times its red value.
                m.postConcat(scale(1.05f, 0.98f, 1.02f));
                break;
            case 5:
                m.setScale(0.88f, 0.98f, 1.15f, 1f);
                break;
            case 6:
                m.setSaturation(0.6f);
                m.postConcat(scale(0.92f, 1f, 1.12f));
                break;
            case 7:
                m.setScale(1.15f, 1.08f, 0.75f, 1f);
                break;
            case 8:
                // A row-major 4x5 matrix: each output colour channel is a weighted sum of the
                // input red, green and blue, and alpha passes through unchanged.
                m.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case 9:
                m.setSaturation(0f);
                break;
            case 10:
                m.setSaturation(0.5f);
                m.postConcat(scale(1.05f, 1.05f, 1f));
                break;
            // Type 0, or any number outside 1 to 10, keeps the identity matrix and leaves the
            // picture unchanged.
            default:
                break;
        }
        return new GPUImageFilter(m);
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1f);
        return m;
    }
}
