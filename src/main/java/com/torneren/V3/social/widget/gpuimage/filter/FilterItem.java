package com.torneren.V3.social.widget.gpuimage.filter;

/**
 * One entry of the filter strip: its label and the filter type GPUImageFilterTools builds.
 */
public class FilterItem {

    private final String name;
    private final int type;

    public FilterItem(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
