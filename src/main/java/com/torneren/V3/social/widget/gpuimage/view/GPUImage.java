package com.torneren.V3.social.widget.gpuimage.view;

/**
 * Holder of the scale types a GPUImageView shows its picture with.
 */
public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }
}
