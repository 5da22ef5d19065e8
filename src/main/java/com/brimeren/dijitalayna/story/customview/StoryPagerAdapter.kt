/*
 * Supplies story pages to a ViewPager. The page count follows BaseApplication.stories, each page
 * is built from its position alone, and findFragmentByPosition returns the fragment for a page, or
 * null when the position is out of range.
 */
package com.brimeren.dijitalayna.story.customview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.story.screen.StoryDisplayFragment

/** One StoryDisplayFragment a story of BaseApplication.stories; only the page shown is resumed. */
class StoryPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = BaseApplication.stories.size

    override fun getItem(position: Int): Fragment = StoryDisplayFragment.newInstance(position)

    /**
     * instantiateItem returns the fragment the adapter already holds for that position, or creates
     * one, so callers reach the live page.
     */
    fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment? =
        if (position in 0 until count) instantiateItem(viewPager, position) as Fragment else null
}
