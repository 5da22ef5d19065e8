// Stand-in for Groupie (com.xwray.groupie, not served): items that each bind their own layout into a
// RecyclerView, groups of them, and the adapter that lays them out in order.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicLong

interface Group {
    val itemCount: Int
    fun getItem(position: Int): Item<*>
}

fun interface OnItemClickListener {
    fun onItemClick(item: Item<*>, view: View)
}

open class GroupieViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    internal var item: Item<*>? = null
}

abstract class Item<VH : GroupieViewHolder> : Group {
    /**
     * Groupie counts automatic ids down from -1, but these count up from 1.
     */
    val id = ids.incrementAndGet()

    abstract fun getLayout(): Int
    abstract fun bind(viewHolder: VH, position: Int)
    open fun unbind(viewHolder: VH) {}
    open fun getSpanSize(spanCount: Int, position: Int) = spanCount

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH =
        com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder(itemView) as VH

    override val itemCount get() = 1
    override fun getItem(position: Int): Item<*> = this

    private companion object {
        val ids = AtomicLong()
    }
}

/** A group shown as its header (the only part the app gives it). */
class Section : Group {
    /**
     * Groupie's Section also holds body items, a footer and a placeholder, and it tells its
     * adapter when the header changes. This one shows only its header and notifies nobody, so the
     * header must be set before the section is added.
     */
    private var header: Group? = null

    fun setHeader(header: Group) {
        this.header = header
    }

    override val itemCount get() = header?.itemCount ?: 0
    override fun getItem(position: Int) = header!!.getItem(position)
}

open class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {
    private val groups = ArrayList<Group>()

    fun add(group: Group) {
        val start = itemCount
        groups.add(group)
        notifyItemRangeInserted(start, group.itemCount)
    }

    fun clear() {
        groups.clear()
        notifyDataSetChanged()
    }

    /** Removes the group that holds the item at this position. */
    fun removeGroupAtAdapterPosition(position: Int) {
        var start = 0
        for (group in groups) {
            if (position < start + group.itemCount) {
                groups.remove(group)
                notifyItemRangeRemoved(start, group.itemCount)
                return
            }
            start += group.itemCount
        }
        throw IndexOutOfBoundsException("no group at $position")
    }

    fun getItem(position: Int): Item<*> {
        var start = 0
        for (group in groups) {
            if (position < start + group.itemCount) return group.getItem(position - start)
            start += group.itemCount
        }
        throw IndexOutOfBoundsException("no item at $position")
    }

    override fun getItemCount() = groups.sumOf { it.itemCount }
    override fun getItemViewType(position: Int) = getItem(position).getLayout()
    override fun getItemId(position: Int) = getItem(position).id

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val item = (0 until itemCount).map { getItem(it) }.first { it.getLayout() == viewType }
        return item.createViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) as VH
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position) as Item<VH>
        holder.item = item
        item.bind(holder, position)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: VH) {
        (holder.item as Item<VH>?)?.unbind(holder)
        holder.item = null
    }
}
