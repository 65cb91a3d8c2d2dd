/*
 * Callback receiving a clicked item view and its adapter position, as dispatched by
 * BaseItemClickAdapter.
 */
package com.torneren.V3.social.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
