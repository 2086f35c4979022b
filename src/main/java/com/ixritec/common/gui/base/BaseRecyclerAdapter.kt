/*
 * Keeps a list of items and routes RecyclerView's adapter calls to three abstract methods that
 * subclasses write.
 */
package com.ixritec.common.gui.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T, H : RecyclerView.ViewHolder> : RecyclerView.Adapter<H>() {

    var items = ArrayList<T>()
        set(value) {
            // Assigning a new list redraws everything; changing the current list in place notifies
            // nothing.
            field = value
            notifyDataSetChanged()
        }

    /**
     * Null for a position outside the list instead of throwing.
     */
    fun getItem(position: Int): T? = items.getOrNull(position)

    abstract fun getViewType(position: Int): Int

    abstract fun prepareViewHolder(parent: ViewGroup, viewType: Int): H

    abstract fun bindHolder(holder: H, position: Int)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = getViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = prepareViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: H, position: Int) = bindHolder(holder, position)
}
