package com.torneren.V3.social.widget.gpuimage.view;

import android.graphics.ColorMatrix;

/**
 * A photo filter as a colour transform of each pixel. The original filters ran as GL shaders;
 * here the transform is applied on the CPU when the picture is drawn or saved.
 */
public class GPUImageFilter {

    private final ColorMatrix matrix;

    public GPUImageFilter() {
        this(new ColorMatrix());
    }

    public GPUImageFilter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    public ColorMatrix getMatrix() {
        return matrix;
    }
}
