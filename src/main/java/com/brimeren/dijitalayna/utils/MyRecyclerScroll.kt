/*
 * Turns a RecyclerView's scroll deltas into single hide() and show() calls. Only movement that
 * would change the current state is counted, and the count starts again from zero after every
 * switch.
 */
package com.brimeren.dijitalayna.utils

import androidx.recyclerview.widget.RecyclerView

/** Calls hide() once the list has scrolled down past a threshold, and show() once it has scrolled back up past it. */
abstract class MyRecyclerScroll : RecyclerView.OnScrollListener() {
    private var scrolled = 0
    private var visible = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The threshold is checked before this call's dy is added, so the switch comes one call
        // late. For example, dy 15 and then dy 10 bring the count to 25, and hide() runs on the
        // third call.
        if (visible && scrolled > THRESHOLD) {
            hide()
            visible = false
            scrolled = 0
        } else if (!visible && scrolled < -THRESHOLD) {
            show()
            visible = true
            scrolled = 0
        }
        if ((visible && dy > 0) || (!visible && dy < 0)) scrolled += dy
    }

    abstract fun show()
    abstract fun hide()

    private companion object {
        const val THRESHOLD = 20
    }
}
