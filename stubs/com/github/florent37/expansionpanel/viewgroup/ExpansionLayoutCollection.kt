// Stand-in for florent37's expansionpanel (not served): a set of expansion layouts that, with
// openOnlyOne, keeps at most one of them open.
package com.github.florent37.expansionpanel.viewgroup

import com.github.florent37.expansionpanel.ExpansionLayout

class ExpansionLayoutCollection {
    private val layouts = ArrayList<ExpansionLayout>()
    var openOnlyOne = false

    private val listener: (ExpansionLayout, Boolean) -> Unit = { expanded, isExpanded ->
        if (isExpanded && openOnlyOne) layouts.filter { it !== expanded }.forEach { it.collapse(true) }
    }

    fun add(layout: ExpansionLayout) {
        layouts.add(layout)
        layout.listeners.add(listener)
    }

    fun remove(layout: ExpansionLayout) {
        layouts.remove(layout)
        layout.listeners.remove(listener)
    }
}
