/*
 * Stand-in for com.chad.library.adapter.base.BaseViewHolder of BaseRecyclerViewAdapterHelper 2.x,
 * which no registry serves. A plain one rather than a hand-on to the served 3.x
 * (io.github.cymchad:BaseRecyclerViewAdapterHelper, ...adapter.base.viewholder.BaseViewHolder):
 * the app uses only the holder and its getView, and 3.x's getView throws where 2.x's returns
 * null for a row without that view (ChatActivity checks for null), while 3.x would also bring
 * Kotlin 1.8 classes, databinding and resources. A RecyclerView holder that finds the views of
 * its row by id and remembers them.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    /** The view with this id in the row, or null when the row has none. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) views.put(viewId, view);
        }
        return (T) view;
    }
}
