/*
 * Builds the filter strip's entries by pairing each label in a string array with its index, which
 * serves as the filter type. There is one shared instance, and it holds no state.
 */
package com.torneren.V3.social.widget.gpuimage.filter;

import android.content.Context;

import com.torneren.V3.R;
import com.torneren.V3.social.widget.gpuimage.util.GPUImageFilterTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters offered on the photo edit screen, in the order of the strip's icons.
 */
public class FilterProvider {

    private static final FilterProvider instance = new FilterProvider();

    public static FilterProvider getInstance() {
        return instance;
    }

    public List<FilterItem> getFilters(Context context) {
        String[] names = context.getResources().getStringArray(R.array.social_filter_names);
        List<FilterItem> filters = new ArrayList<>();
        // Stops at whichever is shorter, so with 11 types and 9 names only types 0 to 8 are
        // offered, and any names past 11 are dropped.
        for (int type = 0; type < GPUImageFilterTools.FILTER_COUNT && type < names.length; type++) {
            filters.add(new FilterItem(names[type], type));
        }
        return filters;
    }
}
