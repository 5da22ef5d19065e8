// Stand-in for florent37's expansionpanel (not served): content that expands and collapses, toggled
// by a tap on the view just before it (its header); collapsed at first.
package com.github.florent37.expansionpanel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class ExpansionLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    internal val listeners = ArrayList<(ExpansionLayout, Boolean) -> Unit>()
    var isExpanded = false
        private set

    init {
        visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? ViewGroup)?.let { parent ->
            parent.getChildAt(parent.indexOfChild(this) - 1)?.setOnClickListener { toggle(true) }
        }
    }

    fun toggle(animated: Boolean) = if (isExpanded) collapse(animated) else expand(animated)

    /**
     * The animated flag is ignored and the change is immediate, while the library animates the
     * content's height when it is true.
     */
    fun expand(animated: Boolean) = change(true)

    fun collapse(animated: Boolean) = change(false)

    private fun change(expanded: Boolean) {
        if (isExpanded == expanded) return
        isExpanded = expanded
        visibility = if (expanded) VISIBLE else GONE
        listeners.toList().forEach { it(this, expanded) }
    }
}
