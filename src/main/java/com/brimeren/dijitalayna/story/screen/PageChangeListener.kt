/*
 * Tracks the selected page and the page where each drag began, and calls onPageScrollCanceled when
 * the pager settles where the drag started.
 */
package com.brimeren.dijitalayna.story.screen

import androidx.viewpager.widget.ViewPager

/** A page change listener that also tells when a drag ended back on the page it started from. */
abstract class PageChangeListener : ViewPager.OnPageChangeListener {
    private var currentPage = 0
    /**
     * Stays -1 outside a drag, so settling after a programmatic page change never counts as
     * canceled.
     */
    private var pageBeforeDrag = -1

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) pageBeforeDrag = currentPage
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // For example, dragging from page 2 and letting it snap back keeps currentPage at 2,
            // so the cancel fires, while a drag that ends on page 3 does not.
            if (pageBeforeDrag == currentPage) onPageScrollCanceled()
            pageBeforeDrag = -1
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        currentPage = position
    }

    abstract fun onPageScrollCanceled()
}
