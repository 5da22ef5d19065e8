// Stand-in for Groupie's Kotlin Android Extensions module (not served): the plain Item and its view holder.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

/**
 * Unlike Groupie's, this holder is no LayoutContainer.
 */
open class GroupieViewHolder(val containerView: View) : com.xwray.groupie.GroupieViewHolder(containerView)

abstract class Item : com.xwray.groupie.Item<GroupieViewHolder>() {
    override fun createViewHolder(itemView: View) = GroupieViewHolder(itemView)
}
