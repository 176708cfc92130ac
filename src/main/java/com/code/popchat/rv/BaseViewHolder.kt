/*
 * A RecyclerView holder that looks up child views by id once and caches them for later calls.
 */
package com.code.popchat.rv

import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var viewArray: SparseArray<View> = SparseArray()

    fun <T : View> getView(viewId: Int): T {
        var view: View? = viewArray.get(viewId)

        // A null lookup is cached as null, so the next call searches again.
        if (view == null) {
            view = this.itemView.findViewById(viewId)
            viewArray.put(viewId, view)
        }
        return view as T
    }
}
