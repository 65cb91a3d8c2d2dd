/*
 * Base RecyclerView adapter that holds one optional OnItemClickListener. Subclasses call
 * dispatchItemClick from their view holders, and clicks are dropped while no listener is set.
 */
package com.torneren.V3.social.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    OnItemClickListener listener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    protected void dispatchItemClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }
}
